/*
 * Checks LiveCoreBuilder.getLiveCoreEngine. Without the live_push license it throws; otherwise it
 * wraps a LiveCore whose builder is this builder. It also chooses the video encoder and the
 * PushBase block of its sdk params from the bvc1 license and the server push settings. The
 * pushBase helper sets those settings, asks for encoder 2 and reads the result back from
 * getSdkParams. The license flags and settings are singletons that are cleared after each test.
 */
package com.prirovio.ttsdk.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.avframework.engine.MediaEngineFactory;
import com.ss.avframework.livestreamv2.core.LiveCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveCoreEngineTest {

    @After
    public void resetStandIns() {
        MediaEngineFactory.setLicenseAuth("live_push", false);
        LicenseManager.getInstance().setFeatureAuth("live_push", "bvc1", false);
        GlobalSdkParams.getInstance().setSettings(null);
    }

    /**
     * Builds an engine asking for bvc1 (encoder 2) under the given server push settings, and
     * returns the PushBase block handed to setupSdkParams.
     */
    private static JSONObject pushBase(LiveCoreBuilder builder, String pushSettings) throws Exception {
        // The push license is granted here so that each builder can create its engine.
        MediaEngineFactory.setLicenseAuth("live_push", true);
        GlobalSdkParams.getInstance().setSettings(new JSONObject()
                .put("sdk_params", new JSONObject().put("live_push_settings", pushSettings)));
        builder.setVideoEncoder(2);
        builder.getLiveCoreEngine();
        // getSdkParams is a JSON string that the engine call fills in; it stays null when there
        // are no server push settings, as the first test shows.
        return new JSONObject(builder.getSdkParams()).getJSONObject("PushBase");
    }

    @Test
    public void getLiveCoreEngineNeedsLivePushLicense() {
        LiveCoreBuilder builder = new LiveCoreBuilder();
        // Without the grant, the call throws a RuntimeException.
        assertThrows(RuntimeException.class, builder::getLiveCoreEngine);

        MediaEngineFactory.setLicenseAuth("live_push", true);
        LiveCoreEngine engine = builder.getLiveCoreEngine();
        LiveCore liveCore = engine.getLiveCore();
        assertSame(builder, liveCore.getBuilder());
        assertEquals(1280, builder.getVideoCaptureWidth());
        // With no server push settings, nothing is written to the sdk params.
        assertNull(builder.getSdkParams());
        engine.pause();
        assertTrue(liveCore.isPaused());
        engine.resume();
        assertFalse(liveCore.isPaused());
        engine.release();
        assertTrue(liveCore.isReleased());
    }

    /**
     * Without the bvc1 license, a request for encoder 2 drops to 1, and vCodec becomes avc even
     * though the server asked for bytevc1; other PushBase keys such as fps 25 pass through.
     */
    @Test
    public void withoutBvc1LicenseTheEncoderFallsBackToAvc() throws Exception {
        LiveCoreBuilder builder = new LiveCoreBuilder();
        JSONObject pushBase = pushBase(builder, "{\"PushBase\":{\"vCodec\":\"bytevc1\",\"fps\":25}}");
        assertEquals(1, builder.getVideoEncoder());
        assertEquals("avc", pushBase.getString("vCodec"));
        assertEquals(25, pushBase.getInt("fps"));

        // Settings without a PushBase key still produce one, with vCodec avc.
        assertEquals("avc", pushBase(new LiveCoreBuilder(), "{\"other\":1}").getString("vCodec"));
    }

    /**
     * Licensed traces: the hardware flag gives bytevc1 with useHardware true and turns on the
     * builder's encode acceleration. The software flag alone keeps encoder 2 with useHardware
     * false. The hardware flag overrides acceleration that the caller disabled. With neither flag,
     * the result is encoder 1 and avc with useHardware true.
     */
    @Test
    public void withBvc1LicenseServerFlagsChooseTheEncoder() throws Exception {
        LicenseManager.getInstance().setFeatureAuth("live_push", "bvc1", true);
        LiveCoreBuilder hardware = new LiveCoreBuilder();
        // The server's own vCodec of avc is replaced with bytevc1 once the hardware flag is set.
        JSONObject pushBase = pushBase(hardware, "{\"PushBase\":{\"vCodec\":\"avc\"},"
                + "\"live_sdk_bytevc1_hardware_encode_enable\":1}");
        assertEquals("bytevc1", pushBase.getString("vCodec"));
        assertTrue(pushBase.getBoolean("useHardware"));
        assertTrue(hardware.isEnableVideoEncodeAccelera());

        LiveCoreBuilder software = new LiveCoreBuilder();
        pushBase = pushBase(software, "{\"live_sdk_bytevc1_software_encode_enable\":1}");
        assertEquals(2, software.getVideoEncoder());
        assertEquals("bytevc1", pushBase.getString("vCodec"));
        assertFalse(pushBase.getBoolean("useHardware"));

        LiveCoreBuilder softwareFirst = new LiveCoreBuilder();
        softwareFirst.setEnableVideoEncodeAccelera(false);
        pushBase = pushBase(softwareFirst, "{\"live_sdk_bytevc1_hardware_encode_enable\":1}");
        assertEquals("bytevc1", pushBase.getString("vCodec"));
        assertTrue(pushBase.getBoolean("useHardware"));

        LiveCoreBuilder neither = new LiveCoreBuilder();
        // An empty settings string still yields a PushBase block.
        pushBase = pushBase(neither, "");
        assertEquals(1, neither.getVideoEncoder());
        assertEquals("avc", pushBase.getString("vCodec"));
        assertTrue(pushBase.getBoolean("useHardware"));
    }
}
