/*
 * Checks the privacy consent dialog shown when TabThemeActivity opens. open() builds the page,
 * runs the looper and returns the latest dialog, which the tests inspect and answer. Consent is
 * read back from both PrivacyConsent.agreed and the stored "isAgree" preference. An old keyboard
 * version is installed first so the update banner's appearance marks that the dialog's callback
 * ran. The tests cover agreeing, the region check by network country, the EU variant with no
 * decline button, and backing out elsewhere.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.plugin.sdk.common.privacy.PrivacyConsent;
import app.privacy.PrivacyDialogHelper;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.themestore.activity.TabThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrivacyJobTest extends AppTest {

    private Activity page;

    @Before
    public void oldKeyboard() {
        // An old keyboard, so that the update banner shows once the dialog's callback has run.
        StartApp.installKeyboard("app.keyboard.nova", 6000);
    }

    private Dialog open() throws Exception {
        // The page is kept in a field so the tests can look for the update banner after the dialog
        // closes.
        page = Robolectric.buildActivity(TabThemeActivity.class).setup().get();
        StartApp.run(300);
        // Robolectric returns the most recently created dialog, which after a second open can
        // still be the first one.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean agreeStored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("isAgree", false);
    }

    private static void back(Dialog dialog) {
        // Only the key-down event is sent, with no matching key-up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void agreeOnceAndNeverAgain() throws Exception {
        Dialog dialog = open();
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().startsWith("Welcome to Pink Doodle Keyboard Theme."));
        // The first clickable span must cover exactly the link text.
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_no).getVisibility());
        // No update banner shows before consent.
        assertTrue(page.findViewById(R.id.contentTV) == null);

        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(PrivacyConsent.agreed);
        assertTrue(agreeStored());
        assertFalse(dialog.isShowing());
        assertEquals("Thanks for agreeing", ShadowToast.getTextOfLatestToast());
        assertTrue(events().toString(), events().contains("privacy privacy_pop button_click"));
        // A short looper run lets the post-consent work show the banner.
        StartApp.run(10);
        assertNotNull(page.findViewById(R.id.contentTV));

        // A second open shows no new dialog, and the banner is present right away.
        assertSame(dialog, open());
        assertNotNull(page.findViewById(R.id.contentTV));
    }

    @Test
    public void euHasNoWayOut() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the network country to "de" makes the dialog take its EU form.
        shadowOf(tm).setNetworkCountryIso("de");
        Dialog dialog = open();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_no).getVisibility());
        back(dialog);
        // In the EU form, back neither closes the dialog nor stores an answer.
        assertTrue(dialog.isShowing());
        assertFalse(agreeStored());
        StartApp.run(10);
        // The show event is checked only after the looper has run.
        assertTrue(events().toString(), events().contains("privacy eu_privacy_pop pop_show"));
    }

    @Test
    public void croatiaIsInTheEuAndIvoryCoastIsNot() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "hr" must count as an EU region and "ci" must not.
        shadowOf(tm).setNetworkCountryIso("hr");
        assertTrue(PrivacyDialogHelper.isEuRegion(context));
        shadowOf(tm).setNetworkCountryIso("ci");
        assertFalse(PrivacyDialogHelper.isEuRegion(context));
    }

    @Test
    public void backOutsideTheEuDeclines() throws Exception {
        // With the flag already set, back closes the dialog and shows the decline toast, while
        // both the flag and the stored answer still read true.
        PrivacyConsent.agreed = true;
        Dialog dialog = open();
        back(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(agreeStored());
        assertTrue(PrivacyConsent.agreed);
        assertEquals("You can still use the theme", ShadowToast.getTextOfLatestToast());
        StartApp.run(10);
        assertNotNull(page.findViewById(R.id.contentTV));
    }
}
