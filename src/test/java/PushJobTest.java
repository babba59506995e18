/*
 * Checks how a push notification's payload flows from SplashActivity to the promoted-app page.
 * push() builds the launch intent with a JSON payload. With a keyboard installed, the splash
 * forwards after its timeout with openType SmartCross. The theme page opened with that intent
 * shows the promotion, and its install button opens a market link whose referrer comes from the
 * payload or a fallback. Without a keyboard, the splash itself shows the push once, with its own
 * referrer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.activity.SplashActivity;
import com.qisi.plugin.themestore.activity.TabThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushJobTest extends AppTest {

    /**
     * The referrer key is added to the JSON only when a referrer is given.
     */
    private static Intent push(String referrer) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("openType", "push")
                .putExtra("showAlert", false)
                .putExtra("data", "{\"smart_cross_id\":7,\"title\":\"Clock\",\"pkg_name\":\"app.clock\""
                        + (referrer == null ? "" : ",\"referrer\":\"" + referrer + "\"") + "}");
    }

    private static String clickThrough(Activity activity) {
        activity.findViewById(R.id.btn_install).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void pushOpensThePromotedApp() throws Exception {
        StartApp.installKeyboard("app.keyboard.nova", 6100);
        // The start time is taken before setup because setting up already advances the clock;
        // running to start + 7100 ms lands just past the splash's wait.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push("summer")).setup().get();
        StartApp.run(start + 7100 - SystemClock.uptimeMillis());
        Intent forwarded = shadowOf(splash).getNextStartedActivity();
        assertEquals("SmartCross", forwarded.getStringExtra("openType"));

        Activity page = Robolectric.buildActivity(TabThemeActivity.class, forwarded).setup().get();
        assertEquals("Try this recommended app.",
                ((TextView) page.findViewById(R.id.tv_description)).getText().toString());
        // The payload's referrer is appended to the market link.
        assertEquals("market://details?id=app.clock&referrer=summer", clickThrough(page));
        StartApp.run(300);
        assertTrue(events().toString(), events().contains("tech push show {scenario=keyboard_install, push_id=7}"));
        assertTrue(events().contains("tech push click {push_id=7, app=Clock, scenario=keyboard_install}"));
        // A page opened from a push logs no homepage show event.
        assertTrue(events().stream().noneMatch(e -> e.contains("themeapk_homepage")));

        // The same payload without a referrer, sent straight to the theme page, falls back to the
        // "CrossPush" referrer.
        Intent noReferrer = push(null).setClass(page, TabThemeActivity.class).putExtra("openType", "SmartCross");
        page = Robolectric.buildActivity(TabThemeActivity.class, noReferrer).setup().get();
        assertEquals("market://details?id=app.clock&referrer=CrossPush", clickThrough(page));
    }

    @Test
    public void withoutKeyboardThePushShowsOnce() throws Exception {
        Intent intent = push("summer");
        Activity page = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Without a keyboard, the payload's referrer is replaced by the page's own.
        assertEquals("market://details?id=app.clock&referrer=keyboard_not_install_push", clickThrough(page));

        // Reopening with the intent the first page now holds shows the plain install text, so the
        // push does not show a second time.
        page = Robolectric.buildActivity(SplashActivity.class, page.getIntent()).setup().get();
        assertEquals("Get Orbit Keyboard for this pink doodle theme.",
                ((TextView) page.findViewById(R.id.tv_description)).getText().toString());
    }
}
