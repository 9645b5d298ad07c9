/*
 * Static helpers shared by the library: device and network checks, reading the bundled JSON,
 * ImageLoader setup, and sync. On a worker thread, sync loads local data, then the server's data,
 * broadcasting a state after each stage. initImageLoader must run before any image loads, and it
 * is safe to call repeatedly, as onResume does.
 */
package com.zalsator.libcommon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class KPUtils {
    /**
     * The app's own content, read by loadJSONFromAsset: plain JSON in the app's assets.
     */
    public static final String APP_DATA_ASSET = "app_data.json";
    /**
     * One shared generator for randInt; java.util.Random may be used from several threads.
     */
    private static final Random sRandom = new Random();

    /**
     * Empty or failing image URIs show the launcher icon. These options are also the defaults
     * ImageLoader is initialised with.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_launcher)
            .showImageOnFail(R.mipmap.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static boolean isSystemPackage(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String getTodayAsDateString() {
        // Uses the device's default time zone and locale, zero-padded year-month-day. A new format
        // is built on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static boolean isNetworkPresent(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String loadJSONFromAsset(Context context) {
        // try-with-resources closes the asset even when reading fails.
        try (InputStream is = context.getAssets().open(APP_DATA_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Any failure, including a missing asset, yields null rather than an exception, so
            // callers must check for null.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getTimeZone() {
        String id = TimeZone.getDefault().getID();
        // NO_TIMEZONE replaces a missing or empty id.
        return id == null || id.length() == 0 ? KPConstants.NO_TIMEZONE : id;
    }

    public static String getRandomSessionString() {
        // Gives 32 hex characters: the 36-character UUID without its four dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * First sync, from a foreground start: see {@link #sync}.
     */
    public static void startSync(Context context) {
        sync(context, KPConstants.STATE_ACTION_COMPLETE_FG);
    }

    public static void startSyncBackground(Context context) {
        sync(context, KPConstants.STATE_ACTION_COMPLETE_BG);
    }

    /**
     * Off the main thread: the local app data (first, foreground sync only: later it would undo the server's),
     * then offlineState is reported; then, with a network,
     * everything the server has; then STATE_ACTION_COMPLETE_ONLINE is reported whatever happened.
     */
    private static void sync(Context context, final int offlineState) {
        // The worker holds only the application context, never an activity that was passed in.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            KPBroadcastNotifier notifier = new KPBroadcastNotifier(app);
            try {
                if (offlineState == KPConstants.STATE_ACTION_COMPLETE_FG) {
                    KPApiManager.loadLocalAppData(app);
                }
            } catch (Exception e) {
            }
            // Listeners learn the offline stage is over before any network work starts. Errors in
            // the local load are swallowed so this broadcast still happens.
            notifier.broadcastIntentWithState(offlineState);
            try {
                // These steps run in this order, and the first exception skips the rest, SYNC_DONE
                // included. So SYNC_DONE true means every call returned.
                KPApiManager api = KPApiManager.getInstance(app);
                // A stored API_END_POINT overrides MAIN_END_POINT. It is read once, so every call
                // below that takes an endpoint uses the same one.
                String endPoint = KPSettings.getInstance(app).getStringValue(KPConstants.API_END_POINT, KPApiManager.MAIN_END_POINT);
                api.getSettings(app);
                api.getPromo(app);
                api.onNewInstall(app, endPoint);
                api.getAppData(app, endPoint);
                api.onCheckForVoteUpdate(app, endPoint);
                api.loadMoreApps(app);
                KPSettings.getInstance(app).setBoolValue(KPConstants.SYNC_DONE, true);
            } catch (Exception e) {
            }
            try {
                // Runs even when the server steps failed, so the promo list and notifications are
                // processed from whatever is stored.
                KPSingleton.getInstance().onReloadPromoList(app);
                LCNotifier.processNotification(app);
            } catch (Exception e) {
            }
            // Reached on every path, so listeners always get the final state.
            notifier.broadcastIntentWithState(KPConstants.STATE_ACTION_COMPLETE_ONLINE);
        }).start();
    }

    /**
     * Makes ImageLoader ready; its disk cache names files with KPSingleton's Md5FileNameGenerator.
     */
    static void initImageLoader(Context context) {
        // ImageLoader is a process singleton that may be initialised only once, hence the check.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .diskCacheFileNameGenerator(KPSingleton.getInstance().getMd5FileNameGenerator())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    public static void onResume(Activity activity) {
        initImageLoader(activity);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest. For example, 10dp at density 2.625 is
        // 26.25, plus 0.5 gives 26.75, which casts to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // Draws from max - min + 1 values: randInt(3, 5) calls nextInt(3) for 0..2 and returns
        // 3..5. If max is below min the bound is not positive and nextInt throws.
        return min + sRandom.nextInt(max - min + 1);
    }

    /**
     * Opens the url in the store app itself; false when that app is not there.
     */
    public static boolean onOpenGoogelPlayWithoutChooser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Setting the package sends the intent only to the store app, so no chooser appears, and a
        // missing store app throws ActivityNotFoundException.
        intent.setPackage("com.android.vending");
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isPhoneNumberValid(String phone) {
        // A null number is reported invalid instead of throwing.
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isEmailValid(String email) {
        return KPDialogHelper.isValidEmail(email);
    }

    public static String getAppAndDeviceDetailsNewLineCharacter(Context context) {
        String version = "";
        try {
            // A failed lookup leaves the version empty, and the text is still built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return "App: " + context.getPackageName() + "\n"
                + "Version: " + version + "\n"
                + "Device: " + Build.BRAND + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + "\n"
                + "Timezone: " + getTimeZone();
    }
}
