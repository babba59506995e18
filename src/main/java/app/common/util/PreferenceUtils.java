/*
 * Gives every caller the same default shared preferences file, so a key one class writes, another
 * class can read.
 */
package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's shared preferences.
 */
public class PreferenceUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
