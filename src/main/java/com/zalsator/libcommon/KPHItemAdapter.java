/*
 * RecyclerView adapter that shows PromoItemEntity records in rows built from a layout id given at
 * construction. The ViewHolder looks up title, download count, progress bar and icon once per row,
 * and any of them may be absent from the layout. onBindViewHolder fills the texts and starts an
 * ImageLoader icon load that drives the progress bar. A tap on the whole row is forwarded to an
 * AdapterView.OnItemClickListener with the bound position.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsator.libcommon.models.PromoItemEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

class KPHItemAdapter extends RecyclerView.Adapter<KPHItemAdapter.ViewHolder> {
    private List<PromoItemEntity> mItemList;
    private Context mContext;
    private int layout_id;
    private AdapterView.OnItemClickListener listener;

    /**
     * The list is kept as given, so getItemCount and each bind read its current contents.
     */
    public KPHItemAdapter(List<PromoItemEntity> mItemList, Context mContext, int layout_id, AdapterView.OnItemClickListener listener) {
        this.mItemList = mItemList;
        this.mContext = mContext;
        this.layout_id = layout_id;
        this.listener = listener;
    }

    @Override
    public KPHItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layout_id, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        PromoItemEntity promoItemEntity = mItemList.get(position);
        // Each field is optional: a missing view or a null field is caught and skipped; an empty
        // or null text field leaves its view empty.
        try {
            // Clearing first matters because holders are reused: without it a holder would keep
            // the previous item's title when the new one is empty.
            viewHolder.app_name.setText("");
            if (promoItemEntity.promo_title.length() > 0) {
                viewHolder.app_name.setText(promoItemEntity.promo_title);
            }
        } catch (Exception e) {

        }

        try {
            // The download count is cleared for the same reason before it is filled.
            viewHolder.download.setText("");
            if (promoItemEntity.promo_download.length() > 0) {
                viewHolder.download.setText(promoItemEntity.promo_download);
            }
        } catch (Exception e) {

        }

        try {
            // A non-empty URL starts a load whose callbacks show the progress bar at the start and
            // hide it on failure, completion or cancel.
            if (promoItemEntity.promo_img.length() > 0) {


                ImageLoader.getInstance().displayImage(promoItemEntity.promo_img, viewHolder.app_icon, KPUtils.options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                if (viewHolder.progressBar != null) {
                                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                                }

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (viewHolder.progressBar != null) {
                                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                                }

                            }

                            @Override
                            public void onLoadingComplete(
                                    String imageUri, View view, Bitmap loadedImage) {
                                if (viewHolder.progressBar != null) {
                                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (viewHolder.progressBar != null) {
                                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
            } else {
                // With no URL there is nothing to wait for, so the bar is hidden and the empty URL
                // is still handed to ImageLoader rather than leaving a reused holder's earlier
                // icon in place.
                if (viewHolder.progressBar != null) {
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                }
                ImageLoader.getInstance().displayImage(promoItemEntity.promo_img, viewHolder.app_icon, KPUtils.options);
            }
        } catch (Exception e) {
            // If starting the image load throws, the progress bar is hidden and the launcher icon
            // is shown instead, where the layout has an icon.
            if (viewHolder.progressBar != null) {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
            if (viewHolder.app_icon != null) {
                viewHolder.app_icon.setImageResource(R.mipmap.ic_launcher);
            }
        }

        // The handler captures the position passed to this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent argument is null and the id is 0, so the listener may rely only on
                // the view and position; the controller's listener uses just the position.
                listener.onItemClick(null, viewHolder.itemView, position, 0);

            }
        });


    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Fields stay null when the layout lacks the matching id, which is why binds guard or catch
     * around each use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView app_name;
        TextView download;
        ProgressBar progressBar;
        ImageView app_icon;


        public ViewHolder(View itemView) {
            super(itemView);
            // Each lookup has its own try so a view of unexpected type, which fails the cast,
            // leaves only that field null.
            try {
                app_name = itemView.findViewById(R.id.app_name);
            } catch (Exception e) {

            }

            try {
                download = itemView.findViewById(R.id.download);
            } catch (Exception e) {

            }

            try {
                progressBar = itemView.findViewById(R.id.progress_bar);
            } catch (Exception e) {

            }

            try {
                app_icon = itemView.findViewById(R.id.app_icon);
            } catch (Exception e) {

            }

        }
    }
}
