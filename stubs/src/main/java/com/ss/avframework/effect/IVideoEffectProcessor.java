/*
 * Only declares the processor's methods. LiveCore.Builder stores a processor through
 * setVideoEffectProcessor and returns it from getVideoEffectProcessor without calling any of these
 * methods.
 */
package com.ss.avframework.effect;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.ss.avframework.buffer.RoiInfo;
import com.ss.avframework.engine.AudioDeviceModule;

import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the push engine's video effect processor interface: the calls the engine makes on
 * the processor the project hands it.
 */
public interface IVideoEffectProcessor {
    int setCustomEffect(String renderCacheKey, String path);
    int setCustomEffectBitmap(String renderCacheKey, Bitmap bitmap);
    int setCustomEffectOrientation(String renderCacheKey, int rotateType);
    void configEffect(int width, int height, String modelPath, String deviceName, boolean isUseTTDetect, boolean useNewEngine, String platformConfig);
    boolean detectFaceFromBitMap(Bitmap resPic);
    void releaseContetDetector();
    int setBeautify(String resPath, float beautyValue, float whitenValue);
    int setBeautify(String resPath, float beautyValue, float whitenValue, float ruddyValue);
    void setAlgorithmAB(boolean enableAlgorithmAB);
    int setReshape(String resPath, float intensity, float givenIntensity);
    int setFaceAttribute(boolean isDetect);
    int setEffect(String resPath);
    int setEffect(String resPath, boolean needAlpha);
    int setFilter(String resPath, float intensity);
    int setFilter(String resPath, float intensity, boolean playOnce);
    int setFilter(String path1, String path2, float intensity1, float intensity2, float ratio);
    int setFilter(String path1, String path2, float intensity1, float intensity2, float ratio, boolean playOnce);
    float getFilterIntensity(String resPath);
    int startAudioRecognize(ByteBuffer audioData, int length, int sampleRate, int numOfChannels);
    boolean isAudioRecognizeAvailable();
    int setAudioRecognizeDict(Map<String, String[]> dicts);
    int composerSetNodes(String[] nodes, int mode);
    int composerUpdateNode(String path, String key, float value);
    int composerReloadNodes(String[] nodes, int mode);
    int composerAppendNodes(String[] nodes, int mode);
    int composerRemoveNodes(String[] nodes, int mode);
    int composerSetNodesWithTags(String[] nodes, int mode, String[] tags);
    int composerReloadNodesWithTags(String[] nodes, int mode, String[] tags);
    int composerAppendNodesWithTags(String[] nodes, int mode, String[] tags);
    int composerReplaceNodesWithTags(String[] oldNodes, int oldMode, String[] newNodes, int newMode, String[] tags);
    int composerCheckNodeExclusion(String nodePath1, String nodePath2, int[] exclusion);
    int composerExclusionCompare(String nodePath1, String nodePath2, String oldTag, int[] newTagInfo);
    int composerSetMode(int intensity, int style);
    void setDoubleViewRect(double pointX1, double pointY1, double pointX2, double pointY2);
    int enableMockFace(boolean enable);
    void processTouchEvent(float x, float y);
    void processTouchEventWithTouchType(long ts, float x, float y, float pressure, float touchMajor, int touchType, int pointerId);
    void processPanEvent(float x, float y, float dx, float dy, float scale);
    void processLongPressEvent(float x, float y);
    void processDoubleClickEvent(float x, float y);
    void processTouchDownEvent(float x, float y, int touchId);
    void processTouchUpEvent(float x, float y, int touchId);
    void processScaleEvent(float x, float y);
    void processRotationEvent(float x, float y);
    int pauseEffect();
    int resumeEffect();
    int startEffectAudio();
    int stopEffectAudio();
    int sendEffectMsg(int type, int arg1, int arg2, String data);
    void setEffectMsgListener(EffectMsgListener listener);
    int process(int inTex, int inWidth, int inHeight, int outTex, int rotation, RoiInfo roiInfo, long timestampNs, boolean flag, long audioTimeStampMs);
    int process(int inTex, int inWidth, int inHeight, int outTex, int rotation, long timestampNs, boolean flag);
    void release();
    String getEffectVersion();
    String name();
    boolean valid();
    int setAssetManager(AssetManager assetManager);
    int setResourceFinder(Object resourceFinder);
    AudioDeviceModule.AudioRenderSink getEffectAudioRender();
    int enableFindContour(boolean enable, String params);
    int setEffectABInfo(JSONObject config, String license);
    int setEffectLicense(String license);
    void setMusicNodeFilePath(String filePath);
    void setRenderCacheString(String renderCacheKey, String value);
    int setSendContourInfoType(int flags);
    void setFaceDetectListener(FaceDetectListener faceDetectListener);
    void setMicrophoneDetectListener(MicrophoneDetectListener microphoneDetectListener);
    void enableExpressionDetect(boolean enableAgeDetect, boolean enableGenderDetect, boolean enableEmotionDetect, boolean enableAttractivenessDetect, boolean enableHappinessDetect, boolean enableRaceDetect);
    void setExpressionDetectListener(ExpressionDetectListener listener);

    /**
     * Callback types of the effect engine; no member of them is called here.
     */
    interface FaceDetectListener {
    }

    interface MicrophoneDetectListener {
    }

    interface ExpressionDetectListener {
    }

    interface EffectMsgListener {
    }
}
