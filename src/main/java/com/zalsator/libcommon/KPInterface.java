package com.zalsator.libcommon;

/**
 * Callback interface for sync events
 */


public interface KPInterface {
    /**
     * Stop events come in online and offline forms, and start events in foreground and background
     * forms.
     */
    void onOnlineSyncStop();
    void onOfflineSyncStop();
    void onForegroundSyncStart();
    void onBackgroudSyncStart();
}
