/*
 * Presets a LiveCore.Builder with default capture and encode settings when constructed, and builds
 * a LiveEngine only after the push license check passes. Capture runs at 1280x720 and 30 fps,
 * while encoding targets 960x540 and 25 fps, both mono at 44100 Hz.
 */
package com.prirovio.ttsdk;

import android.util.Log;

import com.prirovio.common.env.Env;
import com.ss.avframework.livestreamv2.core.LiveCore;

public class LiveEngineBuilder extends LiveCore.Builder {

  public LiveEngineBuilder() {
    super();
    setupInitParameter();
  }

  private void setupInitParameter() {
    setVideoCaptureDevice(1);
    setAudioCaptureDevice(5);

    setVideoCaptureHeight(720);
    setVideoCaptureWidth(1280);
    setVideoCaptureFps(30);
    enableAudioHighQualityMode(true);
    setUsingAecV2Algorithm(true, 1);

    setContext(Env.getApplicationContext());
    setBgMode(2);

    // param for encode select
    setVideoHeight(540);//视频高
    setVideoWidth(960);//视频宽
    setVideoFps(25);//视频帧率
    setVideoProfile(3);//视频编码模式
    setEnableVideoEncodeAccelera(true);//是否是硬编码
    setVideoBitrate(800000);//视频码率
    setAudioBitrate(64000);//音频码率
    setVideoGopSec(2.0F);//关键帧间隔
    setAudioChannel(1);//音频声道
    setAudioSampleHZ(44100);//音频采样率

    setAudioCaptureChannel(1);
    setAudioCaptureSampleHZ(44100);

    setUsingAecV2Algorithm(true, 1);
  }

  /**
   * Returns null instead of throwing. A failed check throws, and the catch turns that into null,
   * as it does for any exception from the LiveEngine constructor, which repeats the license check
   * itself.
   */
  public ILiveEngine createLiveEngine() {
    try {
      if (1 != LiveEngine.checkLicense()) {
        Log.e("ILiveEngine", "License invalid.");
        return null;
      }
      return new LiveEngine(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
