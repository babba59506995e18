package app.ads.loader;

import android.content.Context;

import com.qisi.plugin.manager.App;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad network: it has no ads to give. Every request answers "no fill" on the main
 * thread, unless a test has called setFill for that unit id; a filled unit can then be shown once
 * per load.
 */
public class AdRequester {

    public interface SplashCallback {
        void onSuccess(Object ad);

        void onFailed(String error);
    }

    public interface ApplyCallback extends SplashCallback {
        void onStart();

        void onTimeout();
    }

    private static final AdRequester instance = new AdRequester();

    private final Set<String> filledUnits = new HashSet<>();
    private final Set<String> loadedUnits = new HashSet<>();

    public static AdRequester getInstance() {
        return instance;
    }

    /** For tests only: whether requests for this unit id are filled. */
    public synchronized void setFill(String unitId, boolean fill) {
        if (fill) {
            filledUnits.add(unitId);
        } else {
            filledUnits.remove(unitId);
        }
    }

    public void loadAd(Context context, String slot, final String unitId, final SplashCallback callback) {
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean filled;
                synchronized (AdRequester.this) {
                    filled = filledUnits.contains(unitId);
                    if (filled) {
                        loadedUnits.add(unitId);
                    }
                }
                if (callback == null) {
                    return;
                }
                if (callback instanceof ApplyCallback) {
                    ((ApplyCallback) callback).onStart();
                }
                if (filled) {
                    callback.onSuccess(unitId);
                } else {
                    callback.onFailed("no fill: " + unitId);
                }
            }
        });
    }

    /** Shows the loaded ad of this unit, once; false when none is loaded. */
    public synchronized boolean tryShow(String unitId) {
        return loadedUnits.remove(unitId);
    }
}
