/*
 * Checks the splash ad flow under Robolectric. Fill for each ad unit is switched on through the
 * AdRequester singleton, and @After switches every unit off again so no setting leaks into the
 * next test. The tests check that a filled unit opens the theme page with its ad id, and that no
 * fill waits out the timeout before forwarding. They also check that closing system dialogs ends
 * the splash without forwarding. SplashAdLoader's priority among filled units is tested directly.
 * The last test covers the order in which ThemeApplyAdCache hands out apply ads and its fallback
 * unit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import app.ads.loader.AdRequester;
import app.ads.loader.SplashAdLoader;
import app.ads.loader.ThemeApplyAdCache;

import com.qisi.plugin.activity.SplashActivity;
import com.qisi.plugin.manager.AdManager;
import com.qisi.plugin.themestore.activity.TabThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SplashJobTest extends AppTest {

    /**
     * Every unit any test here may fill; noFill() clears all of them.
     */
    private static final String[] UNITS = {"splash_high", "splash_1", "splash_medium", "splash_2", "splash_3",
            "apply_high", "apply_1", "apply_medium", "apply_2", "apply_3", "native_theme_apply"};

    @Before
    public void keyboard() {
        StartApp.installKeyboard("app.keyboard.nova", 6100);
    }

    @After
    public void noFill() {
        for (String unit : UNITS) {
            AdRequester.getInstance().setFill(unit, false);
        }
    }

    @Test
    public void filledUnitOpensThemePageWithAdId() throws Exception {
        AdRequester.getInstance().setFill("splash_medium", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartApp.run(100);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabThemeActivity.class.getName(), next.getComponent().getClassName());
        // The winning unit's id travels to the theme page as the "ad_id" extra.
        assertEquals("splash_medium", next.getStringExtra("ad_id"));
        assertEquals(AdManager.LoadState.LOADED, AdManager.splashAdState);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noFillWaitsForTheTimeout() throws Exception {
        // Time is measured from before setup, so the two runs below end 6900 ms and 7100 ms after
        // the start.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Showing the window already runs the clock on through the loading animation's frames.
        StartApp.run(start + 6900 - SystemClock.uptimeMillis());
        // At 6900 ms the load has failed, but nothing has been started yet.
        assertEquals(AdManager.LoadState.FAILED, AdManager.splashAdState);
        assertNull(shadowOf(splash).getNextStartedActivity());

        StartApp.run(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("skip_splash", false));
        // A forward after a timeout carries skip_splash and no ad id.
        assertTrue(next.getStringExtra("ad_id") == null);
    }

    @Test
    public void closingSystemDialogsEndsTheSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Running well past the timeout shows the splash finished without ever forwarding.
        StartApp.run(8000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashSlotsWinByPriority() throws Exception {
        String[][] cases = {
                // filled units -> winner
                {"splash_high splash_1", "splash_high"},
                {"splash_1 splash_medium", "splash_1"},
                {"splash_2 splash_3", "splash_2"},
                {"", "all failed"},
        };
        for (String[] c : cases) {
            // Each case starts with every unit cleared.
            noFill();
            // Splitting the empty case yields one empty name, so setFill is called once with "".
            for (String unit : c[0].split(" ")) {
                AdRequester.getInstance().setFill(unit, true);
            }
            final List<String> results = new ArrayList<>();
            // A fresh loader per case keeps listener results from mixing between cases.
            SplashAdLoader loader = new SplashAdLoader("splash");
            loader.setListener(new SplashAdLoader.LoadListener() {
                @Override
                public void onLoaded(String adId) {
                    results.add(adId);
                }

                @Override
                public void onAllFailed() {
                    results.add("all failed");
                }
            });
            loader.startLoading();
            StartApp.run(10);
            // Only the first result counts; for example, with splash_1 and splash_medium filled,
            // splash_1 is reported.
            assertEquals(c[1], results.get(0));
        }
    }

    @Test
    public void applyAdsAreHandedOutInOrderAndRetriedOnce() throws Exception {
        // apply_2 is filled before apply_1, yet apply_1 comes out first, so the order follows the
        // slots and not the order of filling.
        AdRequester.getInstance().setFill("apply_2", true);
        AdRequester.getInstance().setFill("apply_1", true);
        ThemeApplyAdCache.getInstance().preloadAll();
        StartApp.run(10);
        assertEquals("apply_1", ThemeApplyAdCache.getInstance().consumeAd());
        assertEquals("apply_2", ThemeApplyAdCache.getInstance().consumeAd());
        // An empty cache returns null.
        assertNull(ThemeApplyAdCache.getInstance().consumeAd());

        // Three failures retry slot "3" with AdManager's unit.
        noFill();
        AdRequester.getInstance().setFill("native_theme_apply", true);
        ThemeApplyAdCache.getInstance().preloadAll();
        StartApp.run(10);
        assertEquals("native_theme_apply", ThemeApplyAdCache.getInstance().consumeAd());
        // The retried ad is handed out once only.
        assertNull(ThemeApplyAdCache.getInstance().consumeAd());
    }
}
