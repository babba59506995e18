import android.app.Dialog;

import app.ads.loader.ThemeApplyAdCache;
import app.common.stats.EventTracker;
import app.plugin.main.CConfig;

import com.qisi.plugin.manager.AdManager;
import com.qisi.plugin.manager.AdSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each test in a new process as far as the app's own statics go.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() {
        // No test reaches the config server's real address; those that need it serve their own.
        CConfig.apiBaseUrl = "http://localhost:9/";
        // These statics keep their values from one test to the next, so each is reset before a
        // test builds its pages.
        AdManager.splashAdState = null;
        AdSettings.state = null;
        // Loops until consumeAd returns null, so the cache starts empty whatever an earlier test
        // preloaded.
        while (ThemeApplyAdCache.getInstance().consumeAd() != null) {
            // drains the apply ads of earlier tests
        }
        EventTracker.flush();
        // Cleared after the flush, so events() sees only what the current test logs.
        ShadowLog.clear();
    }

    @After
    public void closeDialog() {
        // Only the latest dialog is dismissed; it is null when the test opened none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The events that reached the log. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        // One entry per EventTracker log line, in the order logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            events.add(item.msg);
        }
        return events;
    }
}
