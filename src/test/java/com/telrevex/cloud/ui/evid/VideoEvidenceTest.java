/*
 * Tests the phone video screens under Robolectric in three ways. The newer recorder's recording is
 * followed through the upload service until the server marks it saved. A recorded file is played
 * in the preview with its duration and seek bar. The older recorder is checked for its encrypted
 * log. The login runs before each test; teardown closes the main screen, destroys the upload
 * service if a test started one, and resets RxJava's scheduler hooks. Since no real camera writes,
 * the test writes the video bytes itself into the path the recorder chose, read through
 * reflection.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.evid.Capture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.dialog.EvidDialogs;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.main.MainActivityTest;
import com.zenvatro.util.CryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.CaptureRoutes;
import common.util.FileUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Phone video evidence: a recording from the home tile uploaded, saved and listed saved, a recorded video played, the older recorder. */
@RunWith(RobolectricTestRunner.class)
public class VideoEvidenceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set only by the test that starts the upload service, so teardown destroys it only then.
     */
    private ServiceController<UploadFileService> uploads;

    @After
    public void close() {
        MainActivityTest.closeMain();
        if (uploads != null) uploads.destroy();
        // Removes the test clock installed for computation schedulers, so later tests get the
        // normal scheduler.
        RxJavaPlugins.reset();
    }

    @Before
    public void logIn() {
        Capture.logInWithCamera(backend);
    }

    /** The recorder writes the video where the screen told it to. */
    private static File recordingOf(TakeVideoActivity2 screen) throws Exception {
        // videoPath is a private field of TakeVideoActivity2, so reflection is needed to read it;
        // getDeclaredField throws NoSuchFieldException if it is renamed.
        Field path = TakeVideoActivity2.class.getDeclaredField("videoPath");
        path.setAccessible(true);
        return new File((String) path.get(screen));
    }

    @Test
    public void aShortRecordingIsUploadedAndListedSaved() throws Exception {
        VideoListActivity videos = Capture.openTile(R.mipmap.home_ic_phone_video, VideoListActivity.class);
        // The service that the start's route 1 starts with the main screen; with nothing queued it goes idle.
        uploads = Capture.startUploads();
        tap(videos, R.id.take_video);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        // All four results are 0, PackageManager.PERMISSION_GRANTED; the dialog confirmed next is
        // what leads on to the recorder.
        videos.onRequestPermissionsResult(1, permissions, new int[]{0, 0, 0, 0});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        TakeVideoActivity2 recorder = Capture.next(TakeVideoActivity2.class);
        Capture.showPreview(recorder.findViewById(R.id.camera_view));
        await(() -> recorder.findViewById(R.id.tv_no_location).getVisibility() == View.INVISIBLE);

        tap(recorder, R.id.button_start_and_stop);
        // isRecording is static, so the condition names no recorder instance.
        await(TakeVideoActivity2::isRecording);
        // 64 * 1024 = 65536 random bytes from the fixed seed 6, so every run writes the same
        // content; the later fileSize and md5 checks compare against this array.
        byte[] video = new byte[64 * 1024];
        new Random(6).nextBytes(video);
        Files.write(recordingOf(recorder).toPath(), video);
        TextView time = recorder.findViewById(R.id.tv_time);
        // Waiting for the timer to leave 00:00:00 gives the recording a nonzero length before the
        // stop tap.
        await(() -> !"00:00:00".contentEquals(time.getText()));
        // Read before stopping; this path is the key under which the FileInfoBean row is looked up
        // later.
        String path = recordingOf(recorder).getPath();
        tap(recorder, R.id.button_start_and_stop);
        // Confirm the stop, wait for the saved dialog, then dismiss it and idle the looper so the
        // recorder can finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof EvidDialogs.SavedDialog);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(recorder.isFinishing());
        Capture.answer(videos, recorder);

        // The evidence tab, shown on the recording's event 12, has its first page back: the phone's copy stays.
        Fragment evidTab = Capture.main.getSupportFragmentManager().findFragmentByTag("tab1");
        // lastLoadedPage is read by reflection from the evidence tab; the value 1 means its first
        // page has loaded.
        await(() -> ReflectionHelpers.<Integer>getField(evidTab, "lastLoadedPage") == 1);
        // FileInfoBean is keyed by the recording's path and holds the EvidBean's id, and that
        // bean's evidId is the server's key.
        FileInfoBean file = App.getDb().find(FileInfoBean.class, path);
        assertNotNull(file);
        EvidBean taken = App.getDb().find(EvidBean.class, file.evidId);
        JsonObject evid = backend.server.table("evidence").get(taken.evidId);
        // fileSize must equal the 65536 bytes written.
        assertEquals(video.length, evid.get("fileSize").getAsLong());
        assertEquals("30.27", Backend.str(evid, "lat"));

        // The recording was handed on to the running service, which uploads and saves it; the service's
        // timers (such as its next look at the queue, 10 s on) run on a test clock.
        TestScheduler clock = new TestScheduler();
        // From here computation timers run on the test clock; each poll moves it 1 s, so a 10 s
        // wait passes after ten polls.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        await(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return evid.get("evidStatus").getAsInt() == CaptureRoutes.SAVED;
        });
        // The server's md5 must match the written bytes, showing the uploaded file is the one
        // recorded.
        assertEquals(Backend.md5(video), Backend.str(evid, "md5"));
        Capture.tapTab(videos.findViewById(R.id.evid_status_switch), "已存证");
        await(() -> laidOut(videos).getAdapter().getItemCount() == 1);
        View row = laidOut(videos).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(taken.evidName, text(row, R.id.tv_evid_name));
        // A saved row offers apply_notary as its operation.
        assertEquals(videos.getString(R.string.apply_notary), text(row, R.id.tv_operation));
    }

    @Test
    public void aRecordedVideoPlaysInThePreviewFromWhereTheBarIsSet() throws Exception {
        // The file and its duration and frame are registered with ShadowMediaMetadataRetriever
        // before launch, so the preview can read them from that path.
        File video = new File(FileUtils.getVideoDir(), "xjlx20240102102030.mp4");
        Files.write(video.toPath(), new byte[1024]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.launch(caller, video.getPath(), 1);
        VideoPreviewActivity preview = Capture.next(VideoPreviewActivity.class);
        // 65000 ms is 65 s, shown as 00:01:05.
        assertEquals("00:01:05", ((TextView) preview.findViewById(R.id.finish_time)).getText().toString());

        tap(preview, R.id.btn_play);
        VideoView player = preview.findViewById(R.id.video_view);
        // Play puts the shadow VideoView into its START state.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        SeekBar bar = preview.findViewById(R.id.play_progress);
        // Calling the listener with fromUser true acts like a drag; progress 30 moves the player
        // to 30000 ms, one bar step per second.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void theOlderRecorderKeepsItsLogsEncryptedUnderTheKeyTheServerHandsOut() throws Exception {
        TakeVideoActivity recorder = Robolectric.buildActivity(TakeVideoActivity.class).setup().get();
        SurfaceView surface = recorder.findViewById(R.id.surface_view);
        // The surface is reported as created by calling each registered callback by hand before
        // recording starts.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        tap(recorder, R.id.button_start_and_stop);
        TextView time = recorder.findViewById(R.id.tv_time);
        // Waits until the timer shows one second before stopping.
        await(() -> "00:00:01".contentEquals(time.getText()));
        tap(recorder, R.id.button_start_and_stop);

        // The result intent names the evidence and the file; the log beside the recording is
        // decrypted with the streamKey stored on that evidence.
        Intent result = shadowOf(recorder).getResultIntent();
        JsonObject evid = backend.server.table("evidence").get(result.getStringExtra("evidId"));
        String name = result.getStringExtra("fileName");
        byte[] log = Files.readAllBytes(new File(FileUtils.getRecordDir(), name + "_h264.txt").toPath());
        String info = CryptUtils.Cipher.decrypt(new String(log, "UTF-8"), Backend.str(evid, "streamKey"));
        // A wrong key fails this prefix check, and the decrypted text is given as the failure
        // message.
        assertTrue(info, info.startsWith("file=" + name + ".h264,"));
        assertTrue(recorder.isFinishing());
    }
}
