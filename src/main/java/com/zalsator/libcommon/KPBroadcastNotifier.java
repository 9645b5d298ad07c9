/*
 * Sends in-process status updates through LocalBroadcastManager. Each call builds an Intent with
 * KPConstants.BROADCAST_ACTION, the default category and the given int under
 * KPConstants.EXTENDED_DATA_STATUS, so only receivers registered with the same manager for that
 * action receive it.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class KPBroadcastNotifier  {

    private LocalBroadcastManager mBroadcaster;

    public KPBroadcastNotifier(Context context){

        mBroadcaster = LocalBroadcastManager.getInstance(context);

    }

    public void broadcastIntentWithState(int status){

        Intent localIntent = new Intent();

        localIntent.setAction(KPConstants.BROADCAST_ACTION);

        localIntent.putExtra(KPConstants.EXTENDED_DATA_STATUS,status);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        mBroadcaster.sendBroadcast(localIntent);

    }

}
