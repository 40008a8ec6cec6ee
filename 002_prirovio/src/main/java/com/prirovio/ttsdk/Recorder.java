/*
 * Holds no state; the RecorderMgr passed to the constructor is not kept.
 */
package com.prirovio.ttsdk;

import com.ss.avframework.livestreamv2.core.LiveCore;

class Recorder implements IRecorder {

  public Recorder(LiveCore.RecorderMgr recorderMgr) {
  }
}
