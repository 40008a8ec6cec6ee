/*
 * Controls the core's video capture and exposes camera ISP controls, taking its starting device
 * from the core's builder. Capture settings live in the Parameter held by ParameterHelper.
 * fillParameter copies the builder's fps, size and device into it, and startVideoCapture writes
 * them back to the builder before starting the core, so edits made in between apply at the next
 * start. Start, stop and error events, called by LiveEngine, are relayed to the registered
 * listener, if any.
 */
package com.prirovio.ttsdk;

import android.view.SurfaceView;

import com.prirovio.common.Parameter;
import com.ss.avframework.livestreamv2.control.IVideoCapturerControl;
import com.ss.avframework.livestreamv2.core.LiveCore;

class VideoCapturer extends ParameterHelper implements IVideoCapture, IVideoCapture.ISPControl,
    IVideoCapture.Listener {

  /**
   * Device code 1 to 3, or 0 when the builder held any other value. After construction it is
   * changed only by a switchVideoCapture call with an accepted device.
   */
  private int mDevice;
  private LiveCore mLiveCore;
  private IVideoCapture.Listener mListener;

  /**
   * Passes 1, 2 and 3 through unchanged and maps every other value to 0.
   */
  private int convertToIVideoCaptureType(int type) {
    switch (type) {
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
    }
    return 0;
  }

  public VideoCapturer(LiveCore liveCore) {
    super(liveCore.getBuilder());
    mLiveCore = liveCore;
    mDevice = convertToIVideoCaptureType(liveCore.getBuilder().getVideoCaptureDevice());
  }

  @Override
  public ISPControl getISPControl() {
    return this;
  }

  @Override
  public void setListener(Listener listener) {
    mListener = listener;
  }

  @Override
  public void startVideoCapture() {
    // The builder's capture fields are refreshed from mParameter before the core starts, and any
    // key missing from the parameter keeps the builder's current value.
    setupParameter(mParameter);
    mLiveCore.startVideoCapture();
  }

  @Override
  public void switchVideoCapture(int device) {
    int switchedDevice;
    // Values outside 1 to 3 return without touching the core or mDevice.
    switch (device) {
      case 1:
        switchedDevice = 1;
        break;
      case 2:
        switchedDevice = 2;
        break;
      case 3:
        switchedDevice = 3;
        break;
      default:
        return;
    }
    mLiveCore.switchVideoCapture(switchedDevice);
    mDevice = device;
  }

  @Override
  public int currentVideoCapture() {
    return mDevice;
  }

  @Override
  public void stopVideoCapture() {
    mLiveCore.stopVideoCapture();
  }

  @Override
  public void setDisplay(SurfaceView display) {
    // A null display is ignored rather than passed on to the core.
    if (display != null) {
      mLiveCore.setDisplay(display);
    }
  }

  @Override
  public Parameter getReport() {
    return null;
  }

  @Override
  public void setMirror(boolean mirror) {
    mLiveCore.enableMirror(mirror,true);
  }

  @Override
  public boolean isMirror() {
    return mLiveCore.isMirror(true);
  }

  @Override
  public void setPreviewMirror(boolean mirror) {
    mLiveCore.setPreviewMirror(mirror, true);
  }

  @Override
  public boolean isPreviewMirror() {
    return mLiveCore.getPreviewMirror(true);
  }

  @Override
  public void setPreviewFitMode(boolean b) {
    mLiveCore.setPreviewFitMode(b);
  }

  @Override
  public boolean isPreviewFitMode() {
    return mLiveCore.getPreviewFitMode();
  }

  @Override
  public void disableCamera(boolean b) {

  }

  @Override
  protected void fillParameter(LiveCore.Builder builder) {
    mParameter.setInt("tt_video_cap_fps", builder.getVideoCaptureFps());
    mParameter.setInt("tt_video_cap_width", builder.getVideoCaptureWidth());
    mParameter.setInt("tt_video_cap_height", builder.getVideoCaptureHeight());
    int device = convertToIVideoCaptureType(builder.getVideoCaptureDevice());
    mParameter.setInt("tt_video_cap_device", device);
  }

  @Override
  protected void setupParameter(Parameter parameter) {
    LiveCore.Builder builder = mBuilder;

    builder.setVideoCaptureFps(parameter.getInt("tt_video_cap_fps", builder.getVideoCaptureFps()));
    builder.setVideoCaptureWidth(parameter.getInt("tt_video_cap_width", builder.getVideoCaptureWidth()));
    builder.setVideoCaptureHeight(parameter.getInt("tt_video_cap_height", builder.getVideoCaptureHeight()));
    // The device goes back as the converted code, which matches the builder's own value for 1 to
    // 3.
    builder.setVideoCaptureDevice(parameter.getInt("tt_video_cap_device", builder.getVideoCaptureDevice()));
  }

  @Override
  public int toggleFlashLight(boolean enable) {
    return mLiveCore.getVideoCapturerControl().toggleFlashLight(enable);
  }

  @Override
  public float getExposureCompensationMaxRange() {
    IVideoCapturerControl.Range range = mLiveCore.getVideoCapturerControl().getExposureCompensationRange();
    if (range != null) {
      return 1.0f;
    }
    return 0.0f;
  }

  @Override
  public int setExposureCompensation(float range) {
    IVideoCapturerControl.Range deviceRange = mLiveCore.getVideoCapturerControl().getExposureCompensationRange();
    // Only values in [0, 1] are accepted; anything else returns -1, as does a missing range.
    if (deviceRange != null && range >= 0.0f && range <=1.0f) {
      // Linear map onto the device range. For example, min -2, max 2 and range 0.75 give 0.75 * 4
      // - 2 = 1.
      float exposure = range * (deviceRange.max - deviceRange.min) + deviceRange.min;
      return mLiveCore.getVideoCapturerControl().setExposureCompensation(exposure);
    }
    return -1;
  }

  @Override
  public int setFocusAreas(int viewWidth, int viewHeight, int xCoordinate, int yCoordinate) {
    return mLiveCore.getVideoCapturerControl().setFocusAreas(viewWidth, viewHeight, xCoordinate, yCoordinate);
  }

  @Override
  public void cancelFocus() {
    mLiveCore.getVideoCapturerControl().cancelAudioFocus();
  }

  @Override
  public void onVideoCaptureInfo(int arg, long param, String obj) {
    // Events are dropped when no listener has been set.
    if(mListener != null){
      mListener.onVideoCaptureInfo(arg, param, obj);
    }
  }

  @Override
  public void onVideoCaptureStart() {
    if(mListener != null){
      mListener.onVideoCaptureStart();
    }
  }

  @Override
  public void onVideoCaptureStop() {
    if(mListener != null){
      mListener.onVideoCaptureStop();
    }
  }

  @Override
  public void onVideoCaptureError(int arg, Exception e) {
    if(mListener != null){
      mListener.onVideoCaptureError(arg, e);
    }
  }
}
