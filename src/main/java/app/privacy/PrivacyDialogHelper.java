/*
 * Shows a one-time consent dialog that cannot be cancelled, and stores the fact that it was
 * answered in default shared preferences under "isAgree", so later calls return at once.
 * showPrivacyDialogWithCallback builds the dialog and asks isEuRegion whether the user is in the
 * EU. For EU users it hides the decline button. It wires the buttons and the back key to
 * saveAgreement, whose dismiss fires the caller's callback. A single static dialog is shared
 * across calls, so a second request while one is showing completes at once instead of stacking.
 */
package app.privacy;

import app.common.stats.EventTracker;
import app.plugin.sdk.common.net.NetworkUtils;
import app.plugin.sdk.common.privacy.PrivacyConsent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.manager.App;

public class PrivacyDialogHelper {
    /**
     * Kept static so saveAgreement can dismiss it and so a repeat call can see that a dialog is
     * already showing.
     */
    private static Dialog privacyDialog;

    /**
     * Notified when the consent flow is over. It runs straight away when no dialog is needed,
     * otherwise when the dialog is dismissed.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * Two-letter region codes treated as EU. isEuRegion matches them against the device code
     * ignoring case.
     */
    public static String[] euCountryCodes = new String[]{
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"
    };

    /**
     * Decides EU status from the device's country code, after first checking a debug override.
     */
    public static boolean isEuRegion(Context context) {
        // For debug euRegion view, use "adb shell setprop log.tag.privacy DEBUG" to open the flag
        if (Log.isLoggable("privacy", Log.DEBUG)) {
            // The override needs both the privacy tag and one country-code tag enabled, for
            // example log.tag.DE set to DEBUG as well. If only the privacy tag is on, the real
            // country check still runs.
            for (String code : euCountryCodes) {
                if (Log.isLoggable(code, Log.DEBUG))
                    return true;
            }
        }

        String countryCode = NetworkUtils.getCountryCode(context);
        // A device code of "fr" matches "FR" because case is ignored. A null or unlisted code
        // matches no entry, so the result is false.
        for (String cCode : euCountryCodes) {
            if (cCode.equalsIgnoreCase(countryCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both buttons and the non-EU back key call this, so "isAgree" is stored as true whichever
     * answer was given. It records that the dialog was answered, while the choice itself is kept
     * in PrivacyConsent.agreed. Dismissing fires the dismiss listener and so the caller's
     * callback.
     */
    private static void saveAgreement(Activity activity) {
        if (privacyDialog != null)
            privacyDialog.dismiss();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        sp.edit().putBoolean("isAgree", true).apply();
        EventTracker.flush();
    }

    /**
     * Same flow with no completion callback.
     */
    public static void showPrivacyDialog(Activity activity) {
        PrivacyDialogHelper.showPrivacyDialogWithCallback(activity, null);
    }

    public static void showPrivacyDialogWithCallback(final Activity activity, final Callback callback) {
        // Every early return still completes the callback, so callers waiting on it always
        // continue.
        if (activity == null || activity.isFinishing()) {
            if (callback != null)
                callback.onComplete();
            return;
        }

        // Blocks a second dialog while one is up. The new caller is completed at once, not when
        // the visible dialog closes.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            if (callback != null)
                callback.onComplete();
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isAgree = sp.getBoolean("isAgree", false);

        if (isAgree) {
            if (callback != null)
                callback.onComplete();
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);

        TextView contentTextView = view.findViewById(R.id.tv_content);
        String appName = activity.getString(R.string.app_name);
        // The content resource is a format string that takes the app name.
        String contentText = String.format(activity.getString(R.string.privacy_policy_content), appName);
        SpannableString textSpanned = new SpannableString(contentText);
        String privacyPolicyStr = activity.getString(R.string.privacy_policy);

        // The span covers the first occurrence of the policy phrase. For content "Read our Privacy
        // Policy" and phrase "Privacy Policy", start is 9 and end is 9 + 14 = 23. The phrase must
        // appear in the content, because setSpan rejects a start of -1.
        final int start = contentText.indexOf(privacyPolicyStr);
        final int end = contentText.indexOf(privacyPolicyStr) + privacyPolicyStr.length();

        textSpanned.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy(activity);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textSpanned.setSpan(new ForegroundColorSpan(Color.parseColor("#1B9AE7")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.setText(textSpanned);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView btAgree = view.findViewById(R.id.btn_agree);
        TextView btNo = view.findViewById(R.id.btn_no);
        // Computed once and captured by the listeners below. In the EU there is no decline button,
        // the back key does not close the dialog, and events use the eu_privacy_pop name.
        final boolean isEu = PrivacyDialogHelper.isEuRegion(App.getContext());
        btNo.setVisibility(isEu ? View.GONE : View.VISIBLE);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is set before saveAgreement dismisses the dialog, so it is already true
                // when the callback runs.
                PrivacyConsent.agreed = true;

                if (isEu) {
                    EventTracker.logPrivacyEvent(App.getContext(), "eu_privacy_pop", "button_click");
                } else {
                    EventTracker.logPrivacyEvent(App.getContext(), "privacy_pop", "button_click");
                }
                Toast.makeText(activity, activity.getString(R.string.privacy_agree_toast), Toast.LENGTH_SHORT).show();
                PrivacyDialogHelper.saveAgreement(activity);
            }
        });
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining clears consent but still goes through saveAgreement, so the dialog
                // will not be shown again.
                PrivacyConsent.agreed = false;

                EventTracker.logPrivacyEvent(App.getContext(), "privacy_pop", "no_button_click");
                PrivacyDialogHelper.saveAgreement(activity);
                Toast.makeText(activity, activity.getString(R.string.privacy_no_toast), Toast.LENGTH_SHORT).show();
            }
        });
        privacyDialog = new Dialog(activity, R.style.MyDialog);
        // Since the dialog is not cancelable, neither back nor an outside touch closes it by
        // themselves. It closes only through saveAgreement.
        privacyDialog.setCancelable(false);
        privacyDialog.setContentView(view);
        privacyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Outside the EU, back closes the dialog through saveAgreement without changing
                // PrivacyConsent.agreed, and returning true consumes the key. In the EU it returns
                // false, and because the dialog is not cancelable it stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventTracker.logPrivacyEvent(App.getContext(), "privacy_pop", "back_click");
                    if (!isEu) {
                        PrivacyDialogHelper.saveAgreement(activity);
                        Toast.makeText(activity, activity.getString(R.string.privacy_no_toast), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }
        });
        // This is the only place the callback fires once the dialog has been shown.
        privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null)
                    callback.onComplete();
            }
        });
        // getWindow can return null, hence the guard before dimming the activity behind the dialog
        // to half strength.
        if (privacyDialog.getWindow() != null)
            privacyDialog.getWindow().setDimAmount(0.5f);

        if (isEu) {
            EventTracker.logPrivacyEvent(activity, "eu_privacy_pop", "pop_show");
        } else {
            EventTracker.logPrivacyEvent(activity, "privacy_pop", "pop_show");
        }
        privacyDialog.show();
    }

    /**
     * Logs the clause tap and opens the policy page with an ACTION_VIEW intent.
     */
    private static void openPrivacyPolicy(Context context) {
        // 点击隐私政策条款
        EventTracker.logPrivacyEvent(context, "eu_privacy_pop", "privacy_clause_click");

        String url = "https://www.themes.example/privacy_emoji_theme_keyboard.html";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK allows startActivity to be called from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
