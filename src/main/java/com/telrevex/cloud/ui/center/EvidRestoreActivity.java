/*
 * Lists locally cached evidence files of one media kind and lets the user upload ("restore") a
 * file to the server or delete it. Four tabs pick a CacheSource. selectSource swaps the source and
 * asks for storage permission, and only a granted result in onRequestPermissionsResult calls
 * reloadList, which fills FileAdapter through onListLoaded. FileAdapter sends row taps to
 * restoreFile, or, for an empty file the user chooses to drop, to removeMissingFile. restoreFile
 * finds the real media file, uploads it, and branches on the returned EvidBean or error to show a
 * dialog, delete the local file or reload the list.
 */
package com.telrevex.cloud.ui.center;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import common.util.ActivityUtils;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.LinearLayoutManager;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ActivityUtils;
import common.util.CacheSource;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.LiveRecordCacheSource;
import common.util.PictureCacheSource;
import common.util.ScreenCacheSource;
import common.util.VideoCacheSource;

import java.io.File;
import java.util.List;

/** 本地缓存证据文件还原 */
public class EvidRestoreActivity extends BaseActivity {

    /**
     * Source picked by the tabs. It is null until the first selectSource call, and reloadList and
     * restoreFile return early while it is null. Swapping it leaves the old rows on screen until
     * the next load finishes.
     */
    private CacheSource cacheSource;
    private FileAdapter adapter;

    /**
     * Row adapter for the cached files. It passes row actions to the activity through two
     * FileListener callbacks; either may be unset, and onClick checks for null before calling one.
     */
    private static class FileAdapter extends BaseRecyclerAdapter<File> {
        private final LayoutInflater inflater;
        private FileListener restoreListener;
        private FileListener deleteListener;

        private FileAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // The row layout is shared with the clear screen; its checkbox is hidden here because
            // this screen has no multi-select.
            View view = inflater.inflate(R.layout.evid_clear_item, parent, false);
            ActivityUtils.findView(view, R.id.checkbox).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, File file, int position) {
            View btnView = holder.getView(R.id.btn);
            View restoreView = holder.getView(R.id.restore);
            TextView tvTitle = holder.getTextView(R.id.title);
            TextView tvSize = holder.getTextView(R.id.size);
            TextView tvTime = holder.getTextView(R.id.time);

            tvTitle.setText(file.getName());
            tvSize.setText(FileUtils.formatFileSize(inflater.getContext(), file));
            // A missing file shows "--" instead of a time, since lastModified returns 0 for a file
            // that does not exist.
            tvTime.setText(file.exists() ? DateUtils.formatTime(file.lastModified()) : "--");

            // Both buttons carry the bound position as their tag and share one handler, which
            // tells them apart by view id.
            btnView.setTag(position);
            btnView.setOnClickListener(this::onClick);

            restoreView.setTag(position);
            restoreView.setOnClickListener(this::onClick);
        }

        public void setDeleteListener(FileListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public void setRestoreListener(FileListener restoreListener) {
            this.restoreListener = restoreListener;
        }

        /**
         * The open button views the file with FileUtil.openFile. The restore button only passes
         * the item to restoreListener and does no checks of its own.
         */
        void onClick(View view) {
            if (view.getId() == R.id.btn) {
                int position = (int) view.getTag();
                File file = getItem(position);

                if (file.isDirectory()) {
                    file = new File(file, file.getName() + ".mp4");// 目录时取其中同名 mp4 文件
                }

                // A missing or zero-length file is not opened. The dialog offers to remove the row
                // and pass the listed item, which may be the directory rather than the mp4, to
                // deleteListener.
                if (!file.exists() || file.length() == 0) {
                    // A copy for the lambda; file is not effectively final here.
                    final File rmFile = getItem(position);
                    new MessageDialog()
                            .setTitle("文件不存在")
                            .setMessage("证据文件不存在，是否删除空文件")
                            .setNegativeButton("删除文件", (dialog, which) -> {
                                // The row leaves the adapter before the listener runs, so
                                // updateEmptyView in the activity already sees the shorter list.
                                removeItem(position);
                                if (deleteListener != null) {
                                    deleteListener.onFile(rmFile);
                                }
                            })
                            .show(inflater.getContext());
                    return;
                }
                FileUtil.openFile(inflater.getContext(), file);
            } else if (view.getId() == R.id.restore) {
                if (restoreListener != null) {
                    restoreListener.onFile(getItem((int) view.getTag()));
                }
            }
        }
    }

