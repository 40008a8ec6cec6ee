/*
 * onMonitorLog takes the JSON before the event name, the reverse order of IAppLogEngine.onUpload.
 */
package com.ss.videoarch.liveplayer;

import android.view.Surface;

import com.ss.videoarch.liveplayer.log.LiveError;

import org.json.JSONObject;

/**
 * Stand-in for the player engine's callback interface: the callbacks the engine fires.
 */
public interface ILiveListener {
    void onError(LiveError liveError);

    void onFirstFrame(boolean isFirstFrame);

    void onStallStart();

    void onStallEnd();

    void onVideoRenderStall(int videoID);

    void onAudioRenderStall(int audioID);

    void onCompletion();

    void onPrepared();

    void onAbrSwitch(String resolution);

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onSeiUpdate(String sei);

    void onMonitorLog(JSONObject jsonObject, String event);

    void onReportALog(int level, String log);

    void onCacheFileCompletion();

    void onResolutionDegrade(String resolution);

    void onTextureRenderDrawFrame(Surface surface);

    void onHeadPoseUpdate(float quatX, float quatY, float quatZ, float quatW, float posX, float posY, float posZ);
}
