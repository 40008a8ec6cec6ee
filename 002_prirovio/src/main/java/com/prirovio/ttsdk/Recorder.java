package com.prirovio.ttsdk;

import com.ss.avframework.livestreamv2.core.LiveCore;

class Recorder implements IRecorder {

  private LiveCore.RecorderMgr mRecorderMgr;

  public Recorder(LiveCore.RecorderMgr recorderMgr) {
    mRecorderMgr = recorderMgr;
  }
}
