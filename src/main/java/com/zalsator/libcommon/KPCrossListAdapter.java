/*
 * Adapts a list of PromoItemEntity records to ListView rows inflated from crosspromolist_item.
 * getView inflates a row only when no recycled view is offered, and keeps the row's child views in
 * a ViewHolder stored as the view's tag. It then fills the title, download and description text
 * and starts an ImageLoader icon load that shows the row's progress bar until the load ends. Each
 * row wires one click handler onto five of its child views, which reports the row position to the
 * OnCrossListItemClickListener. That listener must be set before a row is clicked, because the
 * handler calls it without a check.
 */
package com.zalsator.libcommon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsator.libcommon.models.PromoItemEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

class KPCrossListAdapter extends BaseAdapter {

    /**
     * Each adapter instance calls the listener set on it.
     */
    private KPCrossListAdapter.OnCrossListItemClickListener listener;
    /**
     * The caller's list is kept as given, so getCount, getItem and getView read whatever it holds
     * at call time.
     */
    private final List<PromoItemEntity> list;
    /**
     * Taken once from the Activity in the constructor and reused for every row inflation.
     */
    private LayoutInflater inflater;


    /**
     * Receives the adapter position of the row whose child view was clicked.
     */
    public interface OnCrossListItemClickListener {
        void onItemClick(int index);
    }


    public void setOnCrossListItemClickListener(KPCrossListAdapter.OnCrossListItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * The context is cast to Activity to reach its inflater, so any other Context type throws
     * ClassCastException here.
     */
    public KPCrossListAdapter(Context context, List<PromoItemEntity> list) {
        super();
        this.list = list;
        inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated, not on
     * every reuse.
     */
    static class ViewHolder {
        protected ImageView app_icon;
        protected TextView app_name;
        protected TextView description;
        protected TextView download;
        protected ProgressBar progressBar;
        protected LinearLayout appdesc_holder;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

        // ListView passes a previously returned row as convertView when it can; only when there is
        // none is a new row inflated and its holder built and tagged.
        if (convertView == null) {
            view = inflater.inflate(R.layout.crosspromolist_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.app_icon = view.findViewById(R.id.app_icon);
            viewHolder.app_name = view.findViewById(R.id.app_name);
            viewHolder.download = view.findViewById(R.id.download);
            viewHolder.description = view.findViewById(R.id.description);
            viewHolder.progressBar = view.findViewById(R.id.progress_bar);
            viewHolder.appdesc_holder = view.findViewById(R.id.appdesc_holder);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }

        // Every row this adapter returns got its ViewHolder tag when it was inflated, so a
        // recycled row yields a holder here.
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The promo_title, promo_download, promo_desc and promo_img fields are read with length(),
        // so none of them may be null. An empty field clears the view's text.
        final PromoItemEntity promoItemEntity = list.get(position);
        // Setting each text even when empty matters because rows are reused: otherwise a recycled
        // row would keep the previous item's text.
        if (promoItemEntity.promo_title.length() > 0) {
            holder.app_name.setText(promoItemEntity.promo_title);
        } else {
            holder.app_name.setText("");
        }
        if (promoItemEntity.promo_download.length() > 0) {
            holder.download.setText(promoItemEntity.promo_download);
        } else {
            holder.download.setText("");
        }

        if (promoItemEntity.promo_desc.length() > 0) {
            holder.description.setText(promoItemEntity.promo_desc);
        } else {
            holder.description.setText("");
        }

        if (promoItemEntity.promo_img.length() > 0) {

            // The listener keeps the progress bar in step with the load: shown when it starts,
            // hidden when it fails, completes or is cancelled.
            ImageLoader.getInstance().displayImage(promoItemEntity.promo_img, holder.app_icon, KPUtils.options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingComplete(
                                String imageUri, View view, Bitmap loadedImage) {
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } else {
            // With no image URL there is nothing to wait for, so the progress bar is hidden right
            // away, and the icon shows the empty-URL image instead of an earlier row's.
            holder.progressBar.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(promoItemEntity.promo_img, holder.app_icon, KPUtils.options);
        }


        // A new handler is made on each bind so it captures this call's position; a recycled row
        // thus reports its current position, not the one it was first built for.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }

        };


        // Icon, title, download count, description and description container all share the
        // handler, so a tap on any of them counts as a tap on the row.
        holder.app_name.setOnClickListener(clickListener);
        holder.download.setOnClickListener(clickListener);
        holder.description.setOnClickListener(clickListener);
        holder.app_icon.setOnClickListener(clickListener);
        holder.appdesc_holder.setOnClickListener(clickListener);

        return view;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow list order rather than the items.
        return position;
    }


}
