/*
 * Checks that LivePlayerBuilder turns its setters, server pull settings and the bvc1 license into
 * a configured VideoLiveManager, and that it wraps the caller's listener. Every case starts from
 * newBuilder, which supplies a recording proxy listener and an empty network client. Each case
 * then reads back player options, the inner builder reached through builder.builder, or what the
 * wrapper passed to the proxy. Server settings go through GlobalSdkParams and the license through
 * LicenseManager. Both are process-wide singletons, so the After method clears them after each
 * test to keep cases independent.
 */
package com.prirovio.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prirovio.common.applog.IAppLogEngine;
import com.prirovio.common.env.Env;
import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.videoarch.liveplayer.ILiveListener;
import com.ss.videoarch.liveplayer.ILiveSettingBundle;
import com.ss.videoarch.liveplayer.INetworkClient;
import com.ss.videoarch.liveplayer.VideoLiveManager;
import com.ss.videoarch.liveplayer.log.LiveError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerBuilderTest {
    /**
     * Names of the listener methods the proxy received, in call order; tests compare the whole
     * list to see which callbacks the builder's wrapper forwarded.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Argument arrays in the same order as calls, null for methods without arguments;
     * args.get(0)[0] is the first argument of the first recorded callback.
     */
    private final List<Object[]> args = new ArrayList<>();
    /**
     * A dynamic proxy records every ILiveListener method without writing each one out.
     */
    private final ILiveListener listener = (ILiveListener) Proxy.newProxyInstance(
            ILiveListener.class.getClassLoader(), new Class<?>[]{ILiveListener.class}, (proxy, method, a) -> {
                calls.add(method.getName());
                args.add(a);
                return null;
            });
    /**
     * Implements no methods; only its identity matters, checked with assertSame.
     */
    private final INetworkClient networkClient = new INetworkClient() {
    };

    /**
     * Clears the shared settings, app log client and bvc1 grant that tests change, so no case sees
     * another's state.
     */
    @After
    public void resetStandIns() {
        GlobalSdkParams.getInstance().setSettings(null);
        Env.setAppLogClient(null);
        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", false);
    }

    /**
     * Stores the settings text as a JSON string under sdk_params.live_pull_settings, not as a
     * nested object; for example {"live_sdk_support_sr":1} becomes that string value.
     */
    private static void setPullSettings(String pullSettings) throws Exception {
        GlobalSdkParams.getInstance().setSettings(new JSONObject()
                .put("sdk_params", new JSONObject().put("live_pull_settings", pullSettings)));
    }

    /**
     * Sets both parts that build insists on; without either one, build throws
     * IllegalArgumentException.
     */
    private LivePlayerBuilder newBuilder() {
        return LivePlayerBuilder.newBuilder(RuntimeEnvironment.getApplication())
                .setListener(listener).setNetworkClient(networkClient);
    }

    @Test
    public void buildForwardsSettersAndSetsLicenseAndRenderOptions() {
        LivePlayerBuilder builder = newBuilder().setPlayerType(2).setResolution("hd").setTextureRenderEnabled(true);
        VideoLiveManager player = builder.build();

        assertSame(networkClient, builder.builder.getNetworkClient());
        assertEquals(2, builder.builder.getPlayerType());
        assertEquals("hd", builder.builder.getResolution());
        // With SR not requested, build still sets option 80 to 1, option 81 to live_pull, async
        // init to 1 and option 69 to 1. It leaves option 100 at 0 and sets no string for option
        // 72.
        assertEquals(1, player.getIntOption(80, 0));
        assertEquals("live_pull", player.getStringOption(81));
        assertEquals(1, player.getAsyncInit());
        assertEquals(1, player.getIntOption(69, -1));
        assertEquals(0, player.getIntOption(100, -1));
        assertNull(player.getStringOption(72));
    }

    /**
     * A listener set to null counts as missing, the same as never calling setNetworkClient.
     */
    @Test
    public void buildRequiresListenerAndNetworkClient() {
        LivePlayerBuilder noListener = LivePlayerBuilder.newBuilder(RuntimeEnvironment.getApplication())
                .setListener(null).setNetworkClient(networkClient);
        assertThrows(IllegalArgumentException.class, noListener::build);
        LivePlayerBuilder noClient = LivePlayerBuilder.newBuilder(RuntimeEnvironment.getApplication())
                .setListener(listener);
        assertThrows(IllegalArgumentException.class, noClient::build);
    }

    /**
     * Asking for SR is not enough: without server support Utils.isSupportSR is false and option
     * 100 stays 0.
     */
    @Test
    public void superResolutionNeedsServerSupport() throws Exception {
        assertFalse(Utils.isSupportSR());
        assertEquals(0, newBuilder().setSREnabled(true).build().getIntOption(100, -1));

        // Once live_sdk_support_sr is 1, the same request sets option 100 to 1, and setSRConfig
        // forwards 5 to option 71 and the path to option 72; options 73 and 74 both read ttsdk.
        setPullSettings("{\"live_sdk_support_sr\":1}");
        assertTrue(Utils.isSupportSR());
        VideoLiveManager player = newBuilder().setSREnabled(true).setSRConfig(5, "/models/sr.bin").build();
        assertEquals(1, player.getIntOption(100, -1));
        assertEquals(5, player.getIntOption(71, -1));
        assertEquals("/models/sr.bin", player.getStringOption(72));
        assertEquals("ttsdk", player.getStringOption(73));
        assertEquals("ttsdk", player.getStringOption(74));
    }

    /**
     * Without server pull settings, build keeps the caller's bundle as is. With them, it installs
     * its own bundle that answers keys from the server settings and from the builder's own fields
     * ahead of the caller.
     */
    @Test
    public void serverPullSettingsWinOverCallerBundleAndLocalFields() throws Exception {
        ILiveSettingBundle callerBundle = new ILiveSettingBundle() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getSettingsValueForKey(String key, T value) {
                // Answers 7 for any Integer default and echoes any other default, so a 7 in a
                // result shows the lookup fell through to this bundle.
                return (T) (value instanceof Integer ? Integer.valueOf(7) : value);
            }
        };
        LivePlayerBuilder withoutServer = newBuilder().setSettingsBundle(callerBundle);
        withoutServer.build();
        assertSame(callerBundle, withoutServer.builder.getSettingsBundle());

        setPullSettings("{\"live_enable_close_play_retry\":3,\"live_sdk_super_resolution_enable\":true}");
        LivePlayerBuilder builder = newBuilder().setSettingsBundle(callerBundle)
                .setCancelSdkDnsFailRetry(true).setTextureRenderEnabled(true);
        builder.build();
        ILiveSettingBundle bundle = builder.builder.getSettingsBundle();

        // The server value 3 beats the caller's 7, while a key the server lacks, live_other_key,
        // still reaches the caller and gives 7.
        assertEquals(Integer.valueOf(3), bundle.getSettingsValueForKey("live_enable_close_play_retry", 0));
        assertEquals(Integer.valueOf(7), bundle.getSettingsValueForKey("live_other_key", 0));
        assertEquals(Boolean.TRUE, bundle.getSettingsValueForKey("live_sdk_cancel_sdk_dns_fail_retry", false));
        // Texture render gives 1 rather than the caller's 7, and the DNS retry flag gives true, so
        // the builder's own setters also take precedence over the caller.
        assertEquals(Integer.valueOf(1), bundle.getSettingsValueForKey("live_sdk_texture_render_enable", 0));
        // The result type follows the default: the server's true reads as 1 for an int default and
        // as TRUE for a boolean one.
        int superResolution = bundle.getSettingsValueForKey("live_sdk_super_resolution_enable", 0);
        assertEquals(1, superResolution);
        assertEquals(Boolean.TRUE, bundle.getSettingsValueForKey("live_sdk_super_resolution_enable", false));
        // Neither the server nor a setter sets this key, and the caller would give 7, yet it reads
        // 1, so the builder's bundle supplies this value itself.
        assertEquals(Integer.valueOf(1), bundle.getSettingsValueForKey("live_sdk_bytevc1_software_decode_forbiden", 0));
    }

    /**
     * Builds a player, sets options 98 and 99 to the codec id and decoder, then fires onPrepared
     * on the wrapper held by the inner builder rather than on the proxy. This way the builder's
     * check runs before anything is forwarded.
     */
    private VideoLiveManager prepare(int codecId, int decoder) {
        LivePlayerBuilder builder = newBuilder();
        VideoLiveManager player = builder.build();
        player.setIntOption(98, codecId);
        player.setIntOption(99, decoder);
        builder.builder.getListener().onPrepared();
        return player;
    }

    /**
     * Traced: codec 1 without the bvc1 license stops with error -100. Licensed with decoder 2, it
     * plays and forwards only onPrepared. With server hardware decoding off, decoder -1 stops with
     * -101 but decoder 1 plays. Codec 0 plays even when unlicensed.
     */
    @Test
    public void onPreparedStopsUnlicensedOrBlacklistedByteVC1() throws Exception {
        VideoLiveManager unlicensed = prepare(1, 1);
        assertTrue(unlicensed.isStopped());
        // The stopping path reports through the listener, and its first argument is the LiveError
        // carrying the code.
        assertEquals(-100, ((LiveError) args.get(0)[0]).code);

        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", true);
        // Cleared so the next check sees only the callbacks of the licensed run.
        calls.clear();
        assertFalse(prepare(1, 2).isStopped());
        assertEquals(List.of("onPrepared"), calls);

        setPullSettings("{\"live_sdk_bytevc1_hardware_decode_enable\":0}");
        args.clear();
        assertTrue(prepare(1, -1).isStopped());
        assertEquals(-101, ((LiveError) args.get(0)[0]).code);

        calls.clear();
        assertFalse(prepare(1, 1).isStopped());
        LicenseManager.getInstance().setFeatureAuth("live_pull", "bvc1", false);
        // Both runs since the last clear forwarded just onPrepared, so neither emitted an error
        // callback.
        assertFalse(prepare(0, 2).isStopped());
        assertEquals(List.of("onPrepared", "onPrepared"), calls);
    }

    /**
     * The wrapper forwards every callback to the caller's listener in order, and also uploads
     * monitor logs through the app log client when one is set.
     */
    @Test
    public void monitorLogIsPassedOnAndUploaded() throws Exception {
        List<JSONObject> uploaded = new ArrayList<>();
        Env.setAppLogClient(new IAppLogEngine() {
            @Override
            public void onUpload(String event, JSONObject json) {
                uploaded.add(json);
            }

            @Override
            public String getUUID() {
                return null;
            }

            @Override
            public String getDeviceID() {
                return null;
            }
        });
        // No build call is needed: the inner builder already holds the wrapper after setListener.
        ILiveListener wrapper = newBuilder().builder.getListener();
        wrapper.onMonitorLog(new JSONObject(), "live_client_monitor_log");
        wrapper.onStallStart();
        assertEquals(List.of("onMonitorLog", "onStallStart"), calls);
        // The uploaded log is tagged with module_id 3.
        assertEquals(3, uploaded.get(0).getInt("module_id"));

        // Without an app log client, the wrapper writes second_appid into the caller's own
        // JSONObject and writes one log line under AppLogWrapper.
        Env.setAppLogClient(null);
        JSONObject log = new JSONObject();
        newBuilder().builder.getListener().onMonitorLog(log, "live_client_monitor_log");
        assertEquals("YOUR_APP_ID", log.getString("second_appid"));
        assertEquals(1, ShadowLog.getLogsForTag("AppLogWrapper").size());
    }
}
