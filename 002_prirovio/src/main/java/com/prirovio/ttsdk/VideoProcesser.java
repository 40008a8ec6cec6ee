/*
 * Adapts a caller-supplied frame processor to the video effect processor interface that the
 * streaming engine uses. Only process touches frames. It hands the input and output texture ids,
 * the frame size and the timestamp to the Processer installed through setProcessor, and does so
 * only while setEnable(true) is in effect. The enable flag and the processor reference are the
 * only state, and they are independent of each other: release clears the processor but leaves the
 * flag as it was. The effect, composer, touch, audio and listener methods keep no state and answer
 * with fixed values.
 */
package com.prirovio.ttsdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.ss.avframework.buffer.RoiInfo;
import com.ss.avframework.effect.IVideoEffectProcessor;
import com.ss.avframework.engine.AudioDeviceModule;

import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONObject;

class VideoProcesser implements IVideoEffectProcessor, IVideoProcesser {

    /**
     * Gate read on every process call. It starts false, so frames are not forwarded until
     * setEnable(true) is called, even if a processor is already set.
     */
    private boolean mEnable = false;

    /**
     * Target of frame forwarding. setProcessor sets it, release clears it, and process reads it
     * once per frame.
     */
    private IVideoProcesser.Processer mProcesser;

    /**
     * From here through setEffectMsgListener, every method ignores its arguments, changes no field
     * and returns a fixed value: 0 for numeric results, false for booleans, nothing for void.
     * Their results do not reflect any effect actually being applied.
     */
    @Override
    public int setCustomEffect(String renderCacheKey, String path) {
        return 0;
    }

    @Override
    public int setCustomEffectBitmap(String renderCacheKey, Bitmap bitmap) {
        return 0;
    }

    @Override
    public int setCustomEffectOrientation(String renderCacheKey, int rotateType) {
        return 0;
    }

    @Override
    public void configEffect(int width, int height, String modelPath, String deviceName, boolean isUseTTDetect, boolean useNewEngine, String platformConfig) {

    }

    @Override
    public boolean detectFaceFromBitMap(Bitmap resPic) {
        return false;
    }

    @Override
    public void releaseContetDetector() {

    }

    @Override
    public int setBeautify(String resPath, float beautyValue, float whitenValue) {
        return 0;
    }

    @Override
    public int setBeautify(String resPath,float beautyValue,float whitenValue,float ruddyValue) { return 0; }

    @Override
    public void setAlgorithmAB(boolean enableAlgorithmAB){}

    @Override
    public int setReshape(String resPath, float intensity, float givenIntensity) {
        return 0;
    }

    @Override
    public int setFaceAttribute(boolean isDetect) {
        return 0;
    }

    @Override
    public int setEffect(String resPath) {
        return 0;
    }

    @Override
    public int setEffect(String resPath, boolean needAlpha) {
        return 0;
    }

    @Override
    public int setFilter(String resPath, float intensity) {
        return 0;
    }

    @Override
    public int setFilter(String resPath, float intensity, boolean playOnce) {
        return 0;
    }

    @Override
    public int setFilter(String path1, String path2, float intensity1, float intensity2, float ratio) {
        return 0;
    }

    @Override
    public int setFilter(String path1, String path2, float intensity1, float intensity2, float ratio,boolean playOnce) {
        return 0;
    }

    @Override
    public float getFilterIntensity(String resPath) {
        return 0;
    }

    @Override
    public int startAudioRecognize(ByteBuffer audioData, int length, int sampleRate, int numOfChannels) {
        return 0;
    }

    @Override
    public boolean isAudioRecognizeAvailable() {
        return false;
    }

    @Override
    public int setAudioRecognizeDict(Map<String, String[]> dicts) {
        return 0;
    }

    @Override
    public int composerSetNodes(String[] nodes, int mode) {
        return 0;
    }

    @Override
    public int composerUpdateNode(String path, String key, float value) {
        return 0;
    }

    @Override
    public int composerReloadNodes(String[] nodes, int mode) {
        return 0;
    }

    @Override
    public int composerAppendNodes(String[] nodes, int mode) {
        return 0;
    }

    @Override
    public int composerRemoveNodes(String[] nodes, int mode) {
        return 0;
    }

    @Override
    public int composerSetNodesWithTags(String[] nodes, int mode, String[] tags) {
        return 0;
    }

    @Override
    public int composerReloadNodesWithTags(String[] nodes, int mode, String[] tags) {
        return 0;
    }

    @Override
    public int composerAppendNodesWithTags(String[] nodes, int mode, String[] tags) {
        return 0;
    }

    @Override
    public int composerReplaceNodesWithTags(String[] oldNodes, int oldMode, String[] newNodes, int newMode, String[] tags) {
        return 0;
    }

    @Override
    public int composerCheckNodeExclusion(String nodePath1, String nodePath2, int[] exclusion) {
        return 0;
    }

    @Override
    public int composerExclusionCompare(String nodePath1, String nodePath2, String oldTag, int[] newTagInfo) {
        return 0;
    }

    @Override
    public int composerSetMode(int intensity, int style) {
        return 0;
    }

