package com.prirovio.ttsdk;

import android.view.SurfaceView;

import com.prirovio.common.Parameter;

public interface IVideoCapture {

  ISPControl getISPControl();

  void setListener(Listener listener);

  /**
   * Applies the pending values of getParameter() to the builder, then starts capture.
   */
  void startVideoCapture();

  /**
   * Only devices 1 to 3 are switched to.
   */
  void switchVideoCapture(int device);

  /**
   * Starts at 1; a switch to a device outside 1 to 3 leaves it unchanged.
   */
  int currentVideoCapture();

  void stopVideoCapture();

  void setDisplay(SurfaceView display);

  Parameter getReport();

  void setMirror(boolean mirror);

  boolean isMirror();

  void setPreviewMirror(boolean mirror);

  boolean isPreviewMirror();

  void setPreviewFitMode(boolean fitMode);

  boolean isPreviewFitMode();

  void disableCamera(boolean disable);

  /**
   * The pending capture values (tt_video_cap_fps, tt_video_cap_width, tt_video_cap_height,
   * tt_video_cap_device) that the next startVideoCapture applies.
   */
  Parameter getParameter();

  /**
   * Camera controls that act on the LiveCore's capturer control.
   */
  interface ISPControl {

    int toggleFlashLight(boolean enable);

    /**
     * 1.0 when the camera has an exposure range, else 0.0.
     */
    float getExposureCompensationMaxRange();

    /**
     * Takes a value from 0 to 1, mapped onto the camera's range; -1 when it is out of range.
     */
    int setExposureCompensation(float range);

    /**
     * The four values reach the capturer control in this order; cancelFocus clears the area again.
     */
    int setFocusAreas(int viewWidth, int viewHeight, int xCoordinate, int yCoordinate);

    void cancelFocus();
  }

  interface Listener {

    void onVideoCaptureInfo(int arg, long param, String obj);

    void onVideoCaptureStart();

    void onVideoCaptureStop();

    void onVideoCaptureError(int arg, Exception e);
  }
}
