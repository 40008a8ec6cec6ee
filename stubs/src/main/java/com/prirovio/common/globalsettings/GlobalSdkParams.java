package com.prirovio.common.globalsettings;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's global settings, which the settings server sends. No server is reached
 * here: the settings are null until its answer is set with setSettings.
 */
public class GlobalSdkParams {
    private static final GlobalSdkParams sInstance = new GlobalSdkParams();
    private JSONObject mSettings;

    public static GlobalSdkParams getInstance() {
        return sInstance;
    }

    public JSONObject getSettings() {
        return mSettings;
    }

    public void setSettings(JSONObject settings) {
        mSettings = settings;
    }
}
