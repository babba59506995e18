/*
 * Posts a one-shot notification that opens the store page of the current target keyboard, then
 * stops itself. It reuses ActiveNotificationService.show with its own id, so it does not replace
 * the apply reminder.
 */
package com.qisi.plugin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.manager.App;
import com.qisi.plugin.manager.KeyboardPackageHelper;

/**
 * Reminds the user, with a notification, to install the target keyboard from its store page.
 */
public class KeyboardInstallNotificationService extends Service {

    private static final int NOTIFICATION_ID = 0x72;

    public static void start() {
        Context context = App.getContext();
        context.startService(new Intent(context, KeyboardInstallNotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Resolved each time the service runs, so it follows the latest download list and the
        // installed packages.
        String target = KeyboardPackageHelper.getTargetPackage(this);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActiveNotificationService.show(this, NOTIFICATION_ID, getString(R.string.notification_install_keyboard), open);
        // Stops right away; the posted notification stays after the service ends.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