    /**
     * Shows the empty-state text only when the adapter has no rows; it is called after every load
     * and every single-row removal.
     */
    private void updateEmptyView() {
        tvEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes the file through the current source. The adapter has already dropped its row, so no
     * reload follows.
     */
    private void removeMissingFile(File file) {
        cacheSource.delete(new File[]{file}, "restore no exist");
        updateEmptyView();
    }

    /**
     * Load callback: replaces all rows, ends the pull-to-refresh spinner, then updates the empty
     * view, which must come after setData to see the new count.
     */
    private void onListLoaded(List<File> list) throws Exception {
        adapter.setData(list);
        refreshLayout.finishRefreshing();
        updateEmptyView();
    }

    /**
     * Dialog handler for a restore target that is missing or empty. It deletes the listed item,
     * not the resolved target, and reloads because the adapter row is still there.
     */
    private void deleteFileAndReload(File file, DialogInterface dialog, int which) {
        cacheSource.delete(new File[]{file}, "restore file no exist");
        reloadList();
    }

    /**
     * Passes onListLoaded to the source as the callback that receives its file list.
     */
    private void reloadList() {
        if (cacheSource == null) {
            return;
        }
        cacheSource.load(this::onListLoaded);
    }

    /**
     * Works out which file to upload: a screen recording is a folder holding an mp4 of the same
     * name, a live-record entry not ending in .mp3 maps to its mp3, and every other source uploads
     * the item itself.
     */
    private void restoreFile(File file) {
        if (cacheSource == null) {
            return;
        }
        boolean isScreen = cacheSource instanceof ScreenCacheSource;
        boolean isLiveRecord = cacheSource instanceof LiveRecordCacheSource;
        File target;
        if (isScreen) {
            target = new File(file, file.getName() + ".mp4");// 录屏文件在同名目录下
        } else if (isLiveRecord && !file.getName().endsWith(".mp3")) {
            // For example /cache/r1.txt becomes /cache/r1.mp3; a name already ending in .mp3 falls
            // through and is used as is.
            target = new File(file.getPath().replace(".txt", ".mp3"));
        } else {
            target = file;
        }

        // Nothing is uploaded for a missing or empty target; the user may delete the listed item
        // instead.
        if (!target.exists() || target.length() == 0) {
            new MessageDialog().setMessage("文件不存在或大小为空，是否删除文件")
                    .setNegativeButton("删除文件", (dialog, which) -> deleteFileAndReload(file, dialog, which))
                    .show(getContext());
            return;
        }

        // onSuccess hides this loading view before it shows its dialog, and onFinish hides it as
        // well.
        showLoading("文件还原中");
        cacheSource.upload(target, new ApiObserver<EvidBean>() {
            @Override
            public void onSuccess(EvidBean bean) {
                hideLoading();

                // The checks run in order: no fileMd5 means no file info came back, no userId
                // means the server has no record, status 2 leads to the delete offer, and anything
                // else counts as a successful restore.
                if (TextUtils.isEmpty(bean.fileMd5)) {
                    new MessageDialog().setMessage("文件信息获取失败")
                            .setPositiveButton("我知道了", null)
                            .show(getContext());
                } else if (TextUtils.isEmpty(bean.userId)) {
                    new MessageDialog().setMessage("在服务端中不存在该证据的记录信息，是否删除文件")
                            .setNegativeButton("删除文件", (dialog, which) -> deleteNoRecordInfo(file, dialog, which))
                            .show(getContext());
                } else if (bean.evidStatus == 2) {
                    //已存证
                    new MessageDialog().setMessage("该证据已存证，是否删除本地文件")
                            .setNegativeButton("删除文件", (dialog, which) -> deleteAlreadySaved(file, dialog, which))
                            .show(getContext());
                    //清除无效数据
                    App.getDb().delete(EvidBean.class, bean.evidId);
                } else {
                    //切换账号  切换当前用户分公司到 xxx
                    UserBean user = App.getAccount();
                    // When the evidence already belongs to the logged-in user and org, both tips
                    // are empty, so the message has no switch instructions and gets no coloured
                    // span.
                    boolean differentAccount = !TextUtils.equals(bean.userId, user.userId);
                    boolean differentOrg = !TextUtils.equals(bean.orgId, user.orgId);
                    String changeAccountTips = differentAccount ? "切换账号" + (TextUtils.isEmpty(bean.userAccount) ? "" : bean.userAccount) : "";
                    String changeOrgTips = differentOrg ? "切换到" + (TextUtils.isEmpty(bean.getOrgName()) ? "" : bean.getOrgName()) : "";
                    String txt = "证据还原成功，请" + changeAccountTips + changeOrgTips + "回到列表中查看并存证";

                    SpannableString ss = new SpannableString(txt);
                    // Example: different account "A1" with the same org gives
                    // "证据还原成功，请切换账号A1回到列表中查看并存证". "切" is at 8 and "回" at 14, so the span colours
                    // "切换账号A1". With no switch needed there is no "切", keyIndex is -1 and no span
                    // is set.
                    int keyIndex = txt.indexOf("切");
                    if (keyIndex >= 0) {
                        ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF1A22);
                        ss.setSpan(span, keyIndex, txt.indexOf("回"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    new MessageDialog().setMessage(ss)
                            .setPositiveButton("我知道了", null)
                            .show(getContext());
                    // Posts event 10 on EventCenter, then reloads this list.
                    EventCenter.getInstance().post(10);
                    reloadList();
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                // Only an error message that starts with "查不到记录" gets the delete offer; every
                // other error goes to ApiObserver's own onError.
                if (errMsg != null && errMsg.startsWith("查不到记录")) {
                    new MessageDialog()
                            .setTitle("查不到记录")
                            .setMessage("请确认证据是否是当前账号当前公证处，如果是，服务端不存在该证据的记录信息，是否删除文件")
                            .setNegativeButton("删除文件", (dialog, which) -> deleteNoRecord(file, dialog, which))
                            .show(getContext());
                    return;
                }
                //其他
                super.onError(code, errMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            // The three delete helpers differ only in the reason string passed to
            // cacheSource.delete. Each one reloads afterwards because the row is still in the
            // adapter.
            private void deleteAlreadySaved(File file, DialogInterface dialog, int which) {
                cacheSource.delete(new File[]{file}, "restore had saved");
                reloadList();
            }

            private void deleteNoRecordInfo(File file, DialogInterface dialog, int which) {
                cacheSource.delete(new File[]{file}, "restore service no exist");
                reloadList();
            }

            private void deleteNoRecord(File file, DialogInterface dialog, int which) {
                cacheSource.delete(new File[]{file}, "restore service no exist");
                reloadList();
            }
        });
    }


    /**
     * Marks one tab as selected, puts in the matching CacheSource and requests storage permission.
     * The list for the new source loads only when the permission result arrives. An unknown id
     * leaves cacheSource as it was.
     */
    private void selectSource(int viewId) {
        tvScreen.setSelected(viewId == R.id.screen);
        tvPicture.setSelected(viewId == R.id.picture);
        tvVideo.setSelected(viewId == R.id.video);
        tvLiveRecord.setSelected(viewId == R.id.live_record);

        if (viewId == R.id.screen) {
            cacheSource = new ScreenCacheSource();
        } else if (viewId == R.id.picture) {
            cacheSource = new PictureCacheSource();
        } else if (viewId == R.id.live_record) {
            cacheSource = new LiveRecordCacheSource();
        } else if (viewId == R.id.video) {
            cacheSource = new VideoCacheSource();
        }
        String[] ps = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        FileUtil.requestPermissions(this, null, REQUEST_STORAGE, ps);
    }

    @OnClick({R.id.screen, R.id.picture, R.id.live_record, R.id.video, R.id.btn_select_all, R.id.btn_batch})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.screen || id == R.id.picture || id == R.id.live_record || id == R.id.video) {
            selectSource(id);
        }
    }

    @BindView(R.id.screen)
    View tvScreen;
    @BindView(R.id.picture)
    View tvPicture;
    @BindView(R.id.live_record)
    View tvLiveRecord;
    @BindView(R.id.video)
    View tvVideo;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    TextView tvEmptyView;
    @BindView(R.id.tv_tips)
    TextView tvTips;

    /**
     * Request code checked in onRequestPermissionsResult; the tab switch and pull-to-refresh both
     * use it.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result reloads the list. A refused one shows a notice and loads nothing.
        if (requestCode == REQUEST_STORAGE) {
            if (!FileUtil.isAllGranted(permissions, grantResults)) {
                new MessageDialog().setMessage("存储权限未开启，无法获取文件")
                        .setPositiveButton("我知道了", null)
                        .show(getContext());
            } else {
                reloadList();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_clear_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Hides the filter bar, the divider and the select-all button from the shared layout,
        // which this screen does not use.
        ActivityUtils.findView(this, R.id.evid_filter).setVisibility(View.GONE);
        ActivityUtils.findView(this, R.id.line).setVisibility(View.GONE);
        ActivityUtils.setVisibility(ActivityUtils.findView(this, R.id.btn_select_all), View.GONE);

        refreshLayout.setEnableLoadmore(false);
        // Pull-to-refresh goes through the permission request rather than calling reloadList
        // directly, so a refresh loads only with storage access.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                String[] ps = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                FileUtil.requestPermissions(getContext(), null, REQUEST_STORAGE, ps);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The cast requires the refresh layout's parent to be a FrameLayout. The top margin of 38
        // is set in raw pixels, not dp.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;//没有多选按钮
        layoutParams.topMargin = 38;

        // The adapter must exist before selectSource runs, because a granted permission leads to
        // onListLoaded, which writes to it.
        adapter = new FileAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        tvTips.setText(R.string.evid_restore);

        //初始态 请求加载
        selectSource(R.id.screen);

        // Row actions go back to the activity: restore uploads the file, and delete removes a
        // cached file whose row is already gone.
        adapter.setRestoreListener(file -> restoreFile(file));
        adapter.setDeleteListener(file -> removeMissingFile(file));

    }

    /**
     * Callback that carries the single file of a row action.
     */
    public interface FileListener {
        void onFile(File file);
    }
}
