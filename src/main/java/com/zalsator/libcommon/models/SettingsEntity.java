package com.zalsator.libcommon.models;

import com.google.gson.JsonArray;

/**
 * The server's settings answer: {"success":true,"app_settings":[{"KEY":value,...}]}.
 */
public class SettingsEntity {
    private boolean success;
    private JsonArray app_settings;

    public boolean isSuccess() {
        return success;
    }

    /** Prints as the JSON array it was read from. */
    public JsonArray getAppSettings() {
        return app_settings;
    }
}
