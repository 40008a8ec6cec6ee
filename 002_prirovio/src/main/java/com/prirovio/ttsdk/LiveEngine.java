/*
 * Wraps a LiveCore streaming core built from a LiveEngineBuilder and hands out its publisher,
 * recorder, effect processor and capturers as separate objects. The constructor picks an app-log
 * sink and checks the push license before the core is created. It then routes the core's info and
 * error callbacks to those objects and starts a background thread that polls stream statistics
 * once a second. release stops logging, frees the core and quits that thread, while pause and
 * resume pass straight through to the core.
 */
package com.prirovio.ttsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.env.Env;
import com.prirovio.common.utils.TimeUtil;
import com.prirovio.live.DefaultAppLogMonitor;
import com.prirovio.ttlicense2.License;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.avframework.engine.MediaEngineFactory;
import com.ss.avframework.livestreamv2.ILiveStream;
import com.ss.avframework.livestreamv2.LiveStreamReport;
import com.ss.avframework.livestreamv2.core.LiveCore;
import com.ss.avframework.utils.AVLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LiveEngine extends BaseLiveEngine implements ILiveStream.ILiveStreamInfoListener,
    ILiveStream.ILiveStreamErrorListener {

  private final static String TAG = "LiveEngine";

  private VideoProcesser mVideoEffect;
  private IRecorder mRecorder;
  private Publisher mPublisher;
  private VideoCapturer mVideoCapture;
  private AudioCapturer mAudioCapture;
  private LiveCore mLiveCore;
  /**
   * Reused across polls: it is created on the first tick and refilled by getLiveStreamInfo on
   * every later one.
   */
  private LiveStreamReport mLiveStreamReport;
  private Runnable mPeriodReportTask;
  /**
   * Handler bound to the ReportTaskThread looper; quitting that looper in release is what ends the
   * polling.
   */
  private Handler mPeriodReportTaskThreadHandler;

  /**
   * Sink for SDK log events. It is null when Env supplies no client and the default monitor's
   * class is absent, and the external-branch callback then drops every event.
   */
  private IAppLogEngine mILogMonitor;

  public LiveEngine(LiveEngineBuilder builder) {
    // logFilter is a field initializer, which Java runs before this constructor body, so it is
    // already non-null here.
    AVLog.setupLogIODevice(logFilter);
    mILogMonitor = Env.getAppLogClient();
    // 内部实现的
    if (mILogMonitor == null && DefaultAppLogMonitor.isValid()) {
      mILogMonitor = new DefaultAppLogMonitor();
      builder.setLogMonitor(new LiveCore.Builder.ILogMonitor() {
        @Override
        public void onLogMonitor(String s, JSONObject jsonObject) {
          mILogMonitor.onUpload(s,jsonObject);
        }
      });
    }else{ // 外部实现
      builder.setLogMonitor(new LiveCore.Builder.ILogMonitor() {
        @Override
        public void onLogMonitor(String s, JSONObject jsonObject) {
          // Checked on every call because this branch is also taken when no sink exists at all.
          if (mILogMonitor != null){
            try {
              if (jsonObject != null) {
                appendLicenseInfo(jsonObject);
                jsonObject.put("module_id",2);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            mILogMonitor.onUpload(s,jsonObject);
          }
        }
      });
    }
    AVLog.ioi("LiveEngine","TTSDK Version: "+Env.getVersion());
    AVLog.ioi("LiveEngine","TTSDK VersionCode: "+Env.getVersionCode());
    AVLog.ioi("LiveEngine","TTSDK AppId: "+Env.getAppID());
    AVLog.ioi("LiveEngine","TTSDK Flavor: "+Env.getFlavor());
    AVLog.ioi("LiveEngine","TTSDK AppLog: "+(mILogMonitor == null?"null":mILogMonitor));
    if(mILogMonitor != null){
      AVLog.ioi("LiveEngine","TTSDK UUID: "+mILogMonitor.getUUID());
      AVLog.ioi("LiveEngine","TTSDK DID: "+mILogMonitor.getDeviceID());
    }
    // The license is checked before builder.create(), so a failed check never allocates a core. On
    // failure the log device is detached and the exception is rethrown to the caller.
    try {
      checkLicense();
      // Errors while building the info log are swallowed, so a passed check never becomes a failed
      // construction.
      try {
        JSONObject json = new JSONObject();
        json.put("auth","done");
        appendLicenseInfo(json);
        AVLog.ioi(TAG,"License info "+json.toString());
      } catch (Exception e) {
      }
    }catch (Exception e){
      JSONObject json = new JSONObject();
      try {
        json.put("auth","error");
        appendLicenseInfo(json);
        Log.e(TAG, json.toString());
        AVLog.ioe(TAG,"License info "+json.toString());
      } catch (JSONException e1) {
      }
      e.printStackTrace();
      AVLog.ioe(TAG,"License exception.", e);
      AVLog.setupLogIODevice(null);
      throw e;
    }
    mVideoEffect = new VideoProcesser();
    builder.setVideoEffectProcessor(mVideoEffect);
    mLiveCore = builder.create();
    // Built-in AEC, echo mode and the mixer are switched off and the video filter manager is
    // enabled on every new core, after the builder's own settings have been applied.
    mLiveCore.getADM().enableBuiltInAEC(false);
    mLiveCore.getADM().enableEchoMode(false);
    mLiveCore.enableMixer(false, false);
    mLiveCore.getVideoFilterMgr().enable(true);
    mRecorder = new Recorder(mLiveCore.getRecorderMgr());
    mPublisher = new Publisher(mLiveCore);
    mVideoCapture = new VideoCapturer(mLiveCore);
    mAudioCapture = new AudioCapturer(mLiveCore);
    mLiveCore.setInfoListener(this);
    mLiveCore.setErrorListener(this);
    mPeriodReportTask = new Runnable() {
      @Override
      public void run() {
        onPeriodReportTaskThread();
      }
    };
    // Each engine starts its own thread. The first post runs the task at once, and the task then
    // reschedules itself.
    HandlerThread periodReportThread = new HandlerThread("ReportTaskThread");
    periodReportThread.start();
    mPeriodReportTaskThreadHandler = new Handler(periodReportThread.getLooper());
    mPeriodReportTaskThreadHandler.post(mPeriodReportTask);
  }

  /**
   * Only the overload without a module writes to the console; the overload that takes a module
   * discards the message.
   */
  AVLog.ILogFilter logFilter = new AVLog.ILogFilter() {
    @Override
    public void print(int priority, String tag, String msg, Throwable tr) {
      AVLog.logToConsole(priority,tag,msg,tr);
    }

    @Override
    public void print(int priority, String tag, String msg, String module, Throwable tr) {
    }
  };

  /**
   * Puts one license_info string per loaded license, each built from id, package, type, version
   * and module times. The same key is reused, so only the last non-null license's text remains.
   * For example, with two licenses loaded, license_info ends up describing the second one.
   */
  private void appendLicenseInfo(JSONObject jsonObject){
    List<String> licenseIds = LicenseManager.getInstance().getLoadedLicenseIds();
    if(licenseIds != null && licenseIds.size()>0){
      for(String licenseId:licenseIds){
        License license = LicenseManager.getInstance().getLicense(licenseId);
        if(license != null){
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append("License id:" + license.getId()).append("\n")
              .append("License package:" + license.getPackageName()).append("\n")
              .append("License test:" +  license.getType()).append("\n")
              .append("License version:" + license.getVersion()).append("\n");
          if (license.getModules() != null){
            // modules is reassigned for each module, and each module is appended on its own line
            // with a "License modules:" prefix.
            String modules = "";
            for (License.Module module : license.getModules()){
              modules = "module name:" + module.getName() + ", "
                  + "start time:" + TimeUtil.format(module.getStartTime(),"yyyy-MM-dd kk:mm:ss") + ", "
                  + "expire time:" + TimeUtil.format(module.getExpireTime(),"yyyy-MM-dd kk:mm:ss") + "\n";
              stringBuilder.append("License modules:" + modules);
            }
          }
          try {
            jsonObject.put("license_info",stringBuilder.toString());
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private void onPeriodReportTaskThread() {
    // Clearing pending callbacks first keeps at most one run scheduled, even if the task was
    // posted more than once.
    mPeriodReportTaskThreadHandler.removeCallbacks(mPeriodReportTask);

    // Local copies keep this thread from seeing mLiveCore or mPublisher change between the null
    // check and the call.
    LiveCore liveCore = mLiveCore;
    if (liveCore != null) {
      if (mLiveStreamReport == null) {
        mLiveStreamReport = new LiveStreamReport();
      }
      liveCore.getLiveStreamInfo(mLiveStreamReport);
      Publisher publisher = mPublisher;
      if (publisher != null){
        publisher.pushReport(mLiveStreamReport);
      }
    }

    // Reschedules even after the core is gone; polling stops only when release quits the looper.
    mPeriodReportTaskThreadHandler.postDelayed(mPeriodReportTask, 1000);
  }

  @Override
  public IPublisher getPublisher() {
    return mPublisher;
  }

  @Override
  public IRecorder getRecord() {
    return mRecorder;
  }

  @Override
  public IVideoProcesser getVideoEffect() {
    return mVideoEffect;
  }

  @Override
  public IVideoCapture getVideoCapture() {
    return mVideoCapture;
  }

  @Override
  public IAudioCapture getAudioCapture() {
    return mAudioCapture;
  }

  @Override
  public void release() {
    // The log device is detached before anything else, so teardown logs no longer reach the
    // filter.
    AVLog.setupLogIODevice(null);
    logFilter = null;
    // The field is cleared before the core is released, so the report task stops querying it.
    LiveCore liveCore = mLiveCore;
    mLiveCore = null;
    liveCore.release();
    mPeriodReportTaskThreadHandler.getLooper().quit();
  }

  @Override
  public void pause() {
    // Must be called before release, which sets mLiveCore to null.
    mLiveCore.pause();
  }

  @Override
  public void resume() {
    mLiveCore.resume();
  }

  @Override
  public LiveCore getLiveCore() {
    return mLiveCore;
  }

  @Override
  public void onInfo(int type, int arg1, int arg2) {
    // Codes 2/3, 5/6 and 8/9 become start/stop events for the publisher, video capture and audio
    // capture. Codes 13 and 15 become publisher info types 5 and 1, and 16 becomes a format
    // change. Any other code is ignored.
    switch (type) {
      case 2:
        mPublisher.onPublisherStarted();
        break;
      case 3:
        mPublisher.onPublisherStop();
        break;
      case 5:
        mVideoCapture.onVideoCaptureStart();
        break;
      case 6:
        mVideoCapture.onVideoCaptureStop();
        break;
      case 8:
        mAudioCapture.onAudioCaptureStart();
        break;
      case 9:
        mAudioCapture.onAudioCaptureStop();
        break;
      case 13:
        mPublisher.onPublisherInfo(5, 0, 0, null);
        break;
      case 15:
        mPublisher.onPublisherInfo(1,arg1,arg2,null);
        break;
      case 16:
        parsePublishFormatChange(arg1, arg2);
        break;
      case 17:
        mAudioCapture.onAudioCaptureInfo(1, 1, null);
        break;
    }
  }

  // 将推流格式变化映射为发布者信息类型后回调
  private void parsePublishFormatChange(int arg1, int arg2) {
    int switchType = arg2;
    switch (arg1) {
      case 2:
        switchType = 4;
        break;
      case 4:
        return;
      case 5:
        switch (arg2) {
          case 1:
            switchType = 1;
            break;
          case 2:
            switchType = 3;
            break;
          case 5:
            switchType = 2;
            break;
        }
        break;
    }
    mPublisher.onPublisherInfo(4, switchType, 0, null);
  }

  /**
   * Video and audio capture errors become kind 1. Publisher errors become kind 1, 2 or, for code 4
   * via onRtmpError, 3. Other codes are dropped.
   */
  public void onError(int type, int arg1, Exception e) {
    switch (type) {
      case 2:
        mVideoCapture.onVideoCaptureError(1, e);
        break;
      case 3:
        mAudioCapture.onAudioCaptureError(1, e);
        break;
      case 4:
        onRtmpError(arg1, e);
        break;
      case 5:
        mPublisher.onPublisherError(1, e);
        break;
      case 6:
        mPublisher.onPublisherError(2, e);
        break;
    }
  }

  private void onRtmpError(int arg1, Exception e) {
    mPublisher.onPublisherError(3, e);
  }

  /**
   * Returns 1 or throws, so a caller comparing the result with 1 never sees any other value.
   */
  public static int checkLicense() throws RuntimeException {
    // 做授权检查
    int ret = MediaEngineFactory.checkLicense("live_push");
    if (ret != 1) {
      throw new  RuntimeException("License invalid with ret "+ret);
    }
    return ret;
  }

}
