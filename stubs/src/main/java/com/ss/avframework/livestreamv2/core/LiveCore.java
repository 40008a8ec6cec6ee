/*
 * Builder.create passes the builder to the package-private constructor, which copies only the
 * capture device. After that, switchVideoCapture changes the core's value but not the builder's.
 * The rest of the state is plain fields read back through getters, and pause, resume and release
 * only set flags.
 */
package com.ss.avframework.livestreamv2.core;

import android.content.Context;
import android.view.SurfaceView;

import com.ss.avframework.effect.IVideoEffectProcessor;
import com.ss.avframework.engine.AudioDeviceModule;
import com.ss.avframework.livestreamv2.ILiveStream;
import com.ss.avframework.livestreamv2.LiveStreamReport;
import com.ss.avframework.livestreamv2.control.IVideoCapturerControl;

import org.json.JSONObject;

/**
 * Stand-in for the push engine's core, which is not to be had here. It captures, encodes and
 * pushes nothing: it keeps its builder, its listeners and the values it is given so that they can
 * be read back, and reports capture start and stop (info 5 and 6) to its info listener. A test
 * plays the engine's part by firing the listeners and the builder's log monitor.
 */
public class LiveCore {
    private final Builder mBuilder;
    private final AudioDeviceModule mADM = new AudioDeviceModule();
    private final VideoFilterMgr mVideoFilterMgr = new VideoFilterMgr();
    private final RecorderMgr mRecorderMgr = new RecorderMgr();
    private final CapturerControl mCapturerControl = new CapturerControl();
    private ILiveStream.ILiveStreamInfoListener mInfoListener;
    private ILiveStream.ILiveStreamErrorListener mErrorListener;
    private int mVideoCaptureDevice;
    private boolean mMirror;
    private boolean mPreviewMirror;
    private boolean mPreviewFitMode;
    private boolean mPaused;
    private boolean mReleased;

