/*
 * Checks the stream-info JSON that TTLiveURLComposer builds from added URLs. The data object is
 * keyed by resolution, then by main or backup level, then by format, with an sdk_params block
 * beside each URL, and enableABR adds a common.auto block. Which URL sits in main depends on the
 * bvc1 license and the server pull settings. Both are singletons that the After method clears
 * after each test.
 */
package com.prirovio.live.player.been;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTLiveURLComposerTest {

    @After
    public void resetStandIns() {
        GlobalSdkParams.getInstance().setSettings(null);
        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", false);
    }

    /**
     * Puts a main ByteVC1 URL and a backup H264 URL under the default origin resolution; this
     * four-argument addUrl takes url, codec, level and format.
     */
    private static TTLiveURLComposer mainByteVC1AndBackupH264() {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("http://pull.example/main.flv", "bytevc1", "main", "flv");
        composer.addUrl("http://pull.example/backup.flv", "h264", "backup", "flv");
        return composer;
    }

    @Test
    public void streamInfoNestsUrlsWithSdkParams() throws Exception {
        // The bvc1 license is granted before composing, so this case runs with ByteVC1 allowed.
        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", true);
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // An empty composer serialises to an empty object with no data key.
        assertEquals("{}", composer.getStreamInfo());
        // The URL-only form defaults to origin, main, flv and h264.
        composer.addUrl("http://pull.example/origin.flv");
        // The five-argument form puts the resolution before codec, level and format.
        composer.addUrl("http://pull.example/hd.m3u8", "hd", "bytevc1", "main", "hls");
        composer.addUrl("http://pull.example/origin.sdp", "h264", "backup", "lls");

        JSONObject data = new JSONObject(composer.getStreamInfo()).getJSONObject("data");
        JSONObject main = data.getJSONObject("origin").getJSONObject("main");
        assertEquals("http://pull.example/origin.flv", main.getString("flv"));
        JSONObject sdkParams = main.getJSONObject("sdk_params");
        assertEquals("h264", sdkParams.getString("VCodec"));
        assertEquals("flv", sdkParams.getString("SuggestFormat"));
        assertEquals("flv", sdkParams.getString("SuggestProtocol"));
        assertEquals("live_pull", sdkParams.getJSONObject("NNSR").getString("ModuleName"));
        // Plain URLs carry neither the low-latency block nor the ABR block.
        assertFalse(sdkParams.has("LLSConfig"));
        assertFalse(sdkParams.has("ABRMethod"));

        JSONObject hd = data.getJSONObject("hd").getJSONObject("main");
        assertEquals("http://pull.example/hd.m3u8", hd.getString("hls"));
        assertEquals("bytevc1", hd.getJSONObject("sdk_params").getString("VCodec"));

        JSONObject lls = data.getJSONObject("origin").getJSONObject("backup").getJSONObject("sdk_params");
        // The lls format alone adds LLSConfig, here with a PlayingLogInterval of 2000.
        assertEquals(2000, lls.getJSONObject("LLSConfig").getInt("PlayingLogInterval"));
    }

    /**
     * A hand-built component with default ABR params gains ABR keys in its sdk_params, and
     * enableABR adds the common.auto block with strategy, default and list.
     */
    @Test
    public void abrParamsAndCommonBlock() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        TTLiveURLComponent component = new TTLiveURLComponent();
        component.setURL("http://pull.example/sd.flv");
        component.setResolution("sd");
        component.setTTLiveURLABRParams(new TTLiveURLABRParams());
        composer.addUrl(component);
        composer.enableABR(true, "sd", new ArrayList<>(List.of("sd", "hd")));

        JSONObject info = new JSONObject(composer.getStreamInfo());
        JSONObject auto = info.getJSONObject("common").getJSONObject("auto");
        assertEquals("abr_bb_4live", auto.getString("strategy"));
        // enable is stored as the string 1, not as a number.
        assertEquals("1", auto.getString("enable"));
        assertEquals("sd", auto.getString("default"));
        // The list keeps the order in which it was passed.
        assertEquals("[\"sd\",\"hd\"]", auto.getJSONArray("list").toString());
        JSONObject sdkParams = info.getJSONObject("data").getJSONObject("sd").getJSONObject("main")
                .getJSONObject("sdk_params");
        // These values come from a default TTLiveURLABRParams, and gop is left out.
        assertEquals(1000, sdkParams.getInt("ABRCheckInterval"));
        assertEquals(4, sdkParams.getInt("ABRMethod"));
        assertEquals(1, sdkParams.getInt("EnableABRCheckEnhance"));
        assertEquals(1024000, sdkParams.getInt("vbitrate"));
        assertFalse(sdkParams.has("gop"));
    }

    /**
     * Traced: unlicensed, backup.flv is moved into main; licensed, main.flv stays. Turning
     * hardware decoding off alone still keeps main.flv. Also forbidding software decoding moves
     * main.flv into backup.
     */
    @Test
    public void byteVC1MainSwapsWithH264BackupWhenItCannotPlay() throws Exception {
        JSONObject unlicensed = new JSONObject(mainByteVC1AndBackupH264().getStreamInfo());
        assertEquals("http://pull.example/backup.flv",
                unlicensed.getJSONObject("data").getJSONObject("origin").getJSONObject("main").getString("flv"));

        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", true);
        JSONObject licensed = new JSONObject(mainByteVC1AndBackupH264().getStreamInfo());
        assertEquals("http://pull.example/main.flv",
                licensed.getJSONObject("data").getJSONObject("origin").getJSONObject("main").getString("flv"));

        // The license granted above still holds, so only the server flags change between these
        // cases.
        GlobalSdkParams.getInstance().setSettings(new JSONObject().put("sdk_params", new JSONObject().put(
                "live_pull_settings", "{\"live_sdk_bytevc1_hardware_decode_enable\":0}")));
        JSONObject softwareOpen = new JSONObject(mainByteVC1AndBackupH264().getStreamInfo());
        assertEquals("http://pull.example/main.flv",
                softwareOpen.getJSONObject("data").getJSONObject("origin").getJSONObject("main").getString("flv"));

        GlobalSdkParams.getInstance().setSettings(new JSONObject().put("sdk_params", new JSONObject().put(
                "live_pull_settings", "{\"live_sdk_bytevc1_hardware_decode_enable\":0,"
                        + "\"live_sdk_bytevc1_software_decode_forbiden\":1}")));
        JSONObject blacklisted = new JSONObject(mainByteVC1AndBackupH264().getStreamInfo());
        assertTrue(blacklisted.getJSONObject("data").getJSONObject("origin").getJSONObject("backup")
                .getString("flv").endsWith("main.flv"));
    }
}
