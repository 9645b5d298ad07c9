/*
 * Tests the dialog KPCommonDialogHelper.onClose shows when an activity is left, in three forms.
 * When the app is marked suspended it lists every promo. When promos exist it shows either a
 * randomly chosen single promo or a banner. When there are none it shows the launcher icon.
 * TestSupport.loadPromos supplies two promos, the second titled Night Sky, and store links are
 * compared with KPSingleton.getCrossPromoUrl.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.activity;
import static com.zalsator.libcommon.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsator.libcommon.models.PromoItemEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = activity();
    }

    /**
     * Opens the exit dialog and returns it; each call shows a new dialog, so callers must not
     * reuse an earlier one.
     */
    private Dialog close() throws Exception {
        KPCommonDialogHelper.onClose(activity);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void suspendedShowsEveryPromoAndATapOpensTheStore() throws Exception {
        List<PromoItemEntity> promos = TestSupport.loadPromos();
        // With the SUSPENDED flag set, the dialog lists all promos instead of picking one.
        KPSettings.getInstance(app()).setBoolValue(KPConstants.SUSPENDED, true);
        Dialog dialog = close();
        ListView list = (ListView) dialog.findViewById(R.id.promo_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built from the second loaded promo, so it shows Night Sky and its description.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Night Sky", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Find the stars above you", ((TextView) row.findViewById(R.id.description)).getText().toString());

        // Tapping a row's icon opens the store at that promo's cross-promo link, whose encoded
        // referrer holds utm_medium%3D30, and closes the dialog.
        row.findViewById(R.id.app_icon).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(KPSingleton.getInstance().getCrossPromoUrl(app(), promos.get(1).promo_value), store.getDataString());
        assertTrue(store.getDataString().contains("utm_medium%3D30"));
        assertFalse(dialog.isShowing());

        dialog = close();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChosenPromoGetsTheSingleExitDialogAndOtherwiseTheBanner() throws Exception {
        TestSupport.loadPromos();
        Dialog single = null;
        Dialog banner = null;
        // The form is chosen at random on each call, so the dialog is opened up to 200 times until
        // both the single-promo and the banner form have been seen.
        for (int i = 0; i < 200 && (single == null || banner == null); i++) {
            Dialog dialog = close();
            if (dialog.findViewById(R.id.btn_promote) != null) single = dialog;
            else banner = dialog;
        }
        assertNotNull(single);
        String title = text(single, R.id.app_name);
        // The shown title tells which of the two loaded promos was picked; its description,
        // download text and action label must then match that promo.
        PromoItemEntity promo = title.equals("Night Sky") ? TestSupport.loadPromos().get(1) : TestSupport.loadPromos().get(0);
        assertEquals(promo.promo_desc, text(single, R.id.description));
        assertEquals(promo.promo_download, text(single, R.id.download));
        assertEquals(promo.promo_action, text(single, R.id.btn_promote));
        // Promoting opens the store but leaves the activity running.
        TestSupport.tap(single.findViewById(R.id.btn_promote));
        assertEquals(KPSingleton.getInstance().getCrossPromoUrl(app(), promo.promo_value),
                shadowOf(app()).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        assertNotNull(banner);
        LinearLayout holder = (LinearLayout) banner.findViewById(R.id.adFrameLayoutHolder);
        // The banner form fills adFrameLayoutHolder with a view that has an install button; Cancel
        // only dismisses the dialog.
        assertNotNull(holder.getChildAt(0).findViewById(R.id.install_btn));
        banner.findViewById(R.id.btn_cancel).performClick();
        assertFalse(banner.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPromosTheExitDialogShowsTheLauncherIconAndExitFinishes() throws Exception {
        Dialog dialog = close();
        LinearLayout holder = (LinearLayout) dialog.findViewById(R.id.adFrameLayoutHolder);
        // With no promos, the holder has exactly one child, the launcher icon, and there is no ad
        // progress view; the exit button reads ok and finishes the activity.
        assertEquals(1, holder.getChildCount());
        ImageView icon = (ImageView) holder.getChildAt(0);
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNull(dialog.findViewById(R.id.adProgress));
        assertEquals(activity.getString(R.string.ok), text(dialog, R.id.btn_exit));
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
