/*
 * Runs as a WorkManager job that shows one locally scheduled promo notification and then schedules
 * the next one. The constructor turns the job's input data into a Pusher. doWork checks for stored
 * promos and lets one of the installed provider apps post the notification. processNotification
 * then replaces any pending job tagged pn2 with a new one that carries a random promo. Each run
 * therefore chains into the next, days apart, as long as a promo is available.
 */
package com.zalsator.libcommon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalsator.libcommon.models.PromoItemEntity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class LCNotifier extends Worker {
    private static final String TAG = "com.zalsator.libcommon.LCNotifier";
    /**
     * Shared by all runs; it is reseeded with the current time before each use in
     * processNotification.
     */
    private static Random rand=new Random();
    private Pusher mPusher;

    private Context mContext;
    private Map<String, Object> mData;
    public LCNotifier(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        mData = workerParams.getInputData().getKeyValueMap();
        // Built from the input keys that processNotification set (t, m, i, d, pt, pm), with the
        // local promo URL type. If the promoted app is already installed, the Pusher records that
        // status and later shows nothing.
        mPusher = new Pusher(context, mData,KPConstants.LOCAL_PUSH_PROMO);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Always reports success, so WorkManager never retries this job, even when no notification
        // was shown.
        onRequestPush();
        return Result.success();
    }

    private void onRequestPush() {
        if(KPSingleton.getInstance().hasPromo(mContext)>0){
            String packageName=mContext.getApplicationContext().getPackageName();
            List<KPSingleton.TagPromo> providers=KPSingleton.getInstance().getInstalledTagProviderAppsForPromo(mContext,KPConstants.CONTENT_PROMOS + BuildConfig.PUB_ID);
            // With zero or one provider this app posts the notification itself. With several, a
            // ranking picks one winner and this app posts only if it is that winner.
            if(providers.size()>1){
                KPSingleton.TagPromo[] sortedProviders = providers.toArray(new KPSingleton.TagPromo[providers.size()]);

                // only the provider with the highest promo count shows the notification
                Arrays.sort(sortedProviders,new Comparator<KPSingleton.TagPromo>() {
                    @Override
                    public int compare(KPSingleton.TagPromo opp1, KPSingleton.TagPromo opp2) {
                        // Sorts ascending by promo_count, with ties broken by the hash of the
                        // package name, so the last element has the most promos. Example: counts
                        // 3, 5 and 5 put the 3 first and, of the two 5s, the one whose name hashes
                        // higher last.
                        return (opp1.promo_count!=opp2.promo_count? Integer.compare(opp1.promo_count, opp2.promo_count): Integer.compare(opp1.packageName.hashCode(), opp2.packageName.hashCode()));
                    }
                });
                int provider_index=sortedProviders.length-1;
                if(sortedProviders[provider_index].packageName.equals(packageName)){
                    mPusher.showNotificationMessage(mContext);
                }
            }else{
                mPusher.showNotificationMessage(mContext);
            }
            // Reschedules even when another provider won, so this app keeps its own chain running.
            processNotification(getApplicationContext());
        }
    }

    /**
     * Package-private, so other code in this package can start the chain. Calling it again cancels
     * and replaces the pending job rather than adding a second one.
     */
    static void processNotification(Context context)
    {
        try {
            WorkManager workManager = WorkManager.getInstance(context.getApplicationContext())
            ;
            // Clears any pending pn2 job before enqueueing, so this path leaves a single scheduled
            // job. Any exception here is ignored, so scheduling still goes ahead.
            workManager.cancelAllWorkByTag("pn2");
        }catch (Exception e){}
        PromoItemEntity promo_item=KPSingleton.getInstance().getRandomPromo();
        if(promo_item!=null){
            rand.setSeed(System.currentTimeMillis());
            Data.Builder builder = new Data.Builder();
            builder.putString("t",promo_item.promo_title);
            builder.putString("m",promo_item.promo_desc);
            builder.putString("i",promo_item.promo_img);
            builder.putString("d",promo_item.promo_value);
            builder.putString("pt",""+KPUtils.getTodayAsDateString());
            // nextInt(10) yields 0 to 9, so only 8 and 9 give y: two chances in ten of an ongoing
            // notification.
            builder.putString("pm",rand.nextInt(10)>7?"y":"n");

            // 1 + nextInt(7) gives 1 to 7 days. At 7 days the int product is 604,800,000 ms, which
            // still fits in an int before it is widened to long.
            long notification_delay = (1 + rand.nextInt(7)) * 24 * 60 * 60 * 1000;

            // Create a Constraints object that defines when the task should run
            Constraints constraints = new Constraints.Builder()
                    // Run only when battery not low
                    .setRequiresBatteryNotLow(true)
                    // Run only when connected to internet
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest uploadWorkRequest =
                    new OneTimeWorkRequest.Builder(LCNotifier.class)
                            // Delay
                            .setInitialDelay(notification_delay, TimeUnit.MILLISECONDS)
                            // Data
                            .setInputData(builder.build()
                            )
                            // Constraints
                            .setConstraints(constraints)
                            .addTag("pn2")
                            .build();
            WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
            workManager.enqueue(uploadWorkRequest);
        }
    }
}
