/*
 * Stores two values in the default preferences: the server's download list as one comma-joined
 * string, and the package this theme was last applied to. getCurrentTheme compares the applied
 * package with the current target package, so the reported type follows whichever keyboard is the
 * target now. The instance keeps no fields; every read and write goes to preferences.
 */
package app.theme.manager;

import android.content.Context;
import android.text.TextUtils;

import app.common.util.PreferenceUtils;
import app.model.ThemeInfo;

import com.qisi.plugin.manager.KeyboardPackageHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the server's keyboard list and which keyboard this theme was applied to.
 */
public class ThemeManager {

    private static final String KEY_DOWNLOADS = "download_list";
    private static final String KEY_APPLIED = "applied_package";

    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public ThemeInfo getCurrentTheme(Context context) {
        String target = KeyboardPackageHelper.getTargetPackage(context);
        String applied = PreferenceUtils.getSharedPreferences(context).getString(KEY_APPLIED, null);
        // Type is 1 only while the target equals the stored package. A null value, or a target
        // that has since changed, gives 0.
        return new ThemeInfo(target, target.equals(applied) ? 1 : 0, null);
    }

    public void applyDownloads(Context context, List<String> downloads) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // list at once.
        PreferenceUtils.getSharedPreferences(context).edit()
                .putString(KEY_DOWNLOADS, TextUtils.join(",", downloads)).apply();
    }

    public List<String> getDownloads(Context context) {
        String stored = PreferenceUtils.getSharedPreferences(context).getString(KEY_DOWNLOADS, "");
        // The reverse of applyDownloads: "a,b" gives [a, b], and nothing stored gives an empty
        // list. Arrays.asList is fixed-size, so callers copy it before adding to it.
        return stored.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(stored.split(","));
    }

    public void setAppliedPackage(Context context, String pkg) {
        PreferenceUtils.getSharedPreferences(context).edit().putString(KEY_APPLIED, pkg).apply();
    }
}
