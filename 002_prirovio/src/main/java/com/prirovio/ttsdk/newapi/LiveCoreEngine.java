/*
 * Builds and owns a live push core from a LiveCoreBuilder. The constructor installs a console log
 * filter, picks the app log client (or a default monitor) and wires it into the builder. It then
 * logs environment details and verifies the live_push license, throwing before anything is created
 * if that check fails. Next it rewrites the server-provided push settings through checkLicesne and
 * then checkVideoEncode, so the encoder choice matches both the feature license and the settings
 * flags, and finally creates the core and sets its audio, mixer and filter modules. release, pause
 * and resume delegate to the created core.
 */
package com.prirovio.ttsdk.newapi;

import android.text.TextUtils;
import android.util.Log;

import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.env.Env;
import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.common.utils.TimeUtil;
import com.prirovio.live.DefaultAppLogMonitor;
import com.prirovio.ttlicense2.License;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.avframework.engine.MediaEngineFactory;
import com.ss.avframework.livestreamv2.core.LiveCore;
import com.ss.avframework.utils.AVLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold exactly one LiveCore, created in the constructor and released only through
 * release.
 */
public class LiveCoreEngine  extends BaseLiveCoreEngine {

    private static final String TAG = "LiveEngine";
    /**
     * Non-null once the constructor returns, because every failure before create throws.
     */
    private LiveCore mLiveCore;
    /**
     * Chosen once in the constructor and used by the log monitor callbacks afterwards.
     */
    private IAppLogEngine mILogMonitor;

