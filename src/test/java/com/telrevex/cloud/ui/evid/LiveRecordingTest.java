package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.ui.evid.LiveVideoTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.AccountRoutes;
import common.util.FileUtils;

/** Live audio recording evidence: recorded, submitted and listed; a local recording played and renamed. */
@RunWith(RobolectricTestRunner.class)
public class LiveRecordingTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        App.getDb().init(RuntimeEnvironment.getApplication(), AppConstants.DATABASE_NAME);
    }

    /** A recording kept on this phone only, as the recorder leaves it, its file that many seconds long. */
    private static EvidBean localRecording(String name, int seconds) throws IOException {
        File file = new File(FileUtils.getRecordDir(), name + ".mp3");
        Files.write(file.toPath(), new byte[16000 * 2 * seconds]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        EvidBean bean = new EvidBean();
        bean.evidId = name;
        bean.evidName = name + ".mp3";
        bean.evidType = 8;
        bean.localPath = file.getPath();
        bean.userId = App.getAccount().userId;
        bean.orgId = App.getAccount().orgId;
        EvidBean.saveEvidBeanToDB(bean);
        return bean;
    }

    @Test
    public void localRecordingPlaysInALoopAndIsRenamed() throws IOException {
        EvidBean bean = localRecording("xcly20260101120000", 3);
        LiveRecordPlayActivity screen = Robolectric.buildActivity(LiveRecordPlayActivity.class,
                LiveRecordPlayActivity.newIntent(RuntimeEnvironment.getApplication(), bean, 2)).setup().get();
        TextView time = screen.findViewById(R.id.text_view_time);
        assertEquals("00:00:03", ((TextView) screen.findViewById(R.id.text_view_duration)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        // The end starts it again, and the time goes on with it.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        String looped = time.getText().toString();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(looped, time.getText().toString());
        click(screen, R.id.iv_play_pause);
        assertEquals("暂停", ((TextView) screen.findViewById(R.id.text_view_state)).getText().toString());

        click(screen, R.id.btn_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("会议录音");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("会议录音", App.getDb().find(EvidBean.class, bean.evidId).getName());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("会议录音", result.getStringExtra("title"));
        assertEquals(2, result.getIntExtra("index", -1));
    }
}
