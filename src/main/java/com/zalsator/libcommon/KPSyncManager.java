package com.zalsator.libcommon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalsator.libcommon.db.KPDatabaseHelper;

public class KPSyncManager {
    private static boolean synced = false;
    private KPInterface mKpInterface;
    //To ensure thread-safety and that there will be only one _SoleInstance
    private volatile static KPSyncManager sSoleInstance;

    //Private constructor
    private KPSyncManager() {
        //prevent form the reflection api.
        if (sSoleInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    private static DownloadStateReceiver mDownloadStateReceiver;

    public static KPSyncManager getInstance() {
        if (sSoleInstance == null) { //if there is no instance available... create new one
            synchronized (KPSyncManager.class) {
                if (sSoleInstance == null) sSoleInstance = new KPSyncManager();
            }
        }

        return sSoleInstance;
    }

    //Make singleton from serialize and deserialize _SoleInstance.
    protected KPSyncManager readResolve() {
        return getInstance();
    }

    public void onStartSync(KPInterface kpi) throws Exception {
        onStartSync(kpi, false);
    }

    public void onStartSync(KPInterface kpi, boolean force) throws Exception {
        //keeping the activity object to display messages.
        this.mKpInterface = kpi;
        //ensure that its not just an interface
        if (!(mKpInterface instanceof Activity)) {
            throw new Exception("Please implement KPInterface where it does have an Activity and a Context");
        }

        try {
            KPSettings.getInstance((Context) mKpInterface).removeKeyValue("NEW_SESSION");
            //sync global event count from config
            KPConstants.GLOBAL_EVENT_COUNT = KPSettings.getInstance((Context) mKpInterface).getIntValue(
                    "GLOBAL_EVENT_COUNT", 5);
            KPConstants.NEWRANDOMSESSION = KPUtils.getRandomSessionString();
        } catch (Exception e) {
        }

        if (force) {
            synced = false;
        }

        //lets start the download in background, if not already synced
        if (!synced) {
            //lets create a callback to get the status of download
            synced = true;
            if (mDownloadStateReceiver != null) {
                LocalBroadcastManager.getInstance((Context) mKpInterface).unregisterReceiver(mDownloadStateReceiver);
            }
            mDownloadStateReceiver = new DownloadStateReceiver();

            // Sets up the IntentFilter
            IntentFilter statusFilter = new IntentFilter(KPConstants.BROADCAST_ACTION);
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Registers the DownloadStateReceiver and its intent filters

            LocalBroadcastManager.getInstance((Context) mKpInterface).registerReceiver(mDownloadStateReceiver,
                    statusFilter);

            //check if sync is already done
            boolean syncDone = KPSettings.getInstance((Context) mKpInterface).getBoolValue("SYNC_DONE");

            if (syncDone && !force) {
                //lets start a background sync
                mKpInterface.onBackgroudSyncStart();
                KPUtils.startSyncBackground((Context) mKpInterface);
            } else {
                KPPushUtils.syncPush(mKpInterface);
                //asynchronous initial sync
                mKpInterface.onForegroundSyncStart();
                KPUtils.startSync((Context) mKpInterface);
            }

        } else {
            //already synced lets call the stop callback
            if (kpi != null) {
                mKpInterface.onOfflineSyncStop();
                mKpInterface.onOnlineSyncStop();
            }
        }
    }

    public void onDestroy(Activity activity) {

        if (mDownloadStateReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mDownloadStateReceiver);
            mDownloadStateReceiver = null;
        }

        try {
            //lets close the connection
            KPDatabaseHelper.getInstance(activity).closeConnecion();
        } catch (Exception e) {
        }
    }

    public void onResume(Activity activity) throws Exception {
        KPUtils.onResume(activity);
        //lets keep the currently shown activity
        KPConstants.CURRENT_TOP_ACTIVITY = activity;

    }

    public void onPause() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Broadcast receiver to get the download information.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(KPConstants.EXTENDED_DATA_STATUS, KPConstants.STATE_ACTION_COMPLETE_FG);

            switch (state) {
                case KPConstants.STATE_ACTION_COMPLETE_FG:
                case KPConstants.STATE_ACTION_COMPLETE_BG: {
                    mKpInterface.onOfflineSyncStop();
                    break;
                }
                case KPConstants.STATE_ACTION_COMPLETE_ONLINE: {
                    mKpInterface.onOnlineSyncStop();
                    break;
                }
            }
        }
    }
}
