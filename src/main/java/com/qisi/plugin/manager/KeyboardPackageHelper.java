package com.qisi.plugin.manager;

import android.content.Context;

import app.common.util.ThemeInstallChecker;
import app.theme.manager.ThemeManager;
import app.theme.manager.config.ids.ThemeIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the keyboard package this theme is for.
 */
public class KeyboardPackageHelper {

    /**
     * The first installed package of the server's download list, else of ThemeIds' packages;
     * with none installed, the first of those lists.
     */
    public static String getTargetPackage(Context context) {
        // Copied because getDownloads may return a fixed-size list, which addAll would reject.
        List<String> candidates = new ArrayList<>(ThemeManager.getInstance().getDownloads(context));
        candidates.addAll(Arrays.asList(ThemeIds.PRIMARY_THEME_ID, ThemeIds.PRIMARY_THEME_ID_2,
                ThemeIds.SECONDARY_THEME_ID));
        for (String pkg : candidates) {
            if (ThemeInstallChecker.isInstalled(context, pkg)) {
                return pkg;
            }
        }
        // Never empty, since the three ids are always appended. When a download list is stored,
        // its first entry comes before the ids.
        return candidates.get(0);
    }
}
