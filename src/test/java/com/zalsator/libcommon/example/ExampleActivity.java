/*
 * Runs the library inside an app Activity. onCreate starts a sync, onResume and onDestroy pass the
 * lifecycle to the sync manager and the interstitial controller, and each KPInterface callback
 * appends its name to events. When the sync ends online, a cross-promo banner is built in
 * bannerHolder from the promos KPSingleton holds. Failures at sync start, sync resume and banner
 * load are recorded in events rather than thrown.
 */
package com.zalsator.libcommon.example;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsator.libcommon.KPCommonDialogHelper;
import com.zalsator.libcommon.KPCrossPromoController;
import com.zalsator.libcommon.KPInterface;
import com.zalsator.libcommon.KPInterstitialController;
import com.zalsator.libcommon.KPSingleton;
import com.zalsator.libcommon.KPSyncManager;
import com.zalsator.libcommon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library's example of use: an app's Activity that syncs, shows a cross-promo banner once the
 * sync is over, and asks before it exits.
 */
public class ExampleActivity extends AppCompatActivity implements KPInterface {
    /**
     * Every callback and every caught failure appends one line here, in the order they happen. The
     * list is synchronized so it can be read from another thread while lines are being added.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public LinearLayout bannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because AppCompatActivity needs an
        // AppCompat theme when it builds its window.
        setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        bannerHolder = new LinearLayout(this);
        setContentView(bannerHolder);
        // If the sync throws at start, the Activity stays open and records "sync refused: " plus
        // the message.
        try {
            KPSyncManager.getInstance().onStartSync(this);
        } catch (Exception e) {
            events.add("sync refused: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            KPSyncManager.getInstance().onResume(this);
        } catch (Exception e) {
            events.add("resume failed: " + e.getMessage());
        }
        KPInterstitialController.getInstance().onResume(this);
    }

    @Override
    protected void onDestroy() {
        KPSyncManager.getInstance().onDestroy(this);
        KPInterstitialController.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // If the close dialog cannot be shown, back finishes the Activity at once.
            KPCommonDialogHelper.onClose(this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onForegroundSyncStart() {
        events.add("onForegroundSyncStart");
    }

    @Override
    public void onBackgroudSyncStart() {
        events.add("onBackgroudSyncStart");
    }

    @Override
    public void onOfflineSyncStop() {
        events.add("onOfflineSyncStop");
    }

    @Override
    public void onOnlineSyncStop() {
        events.add("onOnlineSyncStop");
        KPCrossPromoController banner = new KPCrossPromoController();
        KPSingleton promos = KPSingleton.getInstance();
        // A hasPromo() count above zero means promos are loaded; otherwise the banner is given
        // null instead of a list.
        banner.setPromoItemEntityList(promos.hasPromo() > 0 ? promos.getPromoEntity().getPromos() : null);
        banner.setPromoHolder(bannerHolder);
        banner.setBooleanRequestCompletionListener(shown -> events.add("banner shown: " + shown));
        try {
            banner.loadOfflineCrossList(this);
        } catch (Exception e) {
            events.add("banner failed: " + e.getMessage());
        }
    }
}
