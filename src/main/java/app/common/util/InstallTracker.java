package app.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to a keyboard's store page.
 */
public class InstallTracker {

    /**
     * NEW_TASK lets any context start the store page, not only an activity.
     */
    public static void openStorePage(String pkg, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the store page of the install page's keyboard. */
    public static void reportInstallPage(String pkg, Context context) {
        openStorePage(pkg, context);
    }
}
