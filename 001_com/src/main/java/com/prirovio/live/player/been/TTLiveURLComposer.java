/*
 * Collects stream URLs as components and turns them into one nested JSON string keyed by
 * resolution, then source type, then format, with one "sdk_params" block per source. The addUrl
 * overloads fill in defaults and append to a list, and enableABR stores values used for the
 * "common" block. getStreamInfo first runs a license and settings check that may swap the main and
 * backup roles of a BVC1 and an H264 component, then builds the JSON. The tree in infoData is kept
 * between calls, so calling getStreamInfo again adds to it instead of starting fresh. The "common"
 * block is fixed by the first call that runs with ABR enabled.
 */
package com.prirovio.live.player.been;

import android.text.TextUtils;

import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.videoarch.liveplayer.log.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTLiveURLComposer {

    /**
     * These public static strings are the literal values compared against component fields and
     * written into the JSON, so changing one changes both matching and output.
     */
    public static String MEDIA_ENCODE_TYPE_H264 = "h264";
    public static String MEDIA_ENCODE_TYPE_BYTEVC1 = "bytevc1";


    public static String MEDIA_FORMT_FLV = "flv";
    public static String MEDIA_FORMT_HLS = "hls";
    public static String MEDIA_FORMT_LLS = "lls";
    public static String MEDIA_FORMT_RTMP = "rtmp";

    public static String MEDIA_SOURCE_TYPE_MAIN = "main";
    public static String MEDIA_SOURCE_TYPE_BACKUP = "backup";

    public static String MEDIA_RESOLUTION_ORIGIN = "origin";
    public static String MEDIA_RESOLUTION_UHD = "uhd";
    public static String MEDIA_RESOLUTION_HD = "hd";
    public static String MEDIA_RESOLUTION_SD = "sd";
    public static String MEDIA_RESOLUTION_LD = "ld";

    private String TAG = TTLiveURLComposer.class.getSimpleName();
    /**
     * List order matters. In changeSourceType the last matching component wins. In getStreamInfo
     * the first component for a given resolution and source type decides that source's sdk_params.
     */
    List<TTLiveURLComponent> urlComponents = new ArrayList<>();
    /**
     * There are no setters for these defaults, so the short addUrl overloads always fall back to
     * origin, h264, main and flv.
     */
    private String defaultResolution = MEDIA_RESOLUTION_ORIGIN;
    private String defaultEncodeType = MEDIA_ENCODE_TYPE_H264;
    private String defaultMediaSourceType = MEDIA_SOURCE_TYPE_MAIN;
    private String defaultMediaFormat = MEDIA_FORMT_FLV;
    /**
     * Created lazily and never reset. Every getStreamInfo call on the same instance writes into
     * this same tree.
     */
    private JSONObject infoData;
    //ABR 相关参数
    private boolean mEnableABR;
    /**
     * Written into "common" as the "default" entry, but only when ABR is enabled.
     */
    private String mABRDefaultResolution = MEDIA_RESOLUTION_ORIGIN;
    private ArrayList<String> mResolutionList;

    /**
     * Parsed anew each time an lls component's sdk_params is built. The text must remain valid
     * JSON. Otherwise the caught JSONException leaves that source without sdk_params, although its
     * URL has already been written.
     */
    private final String LLSConfig = "{\n" +
            "    \"PlayingLogInterval\":2000,\n" +
            "    \"EnableDtls\":false,\n" +
            "    \"EnableEarlyInitRender\":1,\n" +
            "    \"EnableMiniSdp\":0,\n" +
            "    \"EnableQuicSdp\":0,\n" +
            "    \"EnableRTCHWDecode\":0,\n" +
            "    \"EnableRTSFixDeadlock\":1,\n" +
            "    \"EnablePreload\":1,\n" +
            "    \"EnableSDKDns\":1,\n" +
            "    \"EnableRTCOes\":1,\n" +
            "    \"EnableCustomLog\":1,\n" +
            "    \"EngineParams\":{\n" +
            "        \"engine_VNM\":{\n" +
            "            \"tccbwe\":{ \n" +
            "                \"enable\":true, \n" +
            "                \"intergrate_tcc\":true\n" +
            "            },\n" +
            "            \"jitterbuffer\":{ \n" +
            "                \"flexible_render\":{ \n" +
            "                    \"video\":{ \n" +
            "                        \"accelerate_max_ratio\":1.2, \n" +
            "                        \"accelerate_threshold\":1,\n" +
            "                        \"decelerate_min_ratio\":0.8, \n" +
            "                        \"decelerate_threshold\":0.8,\n" +
            "                        \"enable_flexible_render\":true \n" +
            "                    }\n" +
            "                }\n" +
            "            },\n" +
            "            \"rtx_fec\":{ \n" +
            "                \"quick_av_sync_mode\":true, \n" +
            "                \"quick_av_sync_interval\": 100, \n" +
            "                \"quick_av_sync_filter_num\":30, \n" +
            "                \"enable_delayed_frames_render\":true, \n" +
            "                \"enable_smooth_sync\": true, \n" +
            "                \"enable_smooth_render\":true, \n" +
            "                \"flv_sync_ratio\":0, \n" +
            "                \"min_target_delay\": 300, \n" +
            "                \"max_smooth_delay\":3000, \n" +
            "                \"resend_times\":16, \n" +
            "                \"smooth_ratio\":0.15,\n" +
            "                \"smooth_win_size\":20000, \n" +
            "                \"stall_threshold\":200, \n" +
            "                \"enable_sync_monitor\":false,\n" +
            "                \"enable_sr_sync_monitor\":true \n" +
            "            }\n" +
            "        }, \n" +
            "        \"engine_ANM\":{\n" +
            "            \"jb_param\": {\n" +
            "                \"bufferlevel\": 12, \n" +
            "                \"maxdelay\":1000, \n" +
            "                \"maxpacket\":25\n" +
            "            }\n" +
            "        }, \n" +
            "        \"engine_VPM\":{\n" +
            "            \"enable_bframe_decode\":true\n" +
            "        }, \n" +
            "        \"engine_videocodec\": {\n" +
            "            \"bytevc1\":{\n" +
            "                \"hw_dec\":{\n" +
            "                    \"enable\":true\n" +
            "                },\n" +
            "                \"sw_dec\":{\n" +
            "                    \"enable\":false\n" +
            "                }\n" +
            "            }, \n" +
            "            \"specl_cfg\":{\n" +
            "                \"dec_slow_send_strategy\": {\n" +
            "                    \"max_allowed_cache_frames\":0\n" +
            "                }\n" +
            "            }, \n" +
            "            \"hw_decode_smooth_output\":true\n" +
            "        }, \n" +
            "        \"engine_firstFrame\":{\n" +
            "            \"fps_limit_seconds\": 1, \n" +
            "            \"hw_init_delayed_ms\": 2000, \n" +
            "            \"store_packet_enabled\": true\n" +
            "        }\n" +
            "    },\n" +
            "    \"FallbackThreshold\":5000,\n" +
            "    \"MaxRetryCount\":10,\n" +
            "    \"MinJitterBuffer\":300,\n" +
            "    \"EnableRtsSDK\":1,\n" +
            "    \"EnableFixAbnormalDestruct\":1,\n" +
            "    \"RtcProfileParameter\":{\n" +
            "        \"hardware_delay_init\":1,\n" +
            "        \"use_pre_codec\":1, \n" +
            "        \"fix_log_crash\": 1,\n" +
            "        \"quic_sdp_port\":80,\n" +
            "        \"mini_sdp_verify\":0,\n" +
            "        \"enable_0_rtt\":0,\n" +
            "        \"alog_has_rts\":1, \n" +
            "        \"MaxOfferSendCount\": 20,\n" +
            "        \"enable_new_version_minisdp\":0,\n" +
            "        \"enable_gles_texture_cache\":1,\n" +
            "        \"enable_rts_render_avsync\":0,\n" +
            "        \"enable_gles_cache_flexible\":1,\n" +
            "        \"gles_cache_initial_texture_count\":3, \n" +
            "        \"gles_cache_max_texture_count\": 30,\n" +
            "        \"enable_avoid_resample\":1,\n" +
            "        \"optimize_init\":0,\n" +
            "        \"rtsplay_udp_start_timeout\":1000\n" +
            "    }\n" +
            "}";

    /**
     * With all defaults, a URL lands at data.origin.main.flv.
     */
    public void addUrl(String url) {
        addUrl(url, defaultResolution, defaultEncodeType, defaultMediaSourceType, defaultMediaFormat);
    }

    public void addUrl(String url, String encodeType, String mediaSourceType, String mediaFormat) {
        addUrl(url, defaultResolution, encodeType, mediaSourceType, mediaFormat);
    }

    /**
     * Components built here never carry ABR params, so their sdk_params has no ABR keys. Duplicate
     * URLs are accepted and simply appended.
     */
    public void addUrl(String url, String resolution, String encodeType, String mediaSourceType, String mediaFormat) {
        TTLiveURLComponent mTTLiveURLComponent = new TTLiveURLComponent();
        mTTLiveURLComponent.setURL(url);
        mTTLiveURLComponent.setResolution(resolution);
        mTTLiveURLComponent.setEncodeType(encodeType);
        mTTLiveURLComponent.setMediaSourceType(mediaSourceType);
        mTTLiveURLComponent.setMediaFormat(mediaFormat);
        urlComponents.add(mTTLiveURLComponent);
    }

    /**
     * The component is appended without any checks. Its fields, including a null resolution or
     * source type, reach getStreamInfo exactly as given.
     */
    public void addUrl(TTLiveURLComponent ttLiveURLComponent) {
        urlComponents.add(ttLiveURLComponent);
    }

    /**
     * By the test below, a result of 1 means the feature is granted. Since && binds tighter than
     * ||, the swap happens when the result is not 1, or when BVC1 hardware decode is blacklisted
     * and software decode is not open. For example, a result of 1 with a hardware flag of 0 and a
     * software-forbidden flag of 1 triggers the swap.
     */
    private void checkLicense() {
        int featureResult = LicenseManager.getInstance().checkFeatureAuth(
                "live_pull", "bvc1");

        MyLog.i(TAG, TAG + ", checkLicense: " + ",featureResult:" + featureResult);
        // 检测BVC1是否识别到证书
        if (featureResult != 1
                || inByteVC1BlackList() && !isSoftByteVC1Open()) {
            //当主BVC1解码失败并被加入黑名单后，应当切换到备
            changeSourceType();
        }
    }

    /**
     * Follows the settings down through "sdk_params" to the "live_pull_settings" string and parses
     * that string as JSON. Missing settings, a missing object, an empty string or a parse failure
     * all give false.
     */
    private boolean inByteVC1BlackList() {
        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if(jsonObject == null){
            return false;
        }

        JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
        if(sdkParamsObject == null){
            return false;
        }
        String pullSetting = sdkParamsObject.optString("live_pull_settings");
        if(!TextUtils.isEmpty(pullSetting)){
            try {
                JSONObject sdkParamsJson = new JSONObject(pullSetting);
                // Without this has check, optInt would return 0 for a missing key and wrongly mark
                // BVC1 as blacklisted. Only an explicit 0, or a value optInt cannot read as a
                // number, counts as blacklisted.
                if(!sdkParamsJson.has("live_sdk_bytevc1_hardware_decode_enable")){
                    return false;
                }
                int enableBytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_hardware_decode_enable");
                return enableBytevc1 == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Reads the same nested settings as inByteVC1BlackList, but here a missing flag counts as
     * open, because optInt falls back to 0. It returns false when settings, "sdk_params" or the
     * pull-settings string are absent, or when the string fails to parse.
     */
    private boolean isSoftByteVC1Open() {
        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if (jsonObject != null) {
            JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
            if (sdkParamsObject == null) {
                return false;
            }
            String pullSetting = sdkParamsObject.optString("live_pull_settings");
            if (!TextUtils.isEmpty(pullSetting)) {
                try {
                    JSONObject sdkParamsJson = new JSONObject(pullSetting);
                    int mForbidenbytevc1 = sdkParamsJson.optInt(
                            "live_sdk_bytevc1_software_decode_forbiden");
                    // Any nonzero value means software decode is forbidden, for example 1 or -1.
                    if (mForbidenbytevc1 != 0) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Rewrites the source type of two components in place, so the swap persists on the objects and
     * on any later call. Example: [bytevc1/main, h264/backup] becomes [bytevc1/backup, h264/main].
     * Once swapped, the pair no longer matches, so a second call changes nothing.
     */
    protected void changeSourceType() {
        // 将主 BVC1 与备 H264 的主备身份互换
        TTLiveURLComponent mMainByteVC1Component = null;
        TTLiveURLComponent mBackUpH264Component = null;

        // If several components match a pattern, the later one overwrites the earlier reference.
        // Only the last BVC1-main and the last H264-backup are ever swapped.
        for (TTLiveURLComponent mTTLiveURLComponent : urlComponents) {
            if (MEDIA_ENCODE_TYPE_BYTEVC1.equals(mTTLiveURLComponent.getEncodeType())
                    && MEDIA_SOURCE_TYPE_MAIN.equals(mTTLiveURLComponent.getMediaSourceType())) {
                mMainByteVC1Component = mTTLiveURLComponent;
            }

            if (MEDIA_ENCODE_TYPE_H264.equals(mTTLiveURLComponent.getEncodeType())
                    && MEDIA_SOURCE_TYPE_BACKUP.equals(mTTLiveURLComponent.getMediaSourceType())) {
                mBackUpH264Component = mTTLiveURLComponent;
            }
        }

        // If either side is missing, nothing changes, and a BVC1 main stays main even though the
        // check asked for a switch.
        if (mMainByteVC1Component != null && mBackUpH264Component != null) {
            mMainByteVC1Component.setMediaSourceType(MEDIA_SOURCE_TYPE_BACKUP);
            mBackUpH264Component.setMediaSourceType(MEDIA_SOURCE_TYPE_MAIN);
        }
    }

    /**
     * The list reference is stored without copying. It is read each time getStreamInfo builds the
     * "common" block.
     */
    public void enableABR(boolean enable, String defaultResolution, ArrayList<String> resolutionList) {
        this.mEnableABR = enable;
        this.mABRDefaultResolution = defaultResolution;
        this.mResolutionList = resolutionList;
    }

    /**
     * Output shape:
     * {"data":{res:{sourceType:{format:url,"sdk_params":{...}}}},"common":{"auto":{...}}}. With no
     * components, it returns an empty object.
     */
    public String getStreamInfo() {
        // The check must run before building, so the JSON is keyed by the source types as they
        // stand after any swap.
        checkLicense();
        for (TTLiveURLComponent mTTLiveURLComponent : urlComponents) {
            if (infoData == null) {
                infoData = new JSONObject();
            }

            if (!infoData.has("data")) {
                JSONObject jsonData = new JSONObject();
                try {
                    infoData.put("data", jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Built only if absent, so enableABR changes made after "common" exists have no effect
            // on this instance's output.
            if (mEnableABR && !infoData.has("common")) {
                JSONObject commonData = new JSONObject();
                try {
                    infoData.put("common", commonData);

                    //auto
                    JSONObject autoJson = new JSONObject();
                    commonData.put("auto", autoJson);

                    autoJson.put("strategy", "abr_bb_4live");
                    // The enable flag is written as the string "1", not the number 1.
                    autoJson.put("enable", "1");
                    autoJson.put("default", mABRDefaultResolution);

                    //list
                    JSONArray jsonArray = new JSONArray();
                    autoJson.put("list", jsonArray);
                    // A null resolution list still produces an empty "list" array.
                    if (mResolutionList != null) {
                        for (String resolution : mResolutionList) {
                            jsonArray.put(resolution);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This is never null here, because "data" was ensured just above in the same pass.
            JSONObject jsonData = infoData.optJSONObject("data");

            if (!jsonData.has(mTTLiveURLComponent.getmResolution())) {
                JSONObject jsonResolution = new JSONObject();
                try {
                    jsonData.put(mTTLiveURLComponent.getmResolution(), jsonResolution);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This returns the object created above or the one an earlier component with the same
            // resolution created, so components with the same resolution share it.
            JSONObject jsonResolution = jsonData.optJSONObject(mTTLiveURLComponent.getmResolution());

            if (!jsonResolution.has(mTTLiveURLComponent.getMediaSourceType())) {
                JSONObject jsonSourceType = new JSONObject();
                try {
                    jsonResolution.put(mTTLiveURLComponent.getMediaSourceType(), jsonSourceType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonSourceType = jsonResolution.optJSONObject(mTTLiveURLComponent.getMediaSourceType());

            try {
                // The format is the key, so a later component with the same resolution, source
                // type and format overwrites the earlier URL.
                jsonSourceType.put(mTTLiveURLComponent.getMediaFormat(), mTTLiveURLComponent.getURL());


                // Only the first component in a resolution/source pair builds sdk_params. For
                // example, after h264 flv at origin/main, a later lls at origin/main gets its URL
                // added but no LLSConfig.
                if (!jsonSourceType.has("sdk_params")) {
                    JSONObject jsonSdkParams = new JSONObject();
                    //common sdk param
                    jsonSdkParams.put("VCodec", mTTLiveURLComponent.getEncodeType());
                    jsonSdkParams.put("SuggestFormat", mTTLiveURLComponent.getMediaFormat());
                    // The format value is reused for both the format and the protocol hints.
                    jsonSdkParams.put("SuggestProtocol", mTTLiveURLComponent.getMediaFormat());

                    //abr
                    if (mTTLiveURLComponent.getTTLiveURLABRParams() != null) {
                        // All three ABR values are copied as they are, with no range checks.
                        jsonSdkParams.put("ABRCheckInterval", mTTLiveURLComponent.getTTLiveURLABRParams().getmABRCheckInterval());
                        jsonSdkParams.put("ABRMethod", mTTLiveURLComponent.getTTLiveURLABRParams().getmABRMethod());
                        jsonSdkParams.put("EnableABRCheckEnhance", mTTLiveURLComponent.getTTLiveURLABRParams().getmEnableABRCheckEnhance());

                        if (mTTLiveURLComponent.getTTLiveURLABRParams().getGop() > 0) {
                            //如果配置gop<=0 我就认为不需要配置
                            jsonSdkParams.put("gop", mTTLiveURLComponent.getTTLiveURLABRParams().getGop());
                        }
                        jsonSdkParams.put("vbitrate", mTTLiveURLComponent.getTTLiveURLABRParams().getVbitrate());
                    }

                    //media type specle config
                    if (MEDIA_FORMT_LLS.equals(mTTLiveURLComponent.getMediaFormat())) {
                        // A parse failure here jumps to the catch, so NNSR and sdk_params are both
                        // skipped for this source.
                        JSONObject jsonLLSConfig = new JSONObject(LLSConfig);
                        jsonSdkParams.put("LLSConfig", jsonLLSConfig);
                    }

                    // Every source that gets sdk_params receives the same fixed NNSR block: 1280
                    // by 600 bounds at 30 fps.
                    JSONObject jsonNNSR = new JSONObject();
                    jsonNNSR.put("Enabled", 1);
                    jsonNNSR.put("LongerSideUpperBound", 1280);
                    jsonNNSR.put("ShorterSideUpperBound", 600);
                    jsonNNSR.put("FrameRateUpperBound", 30);
                    jsonNNSR.put("ModuleName", "live_pull");
                    jsonSdkParams.put("NNSR", jsonNNSR);

                    jsonSourceType.put("sdk_params", jsonSdkParams);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no components the loop never runs, so this ensures the method returns "{}" instead
        // of failing on null.
        if (infoData == null) {
            infoData = new JSONObject();
        }
        // The full JSON, including every URL, is logged before being returned.
        MyLog.i(TAG, TAG + ", getStreamInfo: " + ",infoData:" + infoData.toString());
        return infoData.toString();
    }
}
