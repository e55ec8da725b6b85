/*
 * Lists cached evidence files from one of four sources (screen, picture, live record, video) and
 * lets the user select and delete them. switchSource picks a CacheSource, clears the selection and
 * requests storage permission. Once permission is granted, loadData asks the source for its files
 * and onDataLoaded fills the adapter. The adapter's selectedFiles set is the one shared piece of
 * state: both the activity and the adapter edit it, and updateSummary recomputes the count, total
 * size and select-all state from it. Clearing deletes on an io thread, posts the result back to
 * the UI thread and then reloads the list.
 */
package com.telrevex.cloud.ui.center;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.BaseActivity;
import common.util.FileUtil;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.LinearLayoutManager;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.CacheSource;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.LiveRecordCacheSource;
import common.util.PictureCacheSource;
import common.util.ScreenCacheSource;
import common.util.ToastUtils;
import common.util.VideoCacheSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 证据本地缓存清理
 */
public class EvidClearActivity extends BaseActivity {
    /**
     * Passed with each storage permission request and matched in onRequestPermissionsResult, so a
     * grant under this code triggers a load.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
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
    @BindView(R.id.select_num)
    TextView tvSelectText;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.btn_select_all)
    TextView tvSelectAll;
    @BindView(R.id.btn_batch)
    TextView tvBtn;
    /**
     * Holds the list rows and the selection set; the activity reads and changes selectedFiles
     * directly rather than through methods.
     */
    private FileSelectAdapter fileAdapter;
    /**
     * Replaced on each tab switch; loading and deleting both act on whichever source is set at
     * that moment.
     */
    private CacheSource cacheSource;

