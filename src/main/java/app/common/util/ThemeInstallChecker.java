/*
 * Checks whether a package is installed by asking the package manager for its info.
 */
package app.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a package is installed.
 */
public class ThemeInstallChecker {

    public static boolean isInstalled(Context context, String pkg) {
        try {
            // Flag 0 asks for no extra details; a missing package throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
