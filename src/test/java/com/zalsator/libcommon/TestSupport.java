package com.zalsator.libcommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsator.libcommon.db.KPDatabaseHelper;
import com.zalsator.libcommon.example.ExampleActivity;
import com.zalsator.libcommon.models.PromoItemEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** Each test starts as a new process would: the library's singletons are cleared. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void newProcess() throws Exception {
        setStatic(KPSyncManager.class, "synced", false);
        setStatic(KPSingleton.class, "sSoleInstance", null);
        setStatic(KPDatabaseHelper.class, "dbHelper", null);
        setStatic(KPDatabaseHelper.class, "sqldb", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        KPConstants.CURRENT_TOP_ACTIVITY = null;
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Android creates the app's own tag provider at process start: it makes ImageLoader ready
        Robolectric.setupContentProvider(KPTagProvider.class, app().getPackageName() + KPConstants.TAG_PROVIDER);
        WorkManagerTestInitHelper.initializeTestWorkManager(app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ApiServer.start();
        // the app's launcher Activity, which a push without a link opens
        ComponentName launcher = new ComponentName(app(), ExampleActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** An app's AppCompat-themed Activity. */
    public static class ThemedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    static ThemedActivity activity() {
        return Robolectric.buildActivity(ThemedActivity.class).setup().get();
    }

    /** The promos from the stand-in, as the sync fetches them. */
    static List<PromoItemEntity> loadPromos() throws Exception {
        KPApiManager.getInstance(app()).getPromo(app());
        return KPSingleton.getInstance().getPromoEntity().getPromos();
    }

    /** Another app built with this library: installed, with the library's tag provider. */
    static void sibling(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(KPTagProvider.class, packageName + KPConstants.TAG_PROVIDER);
    }

    /** The device has no network from now on. */
    static void goOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A tap reaches the nearest clickable view: the one tapped or a parent. */
    static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
