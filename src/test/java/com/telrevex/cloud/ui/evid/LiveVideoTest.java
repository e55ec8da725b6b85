/*
 * Drives live video evidence for a professional member: the push screen that streams and charges
 * the balance, and the player that runs a recording's segments one after another. Tests log in
 * through Capture and LiveRecordingTest.change, seed the fake server's rows, then move
 * Robolectric's main looper by set amounts to step playback and countdowns. Every media URL gets a
 * ShadowMediaPlayer entry of 3000 ms, so segment ends fall at known times. Two tests build their
 * screen straight from an intent to reach one case without the main screen.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.ui.evid.Capture.tap;
import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.ui.main.MainActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.CaptureRoutes;
import backend.MainRoutes;

/** Live video evidence: its stream pushed, and its recorded segments played one after the other. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** A professional member, whose video evidence is live video (14), with that balance. */
    private JsonObject professional(int balance) {
        Capture.logInWithCamera(backend);
        // The professional flag is set before logging in again, so the saved user carries it.
        JsonObject user = LiveRecordingTest.change(backend, "isProfessionalUser", 1);
        // The balance is set on the server row only after that login, so it is seen by later
        // server calls, not by the saved user.
        user.addProperty("balance", balance);
        return user;
    }

    @After
    public void closeMain() {
        MainActivityTest.closeMain();
    }

    @Test
    public void playerPlaysTheSegmentsInTurn() {
        JsonObject user = professional(0);
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://media.example/1.mp4", "http://media.example/2.mp4"));
        JsonArray segments = new JsonArray();
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
            segments.add(Backend.obj("videoUrl", url));
        }
        // The evidence row carries both segments in liveJsonArray, in the order they are to be
        // played.
        backend.server.area(MainRoutes.class).addEvid(user, "zblx20260101120000", 14, CaptureRoutes.SAVED).add("liveJsonArray", segments);
        VideoListActivity videos = LiveRecordingTest.fromHome(3, VideoListActivity.class);
        Capture.tapTab(videos.findViewById(R.id.evid_status_switch), "已存证");
        // Waits for the saved tab's list to load its single row from the server.
        await(() -> laidOut(videos).getAdapter().getItemCount() == 1);
        laidOut(videos).findViewHolderForAdapterPosition(0).itemView.performClick();
        EvidDetailActivity detail = Capture.next(EvidDetailActivity.class);
        await(() -> "zblx20260101120000".contentEquals(((TextView) detail.findViewById(R.id.evid_name)).getText()));
        tap(detail, R.id.ivPlayPause);
        LiveVideoPlayerActivity screen = Capture.next(LiveVideoPlayerActivity.class);
        tap(screen, R.id.btnPlay);
        // Not on WiFi: playing waits for the user's yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // 1200 ms in, the bar's maximum is the first segment's 3000 ms and its progress has passed
        // one second.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        assertEquals(3000, bar.getMax());
        assertTrue(bar.getProgress() >= 1000);
        assertEquals("00:00:03", ((TextView) screen.findViewById(R.id.duration)).getText().toString());

        // 3200 ms in total is past the first segment's 3000 ms end, so the player moves on to the
        // second and says so in a toast.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("播放证据的下一个视频", ShadowToast.getTextOfLatestToast());
        // 6700 ms in total is past both segments' 6000 ms, so playing ends and the tip is shown.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void playTappedDuringTheNextSegmentPausesIt() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://media.example/1.mp4", "http://media.example/2.mp4"));
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // The segment URLs are passed straight in the "url" extra, skipping the list and detail
        // screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayerActivity.class).putStringArrayListExtra("url", urls);
        LiveVideoPlayerActivity screen = Robolectric.buildActivity(LiveVideoPlayerActivity.class, intent).setup().get();
        tap(screen, R.id.btnPlay);
        Dialog wifi = ShadowDialog.getLatestDialog();
        wifi.findViewById(R.id.btn_positive).performClick();
        // As in the test above, 3200 ms is past the first segment, so the second one is playing.
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
        assertEquals("播放证据的下一个视频", ShadowToast.getTextOfLatestToast());

        tap(screen, R.id.btnPlay);
        // Tapping again shows no new dialog, so the network question is not asked a second time.
        assertSame(wifi, ShadowDialog.getLatestDialog());
        SeekBar bar = screen.findViewById(R.id.seekbar);
        int at = bar.getProgress();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Progress stays where it was over a second of looper time, so the tap paused the second
        // segment.
        assertEquals(at, bar.getProgress());
    }

    @Test
    public void pushScreenStreamsAfterTheCountdownAndKeepsTheStreamAsEvidence() {
        JsonObject user = professional(100);
        VideoListActivity videos = LiveRecordingTest.fromHome(3, VideoListActivity.class);
        tap(videos, R.id.take_video);
        LiveRecordingTest.allow(videos);
        // This screen opens only after its server call, so opened waits for it.
        SaveEvidPayTipActivity pay = LiveRecordingTest.opened(SaveEvidPayTipActivity.class);
        tap(pay, R.id.button_add_money);
        LivePushVideoActivity screen = Capture.next(LivePushVideoActivity.class);
        tap(screen, R.id.tv_bitrate);
        tap(screen, R.id.tv_bitrate_720p);
        assertEquals("720P", ((TextView) screen.findViewById(R.id.tv_bitrate)).getText().toString());
        // At 6 per minute for 720P, a balance of 100 gives 100 / 6 = 16 whole minutes.
        assertEquals("6公证币/分钟，余额可录制16分钟", ((TextView) screen.findViewById(R.id.count_down_tips)).getText().toString());

        tap(screen, R.id.button_start_and_stop);
        await(() -> screen.findViewById(R.id.layout_count_down).getVisibility() == View.VISIBLE);
        // The countdown starts at 3; four seconds later it has run out and the button shows its
        // stop label.
        assertEquals("3", ((TextView) screen.findViewById(R.id.text_view_count_down)).getText().toString());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("结束录像", ((TextView) screen.findViewById(R.id.tv_video)).getText().toString());
        TextView time = screen.findViewById(R.id.text_view_time);
        // Reads the seconds of the HH:MM:SS time; just after the start, adding 5 cannot roll over
        // into minutes.
        int shown = Integer.parseInt(time.getText().toString().substring(6));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(String.format("00:00:%02d", shown + 5), time.getText().toString());

        tap(screen, R.id.button_start_and_stop);
        await(screen::isFinishing);
        assertEquals("直播录像已保存", ShadowToast.getTextOfLatestToast());
        JsonObject evid = backend.server.table("evidence").values().iterator().next();
        assertEquals(14, evid.get("evidType").getAsInt());
        // A run of about nine seconds costs 6, the full price of one minute, leaving 100 − 6 = 94.
        assertEquals(94, user.get("balance").getAsInt());
    }

    @Test
    public void pushScreenRefusesABalanceBelowOneMinute() {
        // A balance of 3 is below the 4 that standardMoney gives, so not even one minute can be
        // paid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePushVideoActivity.class).putExtra("balance", 3)
                .putExtra("standardMoney", Integer.valueOf(4)).putExtra("payUnderline", false);
        LivePushVideoActivity screen = Robolectric.buildActivity(LivePushVideoActivity.class, intent).setup().get();
        tap(screen, R.id.button_start_and_stop);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any request for a push URL.
        assertEquals(0, backend.server.calls("live/pushUrl"));
    }
}