    LiveCore(Builder builder) {
        mBuilder = builder;
        mVideoCaptureDevice = builder.getVideoCaptureDevice();
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public void setInfoListener(ILiveStream.ILiveStreamInfoListener listener) {
        mInfoListener = listener;
    }

    public ILiveStream.ILiveStreamInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setErrorListener(ILiveStream.ILiveStreamErrorListener listener) {
        mErrorListener = listener;
    }

    public ILiveStream.ILiveStreamErrorListener getErrorListener() {
        return mErrorListener;
    }

    /**
     * Fires info 5 on the caller's thread, and only if a listener is already set. A listener set
     * afterwards does not receive it.
     */
    public void startVideoCapture() {
        if (mInfoListener != null) {
            mInfoListener.onInfo(5, 0, 0);
        }
    }

    public void stopVideoCapture() {
        if (mInfoListener != null) {
            mInfoListener.onInfo(6, 0, 0);
        }
    }

    public void switchVideoCapture(int device) {
        mVideoCaptureDevice = device;
    }

    public int getVideoCaptureDevice() {
        return mVideoCaptureDevice;
    }

    /**
     * Nothing is rendered here.
     */
    public void setDisplay(SurfaceView display) {
    }

    /**
     * The video flag is ignored, so isMirror returns the same value whatever flag it is asked
     * with.
     */
    public void enableMirror(boolean mirror, boolean video) {
        mMirror = mirror;
    }

    public boolean isMirror(boolean video) {
        return mMirror;
    }

    public void setPreviewMirror(boolean mirror, boolean video) {
        mPreviewMirror = mirror;
    }

    public boolean getPreviewMirror(boolean video) {
        return mPreviewMirror;
    }

    public void setPreviewFitMode(boolean fitMode) {
        mPreviewFitMode = fitMode;
    }

    public boolean getPreviewFitMode() {
        return mPreviewFitMode;
    }

    public CapturerControl getVideoCapturerControl() {
        return mCapturerControl;
    }

    /**
     * No stream is pushed, so the report is left as it is.
     */
    public void getLiveStreamInfo(LiveStreamReport report) {
    }

    public AudioDeviceModule getADM() {
        return mADM;
    }

    public VideoFilterMgr getVideoFilterMgr() {
        return mVideoFilterMgr;
    }

    public RecorderMgr getRecorderMgr() {
        return mRecorderMgr;
    }

    /**
     * There is no audio mixer here.
     */
    public void enableMixer(boolean audio, boolean video) {
    }

    public void release() {
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * The video filter chain; no filter runs here.
     */
    public static class VideoFilterMgr {
        public void enable(boolean enable) {
        }
    }

    /**
     * The recorder; nothing records here and no member of it is called.
     */
    public static class RecorderMgr {
    }

    /**
     * The camera control: its exposure range is -12 to 12, and it keeps what it is given.
     */
    public static class CapturerControl implements IVideoCapturerControl {
        private boolean mFlashLight;
        private float mExposureCompensation;
        private int[] mFocusArea;

        @Override
        public int toggleFlashLight(boolean enable) {
            mFlashLight = enable;
            return 0;
        }

        public boolean isFlashLightOn() {
            return mFlashLight;
        }

        @Override
        public Range getExposureCompensationRange() {
            return new Range(-12, 12);
        }

        @Override
        public int setExposureCompensation(float value) {
            mExposureCompensation = value;
            return 0;
        }

        public float getExposureCompensation() {
            return mExposureCompensation;
        }

        @Override
        public int setFocusAreas(int viewWidth, int viewHeight, int x, int y) {
            mFocusArea = new int[]{viewWidth, viewHeight, x, y};
            return 0;
        }

        @Override
        public int cancelAudioFocus() {
            // Clears the stored focus area, so getFocusArea returns null afterwards, just as it
            // does before any setFocusAreas call.
            mFocusArea = null;
            return 0;
        }

        public int[] getFocusArea() {
            return mFocusArea;
        }
    }

    /**
     * The settings the core is created with. Settings that nothing reads back are accepted and
     * not kept.
     */
    public static class Builder {
        private int mVideoCaptureDevice;
        private int mVideoCaptureWidth;
        private int mVideoCaptureHeight;
        private int mVideoCaptureFps;
        /**
         * Starts at 1 rather than 0, so getVideoEncoder returns 1 unless setVideoEncoder is
         * called.
         */
        private int mVideoEncoder = 1;
        private boolean mEnableVideoEncodeAccelera;
        private ILogMonitor mLogMonitor;
        private IVideoEffectProcessor mVideoEffectProcessor;
        private String mSdkParams;

        public Builder() {
        }

        public void setVideoCaptureDevice(int device) {
            mVideoCaptureDevice = device;
        }

        public int getVideoCaptureDevice() {
            return mVideoCaptureDevice;
        }

        public void setVideoCaptureWidth(int width) {
            mVideoCaptureWidth = width;
        }

        public int getVideoCaptureWidth() {
            return mVideoCaptureWidth;
        }

        public void setVideoCaptureHeight(int height) {
            mVideoCaptureHeight = height;
        }

        public int getVideoCaptureHeight() {
            return mVideoCaptureHeight;
        }

        public void setVideoCaptureFps(int fps) {
            mVideoCaptureFps = fps;
        }

        public int getVideoCaptureFps() {
            return mVideoCaptureFps;
        }

        public void setVideoEncoder(int encoder) {
            mVideoEncoder = encoder;
        }

        public int getVideoEncoder() {
            return mVideoEncoder;
        }

        public void setEnableVideoEncodeAccelera(boolean enable) {
            mEnableVideoEncodeAccelera = enable;
        }

        public boolean isEnableVideoEncodeAccelera() {
            return mEnableVideoEncodeAccelera;
        }

        public void setLogMonitor(ILogMonitor logMonitor) {
            mLogMonitor = logMonitor;
        }

        public ILogMonitor getLogMonitor() {
            return mLogMonitor;
        }

        public void setVideoEffectProcessor(IVideoEffectProcessor processor) {
            mVideoEffectProcessor = processor;
        }

        public IVideoEffectProcessor getVideoEffectProcessor() {
            return mVideoEffectProcessor;
        }

        public void setupSdkParams(String sdkParams) {
            mSdkParams = sdkParams;
        }

        public String getSdkParams() {
            return mSdkParams;
        }

        public void setAudioCaptureDevice(int device) {
        }

        public void enableAudioHighQualityMode(boolean enable) {
        }

        public void setUsingAecV2Algorithm(boolean enable, int mode) {
        }

        public void setContext(Context context) {
        }

        public void setBgMode(int mode) {
        }

        public void setVideoWidth(int width) {
        }

        public void setVideoHeight(int height) {
        }

        public void setVideoFps(int fps) {
        }

        public void setVideoProfile(int profile) {
        }

        public void setVideoBitrate(int bitrate) {
        }

        public void setAudioBitrate(int bitrate) {
        }

        public void setVideoGopSec(float gopSec) {
        }

        public void setAudioChannel(int channel) {
        }

        public void setAudioSampleHZ(int sampleHZ) {
        }

        public void setAudioCaptureChannel(int channel) {
        }

        public void setAudioCaptureSampleHZ(int sampleHZ) {
        }

        public LiveCore create() {
            return new LiveCore(this);
        }

        public interface ILogMonitor {
            void onLogMonitor(String event, JSONObject json);
        }
    }
}
