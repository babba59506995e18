/*
 * Shows a reminder notification that opens SplashActivity until the theme is marked applied.
 * ensureRunning starts the service. onStartCommand reads the stored applied flag and either stops
 * or posts the notification. Once updateState records true, it cancels the notification and stops
 * the service, and any later start ends at once. KeyboardInstallNotificationService also calls the
 * show helper, with its own id and intent.
 */
package com.qisi.plugin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.common.util.PreferenceUtils;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.activity.SplashActivity;
import com.qisi.plugin.manager.App;

/**
 * Keeps a notification that opens the app until the theme has been applied.
 */
public class ActiveNotificationService extends Service {

    /**
     * Differs from the install reminder's id, so each notification replaces only itself.
     */
    private static final int NOTIFICATION_ID = 0x71;
    private static final String CHANNEL_ID = "theme";
    /**
     * Lives in the same default preferences as ThemeManager's keys but is separate from
     * applied_package; only updateState writes it.
     */
    private static final String KEY_APPLIED = "theme_applied";

    public static void ensureRunning() {
        Context context = App.getContext();
        context.startService(new Intent(context, ActiveNotificationService.class));
    }

    public static void updateState(boolean applied) {
        Context context = App.getContext();
        // The flag is stored first, so a later onStartCommand finds it and stops without posting.
        PreferenceUtils.getSharedPreferences(context).edit().putBoolean(KEY_APPLIED, applied).apply();
        if (applied) {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            context.stopService(new Intent(context, ActiveNotificationService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to false, so the reminder shows until updateState(true) has run.
        if (PreferenceUtils.getSharedPreferences(this).getBoolean(KEY_APPLIED, false)) {
            stopSelf();
        } else {
            Intent open = new Intent(this, SplashActivity.class);
            // The splash opens in a new task because it is launched from a notification, not from
            // an activity.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            show(this, NOTIFICATION_ID, getString(R.string.notification_apply_theme), open);
        }
        // The system does not restart the service after a kill; the next ensureRunning starts it
        // again.
        return START_NOT_STICKY;
    }

    /** Posts a notification of this app that starts open when tapped. */
    static void show(Context context, int id, String text, Intent open) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel. Creating a channel that already exists
        // only updates it, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id also serves as the PendingIntent request code, so each notification keeps its own
        // intent. Auto-cancel removes the notification when it is tapped.
        builder.setSmallIcon(R.drawable.ic_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
        nm.notify(id, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it cannot be bound.
        return null;
    }
}
