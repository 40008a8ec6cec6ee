/*
 * Implements IAppLogEngine by handing each uploaded monitor event to AppLogWrapper, after adding a
 * second_appid field to its payload. The user unique ID and the device ID are also read from
 * AppLogWrapper. isValid reports whether the class com.prirovio.applog.AppLogEngine can be loaded
 * by name. The pause, resume, observer and config members do nothing; getConfig returns null.
 */
package com.prirovio.live.player;

import com.prirovio.common.Parameter;
import com.prirovio.common.applog.AppLogWrapper;
import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.applog.IApplogObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAppLogMonitor implements IAppLogEngine {
    private final String TAG = DefaultAppLogMonitor.class.getName();
    public static boolean isValid() {
        try {
            return Class.forName("com.prirovio.applog.AppLogEngine") != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void addDataObserver(IApplogObserver observer) {

    }

    /**
     * The forwarding call sits after put in the same try block, so a JSONException from put is
     * printed and that event is not forwarded.
     */
    private void onLogMonitor(String event, JSONObject param) {
        try {
            param.put("second_appid", "YOUR_APP_ID");
            AppLogWrapper.onInternalEventV3(event, param, "YOUR_APP_ID", "YOUR_APP_ID", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpload(String event, JSONObject json) {
        onLogMonitor(event, json);
    }

    public void onPause() {

    }

    public Parameter getConfig() {
        return null;
    }

    public void onResume() {

    }

    @Override
    public String getUUID() {
        return AppLogWrapper.getUserUniqueID();
    }

    @Override
    public String getDeviceID() {
        return AppLogWrapper.getDid();
    }
}
