/*
 * Drives the screen-recording evidence flow through the real screens against the server tables
 * that BackendRule holds. The device state and a login with the screen-recording authority are set
 * up before each test. The open, start and record helpers then walk the path a user takes: the
 * home tile, the record screen, the permission and capture prompts, and the environment check. The
 * service field and the screens list are shared by the helpers and cleaned up after each test. The
 * detail-screen tests skip recording: recorded() reports a finished evidence through the app's
 * API, and detail() opens it.
 */
package com.telrevex.cloud.ui.evid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.Dart;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.ScreenEndBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.main.MainActivity;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.evid.EvidNameActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.web.MediaVideoActivity;
import com.zenvatro.flutter_screen_recording.DeviceShadows;
import com.zenvatro.util.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.AccountRoutes;
import backend.Backend;
import backend.ScreenRoutes;
import common.util.PasswordEncoder;
import common.util.PrefUtils;

/** Screen-recording evidence: recording with its environment check and screenshots, the shot screens, the detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceShadows.ProjectionManager.class, DeviceShadows.Projection.class, DeviceShadows.Recorder.class})
public class ScreenRecordingTest {
    // JUnit builds a new test instance for every test, so each test gets its own rule and server
    // tables, and the await and next helpers used below.
    @Rule
    public BackendRule backend = new BackendRule();
    // Robolectric's application: started activities, granted permissions and bound services are
    // all set and read through its shadow.
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by open() and read by takeShot, control() and the videoPath checks; it stays null in the
    // tests that use recorded() and never call open().
    private ScreenRecordService service;
    // Only activities built through show() go here, so end() can pause, stop and destroy them;
    // activities built with Robolectric.buildActivity directly are not torn down.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void device() {
        // A sticky broadcast, so a receiver that registers later still gets it at once: level 80
        // of scale 100, discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The SIM operator, GPS provider, overlay permission and package signature are all set
        // before any screen opens.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimOperator("46001");
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820105")};
        // The server's account row is changed after logIn, so the app's own login call below reads
        // the added authority.
        JsonObject account = backend.logIn(AccountRoutes.PERSON, "", "13800000012");
        // The user's notary office offers screen recording (function 8015).
        account.addProperty("authority", "8001,8002,8003,8011,8015");
        // Logs in through the app's API with the same phone number and saves the user;
        // blockingFirst waits for the first response.
        App.getInstance().saveUser(ApiClient.create(ApiService3.class).login("13800000012", PasswordEncoder.encode("abc123"),
                AccountRoutes.PERSON).blockingFirst());
    }

    @After
    public void end() {
        // This runs only while the service is still running, which skips tests that never recorded
        // or whose recording already ended.
        if (ScreenRecordService.isRunning()) ScreenRecordService.getInstance().stopRecording(false, 0);
        // The screens that listen to the app's events stop, as leaving them does.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    /** A screen the app started, created and resumed as Android would, and ended after the test. */
    private <A extends Activity> A show(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // launch would.
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Binds a service of the app as the system would. */
    private <S extends Service> S bound(Class<S> type) {
        // Only onCreate runs. The binder from onBind(null) is registered with the shadow, so a
        // bindService for this component gets this same instance.
        S running = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), running.onBind(null));
        return running;
    }

    /** The screen-recording screen, opened from its tile on the home tab that a login leads to. */
    private RecordActivity open() {
        // Bound before any screen opens, so RecordActivity binds to this instance and the test can
        // read its fields.
        service = bound(ScreenRecordService.class);
        // Granted up front so these do not prompt; the permissions ForceActivity asks for are
        // handled in start().
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // RootActivity is not kept or torn down; only the activity it starts next is shown as
        // MainActivity.
        Robolectric.buildActivity(RootActivity.class, new Intent(app, RootActivity.class).putExtra("android.intent.extra.INDEX", 1)).setup();
        MainActivity main = show(MainActivity.class, shadowOf(app).getNextStartedActivity());
        // Runs main-looper tasks due within the next 300 ms before the tiles are laid out.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView tiles = main.findViewById(R.id.recycler_view);
        // The list has no window here, so it is measured exactly at 1080x2000 and laid out;
        // without this, getChildAt would return null. Child 5 is the sixth tile.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 2000);
        tiles.getChildAt(5).performClick(); // 录屏取证
        // A one-element array because the lambda may only capture effectively final locals.
        Intent[] record = new Intent[1];
        BackendRule.await(() -> {
            // Each poll drains every started activity and keeps the last RecordActivity intent;
            // the other intents are dropped.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (screen(RecordActivity.class).test(next)) record[0] = next;
            }
            return record[0] != null;
        });
        return show(RecordActivity.class, record[0]);
    }

    /** Starts recording without a location, granting what ForceActivity asks, and waits for the environment check. */
    private CheckDialog start(RecordActivity screen) {
        // The start button shows a confirm dialog, whose positive button goes on to ForceActivity.
        screen.findViewById(R.id.btn_startShot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Peeks without taking the intent, so BackendRule.next() can still consume it as
        // ForceActivity.
        Dart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ForceActivity force = BackendRule.next();
        // Whatever ForceActivity last asked for is granted. The zero-filled results array reads as
        // PERMISSION_GRANTED for each entry, since that constant is 0.
        String[] asked = shadowOf(force).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        force.onRequestPermissionsResult(ForceActivity.REQUEST_SCREEN_CAPTURE, asked, new int[asked.length]);
        // The capture consent prompt has only an action and no component. Answering it RESULT_OK
        // with an empty data intent must leave the service recording.
        Intent prompt = startedForResult(force, intent -> "android.media.projection.CAPTURE".equals(intent.getAction()));
        shadowOf(force).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        assertTrue(ScreenRecordService.isRecording());
        // The latest dialog is now the environment-check dialog.
        CheckDialog dialog = (CheckDialog) ShadowDialog.getLatestDialog();
        // First waits until the toast or the result view appears, then until the progress bar is
        // gone, so the check has finished either way.
        Dart.waitFor(() -> dialog.mCheckToast.getVisibility() == View.VISIBLE || dialog.mCheckResult.getVisibility() == View.VISIBLE);
        Dart.waitFor(() -> dialog.mProgressBar.getVisibility() == View.GONE);
        return dialog;
    }

    private void record(RecordActivity screen) {
        CheckDialog dialog = start(screen);
        // The check reason is the assertion message, so a failed check shows why. Recording goes
        // on only when the toast is shown.
        assertEquals(dialog.mCheckReason.getText().toString(), View.VISIBLE, dialog.mCheckToast.getVisibility());
        // Tapping the toast closes the check, and the record screen shows its recording layout.
        dialog.mCheckToast.performClick();
        Dart.waitFor(() -> screen.findViewById(R.id.fl_record_recording).getVisibility() == View.VISIBLE);
    }

    /** The mirrored screen shows a frame, and the floating control's screenshot button saves it. */
    private void takeShot(RecordActivity screen, int count) {
        // Draws a solid frame into the service's ImageReader surface so the screenshot has
        // content. Idling the main looper lets work posted for the frame run before the tap.
        Surface surface = service.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.rgb(30, 111, 217));
        surface.unlockCanvasAndPost(canvas);
        ShadowLooper.idleMainLooper();
        control().findViewById(R.id.shotButton).performClick();
        // Waits until the counter reads the count plus 张, e.g. "2张" after the second shot.
        Dart.waitFor(() -> (count + "张").contentEquals(((TextView) screen.findViewById(R.id.shot_num)).getText()));
    }

    /** The next screen the activity started for a result that matches, passing over the others (permission prompts). */
    private static Intent startedForResult(Activity from, Predicate<Intent> which) {
        // The same drain as in open(), but over activities started for a result from the given
        // activity; the last match is kept.
        Intent[] found = new Intent[1];
        Dart.waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (which.test(next.intent)) found[0] = next.intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Predicate<Intent> screen(Class<?> type) {
        // Matches by component class name. Intents with only an action, such as the capture
        // prompt, never match.
        return intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    private View control() {
        // The floating control is the service's private field shotState, read by reflection.
        return ReflectionHelpers.getField(service, "shotState");
    }

    private JsonObject row(String evidId) {
        return backend.server.table("evidence").get(evidId);
    }

    @Test
    public void aRecordingWithTwoShotsIsReportedPreviewedAndSavedFromItsDetail() throws Exception {
        RecordActivity screen = open();
        record(screen);
        takeShot(screen, 1);
        // Puts at least a few milliseconds between the two shots so they are not taken in the same
        // millisecond.
        Thread.sleep(5);
        takeShot(screen, 2);
        screen.findViewById(R.id.btn_endShot).performClick();
        // Ending the recording starts MediaVideoActivity for a result.
        Intent preview = startedForResult(screen, screen(MediaVideoActivity.class));
        // The id the app keeps in preferences for the current screen evidence.
        String evidId = PrefUtils.getString("file_common", "screen_evid_id");
        JsonArray files = row(evidId).getAsJsonArray("screenshots");
        // Three entries, the video and two shots. The md5 check shows that entry 0 is the video
        // saved locally.
        assertEquals(3, files.size());
        EvidBean saved = App.getDb().find(EvidBean.class, evidId);
        assertEquals(HashUtil.Md5.getFileMd5(new File(saved.localPath)), Backend.str(files.get(0).getAsJsonObject(), "md5"));
        assertEquals(3, App.getDb().query(FileInfoBean.class, "evid_id=?", new String[]{evidId}).size());

        // Returning OK from the preview finishes the record screen. It also marks the row
        // previewed on the server and starts the detail with the evidence id in the extra "index".
        shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("text", 3000));
        Dart.waitFor(screen::isFinishing);
        assertEquals("1", Backend.str(row(evidId), "preview"));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenEvidDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(evidId, detail.getStringExtra("index"));

        // Saved from the detail through the pay gate: the upload service sends the three files and saves the evidence.
        backend.server.table("accounts").values().iterator().next().addProperty("balance", 100);
        // Bound before the detail opens, so its save requests reach this service instance.
        bound(UploadFileService.class);
        ScreenEvidDetailActivity shown = show(ScreenEvidDetailActivity.class, detail);
        // The action button reads 存证 once the detail has loaded.
        BackendRule.await(() -> "存证".contentEquals(shown.mBtnOp.getText()));
        shown.mLayoutOp.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent pay = startedForResult(shown, screen(SaveEvidPayTipActivity.class));
        SaveEvidPayTipActivity gate = show(SaveEvidPayTipActivity.class, pay);
        // The gate's add-money button sets its result code, which is handed back to the detail as
        // the system would.
        gate.findViewById(R.id.button_add_money).performClick();
        shadowOf(shown).receiveResult(pay, shadowOf(gate).getResultCode(), null);
        // The button switches to the in-progress text as soon as the result arrives.
        assertEquals("存证中...", shown.mBtnOp.getText().toString());
        // Once the server's answer to the save is in, the detail shows the saved evidence.
        BackendRule.await(() -> "申请出证".contentEquals(shown.mBtnOp.getText()));
        // Server status 2 goes with the button offering 申请出证.
        assertEquals(2, row(evidId).get("evidStatus").getAsInt());
        // measure(0, 0) uses UNSPECIFIED specs. After layout, positions 1 to 3 hold the three
        // files, and each has its preview label.
        shown.mRecyclerView.measure(0, 0);
        shown.mRecyclerView.layout(0, 0, 1080, 1920);
        for (int i = 1; i <= 3; i++) {
            View file = shown.mRecyclerView.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(app.getString(R.string.preview), ((TextView) file.findViewById(R.id.evid_preview)).getText().toString());
        }
    }

    @Test
    public void aClockOffByMoreThanTenMinutesFailsTheCheckAndEndsWithoutAReport() {
        // Puts the server clock 11 minutes off the phone's, one minute past the ten the test name
        // allows.
        backend.server.area(ScreenRoutes.class).clockOffset = 11 * 60_000L;
        RecordActivity screen = open();
        CheckDialog dialog = start(screen);
        // The folder is read before asserting because a failed check is expected to delete it.
        File folder = new File(service.videoPath).getParentFile();
        assertEquals("检查失败", dialog.mCheckTitle.getText().toString());
        assertTrue(dialog.mCheckReason.getText().toString().contains("手机时间与北京时间偏差较大"));
        String evidId = PrefUtils.getString("file_common", "screen_evid_id");
        // The server records checkResult "0" for the failed check. With no end report, the row
        // never gets a screenshots list.
        assertEquals("0", Backend.str(row(evidId), "checkResult"));
        assertFalse(ScreenRecordService.isRecording());
        assertFalse(folder.exists());
        assertFalse(row(evidId).has("screenshots"));
    }

    @Test
    public void wifiSwitchedOnWhileRecordingEndsItAndDropsTheEvidence() {
        RecordActivity screen = open();
        record(screen);
        File folder = new File(service.videoPath).getParentFile();
        // A connected Wi-Fi network is made active and the connectivity broadcast is sent. The app
        // must stop recording, delete the folder and show a message saying WiFi was turned on.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The latest dialog may be another dialog with no tv_message, hence the null checks.
        Dart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().contains("开启了WiFi"));
        assertFalse(ScreenRecordService.isRecording());
        assertFalse(folder.exists());
    }

    @Test
    public void theShotManagerAndPreviewDeleteAShotWhileRecording() {
        RecordActivity screen = open();
        record(screen);
        takeShot(screen, 1);
        takeShot(screen, 2);
        // The gallery button on the floating control opens ShotManagerActivity, listing both
        // shots.
        control().findViewById(R.id.galleryButton).performClick();
        ShadowLooper.idleMainLooper();
        ShotManagerActivity manager = BackendRule.next();
        assertEquals(2, manager.recyclerView.getAdapter().getItemCount());
        manager.recyclerView.measure(0, 0);
        manager.recyclerView.layout(0, 0, 1080, 1920);
        // Opening the first shot shows its file name as the title, which later locates the deleted
        // file in the recording folder.
        manager.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShotPreviewActivity preview = BackendRule.next();
        String shown = preview.getTitleBar().getTitleView().getText().toString();
        // The title-bar action asks for confirmation; once confirmed, the pager drops to one page
        // and the file is gone.
        preview.getTitleBar().findViewById(R.id.image_right_actionBar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(1, preview.viewPager2.getAdapter().getItemCount());
        assertFalse(new File(new File(service.videoPath).getParent(), shown).exists());
        // The record screen's counter follows the deletion down to one.
        Dart.waitFor(() -> "1张".contentEquals(((TextView) screen.findViewById(R.id.shot_num)).getText()));
    }

    /** A recording that ended as RecordActivity ends it: its video and two screenshots here, reported to the server. */
    private EvidBean recorded() throws Exception {
        // Starting on the server supplies the evidence id and its timestamp, which becomes the
        // start time.
        JsonObject start = ApiClient.create(ApiService2.class).startScreenEvid(new JsonObject()).blockingFirst();
        EvidBean evid = new EvidBean();
        evid.evidId = start.get("evidId").getAsString();
        evid.evidType = 15;
        evid.startTime = start.get("timestamp").getAsLong();
        // The finish time is 60 s after the start; the video is 4096 zero bytes at the path the
        // bean derives.
        evid.finishTime = evid.startTime + 60_000;
        File video = evid.getScreenAbsolutePath();
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[4096]);
        evid.fileMd5 = HashUtil.Md5.getFileMd5(video);
        evid.fileSize = video.length();
        evid.screenshots = new ArrayList<>();
        // Two screenshots in the video's folder: shot1.jpg of 100 bytes at start+1000 ms and
        // shot2.jpg of 200 bytes at start+2000 ms.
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
        // Reports the end with the video and shot md5s and sizes, so the server row gets its
        // screenshots list.
        ApiClient.create(ApiService2.class).endScreenEvid(ScreenEndBean.fromEvidBean(evid)).blockingFirst();
        return evid;
    }

    private ScreenEvidDetailActivity detail(EvidBean evid) {
        bound(UploadFileService.class);
        // The static start needs an activity to start from, so a bare Activity is used; the intent
        // it starts is then shown as the detail.
        ScreenEvidDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), evid.evidId, -1);
        ScreenEvidDetailActivity detail = show(ScreenEvidDetailActivity.class, shadowOf(app).getNextStartedActivity());
        // Waits until the detail has loaded the evidence and set its title view.
        BackendRule.await(() -> detail.evidBean != null && detail.titleView != null);
        return detail;
    }

    @Test
    public void theDetailShowsTheEvidenceAndRenamesIt() throws Exception {
        EvidBean evid = recorded();
        ScreenEvidDetailActivity detail = detail(evid);
        assertEquals(Backend.str(row(evid.evidId), "evidName"), detail.titleView.getText().toString());
        // Four rows for an evidence with one video and two screenshots.
        assertEquals(4, detail.mRecyclerView.getAdapter().getItemCount());
        detail.titleView.performClick();
        Intent rename = startedForResult(detail, screen(EvidNameActivity.class));
        // Built directly, so it is not in screens and is not torn down in end().
        EvidNameActivity screen = Robolectric.buildActivity(EvidNameActivity.class, rename).setup().get();
        ((TextView) screen.findViewById(R.id.etInput)).setText("合同页面录屏");
        screen.findViewById(R.id.btn_opera).performClick();
        BackendRule.await(screen::isFinishing);
        // The rename screen's result is passed back, and the title and the server row then both
        // show the new name.
        shadowOf(detail).receiveResult(rename, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("合同页面录屏", detail.titleView.getText().toString());
        assertEquals("合同页面录屏", Backend.str(row(evid.evidId), "evidName"));
    }

    @Test
    public void thePicturePreviewDeletesAScreenshotOnTheServer() throws Exception {
        EvidBean evid = recorded();
        ScreenEvidDetailActivity detail = detail(evid);
        // Position 2 is shot1.jpg, as the preview title confirms.
        detail.mRecyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.evid_preview).performClick();
        Intent open = startedForResult(detail, screen(EvidPicPreviewActivity.class));
        EvidPicPreviewActivity preview = Robolectric.buildActivity(EvidPicPreviewActivity.class, open).setup().get();
        assertEquals("shot1.jpg", preview.getTitleBar().getTitleView().getText().toString());
        preview.getTitleBar().findViewById(R.id.image_right_actionBar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        File shot1 = new File(evid.getScreenAbsolutePath().getParentFile(), "shot1.jpg");
        // The app removes its copy once the server's answer reaches the main thread.
        BackendRule.await(() -> row(evid.evidId).getAsJsonArray("screenshots").size() == 2 && !shot1.exists());
        // Back press sets the preview's result. Handing that result to the detail reloads it,
        // leaving three rows.
        preview.onBackPressed();
        shadowOf(detail).receiveResult(open, shadowOf(preview).getResultCode(), null);
        BackendRule.await(() -> detail.mRecyclerView.getAdapter().getItemCount() == 3);
    }
}
