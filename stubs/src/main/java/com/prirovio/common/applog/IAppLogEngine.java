package com.prirovio.common.applog;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's app-log (analytics) engine interface: the host app hands one in.
 */
public interface IAppLogEngine {
    void onUpload(String event, JSONObject json);

    String getUUID();

    String getDeviceID();
}
