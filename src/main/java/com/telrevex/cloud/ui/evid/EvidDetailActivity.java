/*
 * Shows one evidence record fetched from the detail URL passed in the Intent, and lets the user
 * delete it, edit its remark, extend its storage term, apply for a certificate, view its receipt
 * and open or play its file. loadDetail fetches the record and bindBean fills the views and stores
 * evidBean, evidId, evidType and duration, which every click handler depends on. Depending on the
 * evidence type, bindBean asks for storage permission, and onRequestPermissionsResult routes the
 * result by request code to saving a thumbnail, preparing the audio player or opening the file.
 * Files are downloaded through Glide into the download directory under a name built from the
 * evidence name and id, then reused on later opens. Recordings play in an in-page MediaPlayer
 * whose seek bar is driven by a one-second Rx timer.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.AppConfig;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.HttpObserver;
import com.telrevex.cloud.http.HttpUtil;
import com.telrevex.cloud.widget.ApplyHelper;
import com.telrevex.cloud.widget.DialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidHelper;
import com.telrevex.cloud.ui.web.WebActivity;
import com.zenvatro.log.Logger;

import common.util.CommonUtil;
import common.util.FileLoader;
import common.util.PathUtil;
import common.util.SpanUtil;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 存证信息详情页
 */
public class EvidDetailActivity extends BaseActivity {

    /**
     * Result code for EvidRemarkActivity; on success only the returned "text" is shown, with no
     * reload.
     */
    private static final int REQUEST_CODE_REMARK = 1;
    /**
     * Result code for ApplyHelper.startApply; on success it triggers a full reload, the same as
     * the literal 126 used for EvidLengthenLifeActivity.
     */
    private static final int REQUEST_CODE_APPLY = 4;

