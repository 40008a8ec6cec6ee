package com.prirovio.common.applog;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's app-log (analytics) service. There is no analytics service here: events
 * are written to the Android log, and no user or device id is known.
 */
public class AppLogWrapper {
    private static final String TAG = "AppLogWrapper";

    public static void onInternalEventV3(String event, JSONObject params, String appId, String secondAppId, String label) {
        Log.i(TAG, event + " " + params);
    }

    public static String getUserUniqueID() {
        return null;
    }

    public static String getDid() {
        return null;
    }
}
