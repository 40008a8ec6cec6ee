/*
 * Forwards audio capture events to one optional listener. Being an IAudioCapture.Listener itself,
 * it passes each event to the listener that setListener last stored and drops events while none is
 * set. The LiveCore given to the constructor is not kept.
 */
package com.prirovio.ttsdk;

import com.ss.avframework.livestreamv2.core.LiveCore;

class AudioCapturer implements IAudioCapture, IAudioCapture.Listener {

  private IAudioCapture.Listener mListener;

  public AudioCapturer(LiveCore liveCore) {
  }

  @Override
  public void setListener(Listener listener) {
    mListener = listener;
  }

  @Override
  public void onAudioCaptureStart() {
    if(mListener != null){
      mListener.onAudioCaptureStart();
    }
  }

  @Override
  public void onAudioCaptureStop() {
    if(mListener != null){
      mListener.onAudioCaptureStop();
    }
  }

  @Override
  public void onAudioCaptureInfo(int arg, long param, String obj) {
    if(mListener != null){
      mListener.onAudioCaptureInfo(arg, param, obj);
    }
  }

  @Override
  public void onAudioCaptureError(int arg, Exception e) {
    if(mListener != null){
      mListener.onAudioCaptureError(arg, e);
    }
  }
}
