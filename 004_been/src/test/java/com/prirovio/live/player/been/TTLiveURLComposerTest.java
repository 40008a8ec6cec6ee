/*
 * Checks the JSON that TTLiveURLComposer.getStreamInfo builds from added pull URLs, read at
 * data.origin by level. With bvc1 unlicensed, the bytevc1 and h264 URLs are expected to trade
 * levels, and the URL added with the trailing true is expected to carry quic sdk_params. With bvc1
 * granted, the bytevc1 URL is expected to stay at main with an LLSConfig.
 */
package com.prirovio.live.player.been;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prirovio.ttlicense2.LicenseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTLiveURLComposerTest {

    /**
     * LicenseManager is one shared instance, so the grant made in the licensed case would carry
     * into later tests. The swap case needs bvc1 refused.
     */
    @After
    public void resetStandIns() {
        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", false);
    }

    @Test
    public void quicUrlGetsQuicParamsAndUnlicensedByteVC1Swaps() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // This is the only call with the trailing true. Its URL is the one expected under backup
        // with the quic parameters.
        composer.addUrl("http://pull.example/main.flv", "origin", "bytevc1", "main", "flv", true);
        composer.addUrl("http://pull.example/backup.flv", "h264", "backup", "flv");

        JSONObject origin = new JSONObject(composer.getStreamInfo()).getJSONObject("data").getJSONObject("origin");
        JSONObject quic = origin.getJSONObject("backup").getJSONObject("sdk_params");
        assertEquals("http://pull.example/main.flv", origin.getJSONObject("backup").getString("flv"));
        assertEquals("quic", quic.getString("SuggestProtocol"));
        assertEquals(43, quic.getInt("QuicVersion"));
        assertEquals(80, quic.getJSONObject("common").getJSONObject("http_ports").getInt("quicU"));
        assertEquals(80, quic.getJSONObject("common").getJSONObject("rtmp_ports").getInt("quic"));
        JSONObject plain = origin.getJSONObject("main").getJSONObject("sdk_params");
        assertEquals("http://pull.example/backup.flv", origin.getJSONObject("main").getString("flv"));
        assertEquals("flv", plain.getString("SuggestProtocol"));
        assertFalse(plain.has("QuicVersion"));
    }

    @Test
    public void licensedByteVC1KeepsItsPlaceWithLlsConfig() throws Exception {
        // The grant is made before any addUrl call, so the bytevc1 URL is added while bvc1 is
        // granted and is expected to keep its main level.
        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", true);
        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("http://pull.example/main.sdp", "bytevc1", "main", "lls");
        composer.addUrl("http://pull.example/backup.flv", "h264", "backup", "flv");

        JSONObject main = new JSONObject(composer.getStreamInfo()).getJSONObject("data")
                .getJSONObject("origin").getJSONObject("main");
        assertEquals("http://pull.example/main.sdp", main.getString("lls"));
        assertEquals(1, main.getJSONObject("sdk_params").getJSONObject("LLSConfig")
                .getJSONObject("RtcProfileParameter").getInt("enable_rts_render_avsync"));
    }
}
