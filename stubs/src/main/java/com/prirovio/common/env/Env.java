package com.prirovio.common.env;

import android.content.Context;

import com.prirovio.common.applog.IAppLogEngine;

/**
 * Stand-in for the SDK's environment, which the host app fills in. No host app runs here, so the
 * context, version, app id and flavor are unset (null); only the app-log client can be set.
 */
public class Env {
    private static IAppLogEngine sAppLogClient;

    public static Context getApplicationContext() {
        return null;
    }

    public static IAppLogEngine getAppLogClient() {
        return sAppLogClient;
    }

    public static void setAppLogClient(IAppLogEngine client) {
        sAppLogClient = client;
    }

    public static String getVersion() {
        return null;
    }

    public static String getVersionCode() {
        return null;
    }

    public static String getAppID() {
        return null;
    }

    public static String getFlavor() {
        return null;
    }
}
