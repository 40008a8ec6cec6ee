/*
 * Exposes an engine's publisher, recorder, effect and capture components and its LiveCore, plus
 * release, pause and resume.
 */
package com.prirovio.ttsdk;

import com.ss.avframework.livestreamv2.core.LiveCore;

public interface ILiveEngine {

  IPublisher getPublisher();

  IRecorder getRecord();

  IVideoProcesser getVideoEffect();

  IVideoCapture getVideoCapture();

  IAudioCapture getAudioCapture();

  void release();

  void pause();

  void resume();

  LiveCore getLiveCore();
}
