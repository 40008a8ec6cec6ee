/*
 * Lets a caller register one listener for audio capture start, stop, info and error events.
 */
package com.prirovio.ttsdk;

public interface IAudioCapture {

  void setListener(Listener listener);

  interface Listener {

    void onAudioCaptureStart();

    void onAudioCaptureStop();

    void onAudioCaptureInfo(int arg, long param, String obj);

    void onAudioCaptureError(int arg, Exception e);
  }
}
