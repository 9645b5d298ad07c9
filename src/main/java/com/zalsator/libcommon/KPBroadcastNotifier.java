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

        localIntent.setAction("com.zalsator.libcommon.BROADCAST");

        localIntent.putExtra("com.zalsator.libcommon.STATUS",status);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        mBroadcaster.sendBroadcast(localIntent);

    }

}
