/*
 * Puts cross-promotion content into a host layout. loadOfflineCrossList does nothing when the
 * SHOULD_STOP_PROMO setting is true. Otherwise the SUSPENDED setting chooses between a horizontal
 * RecyclerView over the whole promo list and a single banner for one randomly picked entry, built
 * by getCrossPromoView. The promo list and the host view come from setters and must be set before
 * loading; the host must be a LinearLayout, since both paths add their view to it through that
 * cast. The completion listener hears true once content is added and false when the list is null
 * or empty, and taps open the item's promo URL or, offline, ask to turn on internet.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsator.libcommon.models.PromoItemEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

public class KPCrossPromoController {

    private final static String TAG = KPCrossPromoController.class.getName();
    private String objName = KPUtils.getRandomSessionString();
    private RelativeLayout mRecyclerViewHolder;
    private RecyclerView mRecyclerView;
    private View promoHolder = null;
    /**
     * Visibility given to the host when there is nothing to show and the device is offline;
     * defaults to VISIBLE.
     */
    private int visibilityAction = View.VISIBLE;
    /**
     * Number of rows in the horizontal grid built on the suspended path.
     */
    private int spanCount = 1;
    private int layoutId = R.layout.smallpromo_itemlayout;
    private List<PromoItemEntity> promoItemEntityList = null;
    /**
     * Told true after promo content is added to the host, false when the list is null or empty.
     */
    private KPRequestCompletionListener<Boolean> booleanKPRequestCompletionListener = null;
    /**
     * Told true on each in-range item tap in the horizontal list, before the promo URL opens.
     */
    private KPRequestCompletionListener<Boolean> clickedListener = null;
    private Context mCurrentContext;
    private KPHItemAdapter mKPHItemAdapter;
    /**
     * -999 marks that no banner layout was chosen yet; getCrossPromoView then falls back to
     * custom_banner and keeps it.
     */
    private int custom_banner_layout_id = -999;
    /**
     * Full width and wrapped height; used for the single view added to the host on either path.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 81.0f);
    private KPCustomLayoutManager layoutManager;

    public List<PromoItemEntity> getPromoItemEntityList() {
        return promoItemEntityList;
    }

    public void setCurrentContext(Context mCurrentContext) {
        this.mCurrentContext = mCurrentContext;
    }

    public void setPromoHolder(View promoHolder) {
        this.promoHolder = promoHolder;
    }

    public void setVisibilityAction(int visibilityAction) {
        this.visibilityAction = visibilityAction;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setPromoItemEntityList(List<PromoItemEntity> promoItemEntityList) {
        this.promoItemEntityList = promoItemEntityList;
    }

    public void setBooleanRequestCompletionListener(KPRequestCompletionListener<Boolean> booleanKPRequestCompletionListener) {
        this.booleanKPRequestCompletionListener = booleanKPRequestCompletionListener;
    }

    public void setClickedListener(KPRequestCompletionListener<Boolean> clickedListener) {
        this.clickedListener = clickedListener;
    }

    /**
     * Only the SHOULD_STOP_PROMO check ends the call without reporting; otherwise one of the two
     * loaders runs, and each of their branches reports to the completion listener when one is set.
     */
    public void loadOfflineCrossList(final Context context) throws Exception {

        if (!KPSettings.getInstance(context).getBoolValue("SHOULD_STOP_PROMO")) {
            if (KPSettings.getInstance(context).getBoolValue("SUSPENDED", false)) {
                onSuspendedLoadOfflineCrossList(context);
            } else {
                onLoadOfflineCrossList(context);
            }
        }
    }


    @SuppressWarnings("deprecation")
    private void onLoadOfflineCrossList(final Context context) {

        if (promoItemEntityList != null) {
            if (promoItemEntityList.size() > 0) {
                if (promoHolder != null) {
                    // The host is shown and emptied first so a repeated load replaces the earlier
                    // banner instead of stacking a second one; the catch covers a host that is not
                    // a ViewGroup.
                    try {
                        promoHolder.setVisibility(View.VISIBLE);
                        ((ViewGroup) promoHolder).removeAllViews();
                    } catch (Exception e) {
                        Log.v(TAG, "More apps holder problem 1");
                    }
                }

                ((LinearLayout) promoHolder).addView(getCrossPromoView(context, getRandomElement(promoItemEntityList)), layoutParams);
                if (booleanKPRequestCompletionListener != null) {
                    booleanKPRequestCompletionListener.requestComplete(true);
                }
            } else {
                // With an empty list the host keeps its visibility while online, and takes
                // visibilityAction only when no network is present.
                if (!KPUtils.isNetworkPresent(context)) {
                    if (promoHolder != null) {
                        promoHolder.setVisibility(visibilityAction);
                    }
                }
                if (booleanKPRequestCompletionListener != null) {
                    booleanKPRequestCompletionListener.requestComplete(false);
                }
            }
        } else {
            // A null list is handled the same way as an empty one.
            if (!KPUtils.isNetworkPresent(context)) {
                if (promoHolder != null) {
                    promoHolder.setVisibility(visibilityAction);
                }
            }
            if (booleanKPRequestCompletionListener != null) {
                booleanKPRequestCompletionListener.requestComplete(false);
            }
        }

    }

    private void onSuspendedLoadOfflineCrossList(final Context context) {

        if (promoItemEntityList != null) {
            if (promoItemEntityList.size() > 0) {
                if (promoHolder != null) {
                    try {
                        promoHolder.setVisibility(View.VISIBLE);
                        ((ViewGroup) promoHolder).removeAllViews();
                    } catch (Exception e) {
                        Log.v(TAG, "More apps holder problem 1");
                    }
                }


                // The inflated holder has no parent here; it is added to the host with
                // layoutParams further down.
                mRecyclerViewHolder = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_layout, null);
                mRecyclerView = mRecyclerViewHolder.findViewById(R.id.moreappsholder);
                mRecyclerView.setHasFixedSize(true);
                // Horizontal grid with spanCount rows; its smooth scrolling runs at the fixed
                // per-inch pace of KPCustomLayoutManager.
                layoutManager = new KPCustomLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                // findViewById returns null for a layout without the ad label, and the resulting
                // NullPointerException is caught so the list still loads.
                try {
                    mRecyclerViewHolder.findViewById(R.id.cross_ad_label).setOnClickListener((v) -> {
                        KPDialogHelper.showAdInfoDialog(context);
                    });
                } catch (Exception e) {

                }
                // The position is checked against the current list size before use, so a position
                // past the end of the list is ignored. Online, the promo URL from KPSingleton
                // opens as an ACTION_VIEW intent in a new, cleared task; offline, a dialog asks to
                // turn on internet.
                AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
                    if (promoItemEntityList.size() > position) {
                        if (clickedListener != null) {
                            clickedListener.requestComplete(true);
                        }
                        PromoItemEntity promoItemEntity = promoItemEntityList.get(position);
                        if (KPUtils.isNetworkPresent(context)) {
                            Uri uri = Uri.parse(KPSingleton.getInstance().getCrossPromoUrl(context, promoItemEntity.promo_value));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                        } else if (context != null) {
                            KPDialogHelper.showAskForInternetActivationDialog(context, promoItemEntity, null);
                        }
                    }

                };
                ((LinearLayout) promoHolder).addView(mRecyclerViewHolder, layoutParams);
                // The list items use custom_banner whatever banner layout was chosen with the
                // setters; those choices apply only to getCrossPromoView.
                mKPHItemAdapter = new KPHItemAdapter(promoItemEntityList, context, R.layout.custom_banner, onItemClickListener);
                mRecyclerView.setAdapter(mKPHItemAdapter);
                if (booleanKPRequestCompletionListener != null) {
                    booleanKPRequestCompletionListener.requestComplete(true);
                }
            } else {
                if (!KPUtils.isNetworkPresent(context)) {
                    if (promoHolder != null) {
                        promoHolder.setVisibility(visibilityAction);
                    }
                }
                if (booleanKPRequestCompletionListener != null) {
                    booleanKPRequestCompletionListener.requestComplete(false);
                }
            }
        } else {
            if (!KPUtils.isNetworkPresent(context)) {
                if (promoHolder != null) {
                    promoHolder.setVisibility(visibilityAction);
                }
            }
            if (booleanKPRequestCompletionListener != null) {
                booleanKPRequestCompletionListener.requestComplete(false);
            }
        }

    }

    /**
     * Picks a uniform index from 0 to size - 1; for a list of three entries that is 0, 1 or 2. An
     * empty list makes nextInt throw IllegalArgumentException, so callers pass only non-empty
     * lists, as onLoadOfflineCrossList does.
     */
    public static PromoItemEntity getRandomElement(List<PromoItemEntity> list) {
        Random rand = new Random();
        return list.get(rand.nextInt(list.size()));
    }

    public void setSmallerBannerLayout() {
        custom_banner_layout_id = R.layout.custom_banner;
    }

    public void setBigBannerLayout() {
        setBigBannerLayout(1);
    }

    /**
     * Only 2 selects custom_big_banner; any other value, including the 1 passed by the no-argument
     * overload, selects custom_banner2.
     */
    public void setBigBannerLayout(int orientation) {
        if (orientation == 2) {
            custom_banner_layout_id = R.layout.custom_big_banner;
        } else {
            custom_banner_layout_id = R.layout.custom_banner2;
        }

    }

    /**
     * Inflates the chosen banner layout and fills whichever of its views exist. A text or rating
     * is set only when the entity field is non-null and non-empty, so otherwise the layout's own
     * content stays. The icon, title and install button open the promo; the description and
     * download count take no clicks.
     */
    public View getCrossPromoView(final Context context, final PromoItemEntity promoItemEntity) {
        if (custom_banner_layout_id == -999) {
            custom_banner_layout_id = R.layout.custom_banner;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(custom_banner_layout_id, null);
        // Online, the promo URL opens in a new, cleared task; offline, a dialog asks the user to
        // turn on internet.
        View.OnClickListener clickListener = (v) -> {
            if (KPUtils.isNetworkPresent(context)) {
                Uri uri = Uri.parse(KPSingleton.getInstance().getCrossPromoUrl(context, promoItemEntity.promo_value));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

            } else if (context != null) {
                KPDialogHelper.showAskForInternetActivationDialog(context, promoItemEntity, null);
            }

        };


        ImageView icon = null;
        Button actionInstall = null;
        TextView promoname = null;
        TextView promodesc = null;
        TextView downloads = null;
        RatingBar ratingBar = null;
        // Each lookup sits in its own try so that a view of another type, which fails the cast,
        // leaves just that variable null and the rest still bind; a missing id simply gives null.
        try {
            icon = view.findViewById(R.id.app_icon);

        } catch (Exception e) {
        }
        try {
            actionInstall = view.findViewById(R.id.install_btn);

        } catch (Exception e) {
        }

        try {
            promoname = view.findViewById(R.id.app_name);
        } catch (Exception e) {
        }
        try {
            promodesc = view.findViewById(R.id.app_description);
        } catch (Exception e) {
        }
        try {
            downloads = view.findViewById(R.id.download);
        } catch (Exception e) {
        }
        try {
            ratingBar = view.findViewById(R.id.mRating_bar);
        } catch (Exception e) {
        }

        if (downloads != null && promoItemEntity.promo_download != null && promoItemEntity.promo_download.length() > 0) {
            downloads.setText(promoItemEntity.promo_download);
        }

        if (promodesc != null && promoItemEntity.promo_desc != null && promoItemEntity.promo_desc.length() > 0) {
            promodesc.setText(promoItemEntity.promo_desc);
        }

        if (actionInstall != null && promoItemEntity.promo_action != null && promoItemEntity.promo_action.length() > 0) {
            actionInstall.setText(promoItemEntity.promo_action);
        }

        // The rating is parsed with Float.parseFloat, so a value such as "3.5" sets a rating of
        // 3.5, while a value that is not a number throws NumberFormatException out of this method.
        if (ratingBar != null && promoItemEntity.promo_rating != null && promoItemEntity.promo_rating.length() > 0) {
            ratingBar.setRating(Float.parseFloat(promoItemEntity.promo_rating));
        }

        if (actionInstall != null) {
            actionInstall.setOnClickListener(clickListener);
        }

        if (promoname != null) {
            if (promoItemEntity.promo_title != null && promoItemEntity.promo_title.length() > 0) {
                promoname.setText(promoItemEntity.promo_title);
            }

        }

        // A layout without the ad label makes this throw, and the catch lets the banner still be
        // returned.
        try {
            view.findViewById(R.id.cross_ad_label).setOnClickListener((v) -> {
                KPDialogHelper.showAdInfoDialog(context);
            });
        } catch (Exception e) {

        }
        // With no image URL no load is started, so the icon keeps whatever the layout shows.
        if (icon != null) {
            if (promoItemEntity.promo_img != null && promoItemEntity.promo_img.length() > 0) {
                ImageLoader.getInstance().displayImage(promoItemEntity.promo_img, icon, KPUtils.options);
            }
        }
        if (icon != null) {
            icon.setOnClickListener(clickListener);
        }
        if (promoname != null)
            promoname.setOnClickListener(clickListener);
        return view;
    }


}
