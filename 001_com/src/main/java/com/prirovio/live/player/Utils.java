/*
 * Holds static helpers for the player package. isSupportSR decides whether super resolution may be
 * enabled. It returns true only when the API level is above 24 and the server-delivered
 * live_pull_settings JSON has live_sdk_support_sr equal to 1. A missing object or key, or a parse
 * failure, gives false.
 */
package com.prirovio.live.player;

import android.os.Build;
import android.text.TextUtils;

import com.prirovio.common.globalsettings.GlobalSdkParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private final static String TAG = "LivePlayerUtils";
    private Utils(){

    }

    public static boolean isSupportSR() {
        // API level 24 itself is excluded, so the check passes only from 25 upward.
        if (Build.VERSION.SDK_INT <= 24) {
            return false;
        }
        JSONObject settings = GlobalSdkParams.getInstance().getSettings();
        if (settings != null) {
            JSONObject sdkParamsObject = settings.optJSONObject("sdk_params");
            if (sdkParamsObject != null) {
                String pull_setting = sdkParamsObject.optString("live_pull_settings");
                if (!TextUtils.isEmpty(pull_setting)) {
                    try {
                        JSONObject sdkParams = new JSONObject(pull_setting);
                        if (!sdkParams.has("live_sdk_support_sr")) {
                            return false;
                        }
                        int supportSR = sdkParams.optInt("live_sdk_support_sr");
                        return supportSR == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return  false;
    }

}
