/*
 * Collects stream URL entries and turns them into one JSON description keyed first by resolution,
 * then by main or backup source, then by media format. Callers add entries with the addUrl
 * overloads, optionally call enableABR, then call getStreamInfo. getStreamInfo first runs a
 * license and settings check that may swap the main and backup roles on the stored entries, and
 * then builds the tree. The shorter addUrl overloads fill in default fields and delegate down to
 * the six-argument form. The entry list and the cached infoData object persist between calls, so
 * an instance builds up state rather than being reset.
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
     * Defaults applied by the shorter addUrl overloads: origin resolution, h264, main source and
     * flv format.
     */
    private String defaultResolution = TTLiveURLComposer.MEDIA_RESOLUTION_ORIGIN;
    private String defaultEncodeType = TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264;
    private String defaultMediaSourceType = TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN;
    private String defaultMediaFormat = TTLiveURLComposer.MEDIA_FORMAT_FLV;
    /**
     * Result tree, created lazily inside getStreamInfo and kept afterwards, so later calls build
     * onto the same object.
     */
    private JSONObject infoData;

    /**
     * These strings go into the JSON and are compared with equals in changeSourceType and
     * getStreamInfo, so entries must carry these exact lowercase values to be matched.
     */
    public static String MEDIA_ENCODE_TYPE_H264 = "h264";
    public static String MEDIA_ENCODE_TYPE_BYTEVC1 = "bytevc1";

    public static String MEDIA_FORMAT_FLV = "flv";
    public static String MEDIA_FORMAT_HLS = "hls";
    public static String MEDIA_FORMAT_LLS = "lls";
    public static String MEDIA_FORMAT_RTMP = "rtmp";

    public static String MEDIA_SOURCE_TYPE_MAIN = "main";
    public static String MEDIA_SOURCE_TYPE_BACKUP = "backup";

    public static String MEDIA_RESOLUTION_ORIGIN = "origin";
    public static String MEDIA_RESOLUTION_UHD = "uhd";
    public static String MEDIA_RESOLUTION_HD = "hd";
    public static String MEDIA_RESOLUTION_SD = "sd";
    public static String MEDIA_RESOLUTION_LD =  "ld";

    private String TAG = TTLiveURLComposer.class.getSimpleName();

    /**
     * Entries in insertion order. getStreamInfo walks them in this order, so where two entries
     * share a resolution, source type and format, the later URL replaces the earlier one.
     */
    List<TTLiveURLComponent> urlComponents = new ArrayList<TTLiveURLComponent>();

    /**
     * Adds a url with the default resolution, encode type, source type and format.
     *
     * @param url url
     */
    public void addUrl(String url) {
        // Example: addUrl(u) stores u as origin, h264, main and flv, with QUIC off.
        addUrl(url, defaultResolution, defaultEncodeType, defaultMediaSourceType, defaultMediaFormat);
    }

    /**
     * TTLiveURLComposer addUrl.
     *
     * @param url url
     * @param encodeType
     * @param mediaSourceType
     * @param mediaFormat
     */
    public void addUrl(String url, String encodeType, String mediaSourceType, String mediaFormat) {
        addUrl(url, defaultResolution, encodeType,mediaSourceType,mediaFormat);
    }


    /**
     * TTLiveURLComposer addUrl.
     *
     * @param url url
     * @param resolution
     * @param encodeType
     * @param mediaSourceType
     * @param mediaFormat
     */
    public void addUrl(String url, String resolution, String encodeType, String mediaSourceType, String mediaFormat) {
        addUrl(url, resolution, encodeType, mediaSourceType, mediaFormat, false);
    }


    /**
     * TTLiveURLComposer addUrl.
     *
     * @param url url
     * @param resolution  resolution
     * @param encodeType  h264, bytevc1
     * @param mediaSourceType  main, backup
     * @param mediaFormat  flv, hls, lls, rtmp
     * @param useQuic whether to add the quic parameters
     */
    public void addUrl(String url, String resolution, String encodeType, String mediaSourceType, String mediaFormat, boolean useQuic) {
        // A fresh component is built on each call and duplicates are not checked, so adding the
        // same URL twice gives two list entries.
        TTLiveURLComponent mTTLiveURLComponent = new TTLiveURLComponent();
        mTTLiveURLComponent.setURL(url);
        mTTLiveURLComponent.setResolution(resolution);
        mTTLiveURLComponent.setEncodeType(encodeType);
        mTTLiveURLComponent.setMediaSourceType(mediaSourceType);
        mTTLiveURLComponent.setMediaFormat( mediaFormat);
        mTTLiveURLComponent.setmUseQuic(useQuic);
        urlComponents.add(mTTLiveURLComponent);
    }

    /**
     * TTLiveURLComposer addUrl.
     *
     * @param ttLiveURLComponent TTLiveURLComponent
     */
    public void addUrl(TTLiveURLComponent ttLiveURLComponent) {
        // Stores the caller's object itself, so later changes to it, including the source-type
        // swap in changeSourceType, act on that same instance.
        urlComponents.add(ttLiveURLComponent);
    }



    private void  checkLicense() {
        // check the ByteVC1 license
        int featureResult = LicenseManager.getInstance().checkFeatureAuth("live_pull", "bvc1");
        MyLog.i(TAG, TAG + ", checkLicense: ,featureResult:" + featureResult);
        // Only a feature result of 1 counts as authorized. A swap also happens when settings set
        // the hardware flag to 0 and software decoding is not open. Example: hardware flag 0 with
        // software-forbidden flag 1 makes isSoftByteVC1Open false, so the clause is true; with the
        // forbidden flag 0 and a result of 1, nothing changes.
        if (featureResult != 1 || (inByteVC1BlackList() && !isSoftByteVC1Open())) {
            // ByteVC1 cannot be played: make the h264 backup stream the main one
            changeSourceType();
        }
    }

    /**
     * Returns true only when settings contain sdk_params with a non-empty live_pull_settings JSON
     * string whose live_sdk_bytevc1_hardware_decode_enable key reads as 0. A missing level or a
     * parse failure yields false.
     */
    private boolean inByteVC1BlackList(){
        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if(jsonObject == null)
            return false;

        JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
        if(sdkParamsObject == null)
            return false;
        String pullSetting = sdkParamsObject.optString("live_pull_settings");
        if(!TextUtils.isEmpty(pullSetting)){
            try {
                JSONObject sdkParamsJson =  new JSONObject(pullSetting);
                // The has check matters because optInt gives 0 for a missing key, which would
                // otherwise read as disabled; a present but non-numeric value still reads as 0.
                if(!sdkParamsJson.has("live_sdk_bytevc1_hardware_decode_enable"))
                    return false;

                int enableBytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_hardware_decode_enable");
                return enableBytevc1 == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private boolean isSoftByteVC1Open(){


        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if(jsonObject != null){
            JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
            if(sdkParamsObject == null)
                return false;
            String pullSetting = sdkParamsObject.optString("live_pull_settings");
            if(!TextUtils.isEmpty(pullSetting)){
                try {
                    JSONObject sdkParamsJson =  new JSONObject(pullSetting);
                    // With no has check here, a missing key reads as 0, so software decoding
                    // counts as open unless the forbidden flag is non-zero. Missing settings or a
                    // parse error fall through to false.
                    int mForbidenbytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_software_decode_forbiden");
                    if(mForbidenbytevc1 != 0)
                        return  false;
                    else
                        return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Finds the main ByteVC1 entry and the backup H264 entry, and if several match, the last in
     * list order wins. Roles swap only when both exist. Because checkLicense runs on every
     * getStreamInfo call, a second call finds no main ByteVC1 entry after the first swap and
     * leaves the roles as they are.
     */
    protected void changeSourceType(){
        TTLiveURLComponent mMainByteVC1Component = null;
        TTLiveURLComponent mBackUpH264Component = null;
        for(TTLiveURLComponent mTTLiveURLComponent: urlComponents){

            if(MEDIA_ENCODE_TYPE_BYTEVC1.equals(mTTLiveURLComponent.getEncodeType()) &&
                    MEDIA_SOURCE_TYPE_MAIN.equals(mTTLiveURLComponent.getMediaSourceType())){
                mMainByteVC1Component = mTTLiveURLComponent;
            }

            if(MEDIA_ENCODE_TYPE_H264.equals(mTTLiveURLComponent.getEncodeType()) &&
                    MEDIA_SOURCE_TYPE_BACKUP.equals(mTTLiveURLComponent.getMediaSourceType())){
                mBackUpH264Component = mTTLiveURLComponent;
            }
        }
        if(mMainByteVC1Component != null && mBackUpH264Component != null){
            mMainByteVC1Component.setMediaSourceType(MEDIA_SOURCE_TYPE_BACKUP);
            mBackUpH264Component.setMediaSourceType(MEDIA_SOURCE_TYPE_MAIN);
        }
    }

    /**
     * False until enableABR is called; the fields below only matter when it is true.
     */
    private boolean mEnableABR;

    private String mABRDefaultResolution = TTLiveURLComposer.MEDIA_RESOLUTION_ORIGIN;

    private ArrayList<String> mResolutionList;

    /**
     * Only records the settings, which take effect in the next getStreamInfo that still finds no
     * common block. The list reference is kept rather than copied, so edits made to it before that
     * call show up in the output.
     */
    public void enableABR(boolean enable, String defaultResolution, ArrayList<String> resolutionList) {
        mEnableABR = enable;
        mABRDefaultResolution = defaultResolution;
        mResolutionList = resolutionList;
    }



    /**
     * Must run after all addUrl calls. infoData is cached across calls, so calling again adds to
     * and overwrites the earlier tree instead of starting fresh. If no URLs were added, it returns
     * an empty object.
     */
    public String getStreamInfo(){

        // may swap main and backup streams when ByteVC1 is not allowed
        checkLicense();

        // Each entry is placed at data, then resolution, then source type, creating any missing
        // level. infoData is created inside this loop, so with no entries it stays null until
        // after the loop.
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

            // The common.auto block is written only once. After that, later enableABR calls change
            // nothing in the cached tree, and the block appears only if at least one entry exists.
            // enable is stored as the string "1", not a number.
            if (mEnableABR) {
                if (!infoData.has("common")) {
                    JSONObject commonData = new JSONObject();
                    try {
                        infoData.put("common", commonData);
                        JSONObject autoJson = new JSONObject();
                        commonData.put("auto", autoJson);
                        autoJson.put("strategy", "abr_bb_4live");
                        autoJson.put("enable", "1");
                        autoJson.put("default", mABRDefaultResolution);

                        JSONArray jsonArray = new JSONArray();
                        autoJson.put("list", jsonArray);

                        // A null resolution list still produces an empty list array.
                        if (mResolutionList != null){
                            for(String resolution: mResolutionList){
                                jsonArray.put(resolution);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject jsonData = infoData.optJSONObject("data");
            // The has checks keep nodes made by earlier entries or earlier calls, so entries with
            // equal keys merge into one node.
            if (!jsonData.has(mTTLiveURLComponent.getmResolution())) {
                JSONObject jsonResolution = new JSONObject();
                try {
                    jsonData.put(mTTLiveURLComponent.getmResolution(), jsonResolution);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
                // The format key maps to the URL, so main flv and main hls entries of one
                // resolution sit side by side, and a repeated format replaces the earlier URL.
                jsonSourceType.put(mTTLiveURLComponent.getMediaFormat(), mTTLiveURLComponent.getURL());

                // sdk_params is written only by the first entry that reaches a given resolution
                // and source type. Later entries there add their URL but not their codec, ABR, LLS
                // or QUIC settings. Example: h264 flv then bytevc1 hls under origin/main gives
                // VCodec h264 and SuggestFormat flv.
                if(!jsonSourceType.has("sdk_params")){
                    JSONObject jsonSdkParams = new JSONObject();
                    jsonSdkParams.put("VCodec", mTTLiveURLComponent.getEncodeType());
                    jsonSdkParams.put("SuggestFormat", mTTLiveURLComponent.getMediaFormat());

                    // The format is set as the suggested protocol here; putVpassQuicParams
                    // replaces it with quic when QUIC is enabled.
                    jsonSdkParams.put("SuggestProtocol", mTTLiveURLComponent.getMediaFormat());

                    // ABR params
                    if (mTTLiveURLComponent.getTTLiveURLABRParams() != null) {
                        jsonSdkParams.put("ABRCheckInterval", mTTLiveURLComponent.getTTLiveURLABRParams().getmABRCheckInterval());
                        jsonSdkParams.put("ABRMethod", mTTLiveURLComponent.getTTLiveURLABRParams().getmABRMethod());
                        jsonSdkParams.put("EnableABRCheckEnhance", mTTLiveURLComponent.getTTLiveURLABRParams().getmEnableABRCheckEnhance());
                        // gop is included only when positive; the other ABR fields are always
                        // written once the params object is present.
                        if (mTTLiveURLComponent.getTTLiveURLABRParams().getGop() > 0)
                            jsonSdkParams.put("gop", mTTLiveURLComponent.getTTLiveURLABRParams().getGop());
                        jsonSdkParams.put("vbitrate", mTTLiveURLComponent.getTTLiveURLABRParams().getVbitrate());
                    }

                    // LLS streams need the LLSConfig block
                    if(MEDIA_FORMAT_LLS.equals(mTTLiveURLComponent.getMediaFormat())){
                        // The constant text is parsed into a new object for each LLS entry. A
                        // JSONException from parsing or any put jumps to the catch below, and that
                        // node gets no sdk_params.
                        JSONObject jsonLLSConfig = new JSONObject(LLSConfig);
                        jsonSdkParams.put("LLSConfig",jsonLLSConfig);
                    }

                    // NNSR params
                    JSONObject jsonNNSR = new JSONObject();
                    // Every sdk_params block gets the same fixed NNSR values, whatever the entry's
                    // format or resolution.
                    jsonNNSR.put("Enabled", 1);
                    jsonNNSR.put("LongerSideUpperBound",  1280);
                    jsonNNSR.put("ShorterSideUpperBound",  600);
                    jsonNNSR.put("FrameRateUpperBound",  30);
                    jsonNNSR.put("ModuleName",  "live_pull");
                    jsonSdkParams.put("NNSR", jsonNNSR);

                    // Runs after every other key is set and before sdk_params is attached, so only
                    // QUIC entries carry the extra keys.
                    if(mTTLiveURLComponent.ismUseQuic()){
                        putVpassQuicParams(jsonSdkParams);
                    }
                    jsonSourceType.put("sdk_params", jsonSdkParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Covers the case of no entries, so the method returns an empty object's text instead of
        // failing, and caches that object for later calls.
        if (infoData == null) {
            infoData = new JSONObject();
        }
        // The logged text contains every stored URL.
        MyLog.i(TAG, TAG + ", getStreamInfo: ,infoData:"+ infoData.toString());

        return infoData.toString();

    }

    /**
     * Writes fixed QUIC keys into the given sdk_params object in place. It nests a common object
     * inside sdk_params, separate from the top-level ABR common block, holding http_ports and
     * rtmp_ports, each setting quic and quicU to 80. An existing nested common object is reused,
     * otherwise a new one is made. A JSONException is printed and leaves whatever keys were
     * already written.
     */
    private void putVpassQuicParams(JSONObject jsonSdkParams){
        try {
            jsonSdkParams.put("SuggestProtocol", "quic");
            jsonSdkParams.put("EnableSaveSCFG", 1);
            jsonSdkParams.put("QuicVersion", 43);
            jsonSdkParams.put("ProtocolDowngrade", 1);

            JSONObject commonObj = jsonSdkParams.optJSONObject("common");
            if(commonObj == null ){
                commonObj = new JSONObject();
            }

            JSONObject httpPortsObj = new JSONObject();
            httpPortsObj.put("quic", 80);
            httpPortsObj.put("quicU", 80);
            commonObj.put("http_ports", httpPortsObj);

            JSONObject rtmpPortsObj = new JSONObject();
            rtmpPortsObj.put("quic", 80);
            rtmpPortsObj.put("quicU", 80);
            commonObj.put("rtmp_ports", rtmpPortsObj);

            jsonSdkParams.put("common", commonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fixed JSON text parsed into a new object for each LLS entry in getStreamInfo. It must stay
     * valid JSON, or LLS entries lose their whole sdk_params block.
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
            "        \"enable_rts_render_avsync\":1,\n" +
            "        \"enable_gles_cache_flexible\":1,\n" +
            "        \"gles_cache_initial_texture_count\":3, \n" +
            "        \"gles_cache_max_texture_count\": 30,\n" +
            "        \"enable_avoid_resample\":1,\n" +
            "        \"optimize_init\":0,\n" +
            "        \"rtsplay_udp_start_timeout\":1000\n" +
            "    }\n" +
            "}";



}
