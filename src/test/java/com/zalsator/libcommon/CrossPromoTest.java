/*
 * Robolectric tests of the cross-promotion views. They cover KPCrossPromoController filling a
 * holder layout from promo items, the list adapters binding and recycling rows, and what a tap
 * starts. Every test starts from TestSupport.newProcess and the promo list TestSupport loads. The
 * completion answers are collected in told, so a test can check both what was reported and how
 * many times.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.activity;
import static com.zalsator.libcommon.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsator.libcommon.models.PromoItemEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
    private Activity activity;
    private LinearLayout holder;
    private List<PromoItemEntity> promos;
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<Boolean> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = activity();
        holder = new LinearLayout(activity);
        promos = TestSupport.loadPromos();
    }

    /**
     * Every controller writes into the same holder and the same told list, so a test that builds
     * several controllers sees all their answers in order.
     */
    private KPCrossPromoController controller(List<PromoItemEntity> list) {
        KPCrossPromoController controller = new KPCrossPromoController();
        controller.setPromoItemEntityList(list);
        controller.setPromoHolder(holder);
        // Receives each boolean the controller reports: true when promos were shown, false when
        // there were none.
        controller.setBooleanRequestCompletionListener(told::add);
        return controller;
    }

    @Test
    public void oneBannerWithThePromoAndATapOpensTheStore() throws Exception {
        // subList(1, 2) is the single promo at index 1, Night Sky; one promo is shown as the
        // horizontal banner.
        controller(promos.subList(1, 2)).loadOfflineCrossList(activity);
        // Exactly one completion call, with true.
        assertEquals(List.of(true), told);
        View banner = holder.getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) banner).getOrientation());
        assertEquals("Night Sky", ((TextView) banner.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Get it", ((TextView) banner.findViewById(R.id.install_btn)).getText().toString());
        assertEquals(4.0f, ((RatingBar) banner.findViewById(R.id.mRating_bar)).getRating(), 0.01);

        banner.findViewById(R.id.install_btn).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        // The started intent's data must equal what getCrossPromoUrl builds for the promo's
        // package, so both paths must keep building the same URL.
        assertEquals(KPSingleton.getInstance().getCrossPromoUrl(app(), "com.example.nightsky"), store.getDataString());

        // offline, the tap offers to turn on the internet instead, and that dialog opens the settings
        TestSupport.goOffline();
        banner.findViewById(R.id.app_name).performClick();
        // Offline, no activity is started; a dialog with the need-internet title appears instead.
        assertNull(shadowOf(app()).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.need_internet_forapp_txt),
                ((TextView) ask.findViewById(R.id.title_text)).getText().toString());
        ask.findViewById(R.id.btn_exit).performClick();
        // The dialog's btn_exit button opens the system settings, not the store.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void theBigBannerLayoutIsUsedOnceChosen() throws Exception {
        KPCrossPromoController controller = controller(promos);
        controller.setBigBannerLayout(2);
        controller.loadOfflineCrossList(activity);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) holder.getChildAt(0)).getOrientation());
    }

    @Test
    public void suspendedShowsTheWholeListInARecyclerView() throws Exception {
        // SUSPENDED replaces the banner with a RecyclerView listing every promo.
        KPSettings.getInstance(app()).setBoolValue(KPConstants.SUSPENDED, true);
        controller(promos).loadOfflineCrossList(activity);
        assertEquals(List.of(true), told);
        RecyclerView list = holder.getChildAt(0).findViewById(R.id.moreappsholder);
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates no rows until it is measured and laid out; without these two
        // calls, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        TestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.install_btn));
        assertEquals(KPSingleton.getInstance().getCrossPromoUrl(app(), "com.example.puzzlegarden"),
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void noPromosTellsFalseAndStopPromoDoesNothing() throws Exception {
        // An empty list and a null list each report false, once per call.
        controller(new ArrayList<>()).loadOfflineCrossList(activity);
        controller(null).loadOfflineCrossList(activity);
        assertEquals(List.of(false, false), told);

        // With SHOULD_STOP_PROMO set, the controller reports nothing and adds no view, so told
        // keeps its two earlier answers.
        KPSettings.getInstance(app()).setBoolValue(KPConstants.SHOULD_STOP_PROMO, true);
        controller(promos).loadOfflineCrossList(activity);
        assertEquals(2, told.size());
        // Zero children also shows that the two calls with no promos added nothing.
        assertEquals(0, holder.getChildCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnItemAndTellsItsOwnList() throws Exception {
        PromoItemEntity bare = new PromoItemEntity();
        // promo_value, promo_action and promo_rating stay null, so binding this item also checks
        // that nulls there do not crash the row.
        bare.promo_title = bare.promo_desc = bare.promo_download = bare.promo_img = "";
        List<PromoItemEntity> list = List.of(promos.get(0), bare);
        List<String> taps = new ArrayList<>();
        KPCrossListAdapter adapter = new KPCrossListAdapter(activity, list);
        adapter.setOnCrossListItemClickListener(i -> taps.add("this list " + i));
        // A second adapter over the same list with its own listener. The tap must reach only the
        // first adapter's listener, so listeners must not be shared between adapters.
        new KPCrossListAdapter(activity, list).setOnCrossListItemClickListener(i -> taps.add("another list " + i));

        View row = adapter.getView(0, null, holder);
        // Waits until the progress bar hides, meaning the promo image has finished loading, so the
        // drawable captured next is that image.
        TestSupport.waitFor(() -> row.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        ImageView icon = row.findViewById(R.id.app_icon);
        Object promoImage = icon.getDrawable();
        assertEquals("Puzzle Garden", text(row, R.id.app_name));
        // Passing the same row as convertView rebinds it. The bare item's empty texts must replace
        // every earlier text, and the icon must not keep the promo image.
        adapter.getView(1, row, holder);
        assertEquals("", text(row, R.id.app_name) + text(row, R.id.description) + text(row, R.id.download));
        assertNotSame(promoImage, icon.getDrawable());
        row.findViewById(R.id.app_name).performClick();
        // The tap reports position 1, the row's current item, not the 0 it was first built for.
        assertEquals(List.of("this list 1"), taps);
    }

    @Test
    public void aBannerItemWithNoImageNeedsNoIconView() {
        PromoItemEntity bare = new PromoItemEntity();
        bare.promo_title = "Plain";
        // Passes when binding a titled item with no image into the rate_dialog layout throws
        // nothing.
        KPHItemAdapter adapter = new KPHItemAdapter(List.of(bare), activity, R.layout.rate_dialog, null);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(activity), 0), 0);
    }
}
