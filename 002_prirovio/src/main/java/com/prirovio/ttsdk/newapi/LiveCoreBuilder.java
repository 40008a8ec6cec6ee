package com.prirovio.ttsdk.newapi;

import com.prirovio.common.env.Env;
import com.ss.avframework.livestreamv2.core.LiveCore;

/**
 * Builder preloaded with fixed capture and encode defaults; getLiveCoreEngine() turns it into a
 * LiveCoreEngine.
 */
public class LiveCoreBuilder extends LiveCore.Builder {
    LiveCoreEngine liveCoreEngine;
    public LiveCoreBuilder(){
        setupInitParameter();
    }
    private void setupInitParameter(){
        setVideoCaptureDevice(1);//视频采集设备
        setAudioCaptureDevice(5);//音频采集设备

        // Capture is 1280x720 at 30 fps while encoding is 960x540 at 25 fps, so frames are scaled
        // down and dropped before encoding.
        setVideoCaptureHeight(720); //视频采集的分辨率，高
        setVideoCaptureWidth(1280);//视频采集的分辨率，宽

        setVideoCaptureFps(30); //视频采集帧率

        enableAudioHighQualityMode(true);// 是否开启高质量、低延时模式。请根据产品实际需求谨慎开启
        setUsingAecV2Algorithm(true,1);

        setContext(Env.getApplicationContext());///Android context
        setBgMode(2);//进入后台行为
        setVideoHeight(540);//视频编码器的分辨率，高
        setVideoWidth(960);
        setVideoFps(25);//帧每秒

        setVideoProfile(3);//视频编码profile
        setEnableVideoEncodeAccelera(true);//设置硬件编码状态,false表示优先软编，反之优先硬编。
        // 800000 bps video plus 64000 bps audio gives about 864 kbps total.
        setVideoBitrate(800000);//bps为单位
        setAudioBitrate(64000);//bps为单位
        setVideoGopSec(2);//gop的秒数
        setAudioChannel(1);//音频声道数
        setAudioSampleHZ(44100);//音频编码的采样频率

        setAudioCaptureChannel(1);//音频采集声道数
        setAudioCaptureSampleHZ(44100);//音频采集采样频率


        // Repeats the call above with the same arguments, so the last call decides the final AEC
        // setting.
        setUsingAecV2Algorithm(true,1);
    }
    /**
     * Builds a new engine on every call and keeps only the latest one in the field.
     */
    public LiveCoreEngine getLiveCoreEngine(){
        liveCoreEngine = new LiveCoreEngine(this);
        return liveCoreEngine;
    }
}
