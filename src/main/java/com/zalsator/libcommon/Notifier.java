/*
 * Runs as a WorkManager job for an incoming push and decides which installed provider app should
 * show it. It either forwards the payload to that app through KPSingleton or shows it locally with
 * a Pusher. The mp flag chooses which provider content URI is queried.
 */
package com.zalsator.libcommon;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Notifier extends Worker {
    private static final String TAG = "com.zalsator.libcommon.Notifier";

    private Context mContext;
    private Map<String, Object> pushData;

    public Notifier(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        pushData = workerParams.getInputData().getKeyValueMap();
    }

    @NonNull
    @Override
    public Result doWork() {
        onRequestPush();
        return Result.success();
    }

    private void onRequestPush() {
        // pt must be present in the input data, because its toString is called unconditionally
        // when the provider list is picked.
        if(pushData!=null){
            List<KPSingleton.TagPush> providers=null;
            if(pushData.containsKey("mp")&&pushData.get("mp").toString().equals("y")){
               providers=KPSingleton.getInstance().getInstalledTagProviderApps(mContext,KPConstants.CONTENT_PUSHES,pushData.get("pt").toString());
            }else{
                providers=KPSingleton.getInstance().getInstalledTagProviderApps(mContext,KPConstants.CONTENT_PUSHES + BuildConfig.PUB_ID,pushData.get("pt").toString());
            }
            if(providers!=null){
                if(providers.size()>1){
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String dateString = formatter.format(new Date());
                    // Masking to 28 bits keeps the hash non-negative, so the modulo is a valid
                    // index, and the same date string gives the same index all day. Example: with
                    // three providers the index is the masked hash mod 3, so it is 0, 1 or 2.
                    int provider_index = (dateString.hashCode() & 0xfffffff) % providers.size();
                    ContentValues cv=new ContentValues();
                    for (Map.Entry<String, Object> entry : pushData.entrySet()) {
                        // Expects every input value to be a String, which is also what Pusher's
                        // Map constructor expects.
                        cv.put(entry.getKey(),(String)entry.getValue());
                    }
                    KPSingleton.getInstance().showPendingPush(mContext,providers.get(provider_index).packageName,KPConstants.CONTENT_PUSHES + BuildConfig.PUB_ID, cv);//one provider per day
                }else{
                    Pusher p=new Pusher(mContext,pushData,KPConstants.ADVANCED_PUSH_PROMO);
                    p.showNotificationMessage(mContext);
                }
            }
        }
    }
}
