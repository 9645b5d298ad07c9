/*
 * Fills the ad area of a dialog layout and picks which exit dialog an activity shows. A native ad
 * is tried first when the ad setup controller allows it and a network is present. If that fails or
 * is skipped, an offline cross-promo grid is loaded into the same holder. If the promo load also
 * reports failure, the holder is cleared and shows a padded launcher icon. The exit flow reads the
 * suspension setting and the shared singleton's promo list to choose between a promo list dialog,
 * a single-promo dialog and a plain exit dialog.
 */
package com.zalsator.libcommon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.zalsator.libcommon.models.PromoItemEntity;

public class KPCommonDialogHelper {
    private static final String TAG = KPCommonDialogHelper.class.getName();

    /**
     * Uses a default padding of 30, which is converted as dp by the overload.
     */
    public static void onAdJustViewForFailedAdLoad(final Activity activity, View convertView) {
        onAdJustViewForFailedAdLoad(activity, convertView, 30);
    }

    /**
     * The convertView must contain adFrameLayoutHolder as a LinearLayout. Clearing it first makes
     * the icon replace any partly loaded ad or promo views instead of stacking under them.
     */
    public static void onAdJustViewForFailedAdLoad(final Activity activity, View convertView, int px) {

        ( (LinearLayout) convertView.findViewById(R.id.adFrameLayoutHolder)).removeAllViews();
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The px argument is treated as dp here, so 30 gives 30 dp on each side at any screen
        // density.
        int padding = KPUtils.dip2px(activity, px);

        imageView.setPadding(padding, padding, padding, padding);
        // Uses the launcher icon at xxxhdpi density as a fallback placeholder
        imageView.setImageDrawable(ResourcesCompat.getDrawableForDensity(activity.getResources(),R.mipmap.ic_launcher, DisplayMetrics.DENSITY_DEFAULT*4, activity.getTheme()));

        ( (LinearLayout) convertView.findViewById(R.id.adFrameLayoutHolder)).addView(imageView);
        ( (LinearLayout) convertView.findViewById(R.id.adFrameLayoutHolder)).setGravity(Gravity.CENTER);

    }

    /**
     * Passes the promo list only when hasPromo() is above zero, otherwise null. Only an explicit
     * false from the completion listener swaps in the icon with 15 dp padding; a null result is
     * ignored. Any exception is printed and swallowed so the caller's dialog still appears.
     */
    private static void onShowCrossPromo(final Activity activity, View convertView) {
        try {
            KPCrossPromoController crossPromoController = new KPCrossPromoController();
            crossPromoController.setPromoItemEntityList(( KPSingleton.getInstance().hasPromo() > 0) ? KPSingleton.getInstance().getPromoEntity().getPromos() : null);
            crossPromoController.setSpanCount(2);
            crossPromoController.setPromoHolder((convertView.findViewById(R.id.adFrameLayoutHolder)));
            crossPromoController.setVisibilityAction(View.VISIBLE);
            crossPromoController.setBooleanRequestCompletionListener(b -> {
                if (b != null && !b) {
                    onAdJustViewForFailedAdLoad(activity, convertView, 15);
                }
            });
            crossPromoController.setSmallerBannerLayout();
            crossPromoController.loadOfflineCrossList(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onShowNativeAd_120(final Activity activity, LinearLayout ad_frame, int spanCount) {

        if (KPAdSetupController.getInstance().shouldRequestNativeAd() && KPUtils.isNetworkPresent(activity)) {
            try {
                KPNativeAdController nativeAdController = new KPNativeAdController();
                // Resets the controller's retry state before the attempt.
                nativeAdController.onResetTryForNativeAd();
                nativeAdController.setNativeAdHeightType(KPNativeAdController.TYPE_SMALL_TEMPLATE_2);
                // On failure the callback supplies the view to reuse, and the cross promo is
                // loaded into it.
                nativeAdController.onTryNativeAd(ad_frame, activity, (b, convertView) -> {
                    if (!b) {
                        onShowCrossPromo(activity, convertView);
                    }
                });
            } catch (Exception e) {
                // no worries
            }
        } else {
            // Without permission to request or without a network, the promo grid goes straight
            // into ad_frame.
            onShowCrossPromo(activity, ad_frame);
        }
    }

    /**
     * The suspension flag wins over any promo item. A single-promo dialog is shown only when the
     * random roll passes and a promo entity is found. Every dialog finishes the activity only on a
     * case-insensitive "yes" reply.
     */
    public static void onClose(final Activity activity) throws Exception {
        boolean shouldStopAds = KPSettings.getInstance(activity).getBoolValue(KPConstants.SUSPENDED, false);

        PromoItemEntity item = null;

        // The promo path is taken only when randInt returns a value above 3, for example 4.
        boolean shouldPromo = (KPSingleton.getInstance().hasPromo() > 0) && (KPUtils.randInt(0, 5) > 3);

        if (shouldPromo) {
            item = KPSingleton.getInstance().getRandomPromo();

            // A second random draw is used only when the first returns null.
            PromoItemEntity itemtwo = KPSingleton.getInstance().getRandomPromo();

            if (item == null) item = itemtwo;
        }

        if (shouldStopAds) {
            KPDialogHelper.showExitCrossPromoListDialog(activity, (text, tag) -> {
                if (text != null && text.length() > 0 && text.equalsIgnoreCase("yes")) {
                    activity.finish();
                }
            }, activity.getResources().getString(R.string.morrre_apps), true, true);

        } else if (item != null) {
            KPDialogHelper.showExitCrossPromoDialog(activity, item, (text, tag) -> {
                if (text != null && text.length() > 0 && text.equalsIgnoreCase("yes")) {
                    activity.finish();
                }
            });
        } else {
            KPDialogHelper.showExitDialog(activity, (text, tag) -> {
                if (text != null && text.length() > 0){
                    if (text.equalsIgnoreCase("yes")) {
                        activity.finish();
                    }
                    else if (text.equalsIgnoreCase("rate")) {
                        String appPackageName = activity.getApplicationContext().getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }
            });
        }
    }
}
