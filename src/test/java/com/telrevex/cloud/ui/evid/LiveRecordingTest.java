/*
 * Drives the live audio recording screens end to end against the fake backend: the recorder, its
 * list and the local player. Each test logs in with the office's authority list extended and the
 * RxJava computation scheduler replaced by a TestScheduler, so the recorder's seconds only move
 * when a test advances them. The static helpers (change, fromHome, allow, opened) are reused by
 * LiveVideoTest, so their behaviour is shared between both files. The first test swaps in a fake
 * microphone and a directly bound RecordService. The second seeds a recording in the database and
 * on disk before opening the list.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.evid.Capture.tap;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.main.MainActivityTest;
import com.zenvatro.util.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.AccountRoutes;
import backend.Backend;
import common.util.FileUtils;
import common.util.PasswordEncoder;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Live audio recording evidence from its home tile: recorded, submitted and listed; a local recording played and renamed. */
@RunWith(RobolectricTestRunner.class)
public class LiveRecordingTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /** The recorder's clock of seconds. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void logIn() {
        Capture.logInWithCamera(backend);
        App.getDb().init(RuntimeEnvironment.getApplication(), AppConstants.DATABASE_NAME);
        // The office offers live audio recording (8004).
        change(backend, "authority", "8001,8002,8003,8004,8011");
        // Installed last and undone in resetClock; until RxJavaPlugins.reset runs, every
        // computation-scheduled timer in the app waits on this TestScheduler instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void resetClock() {
        // Without this reset the next test would inherit a scheduler whose time never moves on its
        // own.
        RxJavaPlugins.reset();
        MainActivityTest.closeMain();
    }

    /** A field of the user's account changed on the server, and the user logged in again to see it. */
    static JsonObject change(BackendRule backend, String field, Object value) {
        // Takes the first account row, so it assumes the fake server holds a single account, the
        // one logInWithCamera made.
        JsonObject user = backend.server.table("accounts").values().iterator().next();
        // Going through Gson's toJsonTree lets one helper store a String, an int or any other
        // value as the field's JSON form.
        user.add(field, Backend.GSON.toJsonTree(value));
        // Logging in again with the same phone number and password makes the server return the
        // changed row, and saveUser keeps it as the app's current user.
        App.getInstance().saveUser(ApiClient.create(ApiService3.class)
                .login("13800000001", PasswordEncoder.encode("abc123"), AccountRoutes.PERSON).blockingFirst());
        // The row is returned so callers can change more server-side fields; anything changed
        // after this point is not part of the saved login.
        return user;
    }

    /** The screen that a function tile of the main screen's home tab opens. */
    static <A extends Activity> A fromHome(int tile, Class<A> screen) {
        MainActivityTest.tile(MainActivityTest.open(), tile).performClick();
        return Capture.next(screen);
    }

    /** The screen's permission request answered as the user allows it. */
    static void allow(Activity screen) {
        // Assumes the screen has already asked for permissions, since the last request is read and
        // answered.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // One result per requested permission, all granted, sent back with the request's own code
        // so the screen's handler treats it as the answer to that request.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The screen of that class once the app started it (after its server call), created as Android would. */
    static <A extends Activity> A opened(Class<A> screen) {
        // A one-element array, because the lambda passed to await cannot assign a local variable.
        Intent[] intent = new Intent[1];
        // Polls until the app has started the screen, which can happen only after a server call
        // returns.
        await(() -> (intent[0] = Capture.started(screen)) != null);
        // setup creates, starts and resumes the screen with the captured intent, since Robolectric
        // does not launch started activities by itself.
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    private static String row(LiveRecordingListActivity list, int position) {
        // Reads the evidence name shown in a row of the list's RecyclerView once it has been laid
        // out.
        return text(laidOut(list).findViewHolderForAdapterPosition(position).itemView, R.id.tv_evid_name);
    }

    @Test
    public void recordingIsSubmittedWithItsMd5AndListedAsNotSaved() throws Exception {
        // The microphone gives a chunk of sound every 20 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        // The service is built here and its binder registered for RecordService's component, so
        // the recorder's bindService connects to this instance.
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(null));

        LiveRecordingListActivity list = fromHome(4, LiveRecordingListActivity.class);
        tap(list, R.id.layout_help_tips);
        tap(list, R.id.layout_live_recording);
        allow(list);
        // Confirms the dialog the list shows once the permissions are granted; only then does the
        // recorder screen start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        LiveRecordingActivity recorder = opened(LiveRecordingActivity.class);
        // Recording is started only after this view is hidden, which the test takes as the screen
        // being ready.
        await(() -> recorder.findViewById(R.id.tv_no_location).getVisibility() != android.view.View.VISIBLE);

        tap(recorder, R.id.layoutRecord);
        TextView time = recorder.findViewById(R.id.tvTimeCount);
        // The record button's label changes once recording is running, so the timer below is
        // already subscribed.
        await(() -> "结束录音".contentEquals(((TextView) recorder.findViewById(R.id.tvRecord)).getText()));
        // triggerActions runs only what is due at the scheduler's current time without moving it
        // forward, after which the display reads one second.
        clock.triggerActions();
        await(() -> "00:00:01".contentEquals(time.getText()));
        // Under two seconds a recording can't end.
        tap(recorder, R.id.layoutRecord);
        // Stopping this early is refused with a toast, and the recording goes on.
        assertEquals("不足一秒，无法结束录音", ShadowToast.getTextOfLatestToast());

        // Gives the recording thread real time for about ten 20 ms reads, so the file has audio in
        // it; the TestScheduler does not drive that thread.
        Thread.sleep(200);
        // From the one second shown, three more seconds on the clock give 00:00:04.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        await(() -> "00:00:04".contentEquals(time.getText()));
        // Finds the file the recorder wrote in the record directory by its name prefix.
        File[] files = FileUtils.getRecordDir().listFiles((dir, name) -> name.startsWith("xcly"));
        // Registers a 4000 ms duration for that path, matching the 00:00:04 the saved evidence is
        // expected to carry.
        ShadowMediaMetadataRetriever.addMetadata(files[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        tap(recorder, R.id.layoutRecord);
        await(recorder::isFinishing);
        assertEquals("录音取证成功", ShadowToast.getTextOfLatestToast());

        JsonObject evid = backend.server.table("evidence").values().iterator().next();
        // The server row's type and md5 must match the file recorded here, computed over the same
        // file on disk.
        assertEquals(8, evid.get("evidType").getAsInt());
        assertEquals(HashUtil.Md5.getFileMd5(files[0]), Backend.str(evid, "md5"));
        EvidBean local = App.getDb().find(EvidBean.class, Backend.str(evid, "evidId"));
        assertEquals("00:00:04", local.duration);
        Capture.answer(list, recorder);
        // The list shows the recording under its file name without the .mp3 ending.
        assertEquals(files[0].getName().replace(".mp3", ""), row(list, 0));
    }

    /** A recording kept on this phone only, as the recorder leaves it, its file that many seconds long. */
    private static EvidBean localRecording(String name, int seconds) throws IOException {
        File file = new File(FileUtils.getRecordDir(), name + ".mp3");
        // The file holds only zero bytes; for three seconds that is 16000 × 2 × 3 = 96000 bytes.
        Files.write(file.toPath(), new byte[16000 * 2 * seconds]);
        // The media player reads the length from this entry, not from the file, so a 3 second
        // recording plays for 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        EvidBean bean = new EvidBean();
        bean.evidId = name;
        bean.evidName = name + ".mp3";
        bean.evidType = 8;
        bean.localPath = file.getPath();
        bean.startTime = System.currentTimeMillis();
        bean.userId = App.getAccount().userId;
        bean.orgId = App.getAccount().orgId;
        // Saved only to the local database, so the list shows it without any server row.
        EvidBean.saveEvidBeanToDB(bean);
        return bean;
    }

    @Test
    public void localRecordingPlaysInALoopAndIsRenamed() throws IOException {
        EvidBean bean = localRecording("xcly20260101120000", 3);
        LiveRecordingListActivity list = fromHome(4, LiveRecordingListActivity.class);
        assertEquals("xcly20260101120000", row(list, 0));
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        LiveRecordPlayActivity screen = Capture.next(LiveRecordPlayActivity.class);
        TextView time = screen.findViewById(R.id.text_view_time);
        // The total length comes from the registered 3000 ms.
        assertEquals("00:00:03", ((TextView) screen.findViewById(R.id.text_view_duration)).getText().toString());
        // Two seconds of main looper time advance playback to 00:00:02.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        // The end starts it again, and the time goes on with it.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        String looped = time.getText().toString();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A changing time after the restart shows playback is still running rather than stopped at
        // the end.
        assertNotEquals(looped, time.getText().toString());
        tap(screen, R.id.iv_play_pause);
        assertEquals("暂停", ((TextView) screen.findViewById(R.id.text_view_state)).getText().toString());

        tap(screen, R.id.btn_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("会议录音");
        dialog.findViewById(R.id.btn_positive).performClick();
        // The new name is stored in the database under the same evidId, not only shown on the
        // screen.
        assertEquals("会议录音", App.getDb().find(EvidBean.class, bean.evidId).getName());
        Capture.answer(list, screen);
        assertEquals("会议录音", row(list, 0));
    }
}
