/*
 * Tests MainActivity's own channels, with Dart's side played by Dart. They cover the navigator's
 * app map, link whitelist, WeChat share and pay round trips through activity results, uploads to a
 * local ObsServer with progress events and cancellation, and the key listener's volume forwarding.
 * Each test builds a new Dart, so each one starts its own signed MainActivity.
 */
package com.telrevex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.telrevex.cloud.wxapi.WXEntryActivity;
import com.telrevex.flutter_obs.ObsServer;
import com.telrevex.cloud.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Flutter shell's own channels (navigator, key listener), with Dart played by the test. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NAVIGATOR = "com.telrevex.navigator";

    @Test
    public void initAppAnswersTheAppMap() {
        // initApp answers a map of app facts, and the app name must match the string resource.
        Map<?, ?> app = (Map<?, ?>) new Dart().call(NAVIGATOR, "initApp", null);
        assertEquals("5.2.16", app.get("version"));
        assertEquals(5216, app.get("buildNumber"));
        assertEquals("runner", app.get("flavor"));
        assertEquals(0, app.get("mobileVersion"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), app.get("appName"));
    }

    @Test
    public void anUnsignedBuildDoesNotOpenTheShell() {
        // Unlike the other tests, this one builds MainActivity without Dart, so the package has no
        // signature and the activity must already be finishing after setup.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void whiteUrlAcceptsOnlyTheListedLinks() {
        Dart dart = new Dart();
        // The listed link is accepted, but another path on the same host is not, so the check is
        // not by host alone.
        assertEquals(true, dart.call(NAVIGATOR, "whiteUrl", "https://www.pgyer.com/KxeM"));
        assertEquals(false, dart.call(NAVIGATOR, "whiteUrl", "https://www.pgyer.com/other"));
    }

    /** The WeChat screen runs with the plugin's intent; its result comes back to Dart as {code,msg}. */
    private static Object roundTrip(String method, Class<? extends Activity> screen, int requestCode) {
        Dart dart = new Dart();
        Dart.Pending reply = dart.send(NAVIGATOR, method, new HashMap<>(Map.of("url", "https://example.org")));
        ShadowActivity shadow = shadowOf(dart.activity);
        // Takes the activity MainActivity started for a result, together with its request code.
        // The request code must match the one asserted below, or the result would not be routed
        // back to the pending call.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Activity wechat = Robolectric.buildActivity(screen, started.intent).setup().get();
        // receiveResult delivers the result to MainActivity's onActivityResult. That is what
        // completes the pending reply.
        shadow.receiveResult(started.intent, shadowOf(wechat).getResultCode(), shadowOf(wechat).getResultIntent());
        return reply.get();
    }

    @Test
    public void shareContentAndWechatPayAnswerThroughActivityResults() {
        Map<String, Object> expected = new HashMap<>();
        expected.put("code", 0);
        // In this environment the WeChat screens cannot reach the WeChat app, so both calls answer
        // code 0 with the not-installed message.
        expected.put("msg", "微信未安装");
        assertEquals(expected, roundTrip("shareContent", WXEntryActivity.class, 102));
        // Share uses request code 102 and pay uses 101, and each must map back to its own pending
        // call.
        assertEquals(expected, roundTrip("wechatPay", WXPayEntryActivity.class, 101));
    }

    @Test
    public void cancelledShareAnswersCode4() {
        Dart dart = new Dart();
        Dart.Pending reply = dart.send(NAVIGATOR, "shareContent", new HashMap<>());
        ShadowActivity shadow = shadowOf(dart.activity);
        // A RESULT_CANCELED with no data must answer code 4 and the cancel message, whatever was
        // shared.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Map.of("code", 4, "msg", "取消分享"), reply.get());
    }

    @Test
    public void startUploadReachesObsWithProgressAndCancelUploadStopsIt() throws Exception {
        // try-with-resources stops the OBS server even when an assertion fails.
        try (ObsServer obs = new ObsServer()) {
            Dart dart = new Dart();
            // Subscribes before startUpload, so the first status events of e1 and e2 are not
            // missed.
            List<Object> events = dart.listen(NAVIGATOR + "/eventChannel");
            // Slows the server's handling of parts, so the cancel for e2 arrives while it is still
            // uploading.
            obs.partDelay = 1000;
            assertEquals(true, dart.call(NAVIGATOR, "startUpload", Map.of("evids", List.of(evid(obs, "e1"), evid(obs, "e2")))));
            // Waits for e2 to report status 1 before cancelling it. After that, e1 must still
            // reach status 2.
            Dart.waitFor(() -> statuses(events, "e2").contains(1));
            assertEquals(true, dart.call(NAVIGATOR, "cancelUpload", Map.of("evidId", "e2")));
            Dart.waitFor(() -> statuses(events, "e1").contains(2));
            // The stored object must be the whole 6 × 1024 × 1024 = 6291456-byte file that evid
            // wrote, not just part of it.
            assertEquals(6 * 1024 * 1024, obs.objects.get("evidence/e1").length);
            // The last event is the upload's final notice: it is typed "obs" by its "#@type@#" key
            // and carries a request id beginning "req-".
            Map<?, ?> done = (Map<?, ?>) events.get(events.size() - 1);
            assertEquals("obs", done.get("#@type@#"));
            assertTrue(done.get("requestId").toString().startsWith("req-"));
            // The pause gives any further requests for e2 time to arrive, so the checks below show
            // that the cancel really stopped e2: only the initiating "?uploads" POST was sent, e2
            // never reached status 2, and no object was stored.
            Thread.sleep(2500);
            assertEquals(List.of("POST /evidence/e2?uploads"), obs.requests.stream().filter(r -> r.startsWith("POST /evidence/e2")).collect(java.util.stream.Collectors.toList()));
            assertFalse(statuses(events, "e2").contains(2));
            assertFalse(obs.objects.containsKey("evidence/e2"));
        }
    }

    /**
     * Collects the status values of one evidId in arrival order. Every event is cast to a Map, and
     * events without that evidId, such as the final obs notice, are skipped.
     */
    private static List<Object> statuses(List<Object> events, String evidId) {
        List<Object> statuses = new java.util.ArrayList<>();
        for (Object event : events) {
            if (evidId.equals(((Map<?, ?>) event).get("evidId"))) {
                statuses.add(((Map<?, ?>) event).get("status"));
            }
        }
        return statuses;
    }

    /**
     * Writes a 6 MiB zero-filled file to the cache directory and asks the OBS server to set up its
     * upload. The returned map, with evidId added, is one entry of startUpload's "evids" list.
     */
    private static Map<String, Object> evid(ObsServer obs, String id) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".mp4");
        java.nio.file.Files.write(file.toPath(), new byte[6 * 1024 * 1024]);
        Map<String, Object> evid = obs.upload(id, file);
        evid.put("evidId", id);
        return evid;
    }

    @Test
    public void keyListenerSendsVolumeKeysOnceDartAsks() {
        Dart dart = new Dart();
        List<MethodCall> calls = dart.receive("plugins.flutter.io/key_listener");
        // Before "initialize", a volume key press must send nothing to Dart. After it, onKeyDown
        // must return true and send "onKeyDown" with argument 1. After "dispose", presses must
        // stop reaching Dart again, so the call count stays at 1.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        dart.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down);
        assertTrue(calls.isEmpty());
        dart.call("plugins.flutter.io/key_listener", "initialize", List.of(1));
        assertTrue(dart.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        assertEquals("onKeyDown", calls.get(0).method);
        assertEquals(1, calls.get(0).arguments);
        dart.call("plugins.flutter.io/key_listener", "dispose", null);
        dart.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down);
        assertEquals(1, calls.size());
    }
}
