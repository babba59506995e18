package com.smartcross.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.smartcross.app.model.PushMsgContentSmartCrossList;

/**
 * Replacement for the cross-promotion SDK's launcher: opens the store page of the promoted app
 * with the referrer.
 */
public class SmartCrossLauncher {

    public static void open(Context context, PushMsgContentSmartCrossList content, String referrer) {
        Uri uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", content.getPkg_name())
                .appendQueryParameter("referrer", referrer)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
