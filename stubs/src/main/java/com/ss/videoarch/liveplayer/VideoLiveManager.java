/*
 * Options set with setIntOption and setStringOption are kept per key in two maps and read back
 * unchanged, and getIntOption gives its default only for a key that was never set. stop just
 * raises a flag for isStopped. Each build returns a new manager with empty options, and nothing
 * the builder holds is passed to that manager.
 */
package com.ss.videoarch.liveplayer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live player engine, which is not to be had here. It plays nothing: it keeps the
 * options the project sets so that they can be read back, and its builder keeps the settings that
 * are read back (the others are accepted and not kept). A test plays the engine's part by setting
 * the options the engine would report and firing the builder's listener.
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
        private ILiveListener mListener;
        private ILiveSettingBundle mSettingsBundle;
        private INetworkClient mNetworkClient;
        private int mPlayerType;
        private String mResolution;

        Builder(Context context) {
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
            return this;
        }

        public Builder setForceHttpDns(boolean forceHttpDns) {
            return this;
        }

        public Builder setForceTTNetHttpDns(boolean forceTTNetHttpDns) {
            return this;
        }

        public Builder setRetryTimeout(int retryTimeout) {
            return this;
        }

        public Builder setStallRetryInterval(long stallRetryInterval) {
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
            return this;
        }

        public Builder setEnableResolutionAutoDegrade(boolean enable) {
            return this;
        }

        public Builder setEnableSwitchMainAndBackUpURL(boolean enable) {
            return this;
        }

        public Builder setSeiCheckTimeOut(long seiCheckTimeOut) {
            return this;
        }

        public VideoLiveManager build() {
            return new VideoLiveManager();
        }
    }
}
