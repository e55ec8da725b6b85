/*
 * Shows one screen-capture evidence record as a list, with a header row for its name, remark,
 * times, location and organisation, and one row per screenshot or video file. initView reads the
 * id, starts loadEvid and binds UploadFileService. loadEvid takes a locally cached offline record
 * when one exists and otherwise fetches the record from the server, after optionally resetting
 * upload state. refreshViews then fills the header and list from evidBean. While the status is 2,
 * a one-second timer rebinds rows so they show live progress from the service, and a successful
 * upload callback reloads the record. Other screens are opened with request codes, and
 * onActivityResult applies what they return.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.EvidLengthenLifeActivity;
import com.telrevex.cloud.ui.evid.EvidNameActivity;
import com.telrevex.cloud.ui.evid.EvidRemarkActivity;
import com.telrevex.cloud.ui.evid.EvidTrackActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.evid.upload.UploadLauncher;
import com.telrevex.cloud.widget.EmptyHintView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvatro.table.TableDao;
import common.util.ActivityUtils;
import com.zenvatro.util.CryptUtils;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.SwipeItemLayout;
import com.zenvatro.widget.RecyclerHolder;

import common.util.DateUtils;
import common.util.FileUtils;
import common.util.ToastUtils;
import common.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ScreenEvidDetailActivity extends BaseActivity implements UploadFileService.UploadListener {
    /**
     * Request codes that onActivityResult switches on; REQUEST_PREVIEW_VIDEO is also checked
     * whatever result the viewer returns.
     */
    private static final int REQUEST_REMARK = 1;
    private static final int REQUEST_SAVE = 2;
    private static final int REQUEST_PREVIEW_PIC = 4;
    private static final int REQUEST_REFRESH = 5;
    private static final int REQUEST_NAME = 6;
    private static final int REQUEST_PREVIEW_VIDEO = 7;

    /**
     * Record being shown; it is replaced on every successful load, and most handlers return early
     * while it is null.
     */
    EvidBean evidBean;
    /**
     * Set when a missing file is sent to UploadLauncher from a row with status 3.
     */
    EvidShotBean pendingShot;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_opera)
    TextView mBtnOp;
    @BindView(R.id.tv_offline)
    TextView mTvOffline;

    @BindView(R.id.empty_hint_view)
    EmptyHintView mEmptyView;
    @BindView(R.id.layout_opera)
    View mLayoutOp;
    /**
     * Header row views; the adapter assigns these when it binds row 0, so they stay null until the
     * list is first laid out.
     */
    TextView titleView;
    TextView remarkView;
    TextView timeView;
    TextView durationView;
    TextView storageTimeView;
    View locationView;
    TextView notaryView;
    String evidId;
    /**
     * Row position passed in by start(); finishWithResult hands it back under "text".
     */
    int sourcePosition;
    private ScreenShotAdapter adapter;
    /**
     * Non-null while a progress timer is running; startRefreshTimer uses this to avoid starting a
     * second one.
     */
    Disposable refreshTimer;
    private UploadFileService uploadService;
    /**
     * Set after returning from the video viewer for an unsaved, unpreviewed record; onResume then
     * checks visibility and marks the record previewed.
     */
    private boolean needsVisibilityCheck = false;
    /**
     * Once bound, the service becomes the source of per-file progress, so the list is refreshed
     * immediately and pending uploads are restarted.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            uploadService = ((UploadFileService.LocalBinder) service).getService();
            uploadService.setListener(ScreenEvidDetailActivity.this);
            uploadService.restartUpload();
            refreshViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The listener is cleared before the reference is dropped, so the service holds no
            // callback into this activity.
            if (uploadService != null) {
                uploadService.setListener(null);
            }
            uploadService = null;
        }
    };

    /**
     * Needs the service, a loaded record and the database; if any is missing nothing changes. It
     * sets the in-memory status, writes the status column for this evid_id, then drops the evid
     * from the service's upload queue.
     */
    private void cancelUpload() {
        if (uploadService != null && evidBean != null && App.getDb() != null) {
            evidBean.setStatus(1);
            ContentValues values = new ContentValues();
            values.put("evidstatus", 0);
            App.getDb().update(EvidBean.class, values, "evid_id=?", new String[]{evidBean.evidId});
            uploadService.removeEvid(evidBean.evidId);
        }
    }

    /**
     * Returns true when the local evidence file is missing: the path is empty, does not exist or
     * has length 0. A dialog then offers to delete the record and close the screen, and callers
     * must stop. Otherwise it makes sure an EvidRecordBean exists for this evid, storing the bean
     * as JSON encrypted with the app secret key, and returns false.
     */
    private boolean checkLocalFile(EvidBean evidBean) {
        File dir = TextUtils.isEmpty(evidBean.localPath) ? null : new File(evidBean.localPath);
        if (dir == null || !dir.exists() || dir.length() == 0) {
            new MessageDialog().setTitle("文件不存在").setMessage("证据文件不存在，是否删除该记录信息").setPositiveButton(null, (dialog, which) -> {
                EvidDetailHelper.of(evidBean).delete("evid detail offline 's evid file no exist");
                finishWithResult();
            }).show(getActivity());
            return true;
        }
        EvidRecordBean recordBean = App.getDb().find(EvidRecordBean.class, evidBean.evidId);
        if (recordBean == null) {
            String content = CryptUtils.Cipher.encrypt(new Gson().toJson(evidBean), App.getSecretKey(), true);
            recordBean = new EvidRecordBean(evidBean.evidId, content, evidBean.evidType);
            recordBean.orgId = evidBean.orgId;
            recordBean.userId = evidBean.userId;
            // The flag is set only when a new record row is written.
            evidBean.isOfflineEvid = true;
            App.getDb().save(new EvidRecordBean[]{recordBean});
        }
        return false;
    }

    /**
     * Posts event 17 and returns RESULT_OK with the original list position, so the caller can find
     * the row it opened.
     */
    private void finishWithResult() {
        EventCenter.getInstance().post(17);
        Intent intent = new Intent();
        intent.putExtra("text", sourcePosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Does nothing until the header row is bound, because the header views are found only then.
     * The bottom button depends on status: 3 shows certification text and the storage-time row, 2
     * starts the progress timer, a missing local file hides the button, and 1 shows the save text.
     * The name can be edited only while the status is 1.
     */
    private void refreshViews() {
        if (titleView == null || evidBean == null) return;
        mTvOffline.setVisibility(evidBean.isOfflineEvid() ? View.VISIBLE : View.GONE);
        titleView.setText(evidBean.evidName);
        adapter.setData(evidBean.screenshots);
        timeView.setText(DateUtils.formatTime(evidBean.startTime));
        durationView.setText(evidBean.getDuration());
        remarkView.setText(evidBean.comments);
        notaryView.setText(evidBean.getOrgName());
        locationView.setVisibility(evidBean.isHavePosition ? View.VISIBLE : View.GONE);
        ((View) notaryView.getParent()).setVisibility(evidBean.isSaveToServer() && !TextUtils.isEmpty(evidBean.getOrgName()) ? View.VISIBLE : View.GONE);//未上传到公证处，不显示
        int status = evidBean.getStatus();
        if (status == 3) {
            mBtnOp.setText("申请出证");
            ((View) storageTimeView.getParent()).setVisibility(View.VISIBLE);
            storageTimeView.setText(evidBean.storageTime);
            // Rebinds the rows so the file download progress is refreshed.
            adapter.notifyDataSetChanged();//刷新列表的文件下载进度
        } else {
            ((View) storageTimeView.getParent()).setVisibility(View.GONE);
            if (status == 2) {
                mBtnOp.setText("存证中...");
                startRefreshTimer();
            } else if (evidBean.isLocalFileNoExists()) {
                ActivityUtils.setVisibility((View) mBtnOp.getParent(), View.GONE);
            } else if (status == 1) {
                mBtnOp.setText("存证");
            }
        }
        if (status != 1) {
            titleView.setEnabled(false);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Every file of one record lives in a folder under the screen directory, and the folder name
     * comes from the record's startTime. Rows and click handling look up files through this
     * method.
     */
    private File getEvidFile(String fileName) {
        String dirName = EvidBean.getEvidDirName(evidBean.startTime);
        File folder = new File(FileUtils.getScreenDir(), dirName);
        return new File(folder, fileName);
    }

    /**
     * Each tick rebinds every row, and onBindItem then reads fresh progress from the service. The
     * timer is cleared in onUploadResult and onDestroy.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) return;
        refreshTimer = Observable
                .interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> adapter.notifyDataSetChanged());
    }


    /**
     * The extras "index" (id) and "text" (position) are read back in initView.
     */
    public static void start(Context context, String id, int position) {
        Intent starter = new Intent(context, ScreenEvidDetailActivity.class);
        starter.putExtra("index", id);
        starter.putExtra("text", position);
        context.startActivity(starter);
    }

    /**
     * Runs after the pay-tip screen returns OK, or when the user chooses to continue. Offline
     * records are not uploaded here: they go through the local-file check and the offline handler
     * instead. Otherwise the status is set to 2 in memory and in the database, the service
     * restarts its queue with this activity as listener, and event 14 is posted.
     */
    private void startSave() {
        if (uploadService == null || evidBean == null || App.getDb() == null) return;
        if (evidBean.isOfflineEvid()) {
            if (checkLocalFile(evidBean)) return;
            ToastUtils.show("当前证据为离线证据，请保持网络通畅");
            AccountUtil.handleOfflineEvid(getActivity());
            return;
        }

        evidBean.setStatus(2);
        ContentValues values = new ContentValues();
        values.put("evidstatus", 99912);
        App.getDb().update(EvidBean.class, values, "evid_id=?", new String[]{evidBean.evidId});
        uploadService.restartUpload();
        uploadService.setListener(this);
        EventCenter.getInstance().post(14);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set after the save flow returns OK, so any later finish reports RESULT_OK.
     */
    boolean shouldSetResult = false;

    @Override
    public void finish() {
        if (shouldSetResult) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    /**
     * Adapter whose row 0 is a header not backed by data, so the count is the data size plus one.
     * Data rows are passed to the base class shifted down by one. For example, with 3 screenshots
     * the count is 4, and row 2 binds screenshot index 1.
     */
    private class ScreenShotAdapter extends BaseRecyclerAdapter<EvidShotBean> implements View.OnClickListener {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getItemCount() {
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(viewType == 1 ? R.layout.screen_evid_detail_item : R.layout.screen_evid_detail_header, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerHolder holder, int position) {
            // Binding the header stores its views in activity fields and routes their clicks to
            // the activity's onClick.
            if (position == 0) {
                titleView = holder.getTextView(R.id.evid_title);
                remarkView = holder.getTextView(R.id.evid_remark);
                timeView = holder.getTextView(R.id.evid_time);
                durationView = holder.getTextView(R.id.evid_duration);
                storageTimeView = holder.getTextView(R.id.evid_cun_time);
                locationView = holder.getView(R.id.evid_location);
                notaryView = (TextView) holder.getView(R.id.evid_notary);

                titleView.setOnClickListener(ScreenEvidDetailActivity.this::onClick);
                remarkView.setOnClickListener(ScreenEvidDetailActivity.this::onClick);
                locationView.setOnClickListener(ScreenEvidDetailActivity.this::onClick);
            } else {
                super.onBindViewHolder(holder, position - 1);
            }
        }

        /**
         * index is the data index, not the adapter position. It is stored as the tag on the
         * preview and delete views, and the click handler uses it to look the item up again.
         */
        @Override
        public void onBindItem(RecyclerHolder holder, @SuppressLint("RecyclerView") EvidShotBean item, final int index) {
            File file = getEvidFile(item.fileName);
            TextView sizeView = holder.getTextView(R.id.evid_size);
            TextView tvTips = holder.getTextView(R.id.tips);
            ImageView ivPic = holder.getImageView(R.id.iv);
            holder.getTextView(R.id.evid_title).setText(item.fileName);
            holder.getTextView(R.id.evid_time).setText("取证时间：" + DateUtils.formatTime(item.startTime));
            sizeView.setText(FileUtils.formatSize(getActivity(), item.fileSize));
            TextView durationView = holder.getTextView(R.id.evid_duration);
            View delete = holder.getView(R.id.delete);
            boolean isMp4;
            // The type is decided only by a ".mp4" suffix; every other name is treated as an
            // image.
            if (item.fileName.endsWith(".mp4")) {
                isMp4 = true;
                durationView.setVisibility(View.VISIBLE);
                sizeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_mp4_gray_small, 0, 0, 0);
                ivPic.setImageResource(R.mipmap.ic_media_mp4);
            } else {
                isMp4 = false;
                durationView.setVisibility(View.GONE);
                sizeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_jpg_gray_small, 0, 0, 0);
                ivPic.setImageResource(R.mipmap.ic_media_jpg);
            }
            // Times are in milliseconds. For example, startTime 10000 and finishTime 75000 give 65
            // seconds; zero or negative values leave the duration blank.
            long duration = (item.finishTime - item.startTime) / 1000;
            if (duration > 0) {
                durationView.setText(DateUtils.formatDuration((int) duration));
            } else {
                durationView.setText("");
            }
            TextView previewView = (TextView) holder.getView(R.id.evid_preview);
            previewView.setOnClickListener(this);

            previewView.setTag(index);

            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.evid_progress);
            tvTips.setVisibility(View.GONE);
            switch (evidBean.getStatus()) {
                case 3:
                    previewView.setText(R.string.preview);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    // Reads live progress from the upload service, or keeps the last read value
                    // until the service is bound.
                    int progress = uploadService == null ? item.progress : uploadService.getFileProgress(evidBean.evidId, item.fileName, false);
                    // Stored on the item, so later binds without a service still show the last
                    // value read.
                    item.progress = progress;
                    previewView.setText("上传中..." + progress + "%");
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    previewView.setText(R.string.preview);
                    progressBar.setVisibility(View.GONE);

                    // Thumbnails are loaded only for existing image files, at 10% size first, with
                    // 4dp rounded corners.
                    if (file.exists() && !isMp4) {
                        Glide.with(getActivity())
                                .load(file)
                                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(FileUtil.dp2px(getActivity(), 4.0F))))
                                .thumbnail(0.1f)
                                .into(ivPic);
                    }

                    if (!file.exists()) {
                        tvTips.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // setCanSwipe receives the negation, so swipe-to-delete is on only for non-video rows
            // while the status is 1.
            boolean canSwipe = isMp4 || evidBean.getStatus() != 1;
            if (holder.itemView instanceof SwipeItemLayout) {
                ((SwipeItemLayout) holder.itemView).setCanSwipe(!canSwipe);
            }
            delete.setOnClickListener(this);
            delete.setTag(index);
        }

        @Override
        public void onClick(final View v) {
            // The tag holds the data index set in onBindItem.
            int position = (int) v.getTag();
            EvidShotBean shot = getItem(position);

            if (v.getId() == R.id.delete) {
                confirmDelete(position);
                return;
            }

            File file = getEvidFile(shot.fileName);
            int status = evidBean.getStatus();
            // What happens to a missing local file depends on the status. With 1, a file of the
            // same name in the app's files dir gives a "still processing" toast, otherwise a "file
            // not found" one. With 3, the file is downloaded through UploadLauncher. With 2,
            // nothing happens.
            if (!file.exists()) {
                switch (status) {
                    case 1:
                        //检查该文件在封装文件中是否存在，不存在则提示用户，
                        File evidFile = new File(getFilesDir(), shot.fileName);
                        ToastUtils.show(evidFile.exists() ? "证据文件处理中，预计需要花费二分钟" : "证据文件不存在");
                        break;
                    case 3:
                        pendingShot = shot;
                        UploadLauncher.start(getActivity(), shot.fileName, evidBean.evidId, String.valueOf(shot.id));
                        break;
                }
                return;
            } else if (status == 3 || status == 1) {
                if (shot.fileName.endsWith(".mp4")) {
                    startActivityForResult(FileUtil.getOpenIntent(getActivity(), file), REQUEST_PREVIEW_VIDEO);
                } else {
                    EvidPicPreviewActivity.start(getActivity(), evidBean, position, REQUEST_PREVIEW_PIC);
                }
            }
        }

        /**
         * Offline records cannot have screenshots deleted; if the local file is missing, the
         * file-missing dialog is shown instead of the toast.
         */
        private void confirmDelete(int position) {
            if (evidBean.isOfflineEvid()) {
                if (checkLocalFile(evidBean)) {
                    return;
                }
                ToastUtils.show("当前证据为离线证据，无法删除");
                return;
            }
            new MessageDialog().setTitle("温馨提示").setMessage("您确定删除该截图证据吗？")
                    .setNegativeButton(null, (dialogInterface, i) -> SwipeItemLayout.handleTouchEvent(mRecyclerView, null))
                    .setPositiveButton(null, (dialog, which) -> {
                        SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
                        deleteShot(position);
                    })
                    .show(getActivity());
        }

        /**
         * Deletes on the server first. Only on success is the item removed from the adapter, from
         * evidBean.screenshots and through EvidActions, so a failed call changes nothing locally.
         */
        private void deleteShot(int position) {
            showLoading("删除中...");
            final EvidShotBean shot = getItem(position);
            ApiClient.create(ApiService2.class).deleteScreenshot(evidBean.evidId, "" + shot.id)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<JsonObject>() {
                        @Override
                        public void onFinish() {
                            hideLoading();
                            super.onFinish();
                        }

                        @Override
                        public void onSuccess(JsonObject result) {
                            hideLoading();
                            adapter.removeItem(position);
                            evidBean.screenshots.remove(position);
                            EvidActions.removeScreenshot(evidBean, shot);
                            ToastUtils.show("删除成功");
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_evid_detail_activity;
    }

    @OnClick({R.id.layout_opera, R.id.empty_hint_view})
    void onClick(View v) {
        if (v.getId() == R.id.empty_hint_view) {
            loadEvid(evidId, true, false);
            return;
        }
        if (evidBean == null) return;
        if (evidBean.isOfflineEvid()) {
            if (checkLocalFile(evidBean)) return;
            ToastUtils.show("当前证据为离线证据，请保持网络通畅");
            AccountUtil.handleOfflineEvid(getActivity());
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.evid_title:
                EvidNameActivity.start(getActivity(), evidBean.evidId, evidBean.evidName, REQUEST_NAME);
                break;
            case R.id.evid_location:
                // Only the track screen is started after the switch; the other branches start
                // their own screens.
                intent = new Intent(this, EvidTrackActivity.class);
                intent.putExtra("index", evidBean.evidId);
                break;
            case R.id.evid_remark:
                Intent remarkIntent = new Intent(this, EvidRemarkActivity.class);
                remarkIntent.putExtra("index", evidBean.evidId);
                remarkIntent.putExtra("text", evidBean.comments);
                startActivityForResult(remarkIntent, REQUEST_REMARK);
                break;
            case R.id.layout_opera://进行存证或申请出证操作
                // The bottom button depends on status. With 2, the user can pause (cancel the
                // upload and redraw) or continue (startSave). With 3, it leads to certification,
                // or to extending storage if it has ended. With 1, it asks for confirmation before
                // the save flow.
                int status = evidBean.getStatus();
                if (status == 2) {
                    new MessageDialog().setTitle("温馨提示").setMessage("是否暂停存证？(仅限此次操作)").setPositiveButton("暂停存证", (dialog1, which) -> {
                        cancelUpload();
                        refreshViews();
                    }).setNegativeButton("继续存证", (dialog, which) -> startSave()).show(this);
                } else if (status == 3) {
                    if (AccountUtil.isLimitedVersion()) {
                        ToastUtils.show("该版本不支持出证操作，请在PC上申请出证");
                        return;
                    }
                    // Disabled for 2000 ms so repeated taps cannot open the next screen twice.
                    v.setEnabled(false);
                    v.postDelayed(() -> v.setEnabled(true), 2000);
                    if (evidBean.isStorageEnd()) {
                        new MessageDialog().setTitle("提示").setMessage(getString(R.string.save_term_end)).setNegativeButton(null, null).setPositiveButton("立即延长", (dialog, which) -> openLengthenLife(dialog, which)).show(getActivity());
                    } else {
                        // Uses REQUEST_REFRESH, so an OK result reloads the record.
                        CertifyLauncher.start(getActivity(), evidBean, null, evidBean.getDuration(), REQUEST_REFRESH);
                    }
                } else if (status == 1) {
                    new MessageDialog().setMessage("是否确定证据已预览并存证").setPositiveButton(null, (dialog, which) -> openSaveAction(dialog, which)).show(this);
                }

                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Marks the record previewed if its preview field is not "1", then opens the pay-tip screen;
     * its OK result reaches startSave through REQUEST_SAVE.
     */
    private void openSaveAction(DialogInterface dialog, int which) {
        if (!"1".equals(evidBean.preview)) {
            EvidActions.markPreviewed(evidBean);
        }
        SaveEvidPayTipActivity.start(ScreenEvidDetailActivity.this, REQUEST_SAVE, 371, evidBean);
    }

    private void openLengthenLife(DialogInterface dialog, int which) {
        EvidLengthenLifeActivity.start(getActivity(), evidBean, null, evidBean.getDuration(), 126);
    }

    /**
     * First step of the load pipeline, returning the id unchanged for the next step. With finish
     * true (a reset), it cancels the upload and zeroes the upload column of every FileInfoBean row
     * for this evidence. A cached bean, when present, is also saved through
     * FileUtils.saveEvidInfo.
     */
    private String clearUploadState(boolean finish, EvidBean evidBean, String files) throws Exception {
        //重置时取消上传并清空已上传记录
        if (finish) {
            cancelUpload();
            ContentValues values = new ContentValues();
            values.put("upload", 0);
            App.getDb().update(FileInfoBean.class, values, String.format("%s=?", "evid_id"), new String[]{evidId});
        }
        if (evidBean != null) {
            FileUtils.saveEvidInfo(evidBean);
        }
        return files;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before unbinding, and the timer is disposed, so neither service
        // callbacks nor timer ticks reach the destroyed activity.
        if (uploadService != null) {
            uploadService.setListener(null);
        }
        uploadService = null;
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        refreshTimer = EventCenter.dispose(refreshTimer);
        // Posts event 14 once if the name was changed on this screen.
        if (nameChanged) {
            EventCenter.getInstance().post(14);
        }
    }

    @Override
    public void onUploadResult(String evidId, String fileName, boolean ok) {
        // Ignores callbacks for other records, failed uploads and a finishing activity. Otherwise
        // it stops the timer and reloads with showLoading false, so updateUploadState leaves video
        // rows alone.
        if (!evidId.equals(this.evidId) || !ok || isFinishing()) return;
        refreshTimer = EventCenter.dispose(refreshTimer);
        loadEvid(this.evidId, false, false);

    }

    private boolean nameChanged;

    @Override
    public void onEvidReplaced(String oldEvidId, String newEvidId) {

    }

    @Override
    public void onEvent(int id, Object data) {
        // Event 19 carries a pair of old and new ids; if the old id is this one, the screen
        // switches to the new id and reloads.
        if (id == 19 && data instanceof Pair) {
            Pair pair = (Pair) data;
            if (!TextUtils.equals(evidId, (CharSequence) pair.first)) return;
            loadEvid(evidId = (String) pair.second, true, false);
        } else if (id == 10) {
            // Event 10 reloads the current record.
            loadEvid(evidId, true, false);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        evidId = intent.getStringExtra("index");
        sourcePosition = intent.getIntExtra("text", 0);
        getTitleBar().setRightImage(R.mipmap.delete_blue);

        // The adapter is created before loading, so the header row is bound early and its views
        // are ready for refreshViews.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new ScreenShotAdapter());

        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setUpText("加载中...");

        // The load starts before the service is bound, so it may finish without the service.
        // onServiceConnected restarts uploads and redraws when the binding arrives.
        loadEvid(evidId, true, false);
        bindService(new Intent(this, UploadFileService.class), serviceConnection, BIND_AUTO_CREATE);

        enableResetAction();
        registerEvent();
    }

    @Override
    protected void onRightClick(View v) {
        if (evidBean == null) return;
        // After the helper deletes the record, the screen closes with the original position as its
        // result.
        EvidDetailHelper.of(evidBean).delete(() -> finishWithResult());
    }

    @Override
    protected void onResetClick(View v) {
        // After confirmation, reloads with needReset true, which cancels the upload and zeroes the
        // upload counters before fetching.
        new MessageDialog().setTitle("温馨提示").setMessage("重置本地缓存数据？").setPositiveButton("重置", (dialog, which) -> loadEvid(evidId, true, true)).show(this);
    }

    /**
     * When a cached offline record exists, it is shown without any network call. Otherwise the
     * pipeline optionally resets upload state, fetches the detail by id and adjusts the result
     * before the observer stores it. The showLoading flag does not control the dialog, which is
     * always shown; it is passed to updateUploadState. On failure the empty view shows a failure
     * text and acts as the retry button.
     */
    private void loadEvid(String evidId, final boolean showLoading, final boolean needReset) {
        showLoading(needReset ? "数据重置中" : "数据加载中");
        final EvidBean cachedBean = App.getDb() == null ? null : App.getDb().find(EvidBean.class, evidId);
        // This path returns before any network call, so the loading dialog is hidden here.
        if (cachedBean != null && cachedBean.isOfflineEvid()) {
            hideLoading();
            evidBean = cachedBean;
            refreshViews();
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        Observable.just(evidId).map(id -> clearUploadState(needReset, cachedBean, id))
                .flatMap(id -> ApiClient.create(ApiService2.class).getEvidDetail("evid/detail?evidId=" + id)).map(new Function<EvidBean, EvidBean>() {
            @Override
            public EvidBean apply(EvidBean evidBean) throws Exception {
                int status = evidBean.getStatus();
                // Status 3 from the server removes the local copy, and posts event 11 if the
                // record shown before had status 1.
                if (status == 3) {
                    EvidDetailHelper.of(evidBean).removeLocal();
                    if (ScreenEvidDetailActivity.this.evidBean != null && ScreenEvidDetailActivity.this.evidBean.getStatus() == 1) {
                        EventCenter.getInstance().post(11);
                    }
                } else {
                    // A cached status of 2 overrides the server value, so the status stays 2 in
                    // the view.
                    if (cachedBean != null && cachedBean.getStatus() == 2) {
                        evidBean.setStatus(2);
                    }
                    updateUploadState(evidBean.screenshots, evidBean.evidId, showLoading);
                    com.zenvatro.log.Logger.info("screen evid is uploading:", status);
                    // Uploads restart when the service holds a record for this evid or the server
                    // status is 2.
                    if (uploadService != null && (uploadService.hasUploadRecord(evidBean.evidId) || status == 2)) {
                        uploadService.restartUpload();
                    }
                }
                return evidBean;
            }
        }).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<EvidBean>() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                mEmptyView.setUpText("加载失败");
                mEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(EvidBean bean) {
                evidBean = bean;
                refreshViews();
                mEmptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Syncs the local FileInfoBean upload column with the server's list inside one transaction,
     * after removing the evid from the service's queue. A video that needs re-upload, when
     * showLoading is set, zeroes upload for every file row of the record. An image row gets its
     * fileSize when isUploadOk, else 0: a 204800-byte image stores 204800. An empty or null list
     * changes nothing.
     */
    private void updateUploadState(List<EvidShotBean> list, String evidId, boolean showLoading) {
        if (list == null || list.isEmpty()) return;
        if (uploadService != null) {
            uploadService.removeEvid(evidId);
        }
        TableDao sql = App.getDb();
        String sqlStr;
        String evidKey = TableDao.getTableName(FileInfoBean.class);
        Cursor cursor;
        if (sql == null) return;
        sql.beginTransaction();
        for (EvidShotBean shot : list) {
            if (shot.fileName.endsWith(".mp4")) {
                if (showLoading && shot.isReupload()) {//更新需要重新上传
                    sqlStr = String.format(Locale.CHINESE, "update %s set %s=0 where %s=?", evidKey, "upload", "evid_id");
                    com.zenvatro.log.Logger.debug(sqlStr);
                    cursor = sql.rawQuery(sqlStr, new String[]{evidId});
                    if (cursor != null) cursor.close();
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("upload", shot.isUploadOk() ? shot.fileSize : 0L);
                sql.update(FileInfoBean.class, values, String.format("%s=? and %s = ?", "evid_id", "name"), new String[]{evidId, shot.fileName});
            }
        }
        sql.setTransactionSuccessful();
        sql.endTransaction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay gives the window time to settle after returning from the external viewer
        // before its visibility is checked.
        if (needsVisibilityCheck) {
            mBtnOp.postDelayed(() -> onReturnFromPreview(), 500);
        }
    }

    private void onReturnFromPreview() {
        if (getActivity().getWindow().getDecorView().getVisibility() == View.VISIBLE) {
            EvidActions.markPreviewed(evidBean);
        }
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when the status is 2 and the service is not idle. "Cancel"
        // cancels the upload and closes the screen; the other choice closes it without cancelling.
        if (uploadService != null && evidBean != null && evidBean.getStatus() == 2 && !uploadService.isIdle()) {
            new MessageDialog()
                    .setMessage("证据上传中，是否取消存证")
                    .setPositiveButton("取消存证", (dialog, which) -> cancelSaveAndExit(dialog, which))
                    .setNegativeButton("后台存证", (dialog, which) -> finish())
                    .show(this);
        } else {
            super.onBackPressed();
        }
    }

    private void cancelSaveAndExit(DialogInterface dialog, int which) {
        cancelUpload();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the result code, because this applies whatever result the video viewer
        // returns.
        if (REQUEST_PREVIEW_VIDEO == requestCode && !evidBean.isSaveToServer() && !"1".equals(evidBean.preview)) {
            needsVisibilityCheck = true;
        }
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_REFRESH:
                loadEvid(evidId, false, false);
                break;
            case REQUEST_REMARK:
                // The remark and name are updated in the views and the bean in place, without
                // reloading.
                if (data != null) {
                    String text = data.getStringExtra("text");
                    remarkView.setText(text);
                    evidBean.comments = text;
                }
                break;
            case REQUEST_NAME:
                if (data != null) {
                    nameChanged = true;
                    String name = data.getStringExtra("text");
                    titleView.setText(name);
                    evidBean.evidName = name;
                }
                break;
            case REQUEST_SAVE:
                // Makes finish() report RESULT_OK. The view is refreshed right after startSave, so
                // the new status 2 shows and the progress timer starts.
                shouldSetResult = true;
                startSave();
                refreshViews();
                break;
            case REQUEST_PREVIEW_PIC:
                loadEvid(evidId, false, false);
                break;
        }
    }

}
