/*
 * Offers a banner-ad controller API whose methods have no effect: the constructor ignores its
 * Context, hasBannerId and hasSmallBannerId return false, and the setters, load and lifecycle
 * calls return without doing anything. Only the AdFailedToShowListener is kept, through its getter
 * and setter, and nothing here calls it.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.view.View;

public class KPBannerController {

    private static final String TAG = KPBannerController.class.getName();

    private AdFailedToShowListener adFailedToShowListener;

    public AdFailedToShowListener getAdFailedToShowListener() {
        return adFailedToShowListener;
    }

    public void setAdFailedToShowListener(AdFailedToShowListener adFailedToShowListener) {
        this.adFailedToShowListener = adFailedToShowListener;
    }



    public KPBannerController(Context mContext){

    }

    public void setShouldLoadCrossPromoOnAdFail(boolean shouldLoadCrossPromoOnAdFail){

    }

    public void setType(String type){

    }

    public boolean hasBannerId()
    {
        return false;
    }

    public boolean hasSmallBannerId()
    {
        return false;
    }

    public void setBannerHolder(View view)throws Exception {

    }

    public void loadBannerAds()throws Exception  {

    }

    public void onBannerPause() {

    }

    public void onBannerResume() {
    }

    public void onBannerDestroy() {



    }

    public interface AdFailedToShowListener{
        void onFailedToLoadAd();
    }



}
