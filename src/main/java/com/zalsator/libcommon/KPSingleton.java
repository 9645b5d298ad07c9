package com.zalsator.libcommon;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalsator.libcommon.models.PromoEntity;
import com.zalsator.libcommon.models.PromoEntityDeserializer;
import com.zalsator.libcommon.models.PromoItemEntity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class KPSingleton implements Serializable {
    private PromoEntity mPromoEntity;
    private Md5FileNameGenerator mMd5FileNameGenerator = new Md5FileNameGenerator();
    private Random mRand = new Random();
    private Set<String> mInstalledApps = new HashSet<>();

    public PromoEntity getPromoEntity() {
        return mPromoEntity;
    }

    public void setPromoEntity(PromoEntity mPromoEntity) {
        this.mPromoEntity = mPromoEntity;
    }

    public int hasPromo() {
        if (mPromoEntity != null && mPromoEntity.getPromos() != null)
            return mPromoEntity.getPromos().size();
        else
            return 0;
    }


    public int hasPromo(Context context) {
        onReloadPromoList(context);
        return hasPromo();
    }

    public PromoItemEntity getRandomPromo() {
        if (hasPromo() > 0)// lets randomly retrieve one promo
            return mPromoEntity.getPromos().get(mRand.nextInt(mPromoEntity.getPromos().size()));
        else
            return null;
    }


    public Md5FileNameGenerator getMd5FileNameGenerator() {
        return mMd5FileNameGenerator;
    }

    public void setMd5FileNameGenerator(Md5FileNameGenerator mMd5FileNameGenerator) {
        this.mMd5FileNameGenerator = mMd5FileNameGenerator;
    }

    //////////////////////////////////////////////////////////////
    ////////////////////// Singleton Stuff ///////////////////////
    //////////////////////////////////////////////////////////////

    //To ensure thread-safety and that there will be only one _SoleInstance
    private volatile static KPSingleton sSoleInstance;

    //Private constructor
    private KPSingleton() {
        //setup the RNGesus
        mRand.setSeed(System.currentTimeMillis());
        //prevent form the reflection api.
        if (sSoleInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public void onReloadPromoList(Context context) {
        String promoJson = KPSettings.getInstance(context).getStringValue(KPConstants.PROMO_JSON);
        if (mPromoEntity == null && promoJson.length() > 0) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PromoEntity.class, new PromoEntityDeserializer());
            Gson gson = gsonBuilder.create();
            mPromoEntity = gson.fromJson(promoJson, PromoEntity.class);
        }
    }

    public String getLocalPushPromoUrl(Context context, String packageName) {
        return getUrl(context, packageName, KPConstants.LOCAL_PUSH_PROMO);
    }

    public String getSimplePushPromoUrl(Context context, String packageName) {
        return getUrl(context, packageName, KPConstants.SIMPLE_PUSH_PROMO);
    }

    public String getAdvancedPushPromoUrl(Context context, String packageName) {
        return getUrl(context, packageName, KPConstants.ADVANCED_PUSH_PROMO);
    }

    public String getCrossPromoUrl(Context context, String packageName) {
        return getUrl(context, packageName, KPConstants.CROSS_PROMO);
    }

    public String getUrl(Context context, String packageName, int referrerMediumId) {
        String localPackageName = context.getApplicationContext().getPackageName();
        return Uri.parse("https://play.google.com/store/apps/details").buildUpon().appendQueryParameter("id", packageName).appendQueryParameter("referrer", "utm_source=" + localPackageName + "&utm_medium=" + referrerMediumId).toString();
    }

    public boolean isAlreadyInstalled(String packageName) {
        return mInstalledApps.contains(packageName);
    }

    public boolean isAlreadyInstalled(Context context, String packageName) {
        if (mInstalledApps.size() == 0)
            loadInstalledApps(context, true);

        return mInstalledApps.contains(packageName);
    }

    public void loadInstalledApps(Context context, boolean doForce) {
        if (doForce) {
            mInstalledApps.clear();
        }

        if (mInstalledApps.size() > 0) {
            return;
        }

        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            //ignoring the system packages
            if (KPUtils.isSystemPackage(packageInfo))
                continue;

            mInstalledApps.add(packageInfo.packageName);
        }
    }

    public Set<String> getInstalledApps() {
        return mInstalledApps;
    }

    private static int tryParse(String promoCount) {
        try {
            return Integer.parseInt(promoCount);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public List<TagPromo> getInstalledTagProviderAppsForPromo(Context context, String urlPart) {
        List<TagPromo> installedTagProviderApps = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            //ignoring the system packages
            if (KPUtils.isSystemPackage(packageInfo))
                continue;

            String promoCount = exists(context, Uri.parse("content://" + packageInfo.packageName + KPConstants.TAG_PROVIDER + "/" + urlPart));

            if (promoCount != null) {
                if (tryParse(promoCount) != 0)
                    installedTagProviderApps.add(new TagPromo(packageInfo.packageName, Integer.valueOf(promoCount)));
            }
        }

        return installedTagProviderApps;
    }

    public List<TagPush> getInstalledTagProviderApps(Context context, String urlPart, String pushTag) {
        List<TagPush> installedTagProviderApps = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            //ignoring the system packages
            if (KPUtils.isSystemPackage(packageInfo))
                continue;

            String tag = exists(context, Uri.parse("content://" + packageInfo.packageName + KPConstants.TAG_PROVIDER + "/" + urlPart));

            if (tag != null) {
                if (pushTag.equals(tag)) {
                    installedTagProviderApps = null;
                    break;
                }

                installedTagProviderApps.add(new TagPush(packageInfo.packageName, tag));
            }
        }

        return installedTagProviderApps;
    }

    public void showPendingPush(Context context, String packageName, String url, ContentValues values) {
        context.getContentResolver().insert(Uri.parse("content://" + packageName + KPConstants.TAG_PROVIDER + "/" + url), values);
    }

    public static String exists(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    public static KPSingleton getInstance() {
        if (sSoleInstance == null) { //if there is no instance available... create new one
            synchronized (KPSingleton.class) {
                if (sSoleInstance == null) {
                    sSoleInstance = new KPSingleton();
                }
            }
        }

        return sSoleInstance;
    }

    //Make singleton from serialize and deserialize _SoleInstance.
    protected KPSingleton readResolve() {
        return getInstance();
    }


    static class TagPromo {
        String packageName;
        int promo_count;

        public TagPromo(String packageName, Integer promoCount) {
            this.packageName = packageName;
            this.promo_count = promoCount;
        }

        public String toString() {
            return "[" + this.packageName + " - " + this.promo_count + "]";
        }
    }

    static class TagPush {
        String packageName;
        String tag;

        public TagPush(String packageName, String tag) {
            this.packageName = packageName;
            this.tag = tag;
        }

        public String toString() {
            return "[" + this.packageName + " - " + this.tag + "]";
        }
    }
}
