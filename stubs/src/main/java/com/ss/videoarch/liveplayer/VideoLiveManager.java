package com.ss.videoarch.liveplayer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live player engine, which is not to be had here. It plays nothing: it keeps the
 * options the project sets so that they can be read back, and the builder keeps what it is given.
 * A test plays the engine's part by setting the options the engine would report and firing the
 * builder's listener.
 */
public class VideoLiveManager {
    private final Map<Integer, Integer> mIntOptions = new HashMap<>();
    private final Map<Integer, String> mStringOptions = new HashMap<>();
    private int mAsyncInit;
    private boolean mStopped;

    private VideoLiveManager() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void setIntOption(int key, int value) {
        mIntOptions.put(key, value);
    }

    public int getIntOption(int key, int defaultValue) {
        Integer value = mIntOptions.get(key);
        return value != null ? value : defaultValue;
    }

    public void setStringOption(int key, String value) {
        mStringOptions.put(key, value);
    }

    public String getStringOption(int key) {
        return mStringOptions.get(key);
    }

    public void setAsyncInit(int asyncInit) {
        mAsyncInit = asyncInit;
    }

    public int getAsyncInit() {
        return mAsyncInit;
    }

    public void stop() {
        mStopped = true;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public static class Builder {
        private final Context mContext;
        private ILiveListener mListener;
        private ILiveSettingBundle mSettingsBundle;
        private INetworkClient mNetworkClient;
        private int mPlayerType;
        private String mProjectKey;
        private boolean mForceHttpDns;
        private boolean mForceTTNetHttpDns;
        private int mRetryTimeout;
        private long mStallRetryInterval;
        private String mResolution;
        private String mVideoFormat;
        private boolean mEnableResolutionAutoDegrade;
        private boolean mEnableSwitchMainAndBackUpURL;
        private long mSeiCheckTimeOut;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(ILiveListener listener) {
            mListener = listener;
            return this;
        }

        public ILiveListener getListener() {
            return mListener;
        }

        public Builder setSettingsBundle(ILiveSettingBundle settingsBundle) {
            mSettingsBundle = settingsBundle;
            return this;
        }

        public ILiveSettingBundle getSettingsBundle() {
            return mSettingsBundle;
        }

        public Builder setNetworkClient(INetworkClient networkClient) {
            mNetworkClient = networkClient;
            return this;
        }

        public INetworkClient getNetworkClient() {
            return mNetworkClient;
        }

        public Builder setPlayerType(int playerType) {
            mPlayerType = playerType;
            return this;
        }

        public int getPlayerType() {
            return mPlayerType;
        }

        public Builder setProjectKey(String projectKey) {
            mProjectKey = projectKey;
            return this;
        }

        public Builder setForceHttpDns(boolean forceHttpDns) {
            mForceHttpDns = forceHttpDns;
            return this;
        }

        public Builder setForceTTNetHttpDns(boolean forceTTNetHttpDns) {
            mForceTTNetHttpDns = forceTTNetHttpDns;
            return this;
        }

        public Builder setRetryTimeout(int retryTimeout) {
            mRetryTimeout = retryTimeout;
            return this;
        }

        public Builder setStallRetryInterval(long stallRetryInterval) {
            mStallRetryInterval = stallRetryInterval;
            return this;
        }

        public Builder setResolution(String resolution) {
            mResolution = resolution;
            return this;
        }

        public String getResolution() {
            return mResolution;
        }

        public Builder setVideoFormat(String videoFormat) {
            mVideoFormat = videoFormat;
            return this;
        }

        public Builder setEnableResolutionAutoDegrade(boolean enable) {
            mEnableResolutionAutoDegrade = enable;
            return this;
        }

        public Builder setEnableSwitchMainAndBackUpURL(boolean enable) {
            mEnableSwitchMainAndBackUpURL = enable;
            return this;
        }

        public Builder setSeiCheckTimeOut(long seiCheckTimeOut) {
            mSeiCheckTimeOut = seiCheckTimeOut;
            return this;
        }

        public VideoLiveManager build() {
            return new VideoLiveManager();
        }
    }
}
