/*
 * Keeps a cache of native "apply" ad units that have finished loading, so a caller can take the
 * best one at once. preloadAll resets the failure counter and requests five ad units, each under a
 * fixed key. A success stores the key and unit id in adCache, and a failure decrements
 * errorCounter. consumeAd then removes and returns the highest-priority loaded unit. The single
 * instance is built lazily through the holder class.
 */
package app.ads.loader;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.manager.AdManager;
import com.qisi.plugin.manager.App;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ThemeApplyAdCache {

    private HashMap<String, String> adCache =  new HashMap<>();
    /**
     * Starts at 3 and is reset to 3 by preloadAll. Only the decrement that lands exactly on 0
     * triggers the fallback request, so with five requests the third failure retries. Later
     * failures push the count below zero and do nothing.
     */
    private AtomicInteger errorCounter = new AtomicInteger(3);

    private String applyHighAdId = App.getContext().getString(R.string.a4g_apply_high);
    private String applyAdId1 = App.getContext().getString(R.string.admob_native_id_theme_apply_1);

    private String applyMediumAdId = App.getContext().getString(R.string.a4g_apply_medium);
    private String applyAdId2 = App.getContext().getString(R.string.admob_native_id_theme_apply_2);

    private String applyAdId = App.getContext().getString(R.string.admob_native_id_theme_apply);

    private void onRequestFailed() {
        int errorCount = errorCounter.decrementAndGet();
        if (errorCount == 0) {
            // The fallback reuses key "3", so its success overwrites any entry that the plain
            // applyAdId request stored under that key.
            String adId = AdManager.getInstance().getAdUnitId(AdPosition.Native_Theme_Apply.ordinal());
            requestAd("3", adId);
        }
    }

    private static class InstanceHolder {
        /**
         * Initialized on the first getInstance call, which is also when all the ad unit strings
         * are read from App's context.
         */
        private static final ThemeApplyAdCache instance = new ThemeApplyAdCache();
    }

    public static ThemeApplyAdCache getInstance() {
        return ThemeApplyAdCache.InstanceHolder.instance;
    }

    private ThemeApplyAdCache() {
    }


    private void requestAd(final String key, final String adId) {
        // Every request uses the "apply" slot; onStart and onTimeout are ignored, so only success
        // and failure change state.
        AdRequester.getInstance()
                .loadAd(App.getContext(), "apply", adId, new AdRequester.ApplyCallback() {
                    @Override
                    public void onStart() { }

                    @Override
                    public void onFailed(String error) {
                        onRequestFailed();
                    }

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onSuccess(Object ad) {
                        // The unit id stored here is the one requested, which for the retry comes
                        // from AdManager rather than applyAdId; consumeAd returns it for key "3".
                        adCache.put(key, adId);
                    }
                });

    }

    /*
     * Returns the loaded ad id with the highest priority and removes it from the cache
     */
    public String consumeAd() {
        // Fixed priority: a4g_high, 1, a4g_medium, 2, then 3. For the first four keys the returned
        // id is the field requested under that key. Example: if only "1" and "2" loaded, the first
        // call returns applyAdId1, the next applyAdId2, and the third returns null.
        if (adCache.containsKey("a4g_high")) {
            adCache.remove("a4g_high");
            return applyHighAdId;
        }
        if (adCache.containsKey("1")) {
            adCache.remove("1");
            return applyAdId1;
        }
        if (adCache.containsKey("a4g_medium")) {
            adCache.remove("a4g_medium");
            return applyMediumAdId;
        }
        if (adCache.containsKey("2")) {
            adCache.remove("2");
            return applyAdId2;
        }

        if (adCache.containsKey("3")) {
            return adCache.remove("3");
        }
        return null;
    }

    public void preloadAll() {
        errorCounter.set(3);
        // Requests start in priority order but may finish in any order; consumeAd ranks by key,
        // not by arrival.
        requestAd("a4g_high", applyHighAdId);
        requestAd("1", applyAdId1);
        requestAd("a4g_medium", applyMediumAdId);
        requestAd("2", applyAdId2);
        requestAd("3", applyAdId);
    }



}
