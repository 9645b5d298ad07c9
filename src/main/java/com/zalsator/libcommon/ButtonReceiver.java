/*
 * Handles a tapped notification button. It dismisses the notification named in the intent. For
 * Open it then views the link, and for Share it offers the text through a chooser, starting that
 * activity from the receiver's context.
 */
package com.zalsator.libcommon;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The Close, Open and Share actions of Pusher's notifications: each closes the notification
 * NOTIFICATION_ID; Open then opens DOWNLOAD_LINK and Share shares SHARE_DATA.
 */
public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action does nothing, not even close the notification.
        if (action == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Closing happens for every action, including ones that are neither Open nor Share. The
        // default id is used when the extra is absent.
        manager.cancel(intent.getIntExtra(KPConstants.NOTIFICATION_ID, KPConstants.REMOTE_NOTIFICATION_ID));
        Intent next = null;
        if (action.equals(KPConstants.OPEN_ACTION)) {
            String link = intent.getStringExtra(KPConstants.DOWNLOAD_LINK);
            // Open with no link only closes the notification.
            if (link != null) next = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else if (action.equals(KPConstants.SHARE_ACTION)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(KPConstants.SHARE_DATA));
            next = Intent.createChooser(share, null);
        }
        if (next != null) {
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(next);
        }
    }
}
