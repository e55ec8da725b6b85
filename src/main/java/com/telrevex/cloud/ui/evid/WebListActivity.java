/*
 * Shows a paged, swipe-to-delete list of web-page evidence records. It lets the user submit new
 * URLs by QR scan or typed input, and offers a multi-select mode for batch notary applications.
 * List responses pass through parsePhotoList into WebEvidAdapter, while a separate statistics
 * request supplies the per-tab counts that EvidStatusSwitch asks for. Pull-to-refresh and tab
 * changes reload page one, and load-more asks for currentPage + 1. selectMode and selectedIds are
 * shared by the activity and the adapter, and selectedIds is non-null only while selectMode is on.
 * After each list load, a 10-second timer reloads page one if any item is still being captured or
 * queued.
 */
package com.telrevex.cloud.ui.evid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.dialog.InputDialog2;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.telrevex.zxing.CaptureActivity;
import com.google.gson.JsonObject;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.PrefUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网页存证列表
 */
public class WebListActivity extends BaseActivity {

    /**
     * These request codes tell results apart in onActivityResult; REQUEST_SCAN is also the request
     * code for the camera permission, which onRequestPermissionsResult checks before opening the
     * scanner.
     */
    private static final int REQUEST_SCAN = 1; //扫二维码
    private static final int REQUEST_EDIT_TITLE = 2; //编辑标题
    private static final int REQUEST_APPLY = 3; //去公证成功
    private static final int REQUEST_DETAIL = 4; //查看详情

