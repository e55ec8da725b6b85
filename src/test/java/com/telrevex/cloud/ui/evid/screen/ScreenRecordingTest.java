package com.telrevex.cloud.ui.evid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrevex.cloud.Dart;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.BackendRule;
import com.zenvatro.flutter_screen_recording.DeviceShadows;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.AccountRoutes;
import common.util.FileUtils;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.bean.ScreenEndBean;
import com.telrevex.cloud.ui.evid.EvidNameActivity;
import com.zenvatro.util.HashUtil;
import java.nio.file.Files;
import recorder.screen.sdk.core.ScreenRecorder;

/** Screen-recording evidence: the recorder service, its environment check, screenshots and their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceShadows.ProjectionManager.class, DeviceShadows.Projection.class, DeviceShadows.Recorder.class})
public class ScreenRecordingTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenRecordService service;
    private Client client;

    /** The recorder's client as RecordActivity has it. */
    static class Client extends ScreenRecorder {
        final List<Integer> codes = new ArrayList<>();
        String started, result;
        int shots;

        @Override
        public void onCallback(int code) {
            super.onCallback(code);
            codes.add(code);
        }

        @Override
        public void onTimeUpdate(int seconds, String text) {
        }

        @Override
        public void onRecordStart(String text) {
            started = text;
        }

        @Override
        public void onRecordEnd(String json) {
            result = json;
        }

        @Override
        public void onShotCountChange(int count) {
            shots = count;
        }

        @Override
        public void onRecordResume(int count, int seconds, String text) {
        }
    }

    @Before
    public void device() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimOperator("46001");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820105")};
        backend.logIn(AccountRoutes.PERSON, "", "13800000012");
    }

    /** Binds a service of the app as the system would. */
    private <S extends android.app.Service> S bound(Class<S> type) {
        S running = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), running.onBind(null));
        return running;
    }

    @After
    public void end() {
        if (ScreenRecordService.isRunning()) service.stopRecording(false, 0);
    }

    /** Starts a recording whose server clock is skewed by the given minutes, granting what ForceActivity asks. */
    private String record(int skewMinutes) {
        service = bound(ScreenRecordService.class);
        client = new Client();
        client.bind(app, ScreenRecordService.class);
        JsonObject start = ApiClient.create(ApiService2.class).startScreenEvid(new JsonObject()).blockingFirst();
        common.util.PrefUtils.putString("file_common", "screen_evid_id", start.get("evidId").getAsString());
        long time = start.get("timestamp").getAsLong() + skewMinutes * 60_000L;
        client.startRecord(FileUtils.getScreenDir().getPath(), 600, time, false, false, 1, null);
        Dart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ForceActivity force = BackendRule.next();
        String[] asked = shadowOf(force).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        force.onRequestPermissionsResult(ForceActivity.REQUEST_SCREEN_CAPTURE, asked, granted);
        Intent prompt = shadowOf(force).getNextStartedActivityForResult().intent;
        shadowOf(force).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        assertTrue(ScreenRecordService.isRecording());
        return start.get("evidId").getAsString();
    }

    private CheckDialog passed() {
        CheckDialog dialog = checked();
        assertEquals(dialog.mCheckReason.getText().toString(), View.VISIBLE, dialog.mCheckToast.getVisibility());
        return dialog;
    }

    private CheckDialog checked() {
        CheckDialog dialog = (CheckDialog) ShadowDialog.getLatestDialog();
        Dart.waitFor(() -> dialog.mCheckToast.getVisibility() == View.VISIBLE || dialog.mCheckResult.getVisibility() == View.VISIBLE);
        Dart.waitFor(() -> dialog.mProgressBar.getVisibility() == View.GONE);
        return dialog;
    }

    /** The mirrored screen shows a frame, and the control's screenshot button saves it. */
    private void takeShot() {
        Surface surface = service.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.rgb(30, 111, 217));
        surface.unlockCanvasAndPost(canvas);
        ShadowLooper.idleMainLooper();
        int before = client.shots;
        View control = ReflectionHelpers.getField(service, "shotState");
        control.findViewById(R.id.shotButton).performClick();
        Dart.waitFor(() -> client.shots == before + 1);
    }

    @Test
    public void aRecordingPassesTheCheckTakesTwoShotsAndReportsThem() throws Exception {
        String evidId = record(0);
        passed().mCheckToast.performClick();
        Dart.waitFor(() -> client.started != null);
        takeShot();
        Thread.sleep(5);
        takeShot();
        client.stopRecord();
        Dart.waitFor(() -> client.result != null);
        Map<?, ?> result = new Gson().fromJson(client.result, Map.class);
        File video = new File((String) result.get("file"));
        assertTrue(video.length() > 0);
        List<?> shots = (List<?>) result.get("array");
        assertEquals(2, shots.size());
        File report = new File(video.getParentFile(), "report.txt");
        assertEquals(com.zenvatro.util.HashUtil.Md5.getFileMd5(report), ((Map<?, ?>) result.get("report")).get("md5"));
        assertEquals("1", backend.server.table("evidence").get(evidId).get("checkResult").getAsString());
        assertFalse(ScreenRecordService.isRecording());
    }

    @Test
    public void aClockOffByMoreThanTenMinutesFailsTheCheckAndEndsWithoutAReport() {
        String evidId = record(11);
        File folder = new File(service.videoPath).getParentFile();
        CheckDialog dialog = checked();
        assertEquals("检查失败", dialog.mCheckTitle.getText().toString());
        assertTrue(dialog.mCheckReason.getText().toString().contains("手机时间与北京时间偏差较大"));
        JsonObject row = backend.server.table("evidence").get(evidId);
        assertEquals("0", row.get("checkResult").getAsString());
        assertFalse(ScreenRecordService.isRecording());
        assertFalse(folder.exists());
        assertEquals(null, client.result);
    }

    @Test
    public void theShotManagerAndPreviewDeleteAShotWhileRecording() {
        record(0);
        passed().mCheckToast.performClick();
        takeShot();
        takeShot();
        ShotManagerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), new File(service.videoPath).getParent());
        ShotManagerActivity manager = BackendRule.next();
        assertEquals(2, manager.recyclerView.getAdapter().getItemCount());
        manager.recyclerView.measure(0, 0);
        manager.recyclerView.layout(0, 0, 1080, 1920);
        manager.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShotPreviewActivity preview = BackendRule.next();
        String shown = preview.getTitleBar().getTitleView().getText().toString();
        preview.getTitleBar().findViewById(R.id.image_right_actionBar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(1, preview.viewPager2.getAdapter().getItemCount());
        assertFalse(new File(new File(service.videoPath).getParent(), shown).exists());
        ShadowLooper.idleMainLooper();
        assertEquals(1, client.shots);
    }

    /** A recording that ended as RecordActivity ends it: its video and two screenshots here, reported to the server. */
    private EvidBean recorded() throws Exception {
        JsonObject start = ApiClient.create(ApiService2.class).startScreenEvid(new JsonObject()).blockingFirst();
        EvidBean evid = new EvidBean();
        evid.evidId = start.get("evidId").getAsString();
        evid.evidType = 15;
        evid.startTime = start.get("timestamp").getAsLong();
        evid.finishTime = evid.startTime + 60_000;
        File video = evid.getScreenAbsolutePath();
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[4096]);
        evid.fileMd5 = HashUtil.Md5.getFileMd5(video);
        evid.fileSize = video.length();
        evid.screenshots = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            EvidShotBean shot = new EvidShotBean();
            File file = new File(video.getParentFile(), "shot" + i + ".jpg");
            Files.write(file.toPath(), new byte[100 * i]);
            shot.fileName = file.getName();
            shot.md5 = HashUtil.Md5.getFileMd5(file);
            shot.fileSize = file.length();
            shot.time = evid.startTime + i * 1000;
            evid.screenshots.add(shot);
        }
        ApiClient.create(ApiService2.class).endScreenEvid(ScreenEndBean.fromEvidBean(evid)).blockingFirst();
        return evid;
    }

    private ScreenEvidDetailActivity detail(EvidBean evid) {
        bound(com.telrevex.cloud.ui.evid.upload.UploadFileService.class);
        ScreenEvidDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), evid.evidId, -1);
        ScreenEvidDetailActivity detail = BackendRule.next();
        BackendRule.await(() -> detail.evidBean != null && detail.titleView != null);
        return detail;
    }

    @Test
    public void theDetailShowsTheEvidenceAndRenamesIt() throws Exception {
        EvidBean evid = recorded();
        ScreenEvidDetailActivity detail = detail(evid);
        String name = backend.server.table("evidence").get(evid.evidId).get("evidName").getAsString();
        assertEquals(name, detail.titleView.getText().toString());
        assertEquals(4, detail.mRecyclerView.getAdapter().getItemCount());
        detail.titleView.performClick();
        Intent rename = shadowOf(detail).getNextStartedActivityForResult().intent;
        EvidNameActivity screen = Robolectric.buildActivity(EvidNameActivity.class, rename).setup().get();
        ((TextView) screen.findViewById(R.id.etInput)).setText("合同页面录屏");
        screen.findViewById(R.id.btn_opera).performClick();
        BackendRule.await(screen::isFinishing);
        shadowOf(detail).receiveResult(rename, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("合同页面录屏", detail.titleView.getText().toString());
        assertEquals("合同页面录屏", backend.server.table("evidence").get(evid.evidId).get("evidName").getAsString());
    }

    @Test
    public void thePicturePreviewDeletesAScreenshotOnTheServer() throws Exception {
        EvidBean evid = recorded();
        ScreenEvidDetailActivity detail = detail(evid);
        detail.mRecyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.evid_preview).performClick();
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        EvidPicPreviewActivity preview = Robolectric.buildActivity(EvidPicPreviewActivity.class, open).setup().get();
        assertEquals("shot1.jpg", preview.getTitleBar().getTitleView().getText().toString());
        preview.getTitleBar().findViewById(R.id.image_right_actionBar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        BackendRule.await(() -> backend.server.table("evidence").get(evid.evidId).getAsJsonArray("screenshots").size() == 2);
        assertFalse(new File(evid.getScreenAbsolutePath().getParentFile(), "shot1.jpg").exists());
        preview.onBackPressed();
        shadowOf(detail).receiveResult(open, shadowOf(preview).getResultCode(), null);
        BackendRule.await(() -> detail.mRecyclerView.getAdapter().getItemCount() == 3);
    }
}
