/*
 * Forwards publisher events to one optional listener and keeps the latest stream report. Being an
 * IPublisher.Listener itself, it passes each event to the listener that setListener last stored
 * and drops events while none is set. pushReport replaces the held report, which getReport returns
 * until the next push. The LiveCore given to the constructor is not kept.
 */
package com.prirovio.ttsdk;

import com.ss.avframework.livestreamv2.LiveStreamReport;
import com.ss.avframework.livestreamv2.core.LiveCore;

class Publisher implements IPublisher, IPublisher.Listener {

  private IPublisher.Listener mListener;
  private LiveStreamReport mReport;

  public Publisher(LiveCore liveCore) {
  }

  @Override
  public void setListener(Listener listener) {
    mListener = listener;
  }

  void pushReport(LiveStreamReport report) {
    mReport = report;
  }

  @Override
  public LiveStreamReport getReport() {
    return mReport;
  }

  @Override
  public void onPublisherStarted() {
    if(mListener != null){
      mListener.onPublisherStarted();
    }
  }

  @Override
  public void onPublisherStop() {
    if(mListener != null){
      mListener.onPublisherStop();
    }
  }

  @Override
  public void onPublisherInfo(int type, int arg1, int arg2, String obj) {
    if(mListener != null){
      mListener.onPublisherInfo(type, arg1, arg2, obj);
    }
  }

  @Override
  public void onPublisherError(int type, Exception e) {
    if(mListener != null){
      mListener.onPublisherError(type, e);
    }
  }
}
