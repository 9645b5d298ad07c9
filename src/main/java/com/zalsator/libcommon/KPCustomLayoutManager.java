/*
 * Grid layout manager whose smoothScrollToPosition moves at a fixed pace of 500 ms per inch of
 * travel, whatever the screen density.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class KPCustomLayoutManager extends GridLayoutManager {
    /**
     * Per-pixel time is this value divided by densityDpi: at 160 dpi that is 500 / 160 = 3.125 ms
     * per pixel, so 160 pixels, one inch, take 500 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 500f;
    /**
     * Kept for the smooth scroller, which needs a context when it is created.
     */
    private Context mContext;

    public KPCustomLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        mContext = context;
    }

    public KPCustomLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        mContext = context;

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll direction comes from GridLayoutManager itself, so only the speed
                // differs from the default scroller.
                return KPCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            //Slows the smooth scroll down to a fixed time per inch
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