    public LiveCoreEngine(LiveCoreBuilder builder){
        // The filter field initializer has already run at this point, so a non-null filter is
        // installed. It sends plain messages to the console and drops the digest variant.
        AVLog.setupLogIODevice(filter);
        mILogMonitor = Env.getAppLogClient();
        // Without an app log client, events go to a DefaultAppLogMonitor unchanged. With a client,
        // each event is first tagged with license info and module_id 2.
        if (mILogMonitor == null) {
            mILogMonitor = new DefaultAppLogMonitor();
            builder.setLogMonitor(new LiveCore.Builder.ILogMonitor() {
                @Override
                public void onLogMonitor(String eventName, JSONObject jsonObject) {
                    mILogMonitor.onUpload(eventName, jsonObject);
                }
            });
        } else {
            builder.setLogMonitor(new LiveCore.Builder.ILogMonitor() {
                @Override
                public void onLogMonitor(String eventName, JSONObject jsonObject) {
                    if (null != mILogMonitor) {
                        try {
                            if (null != jsonObject) {
                                appendLicenseInfo(jsonObject);
                                // If appending license info or module_id throws a JSONException,
                                // the rest of the tagging is skipped, but the event is still
                                // uploaded below.
                                jsonObject.put("module_id", 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mILogMonitor.onUpload(eventName, jsonObject);
                    }
                }
            });
        }
        AVLog.ioi(TAG, "TTSDK Version: " + Env.getVersion());
        AVLog.ioi(TAG, "TTSDK VersionCode: " + Env.getVersionCode());
        AVLog.ioi(TAG, "TTSDK AppId: " + Env.getAppID());
        AVLog.ioi(TAG, "TTSDK Flavor: " + Env.getFlavor());
        AVLog.ioi(TAG, "TTSDK AppLog: " + (mILogMonitor == null ? "null" : mILogMonitor));
        if (mILogMonitor != null) {
            AVLog.ioi(TAG, "TTSDK UUID: " + mILogMonitor.getUUID());
            AVLog.ioi(TAG, "TTSDK DID: " + mILogMonitor.getDeviceID());
        }

        try {
            // Throws when the live_push license check does not return 1. On success the license
            // summary is logged, and any failure while building that log line is swallowed.
            checkLicense();
            try {
                JSONObject obLogMisc = new JSONObject();
                obLogMisc.put("auth", "done");
                appendLicenseInfo(obLogMisc);
                AVLog.ioi(TAG, "License info " + obLogMisc.toString());
            } catch (Exception e) {

            }
        } catch (Exception e) {
            // Failure path: logs the auth error with license details, detaches the log device and
            // rethrows. The constructor never finishes, so no LiveCore exists and release cannot
            // be called on this object.
            JSONObject obLogMisc = new JSONObject();
            try {
                obLogMisc.put("auth", "error");
                appendLicenseInfo(obLogMisc);
                Log.e(TAG, obLogMisc.toString());
                AVLog.ioe(TAG, "License info " + obLogMisc.toString());
            } catch (JSONException e2) {
            }
            e.printStackTrace();
            AVLog.ioe(TAG, "License exception.", e);
            AVLog.setupLogIODevice(null);
            throw e;
        }
        // Must come before create so that the encoder settings and the rewritten push-setting JSON
        // are in the builder when the core is built.
        setParams(builder);
        mLiveCore = builder.create();
        //关闭内置AEC
        mLiveCore.getADM().enableBuiltInAEC(false);
        //关闭echo模式
        mLiveCore.getADM().enableEchoMode(false);
        //关闭mix模块
        mLiveCore.enableMixer(false, false);
        //开启视频滤镜模块
        mLiveCore.getVideoFilterMgr().enable(true);


    }
    private void setParams(LiveCoreBuilder builder){
        // Reads settings.sdk_params.live_push_settings. optString yields an empty string when the
        // key is missing, and the steps below treat an empty string as having no settings.
        JSONObject resultJson = GlobalSdkParams.getInstance().getSettings();
        if (resultJson != null) {
            JSONObject sdkParamsObject = resultJson.optJSONObject("sdk_params");
            if (sdkParamsObject != null) {
                AVLog.iod(TAG, "TTSDK sdkParamsObject: " + sdkParamsObject.toString());
                String pushSetting = sdkParamsObject.optString("live_push_settings");
                AVLog.iod(TAG, "TTSDK pushSetting: " + pushSetting);
                //licesne
                pushSetting= checkLicesne(builder,pushSetting);
                AVLog.iod(TAG, "TTSDK checkLicesne pushSetting: " + pushSetting);

                //videoEncode
               pushSetting = checkVideoEncode(builder,pushSetting);
                AVLog.iod(TAG, "TTSDK checkVideoEncode pushSetting: " + pushSetting);
                // An empty string, possible when both checks left it untouched, is not passed to
                // the builder.
                if (!TextUtils.isEmpty(pushSetting))
                    builder.setupSdkParams(pushSetting);
            }
        }
    }

    private String checkVideoEncode(LiveCoreBuilder builder,String pushSetting){
        // Only when the bvc1 feature is authorized (result 1) and the builder is non-null is
        // anything changed. Otherwise pushSetting is returned as it came in.
        int featureResult2 = LicenseManager.getInstance().checkFeatureAuth("live_push", "bvc1");
        if (builder != null && featureResult2 == 1) {
            JSONObject sdkParamsJson;
            boolean isAccelera = builder.isEnableVideoEncodeAccelera();
            boolean mSoftByteVC1 = false;
            boolean mHardwareBytevc1 = false;
            // The rewrite applies only when the builder currently has encoder 2; any other encoder
            // value returns the settings unchanged.
            if (builder.getVideoEncoder() == 2) {
                if (!TextUtils.isEmpty(pushSetting)) {
                    try {
                        sdkParamsJson = new JSONObject(pushSetting);
                        if (sdkParamsJson != null){
                            // Each flag counts as on only when its value is exactly 1. If
                            // pushSetting does not parse, both flags stay false, which leads to
                            // encoder 1 below.
                            if (sdkParamsJson.has("live_sdk_bytevc1_hardware_encode_enable")) {
                                int mEnableBytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_hardware_encode_enable");
                                if (mEnableBytevc1 == 1) {
                                    mHardwareBytevc1 = true;
                                }
                            }
                            if (sdkParamsJson.has("live_sdk_bytevc1_software_encode_enable")) {
                                int mEnableSoftwareBytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_software_encode_enable");
                                if (mEnableSoftwareBytevc1 == 1) {
                                    mSoftByteVC1 = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //启用硬件
                if (isAccelera) {
                    if (mHardwareBytevc1) {//支持硬件
                        builder.setVideoEncoder(2);
                        builder.setEnableVideoEncodeAccelera(true);
                    } else if (!mHardwareBytevc1 && mSoftByteVC1) {//不支持硬件，支持软件
                        builder.setVideoEncoder(2);
                        builder.setEnableVideoEncodeAccelera(false);

                    } else {//不支持硬件，不支持软件
                        builder.setVideoEncoder(1);
                        builder.setEnableVideoEncodeAccelera(true);

                    }
                } else {
                    // Without acceleration, software is preferred: the software flag wins, then
                    // the hardware flag, and otherwise encoder 1 with acceleration on.
                    if (mSoftByteVC1) {
                        //视频软件编码器
                        builder.setVideoEncoder(2);
                        builder.setEnableVideoEncodeAccelera(false);
                    } else if (!mSoftByteVC1 && mHardwareBytevc1) {
                        builder.setVideoEncoder(2);
                        builder.setEnableVideoEncodeAccelera(true);
                    } else {
                        builder.setVideoEncoder(1);
                        builder.setEnableVideoEncodeAccelera(true);
                    }
                }
                // Writes the final choice into PushBase as vCodec "bytevc1" when the encoder is 2
                // (otherwise "avc") plus useHardware. From empty input this yields
                // {"PushBase":{"vCodec":"bytevc1","useHardware":false}} for the software case.
                if (TextUtils.isEmpty(pushSetting)){
                    try {
                        JSONObject sdkParamsJsonObject = new JSONObject();
                        JSONObject sdkParamsObject = new JSONObject();
                        sdkParamsObject.put("PushBase",sdkParamsJsonObject);
                        sdkParamsJsonObject.put("vCodec",builder.getVideoEncoder() == 2?"bytevc1":"avc");
                        sdkParamsJsonObject.put("useHardware",builder.isEnableVideoEncodeAccelera());
                        pushSetting = sdkParamsObject.toString();
                        AVLog.iod(TAG, "TTSDK checkLicesne pushSetting: " + pushSetting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        JSONObject sdkParamsObject = new JSONObject(pushSetting);
                        // An existing PushBase object keeps its other keys; only vCodec and
                        // useHardware are overwritten.
                        if (sdkParamsObject.has("PushBase")){
                            JSONObject sdkParamsJsonObject = sdkParamsObject.optJSONObject("PushBase");
                            sdkParamsJsonObject.put("vCodec",builder.getVideoEncoder() == 2?"bytevc1":"avc");
                            sdkParamsJsonObject.put("useHardware",builder.isEnableVideoEncodeAccelera());
                            pushSetting = sdkParamsObject.toString();
                        }else {
                            JSONObject sdkParamsJsonObject = new JSONObject();
                            sdkParamsJsonObject.put("vCodec",builder.getVideoEncoder() == 2?"bytevc1":"avc");
                            sdkParamsJsonObject.put("useHardware",builder.isEnableVideoEncodeAccelera());
                            sdkParamsObject.put("PushBase",sdkParamsJsonObject);
                            pushSetting = sdkParamsObject.toString();
                        }
                    } catch (JSONException e) {
                        // Settings that do not parse as JSON are discarded and replaced by a fresh
                        // object holding only PushBase with the codec and hardware choice.
                        e.printStackTrace();
                        JSONObject sdkParamsJsonObject = new JSONObject();
                        JSONObject sdkParamsObject = new JSONObject();
                        try {
                            sdkParamsObject.put("PushBase",sdkParamsJsonObject);
                            sdkParamsJsonObject.put("vCodec",builder.getVideoEncoder() == 2?"bytevc1":"avc");
                            sdkParamsJsonObject.put("useHardware",builder.isEnableVideoEncodeAccelera());
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        pushSetting = sdkParamsObject.toString();
                    }
                }
            }
            return pushSetting;
        }
        return pushSetting;
    }
    /**
     * When the bvc1 feature is not authorized and the builder has encoder 2, the builder is
     * switched to encoder 1 and PushBase.vCodec is forced to "avc". An empty pushSetting stays
     * empty, so only the builder changes. An unparseable one is returned unchanged.
     */
    private String checkLicesne(LiveCoreBuilder builder,String pushSetting){
        JSONObject sdkParamsJsonObject = null;
        //bvc1 license check, 1授权成功
        int featureResult2 = LicenseManager.getInstance().checkFeatureAuth("live_push", "bvc1");
        AVLog.iod(TAG, "TTSDK featureResult FEATURE_BVC1: " + featureResult2);
        if (featureResult2 != 1) {
            if (builder.getVideoEncoder() == 2) {
                builder.setVideoEncoder(1);
                if (!TextUtils.isEmpty(pushSetting)) {
                    try {
                        sdkParamsJsonObject = new JSONObject(pushSetting);
                        if (sdkParamsJsonObject.has("PushBase")){
                           JSONObject jsonObject =  sdkParamsJsonObject.optJSONObject("PushBase");
                           jsonObject.put("vCodec","avc");
                           pushSetting = sdkParamsJsonObject.toString();
                        }else {
                            JSONObject json = new JSONObject();
                            json.put("vCodec","avc");
                            sdkParamsJsonObject.put("PushBase",json);
                            pushSetting = sdkParamsJsonObject.toString();
                            AVLog.iod(TAG, "TTSDK checkLicesne pushSetting: " + pushSetting);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return pushSetting;
    }
    /**
     * Builds one multi-line text block per loaded license and stores it under "license_info". Each
     * license overwrites the key, so only the last non-null license in the list remains in the
     * object.
     */
    private void appendLicenseInfo(JSONObject obLogMisc) {
        List<String> licenseIds = LicenseManager.getInstance().getLoadedLicenseIds();

        if (licenseIds != null && licenseIds.size() > 0) {
            for (String licenseId : licenseIds) {
                License license = LicenseManager.getInstance().getLicense(licenseId);

                if (license != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("License id:" + license.getId()).append("\n")
                            .append("License package:" + license.getPackageName()).append("\n")
                            .append("License test:" + license.getType()).append("\n")
                            .append("License version:" + license.getVersion()).append("\n");
                    if (license.getModules() != null) {
                        String names = "";
                        for (License.Module module : license.getModules()) {
                            // names holds just the current module; each iteration appends its own
                            // "License modules:" line, so every module is listed.
                            names = "module name:" + module.getName() + ", start time:" + TimeUtil.format(module.getStartTime(), "yyyy-MM-dd kk:mm:ss") + ", expire time:" + TimeUtil.format(module.getExpireTime(), "yyyy-MM-dd kk:mm:ss") + "\n";
                            stringBuilder.append("License modules:" + names);
                        }
                    }
                    try {
                        obLogMisc.put("license_info", stringBuilder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Installed in the constructor and detached in release. Only the digest-less print writes
     * anything.
     */
    AVLog.ILogFilter filter = new AVLog.ILogFilter() {
        @Override
        public void print(int level, String tag, String msg, Throwable tr) {
            AVLog.logToConsole(level, tag, msg, tr);
        }
        @Override
        public void print(int level, String tag, String msg, String digest, Throwable tr) {
        }
    };

    @Override
    public void release() {
        // Logging is detached before the core is released, and the filter reference is dropped
        // with it.
        AVLog.setupLogIODevice(null);
        filter = null;
        if (mLiveCore != null) mLiveCore.release();
    }
    @Override
    public void pause() {
        // Null-safe, though the constructor guarantees a core once it has returned.
        if (mLiveCore != null) mLiveCore.pause();
    }

    @Override
    public void resume() {
        if (mLiveCore != null) mLiveCore.resume();
    }

    @Override
    public LiveCore getLiveCore() {
        return mLiveCore;
    }
    public static int checkLicense() throws RuntimeException {
        // A result of 1 means the live_push license is valid. Any other value throws, so a normal
        // return always yields 1. The result is logged at error level either way.
        int ret = MediaEngineFactory.checkLicense("live_push");
        AVLog.ioe(TAG, "TTSDK checkLicense ret= " + ret);
        if (ret != 1) {
            throw new RuntimeException("License invalid with ret " + ret);
        }
        return ret;
    }

}
