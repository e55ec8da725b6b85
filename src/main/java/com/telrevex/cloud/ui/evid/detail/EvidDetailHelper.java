/*
 * Drives one evidence's detail screen: of and attach bind the evidence and the screen, load fills
 * the views, and togglePlay routes a tap by the evidence type to the live player, to the recording
 * player or to opening the file. Files come through fetch, which downloads once to the path
 * localFile names and reuses that copy afterwards. The recording player, its once-a-second ticker
 * and the running download are the shared state that release tears down. The delete methods remove
 * the evidence from the server or from the phone's database and files, then run a callback.
 */
package com.telrevex.cloud.ui.evid.detail;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.LiveVideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ImageLoader;
import common.util.PathUtil;
import common.util.ToastUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows one evidence on its detail screen by type (picture, web page, recording, video), plays or opens
 * its file (downloaded once into the download folder), and deletes it after the user confirms.
 */
public class EvidDetailHelper {
    private final EvidBean bean;
    /**
     * Null until attach; load, togglePlay and the player all reach the screen's views through it,
     * so attach must come first. delete falls back to the top screen while it is still null.
     */
    private EvidDetailActivity activity;
    /**
     * Null until a recording has been downloaded and prepared, and again after release or a failed
     * prepare; togglePlay uses it to tell a first tap from play or pause.
     */
    private MediaPlayer player;
    /**
     * The running download; while it is live, fetch ignores further taps.
     */
    private Disposable work;
    /**
     * The once-a-second progress update, live only while playing.
     */
    private Disposable ticker;
    /**
     * Run by deleteLocal and set through setOnDeletedListener; delete(Runnable) takes its own
     * callback instead.
     */
    private Runnable onDeleted;

    private EvidDetailHelper(EvidBean bean) {
        this.bean = bean;
    }

    public static EvidDetailHelper of(EvidBean bean) {
        return new EvidDetailHelper(bean);
    }

    public EvidDetailHelper attach(EvidDetailActivity activity) {
        this.activity = activity;
        return this;
    }

    /** The downloaded copy of the evidence's file: the name's first six characters, its id, its type's suffix. */
    public static File localFile(EvidBean bean) {
        // Example: name "ABCDEFGH", evidId "42" and type 8 give ABCDEF_42.mp3 in the download
        // folder; a name of six characters or fewer is kept whole.
        String name = bean.getName().length() > 6 ? bean.getName().substring(0, 6) : bean.getName();
        // Types 6 and 14, which load treats as video, get mp4; 4 gives wav and 8 gives mp3, the
        // two load treats as audio; every other type is saved as jpg.
        String suffix = bean.evidType == 6 || bean.evidType == 14 ? "mp4" : bean.evidType == 4 ? "wav" : bean.evidType == 8 ? "mp3" : "jpg";
        return new File(PathUtil.getDownloadDir(), String.format("%s_%s.%s", name, bean.evidId, suffix));
    }

    /** Fills the screen's views with the evidence. */
    public void load() {
        EvidDetailActivity a = activity;
        a.mEvidName.setText(bean.getName());
        a.mOrgName.setText(bean.getOrgName());
        a.mSaveTime.setText(bean.getTime());
        a.mRemark.setText(bean.comments);
        a.mLocation.setVisibility(bean.isHavePosition ? View.VISIBLE : View.GONE);
        a.mTvSaveTerm.setText(bean.storageRange);
        a.tvStorageNo.setText(bean.storageNo);
        a.mTvTermNearEnd.setVisibility(bean.isShowRemain() ? View.VISIBLE : View.GONE);
        // The text is set either way: an expired term gets the fixed line, any other the count
        // from storageRemain put into save_term_near_end.
        a.mTvTermNearEnd.setText(bean.isStorageEnd() ? "已到期，立即延长" : a.getString(R.string.save_term_near_end, String.valueOf(bean.storageRemain)));
        // Types 4 and 8 count as audio and 6 and 14 as video; anything else is shown as a picture
        // or web page, and each kind shows only its own duration or address row.
        boolean audio = bean.evidType == 4 || bean.evidType == 8, video = bean.evidType == 6 || bean.evidType == 14;
        ((View) a.mTvDurationName.getParent()).setVisibility(audio ? View.VISIBLE : View.GONE);
        ((View) a.mTvVideoDuration.getParent()).setVisibility(video ? View.VISIBLE : View.GONE);
        ((View) a.mTvWebUrl.getParent()).setVisibility(bean.isWeb() ? View.VISIBLE : View.GONE);
        // The calling and called number rows appear only for type 4, not for the other audio type
        // 8.
        a.layoutCall.setVisibility(bean.evidType == 4 ? View.VISIBLE : View.GONE);
        a.layoutCalled.setVisibility(bean.evidType == 4 ? View.VISIBLE : View.GONE);
        a.tvCallPhone.setText(bean.callPhone);
        a.tvCalledPhone.setText(bean.calledNumber);
        if (audio) {
            a.mIvPic.setImageResource(R.mipmap.icon_evid_detail_live_record);
            a.mTvDurationName.setText("录音时长：");
            a.mTvDurationValue.setText(bean.getFormatterDuration());
        } else if (video) {
            a.mIvPic.setImageResource(R.mipmap.icon_evid_detail_video);
            a.mTvVideoDuration.setText(bean.getFormatterDuration());
            // The video icon stays when there is no thumbnail address.
            if (!TextUtils.isEmpty(bean.thumbnailUrl)) ImageLoader.load(a, a.mIvPic, bean.thumbnailUrl);
        } else {
            a.mTvWebUrl.setText(bean.webUrl);
            // Pictures and web pages show the file itself as the preview, loaded from its download
            // address.
            if (!TextUtils.isEmpty(bean.downloadUrl)) ImageLoader.load(a, a.mIvPic, bean.downloadUrl);
        }
    }