    @Override
    public void setDoubleViewRect(double pointX1, double pointY1, double pointX2, double pointY2) {

    }

    @Override
    public int enableMockFace(boolean enable) {
        return 0;
    }

    @Override
    public void processTouchEvent(float x, float y) {

    }

    @Override
    public void processTouchEventWithTouchType(long ts, float x, float y, float pressure, float touchMajor, int touchType, int pointerId) {

    }

    @Override
    public void processPanEvent(float x, float y, float dx, float dy, float scale) {

    }

    @Override
    public void processLongPressEvent(float x, float y) {

    }

    @Override
    public void processDoubleClickEvent(float x, float y) {

    }

    @Override
    public void processTouchDownEvent(float x, float y, int touchId) {

    }

    @Override
    public void processTouchUpEvent(float x, float y, int touchId) {

    }

    @Override
    public void processScaleEvent(float x, float y) {

    }

    @Override
    public void processRotationEvent(float x, float y) {

    }

    @Override
    public int pauseEffect() {
        return 0;
    }

    @Override
    public int resumeEffect() {
        return 0;
    }

    @Override
    public int startEffectAudio() {
        return 0;
    }

    @Override
    public int stopEffectAudio() {
        return 0;
    }
    @Override
    public int sendEffectMsg(int type, int arg1, int arg2, String data) {
        return 0;
    }

    @Override
    public void setEffectMsgListener(EffectMsgListener listener) {

    }

    @Override
    public int process(int inTex, int inWidth, int inHeight, int outTex, int rotation, RoiInfo roiInfo, long timestampNs, boolean flag,long audioTimeStampMs) {
        boolean ret = false;
        // The field is read once into a local so that the null check and the call below use the
        // same reference, even if release or setProcessor changes the field between the two.
        IVideoProcesser.Processer processer = mProcesser;
        if (mEnable && processer != null) {
            // The two null arguments, the rotation, roiInfo, flag and audio timestamp are not
            // passed on. Only the texture ids, the dimensions and timestampNs reach the delegate.
            ret = processer.process(inTex, null, inWidth, inHeight, outTex, null, timestampNs);
        }
        // Maps the outcome to a status code: 0 when the delegate returned true, and -1 when it
        // returned false or was never called. For example, with mEnable false the result is -1
        // even though a processor is set.
        return ret ? 0 : -1;
    }

    @Override
    public int process(int inTex, int inWidth, int inHeight, int outTex, int rotation, long timestampNs, boolean flag) {
        // The shorter overload routes through the full one with no ROI and an audio timestamp of
        // 0. Both overloads therefore obey the same enable and processor checks.
        return process(inTex, inWidth, inHeight, outTex, rotation, null, timestampNs, flag, 0);
    }

    @Override
    public void release() {
        // Only the processor reference is dropped; mEnable keeps its value. A later setProcessor
        // call resumes forwarding straight away if the flag is still true.
        this.mProcesser = null;
    }

    @Override
    public String getEffectVersion() {
        // Constant version string, independent of whatever processor is installed.
        return "1.0";
    }

    @Override
    public String name() {
        return "TTSDKLiveVideoProcessor";
    }

    @Override
    public boolean valid() {
        // Reports the processor as usable even before any Processer is set.
        return true;
    }

    @Override
    public int setAssetManager(AssetManager assetManager) {
        return 0;
    }

    @Override
    public int setResourceFinder(Object resourceFinder) {
        return 0;
    }

    @Override
    public AudioDeviceModule.AudioRenderSink getEffectAudioRender() {
        // No audio render sink is offered, so callers receive null.
        return null;
    }

    @Override
    public int enableFindContour(boolean enable, String params) {
        return 0;
    }

    @Override
    public int setEffectABInfo(JSONObject config, String license) {
        return 0;
    }

    @Override
    public int setEffectLicense(String license) {
        return 0;
    }

    @Override
    public void setMusicNodeFilePath(String filePath) {

    }

    @Override
    public void setRenderCacheString(String renderCacheKey, String value) {

    }

    /**
     * Not declared as an override. It leaves alphaBuf untouched and returns 0.
     */
    public int getMattingResult(ByteBuffer alphaBuf) {
        return 0;
    }

    @Override
    public int setSendContourInfoType(int flags) {
        return 0;
    }

    @Override
    public void setFaceDetectListener(IVideoEffectProcessor.FaceDetectListener faceDetectListener) {

    }

    @Override
    public void setMicrophoneDetectListener(IVideoEffectProcessor.MicrophoneDetectListener microphoneDetectListener) {

    }

    @Override
    public void enableExpressionDetect(boolean enableAgeDetect, boolean enableGenderDetect, boolean enableEmotionDetect, boolean enableAttractivenessDetect, boolean enableHappinessDetect, boolean enableRaceDetect) {

    }

    @Override
    public void setExpressionDetectListener(IVideoEffectProcessor.ExpressionDetectListener listener) {

    }
    @Override
    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void setEnable(boolean enable) {
        // Takes effect on the next process call, since process reads the flag on every frame.
        mEnable = enable;
    }

    @Override
    public void setProcessor(Processer processer) {
        // Accepts null, which makes process return -1 until a non-null processor is set again.
        mProcesser = processer;
    }

}
