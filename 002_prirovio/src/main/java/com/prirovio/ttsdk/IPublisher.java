package com.prirovio.ttsdk;

import com.ss.avframework.livestreamv2.LiveStreamReport;

public interface IPublisher {

  void setListener(Listener listener);

  /**
   * The last report handed on by the engine's 1-second report task; null before the first one.
   */
  LiveStreamReport getReport();

  /**
   * Receives the engine's publish info and error events, with their type codes remapped.
   */
  interface Listener {

    void onPublisherStarted();

    void onPublisherStop();

    void onPublisherInfo(int type, int arg1, int arg2, String obj);

    void onPublisherError(int type, Exception e);
  }
}