    /**
     * The four source tabs share one branch and pass their own id to switchSource, which uses it
     * to pick the source.
     */
    @OnClick({R.id.btn_select_all, R.id.btn_batch,
            R.id.screen, R.id.picture, R.id.live_record, R.id.video})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_all:
                toggleSelectAll();
                break;
            case R.id.btn_batch:
                showClearConfirm();
                break;
            case R.id.screen:
            case R.id.picture:
            case R.id.live_record:
            case R.id.video:
                switchSource(view.getId());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // The list is loaded only after a grant; on denial a dialog is shown and the
                // current rows stay as they are.
                if (FileUtil.isAllGranted(permissions, grantResults)) {
                    loadData();
                } else {
                    new MessageDialog().setMessage("存储权限未开启，无法获取文件").setPositiveButton("我知道了", null).show(getContext());
                }
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // These views from the layout are not used on this screen, so they are hidden.
        ActivityUtils.findView(this, R.id.evid_filter).setVisibility(View.GONE);
        ActivityUtils.findView(this, R.id.line).setVisibility(View.GONE);
        ActivityUtils.findView(this, R.id.btn_group).setVisibility(View.GONE);
        ActivityUtils.findView(this, R.id.btn_wait_apply).setVisibility(View.GONE);
        // The whole list comes from one load, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull re-requests permission instead of loading directly, so the reload arrives
                // through onRequestPermissionsResult; onDataLoaded stops the refresh indicator.
                FileUtil.requestPermissions(getContext(), null, REQUEST_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter = new FileSelectAdapter(getLayoutInflater()));
        tvTips.setText(R.string.evid_clear);
        tvBtn.setText("清除缓存");
        // Must run after fileAdapter is created because switchSource clears its selection; it
        // selects the screen tab and starts the first load.
        switchSource(R.id.screen);
        fileAdapter.setItemClickListener(view -> onSelectionChanged(view));
        fileAdapter.setFileRemovedListener(file -> deleteFile(file));
    }

    /**
     * Two guards with separate toasts, one for an empty list and one for an empty selection; the
     * confirm dialog opens only when both pass.
     */
    private void showClearConfirm() {
        int count = fileAdapter.getItemCount();
        if (count == 0) {
            ToastUtils.show("当前列表无数据");
            return;
        }
        count = fileAdapter.selectedFiles.size();
        if (count == 0) {
            ToastUtils.show("当前列表无选中数据");
            return;
        }
        new MessageDialog().setTitle("确认清除")
                .setMessage("确定清除选中证据的缓存吗?")
                .setPositiveButton(null, (dialog, which) -> onConfirmClear(dialog, which))
                .show(this);
    }

    private void onSelectionChanged(View view) {
        updateSummary();
    }

    /**
     * Called after the adapter has already removed the row and the selection entry; it deletes
     * through the current source and refreshes the totals.
     */
    private void deleteFile(File file) {
        cacheSource.delete(new File[]{file}, "cache no exist");
        updateSummary();
    }

    /**
     * Callback from cacheSource.load; it replaces the rows and stops the refresh animation but
     * leaves the selection set untouched.
     */
    private void onDataLoaded(List list) throws Exception {
        fileAdapter.setData(list);
        refreshLayout.finishRefreshing();
        updateSummary();
    }

    /**
     * Runs on the UI thread. The result is true only when a source existed and delete ran, and
     * only then is the selection cleared; loading is hidden and the list reloaded in every case.
     */
    private void onClearFinished(Object result) {
        if (result instanceof Boolean && (boolean) result) {
            fileAdapter.selectedFiles.clear();
            ToastUtils.show("清除成功");
        }
        hideLoading();
        updateSummary();
        loadData();
    }

    /**
     * Runs on an io thread; the selection is copied into an array first so the source deletes a
     * fixed list. It emits false when no source is set.
     */
    private void clearFilesInBackground(ObservableEmitter emitter) throws Exception {
        File[] files = fileAdapter.selectedFiles.toArray(new File[0]);
        if (cacheSource != null) {
            cacheSource.delete(files, "cache clear");
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();
    }

    /**
     * The subscribe callbacks run on the io thread with no observeOn, so the result is handed back
     * to the UI thread here.
     */
    private void postClearResult(Object result) throws Exception {
        runOnUiThread(() -> onClearFinished(result));
    }

    /**
     * The error callback also posts false, so the loading indicator is dismissed even when
     * deletion throws.
     */
    private void onConfirmClear(DialogInterface dialog, int which) {
        showLoading("缓存清理中。。。");
        Observable.create(emitter -> clearFilesInBackground(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(result -> postClearResult(result), error -> postClearResult(false));
    }

    private void loadData() {
        if (cacheSource == null) {
            return;
        }
        cacheSource.load(list -> onDataLoaded(list));
    }

    /**
     * The selection is cleared first so files from the previous source are not counted. Only the
     * matching tab is marked selected: for example, R.id.video selects only tvVideo and sets
     * VideoCacheSource. An unknown id keeps the old source. Data loads after permission is
     * granted.
     */
    private void switchSource(int resId) {
        fileAdapter.clearSelection();
        tvScreen.setSelected(resId == R.id.screen);
        tvPicture.setSelected(resId == R.id.picture);
        tvLiveRecord.setSelected(resId == R.id.live_record);
        tvVideo.setSelected(resId == R.id.video);
        if (resId == R.id.screen) {
            cacheSource = new ScreenCacheSource();
        } else if (resId == R.id.picture) {
            cacheSource = new PictureCacheSource();
        } else if (resId == R.id.live_record) {
            cacheSource = new LiveRecordCacheSource();
        } else if (resId == R.id.video) {
            cacheSource = new VideoCacheSource();
        }
        FileUtil.requestPermissions(this, null, REQUEST_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sums the lengths of the selected files. The select-all button is selected only when the
     * count is above zero and equals the row count: 3 of 3 selects it, while 0 of 0 does not.
     */
    private void updateSummary() {
        int selectCount = fileAdapter.selectedFiles.size();
        int size = 0;
        for (File file : fileAdapter.selectedFiles) {
            size += file.length();
        }
        tvSelectAll.setSelected(selectCount > 0 && selectCount == fileAdapter.getItemCount());
        tvSelectText.setText(String.format(Locale.CHINA, "已选中%d个 共%s", selectCount, FileUtils.formatSize(getContext(), size)));
        tvEmptyView.setVisibility(fileAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides by the button's selected state, which updateSummary keeps in sync. When everything
     * is selected it clears the selection; otherwise it adds all rows, and the set ignores
     * duplicates.
     */
    private void toggleSelectAll() {
        int count = fileAdapter.getItemCount();
        if (count == 0) {
            ToastUtils.show("当前列表无数据");
            return;
        }
        if (!tvSelectAll.isSelected()) {
            fileAdapter.selectedFiles.addAll(fileAdapter.getData());
        } else {
            fileAdapter.clearSelection();
        }
        // A full refresh is needed because any checkbox may have changed.
        fileAdapter.notifyDataSetChanged();
        updateSummary();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_clear_activity;
    }

    /**
     * Renders file rows with a checkbox and an open button, and keeps the selection in insertion
     * order, which is the order used when files are deleted.
     */
    private static class FileSelectAdapter extends BaseRecyclerAdapter<File> {
        private final LayoutInflater inflater;
        private final Set<File> selectedFiles = new LinkedHashSet<>();
        private View.OnClickListener clickListener;
        private EvidRestoreActivity.FileListener removeListener;

        private FileSelectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.evid_clear_item, parent, false);
            // The restore control in the row layout is not used on this screen.
            ActivityUtils.findView(itemView, R.id.restore).setVisibility(View.GONE);
            return itemView;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, File bean, int position) {
            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
            View view = holder.getView(R.id.btn);
            TextView title = holder.getTextView(R.id.title);
            TextView size = holder.getTextView(R.id.size);
            TextView time = holder.getTextView(R.id.time);
            // The checked state is read from the set on every bind, so recycled rows show the
            // current selection.
            checkBox.setChecked(selectedFiles.contains(bean));
            title.setText(bean.getName());
            size.setText(FileUtils.formatFileSize(inflater.getContext(), bean));
            time.setText(bean.exists() ? DateUtils.formatTime(bean.lastModified()) : "--");
            // The position is stored in the tag and read back in onClick to find the file.
            view.setTag(position);
            view.setOnClickListener(this::onClick);
        }

        /**
         * A directory row resolves to a file inside it named after the folder plus ".mp4": folder
         * "abc" becomes "abc/abc.mp4". A missing or zero-length file prompts for deletion; any
         * other file is opened.
         */
        void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn:
                    int position = (int) view.getTag();
                    File file = getItem(position);
                    if (file.isDirectory()) {
                        String name = file.getName();
                        file = new File(file, name + ".mp4");
                    }
                    if (!file.exists() || file.length() == 0) {
// 文件不存在，支持清理
                        File finalFile = file;
                        int finalPosition = position;
                        new MessageDialog().setTitle("文件不存在").setMessage("证据文件不存在，是否删除空文件")
                                .setPositiveButton(null, (dialog, which) -> removeFileAndRefresh(finalFile, finalPosition, dialog, which))
                                .show(inflater.getContext());
                    } else {
                        FileUtil.openFile(inflater.getContext(), file);
                    }
                    break;
            }
        }

        /**
         * Removes the file from the selection before the listener runs, so the activity's summary
         * no longer counts it; then it removes the row and lets the listener delete the file
         * through the source.
         */
        private void removeFileAndRefresh(File file, int position, DialogInterface dialog, int which) {
            selectedFiles.remove(file);
            removeItem(position);
            if (removeListener != null) {
                removeListener.onFile(file);
            }
        }

        public void setItemClickListener(View.OnClickListener l) {
            this.clickListener = l;
        }

        public void setFileRemovedListener(EvidRestoreActivity.FileListener l) {
            this.removeListener = l;
        }

        /**
         * Toggles the file's membership and redraws only that row, then forwards the click so the
         * activity updates its totals.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = getItem(position);
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
                notifyItemChanged(position);
            } else {
                selectedFiles.add(file);
                notifyItemChanged(position);
            }
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        public void clearSelection() {
            selectedFiles.clear();
        }
    }
}
