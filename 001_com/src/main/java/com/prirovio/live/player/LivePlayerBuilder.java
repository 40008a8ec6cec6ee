/*
 * Wraps VideoLiveManager.Builder to configure and create a live-stream pull player. Most setters
 * store their value in a field and also pass it straight to the wrapped builder. build first
 * checks that a context, a listener and a network client are set. It then installs a settings
 * bundle driven by the server-delivered live_pull_settings JSON, builds the player, and applies
 * license, texture-render and super-resolution options to it. The caller's listener is wrapped so
 * that onPrepared can check the stream codec against the license and a hardware-decode setting,
 * and so that monitor logs also go to the app-log engine chosen at construction.
 */
package com.prirovio.live.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.env.Env;
import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.videoarch.liveplayer.ILiveListener;
import com.ss.videoarch.liveplayer.ILiveSettingBundle;
import com.ss.videoarch.liveplayer.INetworkClient;
import com.ss.videoarch.liveplayer.VideoLiveManager;
import com.ss.videoarch.liveplayer.log.LiveError;
import com.ss.videoarch.liveplayer.log.MyLog;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerBuilder {
    private static String TAG = LivePlayerBuilder.class.getSimpleName();
    final Context mContext;
    ILiveListener mListener;
    String mProjectKey;
    INetworkClient mNetworkClient;
    /**
     * These defaults are only stored here. Each one reaches the wrapped builder only when its
     * setter is called, so until then the wrapped builder's own defaults apply.
     */
    boolean mForceHttpDns = false;
    boolean mForceTTNetHttpDns = false;
    int mRetryTimeout = 60000;
    int mPlayerType = 1;
    String mResolution = "origin";
    String mVideoFormat = "flv";
    boolean mEnableResolutionAutoDegrade = false;
    boolean mEnableSwitchMainAndBackupUrl = true;
    public long mStallRetryTimeInterval = 10 * 1000;
    public long mUploadLogInterval = 60 * 1000;
    public long mSeiCheckTimeOut = 8000;
    VideoLiveManager.Builder builder;
    /**
     * Set by build. The wrapped listener reads options from it in onPrepared and stops it when a
     * codec check fails.
     */
    private VideoLiveManager mLivePlayer;
    private IAppLogEngine mILogMonitor;
    /**
     * These two values are read later, each time the settings bundle installed by build is asked
     * for the matching key. They are the fallback when live_pull_settings lacks that key.
     */
    private int mCloseRetry = 0;
    private boolean mCancelSdkDnsFailRetry = false;
    /**
     * This local bundle is asked first by the bundle that setSDKParams installs. For the keys
     * handled there, server values or local fields then override its answer.
     */
    ILiveSettingBundle mSettingsBundle;

    static {
        // Runs once, when the class is initialized, so the library load is tried before any
        // builder exists.
        loadToBLibrary();
    }

    private static void loadToBLibrary() {
        MyLog.i(TAG,TAG+", loadToBLibrary");
        try {
            // If the ttlicense library is missing or cannot be loaded, the error is only logged
            // and class loading carries on.
            System.loadLibrary("ttlicense");
        } catch (UnsatisfiedLinkError error) {
            MyLog.i(TAG,TAG+", "+error.getMessage());
        }
    }


    public static LivePlayerBuilder newBuilder(Context context) {
        return new LivePlayerBuilder(context);
    }

    private LivePlayerBuilder(Context context) {
        mContext = context;
        // The wrapped builder is created here because every setter forwards to it.
        builder = VideoLiveManager.newBuilder(mContext);
        initMonitorLog();
    }

    /**
     * Prefers the app-log client already registered in Env and falls back to a new
     * DefaultAppLogMonitor. Whichever engine is chosen receives every non-null monitor log from
     * the wrapped listener.
     */
    private void initMonitorLog() {
        // 复用Env中已有的applog
        mILogMonitor = Env.getAppLogClient();
        if (mILogMonitor == null) {
            mILogMonitor = new DefaultAppLogMonitor();
        }
        if (mILogMonitor != null) {
            MyLog.i(TAG, TAG + ", UUID: " + mILogMonitor.getUUID());
            MyLog.i(TAG, TAG + ", DID: " + mILogMonitor.getDeviceID());
        }
    }

    /**
     * A null listener is only logged and leaves mListener as it was. If no listener was set
     * before, build will then throw.
     */
    public LivePlayerBuilder setListener(ILiveListener listener) {
        if(listener == null){
            MyLog.i(TAG,TAG+", setListener ==null ");
            return this;
        }
        // Each callback forwards to the caller's listener. Only onPrepared and onMonitorLog add
        // behavior, and onBinarySeiUpdate does not forward its buffer.
        mListener = new ILiveListener() {
            @Override
            public void onError(LiveError liveError) {
                if (listener != null) {
                    listener.onError(liveError);
                }
            }

            @Override
            public void onFirstFrame(boolean b) {
                if (listener != null) {
                    listener.onFirstFrame(b);
                }
            }

            @Override
            public void onStallStart() {
                if (listener != null) {
                    listener.onStallStart();
                }
            }

            @Override
            public void onStallEnd() {
                if (listener != null) {
                    listener.onStallEnd();
                }
            }

            @Override
            public void onVideoRenderStall(int videoID) {
                if (listener != null) {
                    listener.onVideoRenderStall(videoID);
                }
            }

            @Override
            public void onAudioRenderStall(int audioID) {
                if (listener != null) {
                    listener.onAudioRenderStall(audioID);
                }
            }

            @Override
            public void onCompletion() {
                if (listener != null) {
                    listener.onCompletion();
                }
            }

            @Override
            public void onPrepared() {
                // Options 99 and 98 are read from the built player. Only the value 1 for option 98
                // leads into the ByteVC1 license and blacklist checks below.
                long hardWareDecodeName = mLivePlayer.getIntOption(99, 0);
                //检查ByteVC1的License授权
                long codecID = mLivePlayer.getIntOption(98, -1);
                // Any result other than 1 is treated as a refusal by the branch below.
                int featureResult = LicenseManager.getInstance().checkFeatureAuth("live_pull", "bvc1");
                MyLog.i(TAG, TAG + ", hardWareDecodeName: " + hardWareDecodeName + ",codecID:" + codecID + ",featureResult:" + featureResult);
                // For example, codecID 1 with featureResult 0 stops the player, reports LiveError
                // -100 and never forwards onPrepared. With codecID 1 and featureResult 1, the
                // player stops only if the blacklist check holds and hardWareDecodeName is 2 or
                // -1. Any other codecID goes straight on to onPrepared.
                if (codecID == 0x01) {
                    if (featureResult != 1) {
                        //示例代码，按照需要进行处理，也可以只打印日志
                        if (mLivePlayer != null) {
                            mLivePlayer.stop();
                            LiveError error = new LiveError(-100, "license forbid ByteVC1 ", null);
                            listener.onError(error);
                            MyLog.i(TAG, TAG + ", onPrepared: error  " + error.toString());
                            return;
                        }
                    } else {
                        // inByteVC1BlackList is true only when
                        // live_sdk_bytevc1_hardware_decode_enable is 0. Together with a hardware
                        // value of 2 or -1, this stops the player, reports LiveError -101 and
                        // returns without forwarding onPrepared.
                        if (inByteVC1BlackList() && (hardWareDecodeName == 2 || hardWareDecodeName == -1)) {
                            //硬解失败时做对应的拦截处理，也可以只打印日志
                            mLivePlayer.stop();
                            LiveError error = new LiveError(-101, "  hardware decodec error ", null);
                            listener.onError(error);
                            MyLog.i(TAG,TAG + ", onPrepared,blacklist  error  " + error.toString());
                            return;
                        }
                    }
                }
                // Reached when the codec is not 1 or the checks pass, so the caller sees
                // onPrepared only for streams that were allowed.
                if (listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onAbrSwitch(String s) {
                if (listener != null) {
                    listener.onAbrSwitch(s);
                }
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                if (listener != null) {
                    listener.onVideoSizeChanged(videoWidth, videoHeight);
                }
            }

            @Override
            public void onSeiUpdate(String s) {
                if (listener != null) {
                    listener.onSeiUpdate(s);
                }

            }

            public void onBinarySeiUpdate(ByteBuffer byteBuffer) {

            }

            @Override
            public void onMonitorLog(JSONObject jsonObject, String s) {
                if (listener != null) {
                    listener.onMonitorLog(jsonObject, s);
                }
                // module_id 3 is written into the same JSONObject the caller's listener has just
                // received, so a caller that keeps a reference sees the added field. A null
                // payload is never uploaded.
                if (mILogMonitor != null && jsonObject != null) {
                    try {
                        jsonObject.put("module_id", 3);
                        mILogMonitor.onUpload(s, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReportALog(int i, String s) {
                if (listener != null) {
                    listener.onReportALog(i, s);
                }
            }

            @Override
            public void onCacheFileCompletion() {
                if (listener != null) {
                    listener.onCacheFileCompletion();
                }
            }

            @Override
            public void onResolutionDegrade(String s) {
                if (listener != null) {
                    listener.onResolutionDegrade(s);
                }
            }

            @Override
            public void onTextureRenderDrawFrame(Surface surface) {
                if (listener != null) {
                    listener.onTextureRenderDrawFrame(surface);
                }
            }

            @Override
            public void onHeadPoseUpdate(float quatX, float quatY, float quatZ, float quatW, float posX, float posY, float posZ) {
                if (listener != null) {
                    listener.onHeadPoseUpdate(quatX, quatY, quatZ, quatW, posX, posY, posZ);
                }
            }
        };
        // The wrapper is registered, not the caller's listener, so that the codec checks and the
        // log upload run.
        if (builder != null) {
            builder.setListener(mListener);
        }
        MyLog.i(TAG,TAG+", setListener() ");
        return this;
    }

    /**
     * This setter and those after it up to setSeiCheckTimeOut store the value, forward it to the
     * wrapped builder at once and return this for chaining. A later call overwrites an earlier
     * one.
     */
    public LivePlayerBuilder setPlayerType(int type) {
        mPlayerType = type;
        if (builder != null) {
            builder.setPlayerType(mPlayerType);
        }
        return this;
    }

    public LivePlayerBuilder setProjectKey(String projectKey) {
        mProjectKey = projectKey;
        if (builder != null) {
            builder.setProjectKey(mProjectKey);
        }
        return this;
    }

    public LivePlayerBuilder setNetworkClient(INetworkClient client) {
        mNetworkClient = client;
        if (builder != null) {
            builder.setNetworkClient(mNetworkClient);
        }
        return this;
    }

    public LivePlayerBuilder setForceHttpDns(boolean forceHttpDns) {
        mForceHttpDns = forceHttpDns;
        if (builder != null) {
            builder.setForceHttpDns(mForceHttpDns);
        }
        return this;
    }

    public LivePlayerBuilder setForceTTNetHttpDns(boolean forceTTNetHttpDns) {
        mForceTTNetHttpDns = forceTTNetHttpDns;
        if (builder != null) {
            builder.setForceTTNetHttpDns(mForceTTNetHttpDns);
        }
        return this;
    }

    public LivePlayerBuilder setRetryTimeout(int retryTimeout) {
        mRetryTimeout = retryTimeout;
        if (builder != null) {
            builder.setRetryTimeout(mRetryTimeout);
        }
        return this;
    }

    public LivePlayerBuilder setStallRetryInterval(long interval) {
        mStallRetryTimeInterval = interval;
        if (builder != null) {
            builder.setStallRetryInterval(mStallRetryTimeInterval);
        }
        return this;
    }

    public LivePlayerBuilder setResolution(String resolution) {
        mResolution = resolution;
        if (builder != null) {
            builder.setResolution(mResolution);
        }
        return this;
    }

    public LivePlayerBuilder setVideoFormat(String format){
        mVideoFormat = format;
        if(builder!=null){
            builder.setVideoFormat(mVideoFormat);
        }
        return this;
    }

    public LivePlayerBuilder setEnableResolutionAutoDegrade(boolean autoDegrade) {
        mEnableResolutionAutoDegrade = autoDegrade;
        if (builder != null) {
            builder.setEnableResolutionAutoDegrade(mEnableResolutionAutoDegrade);
        }
        return this;
    }

    public LivePlayerBuilder setEnableSwitchMainAndBackUpURL(boolean switchMainAndBackUpURL) {
        mEnableSwitchMainAndBackupUrl = switchMainAndBackUpURL;
        if (builder != null) {
            builder.setEnableSwitchMainAndBackUpURL(mEnableSwitchMainAndBackupUrl);
        }
        return this;
    }

    public LivePlayerBuilder setSeiCheckTimeOut(long sei) {
        mSeiCheckTimeOut = sei;
        if (builder != null) {
            builder.setSeiCheckTimeOut(mSeiCheckTimeOut);
        }
        return this;
    }

    /**
     * Only stored. The bundle installed by build returns this value for
     * live_enable_close_play_retry when the server settings lack that key and the default passed
     * in is an Integer.
     */
    public LivePlayerBuilder setCloseRetry(int closeRetry) {
        this.mCloseRetry = closeRetry;
        return this;
    }

    /**
     * Only stored. It is returned for live_sdk_cancel_sdk_dns_fail_retry when the server settings
     * lack that key and the default passed in is a Boolean.
     */
    public LivePlayerBuilder setCancelSdkDnsFailRetry(boolean isCancel){
        this.mCancelSdkDnsFailRetry = isCancel;
        return this;
    }

    /**
     * Forwarded at once. However, when live_pull_settings is non-empty, build replaces the wrapped
     * builder's bundle with one that asks this bundle first.
     */
    public LivePlayerBuilder setSettingsBundle(ILiveSettingBundle settingBundle) {
        this.mSettingsBundle = settingBundle;
        if(builder != null) {
            builder.setSettingsBundle(mSettingsBundle);
        }
        return this;
    }

    /**
     * Each check throws IllegalArgumentException before anything is built. setSDKParams runs
     * before builder.build so its bundle is set on the builder the player comes from. The three
     * option steps run after it because they act on the built player.
     */
    public VideoLiveManager build() {
        if (mContext == null) {
            throw new IllegalArgumentException("mContext should not be null");
        }
        if (mListener == null) {
            throw new IllegalArgumentException("mListener should not be null");
        }
        if (mNetworkClient == null) {
            throw new IllegalArgumentException("mNetworkClient should not be null");
        }
        if (builder == null) {
            throw new IllegalArgumentException("builder should not be null");
        }
        setSDKParams(builder);
        mLivePlayer = builder.build();
        setLicense();
        setTextureRender();
        setSuperResolution();
        return mLivePlayer;
    }

    /**
     * Sets option 80 to 1 and option 81 to live_pull, the same string that onPrepared passes to
     * checkFeatureAuth, then calls setAsyncInit(1).
     */
    private void setLicense() {
        if (mLivePlayer != null) {
            //通过mLivePlayer.setIntOption接口设置license
            mLivePlayer.setIntOption(80, 1);
            mLivePlayer.setStringOption(81, "live_pull");
            mLivePlayer.setAsyncInit(1);
        }
    }

    /**
     * It returns false when the global settings, sdk_params, live_pull_settings or the key is
     * missing, or when the JSON fails to parse. Otherwise it returns true only for the value 0,
     * and a non-numeric value reads as 0 through optInt.
     */
    private boolean inByteVC1BlackList() {
        JSONObject settings = GlobalSdkParams.getInstance().getSettings();
        if (settings == null) {
            return false;
        }
        JSONObject sdkParamsObject =settings.optJSONObject("sdk_params");
        if (sdkParamsObject == null) {
            return false;
        }
        String pull_setting = sdkParamsObject.optString("live_pull_settings");
        if (!TextUtils.isEmpty(pull_setting)) {
            try {
                // The nested settings arrive as a JSON string, so they are parsed again on every
                // call.
                JSONObject sdkParams = new JSONObject(pull_setting);
                if (!sdkParams.has("live_sdk_bytevc1_hardware_decode_enable")) {
                    return false;
                }
                int enableBytevc1 = sdkParams.optInt("live_sdk_bytevc1_hardware_decode_enable");
                return enableBytevc1 == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Holds 0 or 1, set by setTextureRenderEnabled and written to option 69 by build. It is also
     * the local fallback for live_sdk_texture_render_enable in the settings bundle.
     */
    private int mEnableTextureRender = 0;
    private void setTextureRender() {
        if (mLivePlayer != null) {
            mLivePlayer.setIntOption(69, mEnableTextureRender);
        }
    }


    /**
     * mEnableSuperResolution holds 0 or 1. mSRAlgType and mSRKernelBinPath reach the player only
     * when it is 1.
     */
    private int mEnableSuperResolution = 0;
    private int mSRAlgType = 0;
    private String mSRKernelBinPath;
    private void setSuperResolution() {
        if (mLivePlayer != null) {
            mLivePlayer.setIntOption(100, mEnableSuperResolution);
            // Options 73 and 74 receive the string ttsdk, option 71 the algorithm type and option
            // 72 the path from setSRConfig. If setSRConfig was never called, 0 and null are
            // passed.
            if (mEnableSuperResolution == 1) {
                mLivePlayer.setStringOption(73, "ttsdk");
                mLivePlayer.setStringOption(74, "ttsdk");

                mLivePlayer.setIntOption(71, mSRAlgType);
                mLivePlayer.setStringOption(72, mSRKernelBinPath);
            }
        }
    }

    public LivePlayerBuilder setTextureRenderEnabled(boolean enabled) {
        mEnableTextureRender = enabled ? 1 : 0;
        return this;
    }

    /**
     * Support is checked when this is called. When Utils.isSupportSR is false the flag is forced
     * to 0 whatever enabled is, so setSREnabled(true) has no effect.
     */
    public LivePlayerBuilder setSREnabled(boolean enabled) {
        if(!Utils.isSupportSR()){
            mEnableSuperResolution = 0;
            return this;
        }
        mEnableSuperResolution = enabled ? 1 : 0;
        return this;
    }

    /**
     * Only stored. build reads these values, and uses them only if super resolution ends up
     * enabled.
     */
    public LivePlayerBuilder setSRConfig(int srAlgType, String algoModelKeyPath) {
        mSRAlgType = srAlgType;
        mSRKernelBinPath = algoModelKeyPath;
        return this;
    }

    /**
     * The fallback of 1 for live_check_buffering_end_ignore_video. No method here changes it.
     */
    private int checkBufferingEndIgnoreVideo = 1;
    /**
     * Returns without touching the builder when settings, sdk_params or live_pull_settings is
     * missing or empty. In that case any bundle passed through setSettingsBundle stays in place.
     */
    private void setSDKParams(VideoLiveManager.Builder builder) {
        JSONObject settings = GlobalSdkParams.getInstance().getSettings();
        if (settings == null) {
            return;
        }
        JSONObject sdkParamsObject =settings.optJSONObject("sdk_params");
        if (sdkParamsObject == null) {
            return;
        }
        MyLog.i(TAG,TAG+" sdkParamsObject : "+sdkParamsObject.toString());
        String pull_setting = sdkParamsObject.optString("live_pull_settings");
        MyLog.i(TAG,TAG+" setSDKParams pullSetting: "+pull_setting);
        if (TextUtils.isEmpty(pull_setting)) {
            return;
        }
        // 服务端下发的配置优先，其次使用本地设置的值
        builder.setSettingsBundle(new ILiveSettingBundle() {
            @Override
            public <T> T getSettingsValueForKey(String key, T value) {
                T result = value;
                if (mSettingsBundle != null) {
                    result = mSettingsBundle.getSettingsValueForKey(key, value);
                }
                // If the parse throws, result stays as the local bundle's answer, or the default
                // when there is no local bundle.
                try {
                    JSONObject sdkParams = new JSONObject(pull_setting);
                    switch (key){
                        case "live_sdk_bytevc1_software_decode_forbiden":
                            // For example, a server value of 0 gives 0. When the key is absent and
                            // the default is an Integer, the result is 1, even if the local bundle
                            // answered otherwise.
                            if (sdkParams.has(key)) {
                                result = (T)Integer.valueOf(sdkParams.optInt(key));
                            } else if (value.getClass() == Integer.class) {
                                result = (T) Integer.valueOf(1);
                            }
                            MyLog.i(TAG,TAG+"setSDKParams, mForbiddenbytevc1: "+result);
                            break;
                        case "live_enable_close_play_retry":
                            if (sdkParams.has(key)) {
                                result = (T)Integer.valueOf(sdkParams.optInt(key));
                            } else if(value.getClass() == Integer.class) {
                                result = (T) Integer.valueOf(mCloseRetry);
                            }
                            MyLog.i(TAG,TAG+"setSDKParams, live_enable_close_play_retry: "+result);
                            break;
                        case "live_sdk_cancel_sdk_dns_fail_retry":
                            // When the key is absent and the default is a Boolean,
                            // mCancelSdkDnsFailRetry replaces the local bundle's answer.
                            if (sdkParams.has(key)) {
                                result = (T)Boolean.valueOf(sdkParams.optBoolean(key));
                            } else if(value.getClass() == Boolean.class) {
                                result = (T) Boolean.valueOf(mCancelSdkDnsFailRetry);
                            }
                            MyLog.i(TAG,TAG+"setSDKParams, live_sdk_cancel_sdk_dns_fail_retry: "+result);
                            break;
                        // In this and the next two cases a present key is given as 0/1 for an
                        // Integer default and as a boolean otherwise. When a key is absent, an
                        // Integer default is replaced by the matching local 0/1 field.
                        case "live_sdk_super_resolution_enable":
                            if (sdkParams.has(key)) {
                                boolean enable_super_resolution = sdkParams.optBoolean(key);
                                if (value.getClass() == Integer.class) {
                                    // optInt uses the boolean-derived fallback, so a JSON true
                                    // gives 1 through that fallback, while a number such as 2 is
                                    // returned as 2.
                                    result = (T) Integer.valueOf(sdkParams.optInt(key, enable_super_resolution ? 1 : 0));
                                } else {
                                    result = (T)Boolean.valueOf(enable_super_resolution);
                                }
                            } else if(value.getClass() == Integer.class) {
                                result = (T) Integer.valueOf(mEnableSuperResolution);
                            }
                            MyLog.i(TAG,"live_sdk_super_resolution_enable: "+result);
                            break;
                        case "live_sdk_texture_render_enable":
                            if (sdkParams.has(key)) {
                                boolean enable_texture_render = sdkParams.optBoolean(key);
                                if (value.getClass() == Integer.class) {
                                    result = (T) Integer.valueOf(sdkParams.optInt(key, enable_texture_render ? 1 : 0));
                                } else {
                                    result = (T)Boolean.valueOf(enable_texture_render);
                                }
                            } else if(value.getClass() == Integer.class) {
                                result = (T) Integer.valueOf(mEnableTextureRender);
                            }
                            MyLog.i(TAG,"live_sdk_texture_render_enable: "+result);
                            break;
                        case "live_check_buffering_end_ignore_video":
                            if (sdkParams.has(key)) {
                                boolean needIgnoreVideo = sdkParams.optBoolean(key);
                                if (value.getClass() == Integer.class) {
                                    result = (T) Integer.valueOf(sdkParams.optInt(key, needIgnoreVideo ? 1 : 0));
                                } else {
                                    result = (T)Boolean.valueOf(needIgnoreVideo);
                                }
                            } else if(value.getClass() == Integer.class) {
                                // checkBufferingEndIgnoreVideo is 1, so an absent key with an
                                // Integer default yields 1.
                                result = (T) Integer.valueOf(checkBufferingEndIgnoreVideo);
                            }
                            MyLog.i(TAG,"live_check_buffering_end_ignore_video: "+result);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

}
