package common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about an installed keyboard.
 */
public class ImeUtils {

    /** The package's version code, 0 when it is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        try {
            // An installed package whose code is 0 cannot be told apart from a missing one.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The package's label, null when it is not installed. */
    public static CharSequence getAppLabel(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            // Falls back to the package name when the app sets no label.
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
