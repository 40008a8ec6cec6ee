/*
 * Adapts the static AppLogWrapper calls to the IAppLogEngine interface. Uploads go through
 * onLogMonitor, which tags each event with a fixed second_appid before forwarding it. Device and
 * user IDs are read straight from the wrapper. The lifecycle, config and observer methods do
 * nothing.
 */
package com.prirovio.live;

import com.prirovio.common.Parameter;
import com.prirovio.common.applog.AppLogWrapper;
import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.applog.IApplogObserver;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DefaultAppLogMonitor implements IAppLogEngine {

  private final String TAG = DefaultAppLogMonitor.class.getName();

  public static boolean isValid(){
    try {
      // True only when com.prirovio.applog.AppLogEngine is on the classpath.
      return Class.forName("com.prirovio.applog.AppLogEngine") != null;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Changes the caller's JSONObject in place. The forward call sits in the same try as put, so if
   * put throws, the event is not forwarded.
   */
  private void onLogMonitor(String event, JSONObject jsonObject){
    try {
      jsonObject.put("second_appid","159973");
      AppLogWrapper.onInternalEventV3(event,jsonObject,"159973","159973",event);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void onPause() {

  }

  public void onResume() {

  }

  public Parameter getConfig() {
    return null;
  }

  @Override
  public void onUpload(String event, JSONObject json) {
    onLogMonitor(event,json);
  }

  @Override
  public String getDeviceID() {
    return AppLogWrapper.getDid();
  }

  @Override
  public String getUUID() {
    return AppLogWrapper.getUserUniqueID();
  }

  public void addDataObserver(IApplogObserver iApplogObserver) {

  }
}