    @BindView(R.id.evid_name)
    TextView mEvidName;
    @BindView(R.id.org_name)
    TextView mOrgName;
    @BindView(R.id.save_time)
    TextView mSaveTime;
    @BindView(R.id.remark)
    TextView mRemark;
    @BindView(R.id.image_view_pic)
    ImageView mIvPic;
    @BindView(R.id.evid_duration_name)
    TextView mTvDurationName;
    @BindView(R.id.evid_duration_value)
    TextView mTvDurationValue;
    @BindView(R.id.btn_location)
    View mLocation;
    @BindView(R.id.save_term)
    TextView mTvSaveTerm;
    @BindView(R.id.evid_no)
    TextView tvStorageNo;
    @BindView(R.id.save_term_near_end)
    TextView mTvTermNearEnd;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvEnd)
    TextView tvEnd;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.tv_content_tips)
    TextView mTvTips;
    @BindView(R.id.layoutCallRecord)
    View layoutCallRecord;
    @BindView(R.id.layoutCall)
    View layoutCall;
    @BindView(R.id.layoutCalled)
    View layoutCalled;
    @BindView(R.id.call_phone)
    TextView tvCallPhone;
    @BindView(R.id.called_phone)
    TextView tvCalledPhone;

    /**
     * Copied from the loaded bean in bindBean, so it stays null until the first successful load.
     */
    private String evidId;
    /**
     * Selects the branch in bindBean, getLocalFilePath, openOrPlayLocal and handleOpenClick, so
     * all of them agree on how a given type is handled.
     */
    private int evidType;
    /**
     * Null until the detail loads; onRightClick and onCLick return early while it is null.
     */
    private EvidBean evidBean;

    /**
     * Shows the tips view during the request, shows a failure text on error, and hides the tips
     * only after bindBean has run. Called again after a storage extension or an apply, so bindBean
     * must be able to run more than once.
     */
    private void loadDetail() {
        mTvTips.setVisibility(View.VISIBLE);
        HttpUtil.create(ApiService.class).getEvidDetail(getIntent().getStringExtra("detailUrl"))
                .o0(HttpUtil.ioToMain())
                .subscribe(new HttpObserver<EvidBean>() {
                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        mTvTips.setText("加载失败!");
                    }

                    @Override
                    public void onSuccess(EvidBean bean) {
                        bindBean(bean);
                        mTvTips.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Also stores the Intent's detail URL on the bean, so screens started later with evidBean
     * (extend term, apply) get the same URL.
     */
    private void bindBean(EvidBean bean) {
        bean.detailUrl = getIntent().getStringExtra("detailUrl");
        evidBean = bean;
        mEvidName.setText(bean.getName());
        mOrgName.setText(bean.getOrgName());
        mSaveTime.setText(bean.getTime());
        mRemark.setText(bean.comments);
        mLocation.setVisibility(bean.isHavePosition ? View.VISIBLE : View.GONE);
        mTvSaveTerm.setText(bean.storageRange);
        tvStorageNo.setText(bean.storageNo);
        mTvTermNearEnd.setVisibility(bean.isShowRemain() ? View.VISIBLE : View.GONE);

        // Negative remaining days give a fixed text; otherwise the day count is formatted into the
        // string resource.
        String endString = bean.storageRemain < 0 ? "已到期，立即延长" : String.format(getString(R.string.save_term_near_end), String.valueOf(bean.storageRemain));
        // Only the last four characters are clickable. For "已到期，立即延长" (8 chars) the span is 4..8,
        // covering "立即延长". The resource string must also end with a four-character action for the
        // span to land on it.
        SpanUtil.setClickableSpan(mTvTermNearEnd, endString,
                endString.length() - 4, endString.length(),
                0xFFFF7F7F, true, v -> EvidLengthenLifeActivity.startForResult(getActivity(), evidBean, downloadUrl, duration, 126));


        evidId = bean.evidId;
        evidType = bean.evidType;
        evidName = bean.getName();
        // An empty duration from the Intent (startForResult passes "") is replaced by the bean's
        // value, while a non-empty Intent value is kept across reloads.
        duration = TextUtils.isEmpty(duration) ? bean.duration : duration;

        // Types 1, 89 and 5 ask with code 3, so a granted result saves and shows a thumbnail; type
        // 4 asks with code 4, so a granted result prepares the player without starting it.
        switch (bean.evidType) {
            case 1:
            case 89:
                CommonUtil.requestPermission(this, 3,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                mTvDurationName.setText("网址：");
                mTvDurationValue.setText(bean.webUrl);
                break;
            case 4:
                // For type 4 the bean's duration is parsed as whole seconds and formatted with the
                // same formatter as the seek bar; there is no break, so execution falls through
                // into the type 8 branch.
                duration = CommonUtil.formatTime(Integer.parseInt(bean.duration));
            case 8:
                mIvPic.setImageResource(R.mipmap.icon_evid_detail_live_record);
                mTvDurationName.setText("录音时长：");
                mTvDurationValue.setText(duration);
                if (bean.evidType == 4) {
                    CommonUtil.requestPermission(this, 4,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            // Hides the whole row that holds the duration label, not just the label.
            case 5:
                CommonUtil.requestPermission(this, 3,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ((View) mTvDurationName.getParent()).setVisibility(View.GONE);
                break;
            case 6:
            case 14:
                mIvPic.setImageResource(R.mipmap.icon_evid_detail_video);
                mTvDurationName.setText("录像时长：");
                mTvDurationValue.setText(bean.duration);
                // Only type 14 keeps the live stream URLs, which handleOpenClick then passes to
                // LiveVideoPlayerActivity.
                if (evidType == 14) {
                    liveUrls = bean.getLiveUrls();
                }
                if (!TextUtils.isEmpty(bean.thumbnailUrl))
                    Glide.with(getActivity()).load(bean.thumbnailUrl).into(mIvPic);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_detail_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The right title-bar image acts as the delete button handled in onRightClick.
        getTitleBar().setRightImage(R.mipmap.delete);
        Intent intent = getIntent();
        // downloadUrl is the source for every file download and image fetch in this page; an empty
        // value makes loadImageInto return without doing anything.
        downloadUrl = intent.getStringExtra("downloadUrl");
        duration = intent.getStringExtra("duration");
        position = intent.getIntExtra("pos", 0);
        loadDetail();
    }

    @Override
    protected void onRightClick(View v) {
        // Ignores taps until the detail has loaded.
        if (evidBean == null) return;
        DialogBuilder dialog = new DialogBuilder().setTitle("提示");
        // Without delete rights the dialog only informs the user; otherwise confirming calls
        // EvidHelper.deleteEvid and finishes in its callback.
        if (!evidBean.canDeleteEvid()) {
            dialog.setMessage(getString(R.string.delete_no_auth))
                    .setConfirmButton("我知道了", null);
        } else {
            dialog.setMessage(getString(R.string.delete_tips))
                    .setPositiveButton(null, (d, i) -> EvidHelper.deleteEvid(getActivity(), evidBean.evidId, () -> {
                        Intent intent = new Intent();
                        // The list position is returned under both "position" and "index", so the
                        // caller can remove the row with either key.
                        intent.putExtra("position", position);
                        intent.putExtra("index", position);
                        setResult(RESULT_OK, intent);
                        finish();
                    }));
        }
        dialog.show(getActivity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REMARK:
                    if (data != null) {
                        String remark = data.getStringExtra("text");
                        mRemark.setText(remark);
                    }
                    break;
                // Both an apply and an extension can change the record's term or state, so the
                // page refetches the detail instead of patching views.
                case REQUEST_CODE_APPLY:
                case 126:
                    loadDetail();
                    break;
            }
        }
    }

    /**
     * All these buttons share one handler; it needs evidBean and its id from a completed load.
     */
    @OnClick({R.id.btn_location, R.id.remark_layout, R.id.btn_apply, R.id.receipt_layout, R.id.save_term_near_end, R.id.image_view_pic, R.id.ivPlayPause})
    void onCLick(View view) {
        if (evidBean == null || evidBean.evidId == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.remark_layout:
                Intent intent = new Intent(EvidDetailActivity.this, EvidRemarkActivity.class);
                // The remark screen receives the evidence id under "index" and the current remark
                // under "text", and returns the edited text under "text".
                intent.putExtra("index", evidId);
                intent.putExtra("text", mRemark.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_REMARK);
                break;
            case R.id.btn_location:
                //定位
                Intent intent1 = new Intent(this, EvidTrackActivity.class);
                intent1.putExtra("index", evidId);
                startActivity(intent1);
                break;
            case R.id.btn_apply:
                if (AppConfig.isApplyDisabled())
                    ToastUtils.show("该版本不支持出证操作，请在PC上申请出证");
                else {
                    // Disables the button for 2000 ms so repeated taps within two seconds do not
                    // open the flow twice.
                    view.setEnabled(false);
                    view.postDelayed(() -> view.setEnabled(true), 2000);
                    // An expired term first offers an extension dialog (result code 126) instead
                    // of starting the apply flow.
                    if (evidBean.isStorageEnd()) {
                        new DialogBuilder().setTitle("提示").setMessage(getString(R.string.save_term_end))
                                .setNegativeButton(null, null)
                                .setPositiveButton("立即延长", (di, i) ->
                                    EvidLengthenLifeActivity.startForResult(getActivity(), evidBean, downloadUrl, duration, 126)
                                )
                                .show(getActivity());
                    } else {
                        ApplyHelper.startApply(getActivity(), evidBean, downloadUrl, duration,REQUEST_CODE_APPLY);
                    }

                }
                break;
            case R.id.save_term_near_end:
                EvidLengthenLifeActivity.startForResult(getActivity(), evidBean, downloadUrl, duration, 126);
                break;
            case R.id.receipt_layout:
                // Opens the receipt page in WebActivity with the evidence id and the login token
                // added as parameters.
                new WebActivity.Build("https://www.evidence-vault.example/evidence/goReceipt.action", "回执单")
                        .fixUrlTitle(true)
                        .addPart("evidId", evidId)
                        .addToken()
                        .show(getActivity());
                break;
            case R.id.image_view_pic:
                // Request code 2 has no case of its own in onRequestPermissionsResult, so a
                // granted result reaches handleOpenClick.
                CommonUtil.requestPermission(this, 2,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.ivPlayPause:
                togglePlayback();
                break;
        }
    }

    /**
     * Stops and releases the player so its native resources are freed; setting the field to null
     * makes togglePlayback do nothing afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Codes 3 and 4 come from bindBean, and any other code (2 from the picture tap) opens the
        // file; any denial shows one shared dialog.
        if (CommonUtil.isGranted(permissions, grantResults)) {
            switch (requestCode) {
                case REQUEST_CODE_STORAGE_PERMISSION:
                    saveThumbnail(evidName, evidId);
                    break;
                case REQUEST_CODE_PLAY_PERMISSION:
                    setupPlayer(false);
                    break;
                default:
                    handleOpenClick();
                    break;
            }
        } else {
            new DialogBuilder()
                    .setTitle("提示")
                    .setMessage("存储权限未开启")
                    .setConfirmButton(null, null)
                    .show(getActivity());
        }

    }

    //*****************************************************
    //****************** 以下为看图播音部分  *****************
    //*****************************************************


    private static final int REQUEST_CODE_IMAGE_PERMISSION = 2;
    /**
     * Code 3: when granted, the thumbnail image is saved and shown.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 3;
    /**
     * Code 4: when granted, the local call recording is loaded into the player.
     */
    private static final int REQUEST_CODE_PLAY_PERMISSION = 4;

    /**
     * Created only in setupPlayer for type 4 with an existing local file; every other path must
     * cope with null.
     */
    private MediaPlayer mediaPlayer;
    private String evidName;
    private String downloadUrl;
    /**
     * Cached target path of the downloaded file. saveThumbnail sets it to a .jpg path, and
     * getLocalFilePath returns it unchanged once set, so the first path assigned wins.
     */
    private String localPath;
    private int position;
    /**
     * Handle of the running progress timer; it is replaced on every restart so that only one timer
     * updates the seek bar.
     */
    private Disposable progressDisposable;
    /**
     * Whole seconds of the loaded recording, also the seek bar maximum and the timer's end value.
     */
    private int totalSeconds;
    private int currentSecond = 0;
    /**
     * Starts as the Intent's "duration" extra and is passed on to the extend and apply screens.
     */
    private String duration;
    private ArrayList<String> liveUrls;

    /**
     * Only user drags are handled; programmatic setProgress calls from the timer report fromUser
     * false and so do not trigger a seek.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentSecond = progress;
                    // Progress is counted in seconds, so it is multiplied by 1000 for
                    // MediaPlayer's milliseconds; while playing, the timer restarts from the new
                    // second.
                    mediaPlayer.seekTo(currentSecond * 1000);
                    if (mediaPlayer.isPlaying()) {
                        startProgressTimer();
                    }
                    EvidDetailActivity.this.tvDuration.setText(CommonUtil.formatTime(currentSecond));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Builds the name from at most the first six characters of the shown evidence name, the id and
     * an extension chosen by type. For example, "ABCDEFGH" with id "x1" and type 8 gives
     * "ABCDEF_x1.mp3"; types outside the switch get an empty extension.
     */
    private String getLocalFilePath() {
        if (localPath != null) return localPath;
        String suf = "";
        switch (evidType) {
            case 6:
            case 14:
                suf = "mp4";
                break;
            case 4:
                suf = "wav";
                break;
            case 8:
                suf = "mp3";
                break;
        }
        String name = mEvidName.getText().toString().length() > 6 ? mEvidName.getText().toString().substring(0, 6) : mEvidName.getText().toString();
        File file = new File(PathUtil.getDownloadDir(),
                String.format("%s_%s.%s", name, evidId, suf));
        localPath = file.getAbsolutePath();
        return localPath;
    }

    /**
     * Pausing through togglePlayback also stops the timer and resets the button image, so playback
     * is paused when the page leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null &&
                mediaPlayer.isPlaying()) {
            togglePlayback();
        }
    }

    /**
     * Pausing cancels the timer before pause(); resuming calls start() before startProgressTimer,
     * which returns early unless the player reports that it is playing.
     */
    private void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            cancelProgressTimer();
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.mipmap.seekbar_btn_play);
        } else {
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.mipmap.seekbar_btn_pause);
            startProgressTimer();
        }
    }

    /**
     * Expects localPath to point at the downloaded file: types 6 and 14 open in an external video
     * viewer, type 4 plays in this page, and anything else goes to LiveRecordPlayActivity.
     */
    private void openOrPlayLocal() {
        if (evidType == 6 || evidType == 14) {
            openVideo(this, new File(localPath));
        } else if (evidType == 4) {
            setupPlayer(true);
        } else {
            // A new bean holding only the local path and name is handed to the player screen, so
            // the loaded evidBean is left unchanged.
            EvidBean evidBean = new EvidBean();
            evidBean.localPath = localPath;
            evidBean.setName(mEvidName.getText().toString());
            evidBean.initSomething(null, true);
            startActivity(LiveRecordPlayActivity.newIntent(getActivity(), evidBean, 0));
        }
    }

    /**
     * Emits the seconds from currentSecond + 1 up to totalSeconds, one per second after a
     * one-second delay. From second 10 of 60 it emits 11 through 60, which is 50 values, and then
     * completes.
     */
    private void startProgressTimer() {
        if (!mediaPlayer.isPlaying())
            return;
        cancelProgressTimer();
        progressDisposable = Observable.intervalRange(currentSecond + 1, totalSeconds - currentSecond, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(second -> {
                    currentSecond = second.intValue();
                    seekBar.setProgress(currentSecond);
                    tvDuration.setText(CommonUtil.formatTime(currentSecond));
                });
    }

    /**
     * Uses a URI from CommonUtil.getUriForFile and FLAG_ACTIVITY_NEW_TASK so that a plain Context
     * can start the viewer.
     */
    public static void openVideo(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(CommonUtil.getUriForFile(context, intent, file), "video/*");
        context.startActivity(intent);
    }

    /**
     * Reached from the code 4 permission result with autoPlay false and from openOrPlayLocal with
     * autoPlay true; it does nothing to the player unless type is 4 and the file is already on
     * disk.
     */
    private void setupPlayer(boolean autoPlay) {
        File file = new File(getLocalFilePath());
        if (evidType == 4 && file.exists()) {
            layoutCallRecord.setVisibility(View.VISIBLE);
            layoutCall.setVisibility(View.VISIBLE);
            layoutCalled.setVisibility(View.VISIBLE);
            tvCallPhone.setText(evidBean.callPhone);
            tvCalledPhone.setText(evidBean.calledNumber);
            mIvPic.setImageResource(R.mipmap.icon_evid_detail_live_record_file);
            mIvPic.setEnabled(false);
            // A new player is created on each call and replaces the field.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
            } catch (Exception e) {
                ToastUtils.show("播放失败！");
            }
            // On completion the button, seek bar and elapsed time return to the start, so the next
            // toggle plays from the beginning.
            mediaPlayer.setOnCompletionListener(mp -> {
                ivPlayPause.setImageResource(R.mipmap.seekbar_btn_play);
                seekBar.setProgress(currentSecond = 0);
                tvDuration.setText("00:00:00");
            });
            seekBar.setOnSeekBarChangeListener(createSeekBarListener());
            // The length is truncated to whole seconds; 95500 ms gives 95.
            totalSeconds = mediaPlayer.getDuration() / 1000;
            tvEnd.setText(CommonUtil.formatTime(totalSeconds));
            seekBar.setMax(totalSeconds);
            if (autoPlay) {
                togglePlayback();
            }
        } else {
            // Without a local file the call-number rows stay hidden.
            layoutCallRecord.setVisibility(View.GONE);
            layoutCall.setVisibility(View.GONE);
            layoutCalled.setVisibility(View.GONE);
        }
    }

    /**
     * Same as openVideo, but with an image MIME type; used after a full-size image download.
     */
    public static void openImage(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(CommonUtil.getUriForFile(context, intent, file), "image/*");
        context.startActivity(intent);
    }

    /**
     * Passes an empty duration, so bindBean takes the duration from the loaded bean.
     */
    public static void startForResult(Activity from,
                                      int index,
                                      String detailUrl,
                                      String downloadUrl,
                                      int requestCode) {
        startForResultWithDuration(from, index, detailUrl, downloadUrl, "", requestCode);
    }

    /**
     * The Intent keys must match what initData and loadDetail read: "detailUrl", "downloadUrl",
     * "duration" and "pos".
     */
    public static void startForResultWithDuration(Activity from,
                                                  int index,
                                                  String detailUrl,
                                                  String downloadUrl,
                                                  String duration,
                                                  int requestCode) {
        Intent intent = new Intent(from, EvidDetailActivity.class);
        intent.putExtra("detailUrl", detailUrl);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("pos", index);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startForResultWithDuration, but the result is delivered to the fragment.
     */
    public static void startFromFragment(Fragment from,
                                         int index,
                                         String detailUrl,
                                         String downloadUrl,
                                         String duration,
                                         int requestCode) {
        Intent intent = new Intent(from.getContext(), EvidDetailActivity.class);
        intent.putExtra("detailUrl", detailUrl);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("pos", index);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Clearing the field lets startProgressTimer and togglePlayback call this whether or not a
     * timer is running.
     */
    private void cancelProgressTimer() {
        if (progressDisposable != null)
            progressDisposable.dispose();
        progressDisposable = null;
    }

    /**
     * Names the file like getLocalFilePath, but with a .jpg extension, and stores the path so a
     * later picture tap opens the same file.
     */
    private void saveThumbnail(String evidName, String evidId) {
        if (TextUtils.isEmpty(evidName) || TextUtils.isEmpty(evidId)) return;
        String name = evidName.length() > 6 ? evidName.substring(0, 6) : evidName;
        File file = new File(PathUtil.getDownloadDir(),
                String.format("%s_%s.jpg", name, evidId));
        localPath = file.getAbsolutePath();
        loadImageInto(file, false);
    }

    /**
     * Downloads downloadUrl into the given file; open true hands it to an external image viewer,
     * and open false shows it in the picture view.
     */
    private void loadImageInto(File file, final boolean open) {
        if (TextUtils.isEmpty(downloadUrl)) return;
        Logger.debug(downloadUrl);
        Glide.with(this)
                .load(downloadUrl)
                .f(new FileLoader.FileSaver(file))
                .into(new FileLoader.LoadCallback() {
                    @Override
                    public void onFailed() {
                        ToastUtils.show("文件下载失败！");
                    }

                    @Override
                    public void onLoaded(File sourceFile) {
                        if (open) {
                            openImage(getActivity(), sourceFile);
                        } else {
                            Glide.with(getActivity())
                                    .load(sourceFile)
                                    .into(mIvPic);
                        }
                    }
                });
    }

    /**
     * Reuses the file if it is already on disk; otherwise it shows a loading dialog, downloads,
     * and hides the dialog on both success and failure.
     */
    private void downloadThenOpen() {
        File file = new File(getLocalFilePath());
        if (file.exists()) {
            openOrPlayLocal();
        } else {
            Logger.debug(downloadUrl);
            showLoading("加载中...");
            Glide.with(this)
                    .load(downloadUrl)
                    .f(new FileLoader.FileSaver(file))
                    .into(new FileLoader.LoadCallback() {
                        @Override
                        public void onFailed() {
                            hideLoading();
                            ToastUtils.show("文件下载失败！");
                        }

                        @Override
                        public void onLoaded(File sourceFile) {
                            hideLoading();
                            openOrPlayLocal();
                        }
                    });
        }
    }

    /**
     * Types 1, 89 and 5 download and open the full image at the path saved by saveThumbnail, so
     * they do nothing until that path exists.
     */
    private void handleOpenClick() {
        switch (evidType) {
            case 1:
            case 89:
                if (localPath != null) {
                    loadImageInto(new File(localPath), true);
                }
                break;
            case 4:
            case 6:
            case 8:
                // Any connection other than Wi-Fi asks for confirmation before downloading,
                // because the download uses mobile data.
                if (CommonUtil.getNetworkType(getApplicationContext()) != android.net.ConnectivityManager.TYPE_WIFI) {
                    new DialogBuilder()
                            .setTitle("提示")
                            .setMessage("当前网络处于非WIFI状态,下载需要流量,继续吗？")
                            .setPositiveButton(null, (dialog, which) -> downloadThenOpen())
                            .show(this);
                } else {
                    downloadThenOpen();
                }
                break;
            // Type 14 plays only through live stream URLs; without them the user is told to watch
            // it on a PC.
            case 14:
                if (liveUrls != null && !liveUrls.isEmpty()) {
                    Intent intent = new Intent(this, LiveVideoPlayerActivity.class);
                    intent.putStringArrayListExtra("url", liveUrls);
                    startActivity(intent);
                } else {
                    ToastUtils.show("暂不支持手机在线观看，请到PC端下载观看");
                }
                break;
            case 5:
                if (localPath != null) {
                    loadImageInto(new File(localPath), true);
                }
                break;
        }
    }
}