    /**
     * Stored in the "file_common" preferences; once set to true, the guide banner stays hidden on
     * later launches.
     */
    private final static String HIDDEN_GUIDE_KEY = "hidden_guide_web"; //隐藏引导页的key

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_tips)
    View mLayoutTips;
    @BindView(R.id.evid_status_switch)
    EvidStatusSwitch mStatusSwitch;
    @BindView(R.id.layoutBtn)
    View mLayoutBtn;
    @BindView(R.id.evidApplyNotary)
    EvidApplyNotary mEvidApplyNotary;
    @BindView(R.id.empty_hint_view)
    EmptyHintView mEmptyView;

    /**
     * Selected tab value, mapped through the EvidStatusSwitch helpers into the list query
     * parameters; tab 1 is the default, shows the tips bar and never offers the batch action.
     */
    private int currentStatus = 1;
    /**
     * Last page that returned data; it only changes on a non-empty result. Example: pages 1 and 2
     * loaded and page 3 comes back empty, so currentPage stays 2 and the next load-more asks for
     * page 3 again.
     */
    private int currentPage;
    /**
     * While true, rows show checkboxes instead of the operation button, swiping is off and
     * pull-to-refresh is disabled.
     */
    private boolean selectMode;      // 多选模式
    private WebEvidAdapter adapter;
    /**
     * Holds evidId values, so selecting the same record twice keeps one entry; its size is the
     * count shown on the apply bar.
     */
    private Set<String> selectedIds; // 多选时勾选的存证ID集合
    /**
     * Null until the first loadStatistics succeeds; after that, refreshStatistics may adjust it
     * locally without a request.
     */
    private EvidStatisticsBean statistics;

    /** 10秒后若仍有截取中或队列中的存证，则重新加载列表 */
    private final Runnable emptyHintRunnable = this::autoLoadIfProcessing;

    /**
     * Removing before posting keeps at most one pending check, so each call restarts the 10-second
     * countdown instead of stacking callbacks.
     */
    private void scheduleEmptyHint() {
        mEmptyView.removeCallbacks(emptyHintRunnable);
        mEmptyView.postDelayed(emptyHintRunnable, 10000);
    }

    /**
     * Stops at the first loaded item whose status is 9 or STATUS_QUEUED and reloads page one;
     * because loadPage's onFinish schedules this check again, it repeats about every 10 seconds
     * while such items remain, and stops once none are left.
     */
    private void autoLoadIfProcessing() {
        if (adapter != null && !adapter.isEmpty()) {
            for (PhotoEvidBean bean : adapter.getData()) {
                int status = bean.status;
                // 9：截取中，11：队列中
                if (status != 9 && status != WebEvidAdapter.STATUS_QUEUED) {
                    continue;
                }
                loadPage(1);
                return;
            }
        }
    }

    /**
     * A deletion, or not having any statistics yet, forces a server fetch; otherwise the counts
     * are bumped locally. Example: totalEvid 5 and notYetNum 2 become 6 and 3.
     */
    private void refreshStatistics(boolean delete) {
        if (statistics == null || delete) {
            loadStatistics();
        } else {
            statistics.totalEvid = statistics.totalEvid + 1;
            statistics.notYetNum = statistics.notYetNum + 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SCAN:
                // 扫二维码结果
                if (data != null) {
                    // The scanner returns its text under "scanResult", and it is submitted only if
                    // DateUtils.isUrl accepts it.
                    String url = data.getStringExtra("scanResult");
                    if (DateUtils.isUrl(url)) {
                        submitUrl(url);
                    } else {
                        ToastUtils.show("扫描出来的信息不是可用的网址");
                    }
                }
                break;
            case REQUEST_EDIT_TITLE:
                if (data != null) {
                    // Index defaults to 0 when absent; only that row is renamed and redrawn,
                    // without reloading the list.
                    int index = data.getIntExtra("index", 0);
                    String evidName = data.getStringExtra("title");
                    adapter.getItem(index).setEvidName(evidName);
                    adapter.notifyItemChanged(index); // 刷新该项
                }
                break;
            case REQUEST_APPLY:
                // After a successful notary application, switch to tab 2 and update the counts
                // locally.
                mStatusSwitch.setStatus(2);
                refreshStatistics(false);
                break;
            case REQUEST_DETAIL:
                // Position is the value passed to EvidDetailActivity.start in onItemClick; the row
                // is removed locally while the statistics are refetched.
                int position = data.getIntExtra("position", 0);
                refreshStatistics(true);
                adapter.removeItem(position);
                updateEmptyView(false);
                break;
            // 126 is the request code given to EvidActions.renewEvid from this screen; a
            // successful renewal reloads both the list and the counts.
            case 126:
                mRefreshLayout.startRefresh();
                loadStatistics();
                break;
        }
    }

    @OnClick({R.id.btn_web_scan, R.id.btn_web_input, R.id.guide_web})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_web_scan:
                // Camera permission is requested first; the scanner opens from
                // onRequestPermissionsResult.
                FileUtil.requestPermissions(this, getString(R.string.take_web), REQUEST_SCAN, "android.permission.CAMERA");
                break;
            case R.id.btn_web_input:
                // The positive button goes through inputUrlConfirm, which dismisses the dialog
                // only for valid input, so a bad entry leaves the dialog open.
                new InputDialog2(this)
                        .setPositiveButton(null, (dialog, which) -> inputUrlConfirm(dialog, which)).show();
                break;
            case R.id.guide_web:
                // Hides the guide now and persists the choice so initView keeps it hidden next
                // time.
                PrefUtils.putBoolean("file_common", HIDDEN_GUIDE_KEY, true);
                v.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rejects empty text first, then text that DateUtils.isUrl refuses, with a separate toast for
     * each case.
     */
    private void inputUrlConfirm(DialogInterface dialog, int which) {
        String value = ((InputDialog2) dialog).getInputText();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show("请输入网址");
            return;
        }
        if (!DateUtils.isUrl(value)) {
            ToastUtils.show("请输入正确的网址");
            return;
        }
        dialog.dismiss();
        submitUrl(value);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending reload so the delayed check cannot call loadPage after the activity is
        // gone.
        super.onDestroy();
        if (mEmptyView != null) {
            mEmptyView.removeCallbacks(emptyHintRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FileUtil receives the result first; the scanner starts only when the request was
        // REQUEST_SCAN and FileUtil.isAllGranted reports success.
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_SCAN && FileUtil.isAllGranted(permissions, grantResults)) {
            ActivityUtils.startForResult(this, CaptureActivity.class, REQUEST_SCAN);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_list_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The guide shows by default until the flag is saved.
        boolean hiddenGuide = PrefUtils.getBoolean("file_common", HIDDEN_GUIDE_KEY, false);
        findViewById(R.id.guide_web).setVisibility(hiddenGuide ? View.GONE : View.VISIBLE);

        // Both gestures go through loadPage, and its onFinish stops whichever animation is
        // running.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override // 手动刷新
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }

            @Override // 加载更多
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(currentPage + 1);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is assigned only here; autoLoadIfProcessing and applySelection check for
        // null before using it.
        mRecyclerView.setAdapter(adapter = new WebEvidAdapter());

        // Tabs 3, 4 and 5 map to their own counts, and any other value, tab 1 included, gets the
        // total; every tab reports 0 until statistics load.
        mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
            @Override
            public int getStatusCount(int status) {
                if (statistics != null) {
                    switch (status) {
                        case 3:
                            return statistics.notYetNum;
                        case 4:
                            return statistics.alreadyNum;
                        case 5:
                            return statistics.soonExpireNum;
                        default:
                            return statistics.totalEvid;
                    }
                }
                return 0;
            }

            @Override
            public void onStatusChanged(int statusValue) {
                // Marking the switch selected on tab 5 stops loadStatistics from showing the
                // expiring tip again.
                if (statusValue == 5) {
                    mStatusSwitch.setSelected(true);
                }
                mLayoutTips.setVisibility(statusValue == 1 ? View.VISIBLE : View.GONE);
                // currentStatus must be set before startRefresh, because the refresh calls
                // loadPage, which reads it.
                currentStatus = statusValue;
                mRefreshLayout.startRefresh();
            }
        });

        mEvidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_3pink);
        mEvidApplyNotary.setOnApplyClickListener(selectAll -> applySelection(selectAll));
        // The first load fetches the list through the refresh callback and the counts through a
        // separate request.
        mRefreshLayout.startRefresh();
        loadStatistics();
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        selectMode = !selectMode;
        getTitleBar().setRightText(selectMode ? "取消" : "批量");

        if (selectMode) {
            mRefreshLayout.setEnableRefresh(false);
            selectedIds = new HashSet<>();
            mEvidApplyNotary.setVisibility(View.VISIBLE);
            mLayoutBtn.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setEnableRefresh(true);
            mEvidApplyNotary.setVisibility(View.GONE);
            mLayoutBtn.setVisibility(View.VISIBLE);
            selectedIds = null;
        }
        adapter.notifyDataSetChanged(); // notifyDataSetChanged();
        updateApplyBar(0);
    }

    /**
     * 处理触摸事件(如果触摸不是在SwipeItemLayout上就直接关闭已经打开的菜单)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passing the event on before super lets an open swipe menu close when the touch lands
        // elsewhere.
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing outside batch mode. Select-all walks loaded items in order, never selects
     * expired ones, opens the renewal flow once for the first expired item, and stops when
     * checkSelectLimit rejects the next count. Example: A expired, then B and C, with no limit
     * hit, gives a renewal for A and {B, C} selected. Earlier selections are kept because it only
     * adds.
     */
    private void applySelection(boolean selectAll) {
        if (adapter == null || selectedIds == null) {
            return;
        }
        if (selectAll) { // 全选
            boolean isFirstReusedSaved = true;
            for (PhotoEvidBean evidBean : adapter.getData()) {
                if (evidBean.isStorageEnd()) {
                    if (isFirstReusedSaved) {
                        isFirstReusedSaved = false;
                        EvidActions.renewEvid(getActivity(), evidBean.detailUrl, evidBean.downloadUrl, null, 126);
                    }
                    continue;
                }
                if (mEvidApplyNotary.checkSelectLimit(selectedIds.size() + 1)) {
                    break;
                }
                selectedIds.add(evidBean.evidId);
            }
        } else { // 取消全选
            selectedIds.clear();
        }
        updateApplyBar(selectedIds.size());
        adapter.notifyDataSetChanged(); // notifyDataSetChanged();
    }

    /**
     * selectedIds can be null here, as when leaving batch mode; the apply button is enabled only
     * when at least one item is selected.
     */
    private void updateApplyBar(int count) {
        mEvidApplyNotary.updateCount(count, selectedIds, adapter.getItemCount());
        mEvidApplyNotary.setRightViewEnable(count != 0);
    }

    /**
     * 提交网址
     */
    private void submitUrl(String url) {
        // The loading dialog stays up until onFinish, whether the submit succeeds or fails.
        showLoading("正在提交，请稍候...");
        ApiClient.create(ApiService2.class)
                .submitWebUrl(url, 89)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String str) {
                        // EvidActions.handleError gets the first chance at the error; the default
                        // ApiObserver handling runs only when it returns false.
                        if (!EvidActions.handleError(getActivity(), code, 8003)) {
                            super.onError(code, str);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // On success, switch to tab 1, where new submissions are listed.
                        mStatusSwitch.setStatus(1);
                    }
                });
    }

    /**
     * 加载列表
     */
    private void loadPage(int page) {
        // Page one clears the rows right away so stale items vanish during the request; tabs stay
        // disabled until onFinish.
        if (page == 1) {
            adapter.setData(new PhotoEvidBean[0]);
        }
        updateStatusSwitch(false);

        ApiClient.create(ApiService2.class)
                .getEvidList(89, page, EvidStatusSwitch.flipTabIndex(currentStatus),
                        EvidStatusSwitch.statusToCode(currentStatus),
                        EvidStatusSwitch.expiringToCode(currentStatus))
                .map(ApiObserver.mapper(this::parsePhotoList))
                .retry(1)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<List<PhotoEvidBean>>() {

                    @Override
                    public void onFinish() {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        scheduleEmptyHint();
                        updateStatusSwitch(true);
                    }

                    @Override
                    public void onSuccess(List<PhotoEvidBean> data) {
                        // An empty later page only shows a toast; an empty first page leaves the
                        // cleared adapter empty. Data replaces the rows on page one and is
                        // appended otherwise.
                        if (data.isEmpty()) {
                            if (page > 1) {
                                ToastUtils.show("已加载全部");
                            }
                        } else {
                            currentPage = page;
                            if (currentPage == 1) {
                                adapter.setData(data);
                            } else {
                                adapter.addData(data);
                            }
                        }
                        // Passing true for page one makes updateEmptyView leave batch mode
                        // whenever the list restarts.
                        updateEmptyView(page == 1);
                    }
                });
    }

    /**
     * Gson reads the "list" array into PhotoEvidBean objects, and each non-null bean is
     * initialised with the response's "delEvid" string; null entries stay in the returned list,
     * and any exception goes to the mapper in loadPage.
     */
    private List<PhotoEvidBean> parsePhotoList(JsonObject jsonObject) throws Exception {
        String delEvid = ApiObserver.getString(jsonObject, "delEvid");
        List<PhotoEvidBean> data = new com.google.gson.Gson().fromJson(jsonObject.get("list"),
                new com.google.gson.reflect.TypeToken<ArrayList<PhotoEvidBean>>() {
                }.getType());
        for (PhotoEvidBean bean : data) {
            if (bean != null) {
                bean.initSomething(delEvid, false);
            }
        }
        return data;
    }

    /**
     * 获取存证统计数据
     */
    private void loadStatistics() {
        // The expiring tip is shown when some records are about to expire and tab 5 has not been
        // selected, and hidden when none are; if records are expiring and the switch is already
        // selected, it is left unchanged.
        ApiClient.create(ApiService2.class)
                .getEvidStatistics(1)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<EvidStatisticsBean>() {
                    @Override
                    public void onSuccess(EvidStatisticsBean data) {
                        statistics = data;
                        if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
                            mStatusSwitch.setTipsVisible(true);
                        } else if (statistics.soonExpireNum <= 0) {
                            mStatusSwitch.setTipsVisible(false);
                        }
                    }
                });
    }

    private void updateStatusSwitch(boolean isEnd) {
        // Called with false when a load starts and true when it ends, so tab switching is blocked
        // during a request.
        mStatusSwitch.setStatusEnabled(isEnd, currentStatus);
    }

    /**
     * After a deletion this is called with false, so batch mode stays on. The title's right action
     * is hidden on an empty list or on tab 1; otherwise its text follows selectMode, and the apply
     * bar count is refreshed when in batch mode.
     */
    private void updateEmptyView(boolean isFirstPage) {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        // 加载第一页时退出多选模式
        if (isFirstPage && selectMode) {
            onRightClick(null);
        }
        if (adapter.isEmpty() || currentStatus == 1) {
            getTitleBar().setRightText(null);
        } else {
            getTitleBar().setRightText(selectMode ? "取消" : "批量");
            if (selectMode) {
                updateApplyBar(selectedIds != null ? selectedIds.size() : 0);
            }
        }
    }

    /**
     * 重试上传
     */
    private void retryEvid(final int position, String evidId) {
        // On success, the row is marked queued locally instead of reloading, and the check is
        // scheduled so the list reloads in 10 seconds while it stays queued.
        showLoading("正在提交，请稍候...");
        ApiClient.create(ApiService2.class)
                .retryEvid(evidId, 89)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        adapter.getItem(position).status = WebEvidAdapter.STATUS_QUEUED;
                        adapter.notifyItemChanged(position);
                        scheduleEmptyHint();
                    }
                });
    }


    /*
      ━━━━━━━━━━━━━━列表适配器━━━━━━━━━━━━━━
     */
    private class WebEvidAdapter extends BaseRecyclerAdapter<PhotoEvidBean> implements View.OnClickListener {

        /**
         * Compared against PhotoEvidBean.status; onBindItem has no case for 9, so those items use
         * its default capturing display.
         */
        static final int STATUS_NOT_SAVED = 15;
        static final int STATUS_CAPTURE_FAILED = 9;
        static final int STATUS_QUEUED = 11;         // 队列中
        static final int STATUS_SAVED = 2;
        static final int STATUS_FAILED = 10;

        /**
         * Uses the activity's inflater for every row.
         */
        LayoutInflater inflater = getLayoutInflater(); // 加载布局到内存

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.web_list_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, PhotoEvidBean evidInfo, final int position) {
            TextView operation = holder.getTextView(R.id.btn_operation);
            operation.setOnClickListener(this);
            operation.setTag(position);

            // 删除按钮
            View tvDelete = holder.getView(R.id.tv_delete);
            tvDelete.setTag(position);
            tvDelete.setOnClickListener(this);

            // 显示存证名称
            holder.getTextView(R.id.web_address).setText(evidInfo.getEvidName());
            // 显示存证日期
            holder.getTextView(R.id.tv_time).setText(evidInfo.getShortTime());

            TextView tv_orgName = holder.getTextView(R.id.tv_orgName);
            ImageView webStatus = holder.getImageView(R.id.web_status);
            View statusProgress = holder.getView(R.id.web_progress);
            ImageView imgCircle = (ImageView) holder.getView(R.id.img_circle_animation);
            TextView tvStatusTip = holder.getTextView(R.id.tv_status_tip);

            // A saved item offers notary application, with a pink expired or expiring note when
            // isShowRemain is true. A not-saved item shows its remaining days, and a failed item
            // gets a grey retry button. Queued and every other status hide the button and show a
            // spinner with text.
            switch (evidInfo.status) { // 不同状态显示不同
                case STATUS_SAVED:
                    webStatus.setImageResource(R.mipmap.img_web_img_2);
                    String storageEnd = String.format("<font color='#FD7793'>%s</font>",
                            evidInfo.isStorageEnd() ? "（已过期）" : "（即将过期）");
                    bindStatusViews(operation, getString(R.string.apply_notary),
                            false, tv_orgName, evidInfo.isShowRemain() ? Html.fromHtml(storageEnd) : null,
                            statusProgress, imgCircle, tvStatusTip, null);
                    break;
                case STATUS_NOT_SAVED:
                    webStatus.setImageResource(R.mipmap.img_web_img_1);
                    bindStatusViews(operation, "存证",
                            false, tv_orgName, Html.fromHtml("<font color='#FD7793'>未存证：保管剩余" + evidInfo.daysRemain + "天</font>"),
                            statusProgress, imgCircle, tvStatusTip, null);
                    break;
                case STATUS_FAILED:
                    webStatus.setImageResource(R.mipmap.img_web_img_1);
                    bindStatusViews(operation, "重试",
                            true, tv_orgName, Html.fromHtml("<font color='#FD7793'>存证失败请重试或删除</font>"),
                            statusProgress, imgCircle, tvStatusTip, null);
                    break;
                case STATUS_QUEUED: // 队列中
                    webStatus.setImageResource(R.mipmap.img_web_img_1);
                    bindStatusViews(operation, null,
                            false, tv_orgName, null, statusProgress, imgCircle, tvStatusTip, "队列中...");
                    break;
                default: // 截取中
                    webStatus.setImageResource(R.mipmap.img_web_img_1);
                    bindStatusViews(operation, null,
                            false, tv_orgName, null,
                            statusProgress, imgCircle, tvStatusTip, "正在截取...");
                    break;
            }

            // Each row's root view must be a SwipeItemLayout; swiping is off in batch mode so taps
            // toggle selection.
            final SwipeItemLayout swipeLayout = (SwipeItemLayout) holder.itemView;
            ImageView imageViewSelect = holder.getImageView(R.id.imageview_select_img);
            // 多选模式 禁止侧滑item
            swipeLayout.setCanSwipe(!selectMode);

            // 多选模式
            if (selectMode) {
                // 多选显示
                imageViewSelect.setVisibility(View.VISIBLE);
                // This overrides bindStatusViews, which may have shown the button; the checkbox
                // image follows membership in selectedIds.
                operation.setVisibility(View.GONE); // 多选时不显示操作按钮
                if (selectedIds.contains(evidInfo.evidId)) {
                    imageViewSelect.setImageResource(R.mipmap.img_evid_list_selected3);
                } else {
                    imageViewSelect.setImageResource(R.mipmap.img_evid_list_unselected);
                }
            } else {
                imageViewSelect.setVisibility(View.GONE);
            }
        }

        /**
         * A null operationText hides the button, and bigOperation picks black on light grey over
         * the dark-grey selector style. A null orgName hides the org line. With no statusTipText
         * the spinner is hidden and its animation cleared, so a recycled row doesn't keep
         * spinning.
         */
        private void bindStatusViews(TextView operation, String operationText, boolean bigOperation,
                                     TextView tv_orgName, CharSequence orgName,
                                     View statusProgress, ImageView imgCircle, TextView tvStatusTip, String statusTipText) {
            // 设置操作按钮文字
            if (operationText != null) {
                operation.setVisibility(View.VISIBLE);
                operation.setText(operationText);
                if (bigOperation) {
                    operation.setTextColor(0xFF000000);
                    operation.setBackgroundColor(0xFFD3D3D3);
                } else {
                    operation.setTextColor(0xFF404040);
                    operation.setBackgroundResource(R.drawable.bg_white_press_selector);
                }
            } else {
                operation.setVisibility(View.GONE);
            }

            // 显示所属机构名称
            if (orgName != null) {
                tv_orgName.setVisibility(View.VISIBLE);
                tv_orgName.setText(orgName);
            } else {
                tv_orgName.setVisibility(View.GONE);
            }

            // 状态进度
            if (statusTipText == null) {
                statusProgress.setVisibility(View.GONE);
                imgCircle.clearAnimation();
            } else {
                statusProgress.setVisibility(View.VISIBLE);
                tvStatusTip.setText(statusTipText);
                // 开始旋转动画
                imgCircle.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
            }
        }

        @Override
        public void onClick(View v) {
            // Position comes from the tag set in onBindItem. A saved item opens renewal when
            // expired and notary application otherwise; a failed item is retried.
            int position = (int) v.getTag();
            final PhotoEvidBean evidInfo = getItem(position);
            switch (v.getId()) {
                case R.id.btn_operation: // 存证、重试、申请公证
                    switch (evidInfo.status) {
                        case STATUS_SAVED: // 申请公证
                            if (evidInfo.isStorageEnd()) {
                                EvidActions.renewEvid(getActivity(),
                                        evidInfo.detailUrl, evidInfo.downloadUrl, null,
                                        126);
                            } else {
                                EvidActions.applyNotary(getActivity(), evidInfo.evidId);
                            }
                            break;
                        case STATUS_FAILED: // 重试
                            retryEvid(position, evidInfo.evidId);
                            break;
                    }
                    break;
                case R.id.tv_delete: //删除
                    MessageDialog msg = new MessageDialog()
                            .setTitle("提示");
                    // Saved items that canDeleteEvid refuses get only an information dialog;
                    // everything else asks for confirmation.
                    if (evidInfo.status == STATUS_SAVED && !evidInfo.canDeleteEvid()) {
                        // 无删除权限
                        msg.setMessage(getString(R.string.delete_no_auth))
                                .setPositiveButton("我知道了", null);
                    } else {
                        msg.setMessage(getString(R.string.delete_tips))
                                .setPositiveButton(null, (dialog, which) -> onDeleteConfirm(evidInfo, position, dialog, which))
                                .setNegativeButton(null, null);
                    }
                    msg.show(getActivity());
                    break;
            }
        }

        /**
         * The row is removed only from the callback after the server deletion succeeds, and the
         * statistics are then refetched; the null touch event closes the open swipe menu right
         * away.
         */
        private void onDeleteConfirm(PhotoEvidBean evidInfo, int position, DialogInterface dialog, int which) {
            // 向服务器发送删除请求，删除成功后再删除客户端数据
            EvidActions.deleteEvid(getActivity(), evidInfo.deleteUrl, () -> {
                refreshStatistics(true);
                adapter.removeItem(position);
                updateEmptyView(false);
            });
            SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
        }

        // 多选监听
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only saved items react: outside batch mode they open details, and inside it expired
            // ones open renewal instead of being selected. Not-saved items are ignored, and all
            // other statuses show a toast.
            final PhotoEvidBean evidInfo = getItem(position);
            switch (getItem(position).status) {
                case STATUS_SAVED:
                    if (!selectMode) { //非多选模式，查看详情
                        EvidDetailActivity.start(getActivity(), position, evidInfo.detailUrl, evidInfo.downloadUrl, REQUEST_DETAIL);
                        break;
                    }
                    // 多选模式，勾选已保存的存证
                    if (evidInfo.isStorageEnd()) {
                        EvidActions.renewEvid(getActivity(), evidInfo.detailUrl, evidInfo.downloadUrl, null, 126);
                        break;
                    }
                    // Only this row's checkbox image changes, with no full rebind; a new selection
                    // must pass checkSelectLimit.
                    ImageView imgView = (ImageView) ActivityUtils.findView(view, R.id.imageview_select_img);
                    if (selectedIds.contains(evidInfo.evidId)) {
                        selectedIds.remove(evidInfo.evidId);
                        imgView.setImageResource(R.mipmap.img_evid_list_unselected);
                    } else {
                        if (!mEvidApplyNotary.checkSelectLimit(selectedIds.size() + 1)) {
                            selectedIds.add(evidInfo.evidId);
                            imgView.setImageResource(R.mipmap.img_evid_list_selected3);
                        }
                    }
                    updateApplyBar(selectedIds.size());
                    break;
                case STATUS_NOT_SAVED:
                    break;
                default:
                    ToastUtils.show("尚未截取成功！");
                    break;
            }
        }
    }

}
