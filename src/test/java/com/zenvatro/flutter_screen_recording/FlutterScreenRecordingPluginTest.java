/*
 * Tests the screen-recording plugin under Robolectric with native graphics and the DeviceShadows,
 * with the test playing Dart: it calls channel methods and collects the MethodCalls the plugin
 * sends back. Before each test the battery reads 80% and discharging, a SIM operator is set and a
 * cache folder evid is made. After each test a still-running ScreenRecordService is stopped.
 * record() binds the service, starts a recording, accepts the capture prompt and waits for
 * onCheckApp. The tests then drive the check dialog, the floating checker, the shot manager and
 * the verification dialog, and assert on the events, the files and the JSON report.
 */
package com.zenvatro.flutter_screen_recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.telrevex.cloud.Dart;
import com.telrevex.cloud.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.recorder.AppUtil;
import app.recorder.ViewIds;
import hash.Sha256Util;
import io.flutter.plugin.common.MethodCall;

/** The screen-recording plugin (channel com.example/flutter_screen_recording), with Dart played by the test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceShadows.ProjectionManager.class, DeviceShadows.Projection.class, DeviceShadows.Recorder.class,
        DeviceShadows.ScreenPixels.class})
public class FlutterScreenRecordingPluginTest {
    private static final String REC = "com.example/flutter_screen_recording";
    private final Application app = RuntimeEnvironment.getApplication();
    private Dart dart;
    // Assigned only in record() or replaced by a new Dart, so event() works only after record()
    // has run.
    private List<MethodCall> events;
    private File dir;

    @Before
    public void battery() {
        // 80% sits well above the 4% that the low-battery test later sends.
        charge(80);
        // Gives the device a SIM operator, because record() starts with checkSim set.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimOperator("46001");
        dir = new File(app.getCacheDir(), "evid");
        dir.mkdirs();
    }

    @After
    public void endRecording() {
        // Stops a recording a test left running so the service's static state does not carry into
        // the next test.
        if (ScreenRecordService.isServiceRunning()) {
            ScreenRecordService.getInstance().stopRecording(false, 0);
        }
    }

    private void charge(int percent) {
        // Sticky, so a receiver registered later still gets the latest level. With scale 100 the
        // level is the percent, so charge(4) reads as 4%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", percent).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private MethodCall event(String method) {
        Dart.waitFor(() -> events.stream().anyMatch(e -> e.method.equals(method)));
        // Returns the latest call with that name. For example, onTakeShotOkUI sent with 1 and then
        // 0 gives the one with 0.
        return events.stream().filter(e -> e.method.equals(method)).reduce((a, b) -> b).get();
    }

    /** Binds the recorder service as the system would, starts a recording and grants the screen capture. */
    private ScreenRecordService record() {
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        // Registers this service's binder so that the plugin's bindService connects to this same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.onBind(null));
        dart = new Dart();
        events = dart.receive(REC);
        assertEquals(true, dart.call(REC, "bindScreenRecord", Map.of("self", true)));
        Map<String, Object> start = new HashMap<>();
        start.put("mp4Dir", dir.getPath());
        start.put("maxRecordSecond", 600);
        start.put("serverTime", System.currentTimeMillis());
        start.put("checkSim", true);
        start.put("macState", 1);
        start.put("digest", "SHA-256");
        start.put("evidId", "ev1");
        assertEquals(true, dart.call(REC, "startScreenRecord", start));
        // The plugin opens the capture prompt with startActivityForResult, so the test waits for
        // it and then answers RESULT_OK, for which ProjectionManager hands out a projection.
        Dart.waitFor(() -> shadowOf(dart.activity).peekNextStartedActivityForResult() != null);
        Intent prompt = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        shadowOf(dart.activity).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        event("onCheckApp");
        assertTrue(ScreenRecordService.isServiceRunning());
        return service;
    }

    private static File takeShot(ScreenRecordService service) {
        // The shot button is pressed after the expand button. The test then waits until the
        // checker holds exactly one shot.
        service.checker.findViewById(ViewIds.expandButton).performClick();
        service.checker.findViewById(ViewIds.shotButton).performClick();
        Dart.waitFor(() -> service.checker.shots.size() == 1);
        return new File(service.checker.shots.get(0).filePath);
    }

    private static Signature certificate(String hex) {
        return new Signature(hex);
    }

    private void install(String pkg, String certificateHex) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The given hex becomes the package's only signing certificate.
        info.signatures = new Signature[]{certificate(certificateHex)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void aRecordingChecksTheDeviceTakesAShotAndReportsItsFiles() throws Exception {
        install("com.example.target", "30820105");
        // The expected signature is read back from the installed package with
        // AppUtil.getSignature, not written by hand.
        String signature = AppUtil.getSignature(app.getPackageManager().getPackageInfo("com.example.target", android.content.pm.PackageManager.GET_SIGNATURES));
        ScreenRecordService service = record();
        Map<String, Object> check = new HashMap<>();
        check.put("serverTime", System.currentTimeMillis());
        check.put("packageName", "com.example.target");
        check.put("signature", signature);
        check.put("appName", "目标应用");
        check.put("verificateApp", true);
        assertEquals(true, dart.call(REC, "openCheckDialog", check));
        CheckDialog dialog = (CheckDialog) ShadowDialog.getLatestDialog();
        // The start button is enabled only after the checks pass, so the click waits for that.
        Dart.waitFor(() -> dialog.startButton.isEnabled());
        dialog.startButton.performClick();
        Map<?, ?> started = (Map<?, ?>) event("onStartRecordingUI").arguments;
        // onStartRecordingUI carries the folder holding the video, along with the evidence id
        // given at start.
        assertEquals(new File(service.videoPath).getParent(), started.get("text"));
        assertEquals("ev1", started.get("evidId"));
        event("onDurationUI");

        File shot = takeShot(service);
        assertEquals(1, event("onTakeShotOkUI").arguments);
        assertEquals(true, dart.call(REC, "stopScreenRecord", null));
        Map<?, ?> stopped = (Map<?, ?>) event("onStopRecordUI").arguments;
        JSONObject report = new JSONObject((String) stopped.get("text"));
        assertEquals(service.videoPath, report.getString("file"));
        // 4096 is what the Recorder shadow wrote on stop.
        assertEquals(4096, report.getLong("fileSize"));
        JSONObject shotInfo = report.getJSONArray("array").getJSONObject(0);
        assertEquals(shot.getName(), shotInfo.getString("fileName"));
        assertEquals(Sha256Util.hash(shot), shotInfo.getString("md5"));
        File reportTxt = new File(shot.getParentFile(), "report.txt");
        // report.txt sits beside the shot, and its hash is compared with the one in the report.
        assertEquals(Sha256Util.hash(reportTxt), report.getJSONObject("report").getString("md5"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(reportTxt.toPath()), "UTF-8").contains("验真结果:验真通过"));
        assertFalse(ScreenRecordService.isServiceRunning());
    }

    @Test
    public void aPhoneClockOffByMoreThanTenMinutesFailsTheCheckAndDropsTheSession() {
        ScreenRecordService service = record();
        File session = new File(service.videoPath).getParentFile();
        Map<String, Object> check = new HashMap<>();
        // 11 × 60 × 1000 = 660000 ms behind the phone clock, more than the ten minutes the test
        // name allows.
        check.put("serverTime", System.currentTimeMillis() - 11 * 60 * 1000);
        check.put("verificateApp", false);
        assertEquals(true, dart.call(REC, "openCheckDialog", check));
        CheckDialog dialog = (CheckDialog) ShadowDialog.getLatestDialog();
        Dart.waitFor(() -> "检查失败".contentEquals(dialog.titleText.getText()));
        assertTrue(dialog.reasonText.getText().toString().contains("手机时间与北京时间偏差较大"));
        assertFalse(dialog.startButton.isEnabled());
        assertFalse(ScreenRecordService.isServiceRunning());
        // A failed check also deletes the session folder that record() created.
        assertFalse(session.exists());
    }

    @Test
    public void lowBatteryStopsTheRecordingWithCode7() throws Exception {
        record();
        // Dropping to 4% during a recording is reported as callback code 7, and onStopRecordUI
        // follows.
        charge(4);
        assertEquals(7, event("onCallbackUI").arguments);
        event("onStopRecordUI");
        assertFalse(ScreenRecordService.isServiceRunning());
    }

    @Test
    public void theShotManagerListsAndDeletesAShot() {
        ScreenRecordService service = record();
        File shot = takeShot(service);
        service.checker.findViewById(ViewIds.galleryButton).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        ShotManagerActivity screen = Robolectric.buildActivity(ShotManagerActivity.class, gallery).setup().get();
        assertEquals(1, screen.gridAdapter.getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these steps the lookup below gives null.
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 1920);
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(ViewIds.deleteButton).performClick();
        // Confirms the delete in the dialog the delete button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(shot.exists());
        assertEquals(0, screen.gridAdapter.getItemCount());
        // After the deletion the plugin reports the shot count again as 0.
        Dart.waitFor(() -> events.stream().anyMatch(e -> e.method.equals("onTakeShotOkUI") && Integer.valueOf(0).equals(e.arguments)));
    }

    @Test
    public void twoQuickToastsShowOneThatThenGoes() {
        ScreenRecordService service = record();
        service.checker.showToast("截图成功");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second toast comes only 100 ms after the first. Two seconds later no toast view is
        // attached any more.
        service.checker.showToast("截图可能是黑屏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(service.checker.toastView.getParent());
    }

    private String verify(String pkg, String signature) {
        dart = new Dart();
        assertEquals(true, dart.call(REC, "verificateApp", Map.of("packageName", pkg, "signature", signature, "appName", "目标应用")));
        // Returns the message of the latest dialog, whose last part carries the verification
        // result.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void verificateAppTellsAVerifiedAWrongAndAMissingApp() throws Exception {
        install("com.example.target", "30820105");
        String signature = AppUtil.getSignature(app.getPackageManager().getPackageInfo("com.example.target", android.content.pm.PackageManager.GET_SIGNATURES));
        assertTrue(verify("com.example.target", signature).endsWith("验真结果:验真通过"));
        // A signature that does not match the installed certificate.
        assertTrue(verify("com.example.target", "00:11").endsWith("验真结果:验真失败"));
        assertTrue(verify("com.example.missing", signature).endsWith("验真结果:应用未安装"));
    }

    @Test
    public void checkEnvironmentAnswersPerTheDeviceGate() throws Exception {
        String memTotal = pathprovider.EnvironmentChecker.execCommand("cat /proc/meminfo").split("\n")[0];
        // Takes the first line of /proc/meminfo, keeps only its digits (kB), and converts them to
        // GiB, rounding up when the fraction is at least 0.1. For example, 7900000 kB gives 7.53 +
        // 0.9, which is 8.
        int gigabytes = (int) (Long.parseLong(memTotal.replaceAll("\\D", "")) / 1024f / 1024f + 0.9f);
        dart = new Dart();
        Dart.Pending reply = dart.send(REC, "checkEnvironment", null);
        // With 8 GB or more the plugin replies 0 at once. Below that a dialog appears, and
        // accepting it gives 1 under 6 GB and 0 for 6 or 7.
        if (gigabytes >= 8) {
            assertEquals(0, reply.get());
        } else {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            assertEquals(gigabytes < 6 ? 1 : 0, reply.get());
        }
    }
}
