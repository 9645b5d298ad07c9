/*
 * Declares a native-ad load callback and template type codes; as written its methods take no
 * action, so onTryNativeAd leaves the holder unchanged and does not call the callback.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class KPNativeAdController {
    private final static String TAG = KPNativeAdController.class.getName();


    public interface OnLoadStatusNativeAd{
        /**
         * Carries whether a native ad is ready and the view that shows it.
         */
        void loadStatusNativeAd(boolean isNativeReady, View nativeLayoutView);
    }

    public static final int TYPE_MEDIUM_TEMPLATE = 1;
    public static final int TYPE_SMALL_TEMPLATE_1 = 221;
    public static final int TYPE_SMALL_TEMPLATE_2 = 222;
    public static final int TYPE_SMALL_TEMPLATE_3 = 223;


    public void onResetTryForNativeAd() {

    }

    public void setNativeAdHeightType(int heightType) {

    }

    public void onTryNativeAd(final LinearLayout mAdmobNativeHolder, final Context context, final OnLoadStatusNativeAd onLoadStatusNativeAd) {

    }


}
