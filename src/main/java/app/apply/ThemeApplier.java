package app.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.ads.loader.AdRequester;
import app.theme.manager.ThemeManager;

import com.qisi.plugin.manager.App;
import com.qisi.plugin.manager.KeyboardPackageHelper;

/**
 * Applies this theme to the target keyboard: at once when that keyboard is the default input
 * method, else after the user has picked it in the input method settings.
 */
public class ThemeApplier {

    /** Sent to the keyboard package; EXTRA_THEME_PACKAGE names this theme. */
    public static final String ACTION_APPLY_THEME = "app.keyboard.action.APPLY_THEME";
    public static final String EXTRA_THEME_PACKAGE = "theme_package";

    /**
     * Returns 0x91 when the theme was applied now, 0x90 when the settings were opened and
     * finishApply is still to come.
     */
    public int apply(Activity activity, String adId) {
        // A null adId skips the ad, and the apply goes ahead either way.
        if (adId != null) {
            AdRequester.getInstance().tryShow(adId);
        }
        // The target is picked again on each call, so it follows installs and the stored download
        // list.
        String target = KeyboardPackageHelper.getTargetPackage(activity);
        String ime = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a component name, package then slash then service, so only the part
        // before the slash is matched. A null setting counts as not selected.
        if (ime != null && ime.startsWith(target + "/")) {
            finishApply();
            return 0x91;
        }
        // The user has to pick the keyboard there, and the caller completes the apply with
        // finishApply.
        activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        return 0x90;
    }

    public void finishApply() {
        Context context = App.getContext();
        String target = KeyboardPackageHelper.getTargetPackage(context);
        Intent intent = new Intent(ACTION_APPLY_THEME);
        intent.setPackage(target);
        intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
        context.sendBroadcast(intent);
        // The applied package is recorded right after the broadcast is sent, without waiting for
        // any reply from the keyboard.
        ThemeManager.getInstance().setAppliedPackage(context, target);
    }
}
