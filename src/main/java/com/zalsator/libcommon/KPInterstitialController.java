/*
 * Lazily created singleton with activity lifecycle hooks; only onResume acts, storing the activity
 * in KPConstants.CURRENT_TOP_ACTIVITY, while onShowInterstitialAd returns true and the other hooks
 * return at once.
 */
package com.zalsator.libcommon;

import android.app.Activity;
import android.content.Context;

public class KPInterstitialController {

    /**
     * Volatile so a thread that sees a non-null value also sees a fully built instance.
     */
    private static volatile KPInterstitialController sSoleInstance;


    //private constructor.
    private KPInterstitialController() {


    }

    public static KPInterstitialController getInstance() {
        // The outer check skips the lock after creation; the inner one stops two threads that both
        // passed it from each making an instance.
        if (sSoleInstance == null) { //if there is no instance available... create new one
            synchronized (KPInterstitialController.class) {
                if (sSoleInstance == null) sSoleInstance = new KPInterstitialController();
            }
        }

        return sSoleInstance;
    }


    public void onRequestToShowInterstitialAd(Context context) {
    }

    public void onResume(Activity mContext) {
        KPConstants.CURRENT_TOP_ACTIVITY = mContext;
    }

    public void onPause(Activity mContext) {

    }

    public void onStart(Activity mContext) {
    }

    public void onStop(Activity mContext) {
    }

    public void onDestroy(Activity mContext) {
    }

    public boolean onShowInterstitialAd(Context context) {
        return true;

    }


}
