/*
 * Runs ExampleActivity against ApiServer end to end and prints what happened rather than asserting
 * most of it. It prints the sync callbacks, each stored top-level category with its collection
 * count, each promo with its cross-promo link, and the banner's app name. It then presses Back,
 * reports which exit-dialog layout appeared, and asserts only that Exit finishes the activity.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.app;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalsator.libcommon.db.KPDatabaseHelper;
import com.zalsator.libcommon.db.models.KPCategory;
import com.zalsator.libcommon.example.ExampleActivity;
import com.zalsator.libcommon.models.PromoItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's example: runs ExampleActivity against the API stand-in and prints what it did. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        TestSupport.newProcess();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Everything printed afterwards depends on the online sync having stopped, so the run
        // waits for that callback first.
        TestSupport.waitFor(() -> activity.events.contains("onOnlineSyncStop"));
        System.out.println("example: callbacks " + activity.events);
        for (KPCategory c : KPDatabaseHelper.getInstance(app()).getAllKPCategory(0)) {
            System.out.println("example: category " + c.TITLE + " with "
                    + KPDatabaseHelper.getInstance(app()).getKPCollectionsByKPCategoryID(c.ID).size() + " collection(s)");
        }
        for (PromoItemEntity p : KPSingleton.getInstance().getPromoEntity().getPromos()) {
            System.out.println("example: promo " + p.promo_title + " -> " + KPSingleton.getInstance().getCrossPromoUrl(app(), p.promo_value));
        }
        TextView bannerName = activity.bannerHolder.findViewById(R.id.app_name);
        System.out.println("example: banner shows " + bannerName.getText());

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Only the single-promo layout has btn_promote, so its app_name is read there; otherwise
        // the dialog is the banner form and no app is named.
        TextView promoted = exit.findViewById(R.id.btn_promote) != null ? exit.findViewById(R.id.app_name) : null;
        System.out.println("example: back shows the exit dialog" + (promoted != null ? " promoting " + promoted.getText() : " with a banner"));
        exit.findViewById(R.id.btn_exit).performClick();
        System.out.println("example: Exit finishes the activity: " + activity.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