    /** The picture or the play button: opens the picture or video, plays or pauses a recording. */
    public void togglePlay() {
        // Once a recording is prepared every later tap only plays or pauses it; no second download
        // or player is made.
        if (player != null) {
            if (player.isPlaying()) pause();
            else play();
        } else if (bean.evidType == 14) {
            // Type 14 plays from live addresses in LiveVideoPlayerActivity rather than from a
            // downloaded copy; without any address only a notice is shown.
            ArrayList<String> urls = bean.getLiveUrls();
            if (urls == null || urls.isEmpty()) {
                ToastUtils.show("暂不支持手机在线观看，请到PC端下载观看");
            } else {
                activity.startActivity(new Intent(activity, LiveVideoPlayerActivity.class).putStringArrayListExtra("url", urls));
            }
        } else if (bean.evidType == 4 || bean.evidType == 8) {
            // A recording is downloaded first, then prepare builds the player and starts it.
            fetch(this::prepare);
        } else {
            // Every other type opens its local copy through FileUtil.openFile.
            fetch(file -> FileUtil.openFile(activity, file));
        }
    }

    /** Hands the downloaded copy on, downloading it first with the progress shown. */
    private void fetch(Consumer<File> then) {
        File file = localFile(bean);
        // A copy already on disk is handed on at once, so each file is downloaded at most once per
        // name.
        if (file.exists()) {
            then.accept(file);
            return;
        }
        // Nothing happens without a download address or while a download is still live, so
        // repeated taps start no second one.
        if (TextUtils.isEmpty(bean.downloadUrl) || work != null && !work.isDisposed()) return;
        activity.mDownProgressBar.setVisibility(View.VISIBLE);
        work = Observable.<Integer>create(emitter -> {
            // Bytes go to a .part file and only a finished download gets the real name, so a
            // cut-off transfer never passes the exists check above.
            File part = new File(file.getPath() + ".part");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(bean.downloadUrl).build()).execute()) {
                // A non-success status becomes an error, which hides the progress bar and shows
                // the failure notice.
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                long total = response.body().contentLength(), done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Percent done: 4,000,000 of 8,000,000 bytes gives 50; when the length is
                        // unknown (zero or below) no progress is sent, but the download still
                        // completes.
                        if (total > 0) emitter.onNext((int) (done * 100 / total));
                    }
                }
            }
            // The rename is the step that makes the copy visible to localFile's callers; a failed
            // rename fails the whole download.
            if (!part.renameTo(file)) throw new java.io.IOException("rename failed");
            emitter.onComplete();
        }).compose(ApiClient.applySchedulers()).subscribe(
                progress -> activity.mDownProgressBar.setProgressRatio(progress, 100),
                error -> {
                    activity.mDownProgressBar.setVisibility(View.GONE);
                    ToastUtils.show("文件下载失败！");
                },
                () -> {
                    activity.mDownProgressBar.setVisibility(View.GONE);
                    // then runs only after the rename has succeeded.
                    then.accept(file);
                });
    }

    /** Sets the recording up in the screen's player row and starts it. */
    private void prepare(File file) {
        EvidDetailActivity a = activity;
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (Exception e) {
            // A file that cannot be played leaves player null, so the next tap goes through fetch
            // and prepare again on the same copy.
            player.release();
            player = null;
            ToastUtils.show("播放失败！");
            return;
        }
        a.layoutCallRecord.setVisibility(View.VISIBLE);
        a.mIvPic.setImageResource(R.mipmap.icon_evid_detail_live_record_file);
        // The seek bar works in whole seconds: a 95,400 ms recording gives max 95 and an end time
        // of 95 seconds.
        int seconds = player.getDuration() / 1000;
        a.seekBar.setMax(seconds);
        a.tvEnd.setText(DateUtils.formatDuration(seconds));
        // At the end the ticker stops and the bar and elapsed time go back to zero; the player
        // stays prepared, so the next tap plays it again from the start.
        player.setOnCompletionListener(mp -> {
            pause();
            a.seekBar.setProgress(0);
            a.tvDuration.setText(DateUtils.formatDuration(0));
        });
        a.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags move the player; the ticker's own updates come here too.
                if (fromUser) player.seekTo(progress * 1000);
                // Both drags and ticker updates refresh the elapsed-time text.
                a.tvDuration.setText(DateUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // prepare ends by playing, so the first tap after the download starts the sound.
        play();
    }

    private void play() {
        player.start();
        activity.ivPlayPause.setImageResource(R.mipmap.seekbar_btn_pause);
        // Each play starts a new ticker and pause disposes the old one, so only one updates the
        // bar at a time.
        ticker = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> activity.seekBar.setProgress(player.getCurrentPosition() / 1000));
    }

    private void pause() {
        // The completion listener also calls pause after playback has stopped, hence the isPlaying
        // check.
        if (player.isPlaying()) player.pause();
        if (ticker != null) ticker.dispose();
        activity.ivPlayPause.setImageResource(R.mipmap.seekbar_btn_play);
    }

    /** Stops playing and downloading; the screen is going. */
    public void release() {
        // Disposing the download keeps its callbacks from reaching a screen that is going.
        if (work != null) work.dispose();
        if (ticker != null) ticker.dispose();
        if (player != null) player.release();
        // With player null a later togglePlay would start over from fetch.
        player = null;
    }

    /**
     * Asks first, then deletes the evidence on the server and its downloaded copy, then runs onDeleted;
     * one the account may not delete only gets a notice.
     */
    public void delete(Runnable onDeleted) {
        // Without an attached screen the dialog is shown on the top activity instead.
        Activity host = activity != null ? activity : App.getTopActivity();
        MessageDialog dialog = new MessageDialog().setTitle("提示");
        // Each branch only fills the dialog; nothing is deleted until the positive button is
        // pressed.
        if (!bean.canDeleteEvid()) {
            dialog.setMessage(host.getString(R.string.delete_no_auth)).setPositiveButton("我知道了", null);
        } else if (TextUtils.isEmpty(bean.deleteUrl)) {
            // Evidence kept only on the phone goes with its records and its file.
            dialog.setMessage(host.getString(R.string.delete_tips)).setNegativeButton(null, null)
                    .setPositiveButton(null, (d, which) -> {
                        // The local branch makes no server call: the database rows and the file
                        // go, then the callback runs.
                        removeLocal();
                        if (!TextUtils.isEmpty(bean.localPath)) new File(bean.localPath).delete();
                        onDeleted.run();
                    });
        } else {
            dialog.setMessage(host.getString(R.string.delete_tips)).setNegativeButton(null, null)
                    .setPositiveButton(null, (d, which) -> EvidActions.deleteEvid(host, bean.deleteUrl, () -> {
                        localFile(bean).delete();
                        onDeleted.run();
                    }));
        }
        dialog.show(host);
    }

    /** Forgets the evidence on this phone: its record, its offline record and its file records. */
    public void removeLocal() {
        // The evidence and offline record rows are deleted by the evidence id directly; the file
        // records are found by their evid_id column and deleted together.
        App.getDb().delete(EvidBean.class, bean.evidId);
        App.getDb().delete(EvidRecordBean.class, bean.evidId);
        App.getDb().delete(App.getDb().query(FileInfoBean.class, "evid_id=?", new String[]{bean.evidId}).toArray());
    }

    /** Forgets a local evidence that can no longer be saved (such as one whose file is gone), telling the crash reports why. */
    public void delete(String reason) {
        // The report names the reason and the id; unlike the dialog paths, files on disk are left
        // alone.
        FileUtil.report(App.getContext(), reason + ": " + bean.evidId);
        removeLocal();
    }

    /**
     * Deletes evidence kept only on the device (a photo not yet saved): its file and its records, asking
     * first on the top screen when confirm is set; then the listener runs.
     */
    public EvidDetailHelper delete(boolean confirm) {
        // With confirm false the deletion and the listener both run inside this call, so
        // setOnDeletedListener must be called before it; with confirm true the listener is read
        // only when the user confirms.
        if (!confirm) {
            deleteLocal();
        } else {
            new MessageDialog().setTitle("提示").setMessage(App.getContext().getString(R.string.delete_tips))
                    .setNegativeButton(null, null).setPositiveButton(null, (d, which) -> deleteLocal())
                    .show(App.getTopActivity());
        }
        return this;
    }

    public EvidDetailHelper setOnDeletedListener(Runnable onDeleted) {
        this.onDeleted = onDeleted;
        return this;
    }

    private void deleteLocal() {
        // Each part is skipped when its path or id is null, so a half-built evidence can still be
        // removed and the listener still runs.
        if (bean.localPath != null) new File(bean.localPath).delete();
        if (bean.evidId != null) {
            removeLocal();
            // Beyond removeLocal, the photo list's row is dropped as well.
            App.getDb().delete(PhotoEvidBean.class, bean.evidId);
        }
        if (onDeleted != null) onDeleted.run();
    }

    /** The screen's permission answers: nothing of this helper asks for one. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
