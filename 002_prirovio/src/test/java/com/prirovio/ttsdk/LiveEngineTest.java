/*
 * Checks LiveEngineBuilder.createLiveEngine and the engine's components under Robolectric.
 * createEngine grants the live_push license, builds the engine and attaches one proxy as the
 * publisher, video capture and audio capture listener. Every forwarded event therefore lands in
 * calls as its method name plus printed arguments. Tests drive the LiveCore's info and error
 * listeners, the log monitor, and the capture, ISP and effect objects, then compare calls or the
 * builder's values. License flags, the loaded license and the app log client are process-wide, so
 * the After method releases any engine and resets them.
 */
package com.prirovio.ttsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.env.Env;
import com.prirovio.ttlicense2.License;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.avframework.engine.MediaEngineFactory;
import com.ss.avframework.livestreamv2.ILiveStream;
import com.ss.avframework.livestreamv2.core.LiveCore;
import com.ss.avframework.utils.AVLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveEngineTest {
  /**
   * Entries read like onPublisherInfo[5, 0, 0, null]; methods without arguments record only their
   * name, because the proxy receives null args.
   */
  private final List<String> calls = new ArrayList<>();
  /**
   * One object implementing all three listener interfaces keeps events from every component in one
   * list, in arrival order.
   */
  private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[]{IPublisher.Listener.class, IVideoCapture.Listener.class, IAudioCapture.Listener.class},
      (proxy, method, args) -> {
        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
        return null;
      });
  /**
   * Shared so that the expected strings can embed its toString.
   */
  private final Exception error = new Exception("boom");
  /**
   * Kept as a field so tests can read back what the engine wrote into it, such as capture fps and
   * device.
   */
  private final LiveEngineBuilder builder = new LiveEngineBuilder();
  private ILiveEngine engine;

  /**
   * engine stays null when creation failed or when a test has already released it.
   */
  @After
  public void releaseAndResetStandIns() {
    if (engine != null) {
      engine.release();
    }
    MediaEngineFactory.setLicenseAuth("live_push", false);
    LicenseManager.getInstance().setLoadedLicense(null);
    Env.setAppLogClient(null);
  }

  /**
   * The grant must come first: without it, createLiveEngine returns null.
   */
  private ILiveEngine createEngine() {
    MediaEngineFactory.setLicenseAuth("live_push", true);
    engine = builder.createLiveEngine();
    engine.getPublisher().setListener((IPublisher.Listener) listener);
    engine.getVideoCapture().setListener((IVideoCapture.Listener) listener);
    engine.getAudioCapture().setListener((IAudioCapture.Listener) listener);
    return engine;
  }

  @Test
  public void createLiveEngineNeedsLivePushLicense() {
    assertNull(builder.createLiveEngine());

    createEngine();
    LiveCore liveCore = engine.getLiveCore();
    assertSame(builder, liveCore.getBuilder());
    assertSame(engine.getVideoEffect(), builder.getVideoEffectProcessor());
    assertNotNull(engine.getRecord());
    // Creation logs a JSON fragment with auth set to done under the LiveEngine tag.
    assertTrue(ShadowLog.getLogsForTag("LiveEngine").stream()
        .anyMatch(log -> log.msg.contains("\"auth\":\"done\"")));
  }

  /**
   * Ten info types yield nine callbacks and six error types yield five, in sending order. The info
   * arguments 7 and 8 survive only in onPublisherInfo[1, 7, 8], and each error arrives with a
   * component code from 1 to 3 in place of 7.
   */
  @Test
  public void infoAndErrorCodesReachComponentListeners() {
    createEngine();
    ILiveStream.ILiveStreamInfoListener info = engine.getLiveCore().getInfoListener();
    ILiveStream.ILiveStreamErrorListener errors = engine.getLiveCore().getErrorListener();
    for (int type : new int[]{2, 3, 5, 6, 8, 9, 13, 15, 17, 99}) {
      info.onInfo(type, 7, 8);
    }
    for (int type : new int[]{2, 3, 4, 5, 6, 99}) {
      errors.onError(type, 7, error);
    }
    assertEquals(Arrays.asList("onPublisherStarted", "onPublisherStop", "onVideoCaptureStart",
        "onVideoCaptureStop", "onAudioCaptureStart", "onAudioCaptureStop",
        "onPublisherInfo[5, 0, 0, null]", "onPublisherInfo[1, 7, 8, null]", "onAudioCaptureInfo[1, 1, null]",
        "onVideoCaptureError[1, " + error + "]", "onAudioCaptureError[1, " + error + "]",
        "onPublisherError[3, " + error + "]", "onPublisherError[1, " + error + "]",
        "onPublisherError[2, " + error + "]"), calls);
  }

  /**
   * Seven format changes sent as info type 16 yield six calls, each an onPublisherInfo with type 4
   * and a last int of 0.
   */
  @Test
  public void publishFormatChangeIsMapped() {
    createEngine();
    ILiveStream.ILiveStreamInfoListener info = engine.getLiveCore().getInfoListener();
    int[][] changes = {{2, 9}, {4, 9}, {5, 1}, {5, 2}, {5, 5}, {5, 9}, {3, 9}};
    for (int[] change : changes) {
      info.onInfo(16, change[0], change[1]);
    }
    assertEquals(Arrays.asList("onPublisherInfo[4, 4, 0, null]", "onPublisherInfo[4, 1, 0, null]",
        "onPublisherInfo[4, 3, 0, null]", "onPublisherInfo[4, 2, 0, null]", "onPublisherInfo[4, 9, 0, null]",
        "onPublisherInfo[4, 9, 0, null]"), calls);
  }

  /**
   * The report arrives from a background task, so the test polls at most 500 times at 10 ms, about
   * 5 seconds, instead of reading it once.
   */
  @Test
  public void reportTaskHandsTheReportToThePublisher() throws Exception {
    createEngine();
    for (int i = 0; i < 500 && engine.getPublisher().getReport() == null; i++) {
      Thread.sleep(10);
    }
    assertNotNull(engine.getPublisher().getReport());
  }

  /**
   * Without an app log client, the default monitor stamps second_appid into the given log and adds
   * no module_id. With a client and a loaded license, logs go to onUpload carrying module_id 2 and
   * license_info instead.
   */
  @Test
  public void logMonitorRoutesToDefaultMonitorOrAppLogClient() throws Exception {
    createEngine();
    JSONObject defaultLog = new JSONObject();
    builder.getLogMonitor().onLogMonitor("live_push_log", defaultLog);
    assertEquals("159973", defaultLog.getString("second_appid"));
    assertFalse(defaultLog.has("module_id"));
    // Released before the second engine replaces the field, which the After method then releases.
    engine.release();

    List<String> uploaded = new ArrayList<>();
    Env.setAppLogClient(new IAppLogEngine() {
      @Override
      public void onUpload(String event, JSONObject json) {
        uploaded.add(event + " " + json);
      }

      @Override
      public String getUUID() {
        return "uuid";
      }

      @Override
      public String getDeviceID() {
        return "did";
      }
    });
    // One live_push module with a start time of 0 ms, which license_info prints as the epoch date.
    LicenseManager.getInstance().setLoadedLicense(new License("lic-1", "com.example.app", "test", "2",
        Arrays.asList(new License.Module("live_push", 0L, 86400000L))));
    // The live_push grant from createEngine is still on, so this second builder creates an engine
    // too.
    LiveEngineBuilder clientBuilder = new LiveEngineBuilder();
    engine = clientBuilder.createLiveEngine();
    JSONObject clientLog = new JSONObject();
    clientBuilder.getLogMonitor().onLogMonitor("live_push_log", clientLog);
    // A null log is still uploaded and prints as null.
    clientBuilder.getLogMonitor().onLogMonitor("live_push_null", null);
    assertEquals(2, clientLog.getInt("module_id"));
    assertTrue(clientLog.getString("license_info").contains("License id:lic-1"));
    assertTrue(clientLog.getString("license_info").contains("module name:live_push, start time:1970-01-01"));
    assertFalse(clientLog.has("second_appid"));
    assertEquals(Arrays.asList("live_push_log " + clientLog, "live_push_null null"), uploaded);
  }

  @Test
  public void releasePauseAndResumeReachLiveCore() {
    createEngine();
    LiveCore liveCore = engine.getLiveCore();
    engine.pause();
    assertTrue(liveCore.isPaused());
    engine.resume();
    assertFalse(liveCore.isPaused());
    engine.release();
    // Cleared so that the After method does not release the engine twice.
    engine = null;
    assertTrue(liveCore.isReleased());
    // After release, AVLog output under the LiveEngine tag no longer shows up in ShadowLog.
    AVLog.ioi("LiveEngine", "after release");
    assertTrue(ShadowLog.getLogsForTag("LiveEngine").stream().noneMatch(log -> log.msg.equals("after release")));
  }

  @Test
  public void videoCaptureAppliesPendingParametersOnStart() {
    createEngine();
    IVideoCapture capture = engine.getVideoCapture();
    // Pending values start from the builder, for example width 1280.
    assertEquals(1280, capture.getParameter().getInt("tt_video_cap_width", 0));
    capture.getParameter().setInt("tt_video_cap_fps", 15);
    capture.getParameter().setInt("tt_video_cap_device", 2);
    // Only start copies the pending fps and device into the builder, and the untouched height goes
    // back as 720 as well.
    capture.startVideoCapture();
    capture.stopVideoCapture();
    assertEquals(15, builder.getVideoCaptureFps());
    assertEquals(2, builder.getVideoCaptureDevice());
    assertEquals(720, builder.getVideoCaptureHeight());
    assertEquals(Arrays.asList("onVideoCaptureStart", "onVideoCaptureStop"), calls);
  }

  @Test
  public void videoCaptureSwitchesOnlyKnownDevicesAndKeepsViewSettings() {
    IVideoCapture capture = createEngine().getVideoCapture();
    assertEquals(1, capture.currentVideoCapture());
    capture.switchVideoCapture(3);
    // Device 3 is accepted and device 4 is ignored, so the current device stays 3, and LiveCore
    // holds the same value.
    capture.switchVideoCapture(4);
    assertEquals(3, capture.currentVideoCapture());
    assertEquals(3, engine.getLiveCore().getVideoCaptureDevice());
    capture.setMirror(true);
    capture.setPreviewMirror(true);
    capture.setPreviewFitMode(true);
    assertTrue(capture.isMirror() && capture.isPreviewMirror() && capture.isPreviewFitMode());
  }

  @Test
  public void ispControlMapsExposureOntoTheDeviceRange() {
    IVideoCapture.ISPControl isp = createEngine().getVideoCapture().getISPControl();
    LiveCore.CapturerControl control = engine.getLiveCore().getVideoCapturerControl();
    isp.toggleFlashLight(true);
    assertTrue(control.isFlashLightOn());
    assertEquals(1.0f, isp.getExposureCompensationMaxRange(), 0f);

    // 0 maps to -12 and 0.75 maps to 6; both fit a linear map onto -12 to 12, since -12 + 0.75 ×
    // 24 = 6.
    assertEquals(0, isp.setExposureCompensation(0.75f));
    assertEquals(6f, control.getExposureCompensation(), 0f);
    assertEquals(0, isp.setExposureCompensation(0f));
    assertEquals(-12f, control.getExposureCompensation(), 0f);
    // Values above 1 or below 0 return -1 and leave the last compensation, -12, in place.
    assertEquals(-1, isp.setExposureCompensation(1.5f));
    assertEquals(-1, isp.setExposureCompensation(-0.1f));
    assertEquals(-12f, control.getExposureCompensation(), 0f);

    // View size and tap point reach the control unchanged and in that order; cancelFocus clears
    // them to null.
    isp.setFocusAreas(720, 1280, 100, 200);
    assertEquals(Arrays.toString(new int[]{720, 1280, 100, 200}), Arrays.toString(control.getFocusArea()));
    isp.cancelFocus();
    assertNull(control.getFocusArea());
  }

  @Test
  public void videoEffectProcessesOnlyWhenEnabledWithAProcesser() {
    IVideoProcesser effect = createEngine().getVideoEffect();
    VideoProcesser processor = (VideoProcesser) builder.getVideoEffectProcessor();
    List<String> frames = new ArrayList<>();
    boolean[] result = {true};
    effect.setProcessor((inTex, inBuffer, width, height, outTex, outBuffer, timestampNs) -> {
      frames.add(inTex + " " + width + "x" + height + " " + outTex + " " + timestampNs);
      return result[0];
    });
    // While disabled, process returns -1 without calling the Processer.
    assertEquals(-1, processor.process(1, 640, 360, 2, 0, 33L, false));
    effect.setEnable(true);
    // Enabled, with a Processer that returns true, it gives 0.
    assertEquals(0, processor.process(1, 640, 360, 2, 0, 33L, false));
    result[0] = false;
    // A false result gives -1 even though the Processer ran; this overload also accepts a null
    // buffer.
    assertEquals(-1, processor.process(1, 640, 360, 2, 0, null, 34L, false, 0L));
    processor.release();
    // After release, process gives -1 without calling the Processer, which frames confirms by
    // holding only two entries.
    assertEquals(-1, processor.process(1, 640, 360, 2, 0, 35L, false));
    assertEquals(Arrays.asList("1 640x360 2 33", "1 640x360 2 34"), frames);
  }
}
