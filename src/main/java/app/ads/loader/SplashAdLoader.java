/*
 * Loads five candidate splash ad units in parallel and reports either one winning unit id or total
 * failure to a single LoadListener. startLoading records the start time and fires every request at
 * once. Each callback records its slot index in the success or failure map, updates pendingCount
 * and calls dispatchResult, which decides on each result whether to report yet. The slot index is
 * the priority, and lower is better.
 */
package app.ads.loader;

import android.os.SystemClock;
import android.util.SparseArray;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.manager.App;

public class SplashAdLoader {

    public interface LoadListener {
        void onLoaded(String adId);
        void onAllFailed();
    }

    private final String adSlotId;

    /**
     * Keyed by slot index 0 to 4; the value is the ad unit id that finished, so dispatchResult can
     * pass it straight to the listener.
     */
    private final SparseArray<String> successByIndex = new SparseArray<>();
    private final SparseArray<String> failedByIndex = new SparseArray<>();

    private LoadListener listener;

    private long startTime;
    /**
     * Number of requests still in flight; onAllFailed fires only when this is zero and no slot has
     * succeeded.
     */
    private int pendingCount;

    public SplashAdLoader(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    // idx 0-1: within 3s -> wait for the two highest priority slots
    // idx 0-4: otherwise -> first loaded of all candidates is taken
    private void dispatchResult() {
        // Without a listener a result is only recorded in the maps; a listener set later hears
        // nothing until another request completes.
        if (listener == null) {
            return;
        }

        long elapsed = SystemClock.elapsedRealtime() - startTime;

        // No timer drives this check; it runs only when a request completes. Example: slot 2
        // succeeds at 1 s while slot 0 is pending, so nothing is reported; if slot 0 then fails at
        // 4 s, this branch is skipped and the full scan reports slot 2.
        if (elapsed <= 3_000L) {
            for (int i = 0; i <= 1; i++) {
                String success = successByIndex.get(i);
                if (success != null) {
                    listener.onLoaded(success);
                    return;
                }
                // Slot i has neither succeeded nor failed, so it is still loading; return and wait
                // rather than let a lower slot win. If slots 0 and 1 both failed, control falls
                // through to the full scan.
                if (failedByIndex.get(i) == null) {
                    return;
                }
            }
        }

        for (int i = 0; i <= 4; i++) {
            String success = successByIndex.get(i);
            if (success != null) {
                listener.onLoaded(success);
                return;
            }
        }

        if (pendingCount == 0) {
            listener.onAllFailed();
        }
    }

    private void loadSlot(int index, String adUnitId) {
        // Counted before the request is issued, so pendingCount already includes this slot when
        // any callback runs.
        pendingCount++;
        AdRequester.getInstance().loadAd(App.getContext(), adSlotId, adUnitId, new AdRequester.SplashCallback() {
            @Override
            public void onSuccess(Object ad) {
                pendingCount--;
                successByIndex.put(index, adUnitId);
                dispatchResult();
            }

            @Override
            public void onFailed(String error) {
                pendingCount--;
                failedByIndex.put(index, adUnitId);
                dispatchResult();
            }
        });
    }

    public void startLoading() {
        startTime = SystemClock.elapsedRealtime();

        loadSlot(0, App.getContext().getString(R.string.a4g_splash_high));
        loadSlot(1, App.getContext().getString(R.string.banner_ad_unit_id_1));
        loadSlot(2, App.getContext().getString(R.string.a4g_splash_medium));
        loadSlot(3, App.getContext().getString(R.string.banner_ad_unit_id_2));
        loadSlot(4, App.getContext().getString(R.string.banner_ad_unit_id));
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
