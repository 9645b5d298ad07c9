/*
 * Gives process-wide access to one private SharedPreferences file. getInstance hands out a single
 * instance bound to the application context. Typed getters and setters read and write keys, and
 * every write is applied asynchronously.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings store, kept in the app's SharedPreferences. A missing String reads as "".
 */
public class KPSettings {
    private static final String PREFS_NAME = "kp_settings";
    /**
     * Replaced whenever getInstance is handed a different application context.
     */
    private static KPSettings sSoleInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private KPSettings(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized KPSettings getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The instance is keyed on the application context, never the caller's, so passing an
        // Activity does not keep that activity alive.
        if (sSoleInstance == null || sSoleInstance.mContext != app) {
            sSoleInstance = new KPSettings(app);
        }
        return sSoleInstance;
    }

    public String getStringValue(String key) {
        return getStringValue(key, "");
    }

    public String getStringValue(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        // apply() writes to disk in the background and returns at once, but SharedPreferences
        // updates its in-memory values first, so a read right after sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolValue(String key) {
        return getBoolValue(key, false);
    }

    public boolean getBoolValue(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void setBoolValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void setLongValue(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    /**
     * SharedPreferences hold no double: it is kept as the long of its bits.
     */
    public void setDoubleValue(String key, double value) {
        // For example, 1.5 is stored as the long 0x3FF8000000000000; reading it back needs
        // Double.longBitsToDouble applied to getLong.
        mPrefs.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public void removeKeyValue(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
