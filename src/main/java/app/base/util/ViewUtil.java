/*
 * Gives fragments a helper that sets a view's background from a drawable resource id.
 */
package app.base.util;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * View helpers for fragments.
 */
public class ViewUtil {

    public static void loadBackground(Fragment fragment, int resId, View view) {
        view.setBackgroundResource(resId);
    }
}
