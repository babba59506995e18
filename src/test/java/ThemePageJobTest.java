/*
 * Checks the theme page's keyboard-facing flows through TabThemeActivity. open() builds the page
 * with an optional intent and runs the looper for 300 ms. agreedToPrivacy() stores consent first,
 * so these pages open with it already recorded. With a current keyboard, the activate button opens
 * the input method settings; the resumes that follow send the apply broadcast, and then route the
 * next visit through the splash to the keyboard. With an old keyboard version, the page shows an
 * update dialog and banner. The last test checks that the homepage show event names its source.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import app.apply.ThemeApplier;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.activity.SplashActivity;
import com.qisi.plugin.themestore.activity.TabThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ThemePageJobTest extends AppTest {

    private ActivityController<TabThemeActivity> open(Intent intent) throws Exception {
        ActivityController<TabThemeActivity> page = Robolectric.buildActivity(TabThemeActivity.class, intent).setup();
        StartApp.run(300);
        return page;
    }

    /**
     * Writes the same "isAgree" preference that agreeing in the privacy dialog stores.
     */
    private static void agreedToPrivacy() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isAgree", true).commit();
    }

    @Test
    public void activateAppliesTheThemeAfterTheSettings() throws Exception {
        // Version 6100 is treated as current here; the update tests install 6000.
        StartApp.installKeyboard("app.keyboard.nova", 6100);
        ActivityController<TabThemeActivity> page = open(null);
        Activity activity = page.get();

        activity.findViewById(R.id.btn_install).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        StartApp.run(10);
        assertTrue(events().contains("event active_click item_button"));

        // Coming back from the settings is what sends the apply broadcast, addressed to the
        // keyboard's package.
        page.pause().resume();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ThemeApplier.ACTION_APPLY_THEME, sent.getAction());
        assertEquals("app.keyboard.nova", sent.getPackage());

        // Applied: the next visit goes through the splash to the keyboard.
        page.pause().resume();
        // A further resume after applying starts the splash with source "applied".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("applied", next.getStringExtra("source"));
        // Setting up that splash starts the keyboard's launcher activity, which installKeyboard
        // registered.
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        Intent keyboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("app.keyboard.nova", keyboard.getComponent().getPackageName());
    }

    @Test
    public void oldKeyboardGetsTheUpdateDialog() throws Exception {
        StartApp.installKeyboard("app.keyboard.nova", 6000);
        agreedToPrivacy();
        Activity activity = open(null).get();

        activity.findViewById(R.id.btn_install).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.contentTV)).getText().toString();
        // The dialog names the keyboard's package.
        assertTrue(text, text.contains("Gravity Keyboard") && text.contains("app.keyboard.nova"));
        // Update opens the market page for the keyboard and closes the dialog.
        dialog.findViewById(R.id.updateBtn).performClick();
        assertEquals("market://details?id=app.keyboard.nova",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A second click shows the dialog again; choosing apply anyway still leads to the input
        // method settings.
        activity.findViewById(R.id.btn_install).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.applyAnywayBtn).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        StartApp.run(10);
        // The looper run lets both the update click and the ignore event be logged.
        assertTrue(events().toString(), events().contains("event update click {from=popup, theme_id=app.keyboard.nova}"));
        assertTrue(events().contains("event update ignore {theme_id=app.keyboard.nova}"));
    }

    @Test
    public void updateBannerShowsWhileTheKeyboardIsOld() throws Exception {
        StartApp.installKeyboard("app.keyboard.nova", 6000);
        agreedToPrivacy();
        ActivityController<TabThemeActivity> page = open(null);
        TextView banner = (TextView) page.get().findViewById(R.id.contentTV);
        assertTrue(banner.getText().toString().contains("app.keyboard.nova"));

        // A further resume must not log a second update show event.
        page.pause().resume();
        StartApp.run(300);
        assertEquals(1, events().stream().filter(e -> e.startsWith("event update show")).count());

        // Reinstalling with version 6100 replaces the old package, so the next resume removes the
        // banner.
        StartApp.installKeyboard("app.keyboard.nova", 6100);
        page.pause().resume();
        StartApp.run(300);
        assertNull(page.get().findViewById(R.id.contentTV));
    }

    @Test
    public void homepageShowNamesItsSource() throws Exception {
        StartApp.installKeyboard("app.keyboard.nova", 6100);
        agreedToPrivacy();
        // Of the three opens, a plain one and one with source "push_bar" log a show event, the
        // plain one as "icon"; the SmartCross push logs none.
        open(null);
        open(new Intent(RuntimeEnvironment.getApplication(), TabThemeActivity.class).putExtra("source", "push_bar"));
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TabThemeActivity.class)
                .putExtra("openType", "SmartCross").putExtra("showAlert", false).putExtra("data", "{}");
        open(push);
        assertEquals("[event themeapk_homepage show {source=icon}, event themeapk_homepage show {source=push_bar}]",
                events().stream().filter(e -> e.contains("themeapk_homepage")).toList().toString());
    }
}
