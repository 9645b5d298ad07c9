package com.zalsator.libcommon;

import android.content.Context;

public class KPVideoAdController{
    public KPVideoAdController(Context context) {
    }

    public void initializeAndLoadVideoAds() {
    }

    public boolean isRewardedVideoAdLoaded() {
        return true;
    }

    public void showRewardedVideoAd() {
    }

}
