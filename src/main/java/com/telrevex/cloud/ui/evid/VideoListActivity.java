/*
 * Shows the current user's video evidence as a paged list with pull-to-refresh and load-more,
 * mixing records kept in the local database with pages fetched from the server. The status switch
 * sets statusType, which filters the server request and decides whether local records and the
 * batch button appear. Each change of statusType restarts the refresh, which loads page 1 again.
 * Batch mode keeps selected evidence ids in a set that exists only while selectMode is true, and
 * that set feeds the notary bar at the bottom. Results from the recording, detail, notary and
 * renewal screens come back through onActivityResult, which reloads the list or the counts, or
 * removes one row.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VideoEvidBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ToastUtils;
import common.util.VersionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import com.telrevex.cloud.http.ApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoListActivity extends BaseActivity {
    /**
     * Request codes told apart in onActivityResult; the renewal calls in this file use the literal
     * code 126 instead of a constant.
     */
    private static final int REQUEST_SAVE = 1;
    private static final int REQUEST_APPLY = 2;
    private static final int REQUEST_DETAIL = 3;

    /**
     * Created in initView; updateViewState and loadPage use it without a null check, so they must
     * not run before initView.
     */
    private VideoAdapter adapter;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.take_video)
    View mTakeVideo;
    @BindView(R.id.empty_hint_view)
    EmptyHintView mEmptyHintView;
    @BindView(R.id.evid_status_switch)
    EvidStatusSwitch mStatusSwitch;
    @BindView(R.id.evidApplyNotary)
    EvidApplyNotary mEvidApplyNotary;
    @BindView(R.id.layout_tips)
    View mLayoutTips;

    /**
     * Last page number that returned rows; load-more requests currentPage + 1.
     */
    private int currentPage;
    private boolean selectMode;             // 当前是否多选模式
    /**
     * Non-null only while selectMode is true: onRightClick creates it on entry and sets it to null
     * on exit, so code reached outside batch mode must check for null.
     */
    private Set<String> selectedEvidIds;

    //全部、未存证、已存证、即将过期
    private int statusType = 1;
    /**
     * Counts from the server, null until the first loadStatistics succeeds; getStatusCount returns
     * 0 meanwhile, and adjustStatistics falls back to a reload.
     */
    private EvidStatisticsBean statistics;

    @Override
    protected int getLayoutId() {
        return R.layout.video_list_activity;
    }

    /**
     * Passing true while in batch mode leaves batch mode through onRightClick, since the selected
     * ids may no longer match the rows. The batch button is hidden on an empty list and on status
     * 1, the tab that also shows local records; otherwise it reads 取消 or 批量 and the selected count
     * is redrawn.
     */
    private void updateViewState(boolean listChanged) {
        if (listChanged && selectMode) { //  列表数据被修改时，批量取消
            onRightClick(null);
        }
        mEmptyHintView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter.isEmpty() || statusType == 1)
            getTitleBar().setRightText(null);
        else {
            getTitleBar().setRightText(selectMode ? "取消" : "批量");
            if (selectMode)
                updateSelectCount(selectedEvidIds != null ? selectedEvidIds.size() : 0);
        }
    }

    /**
     * With reload false and counts already loaded, it counts one new unsaved record locally, e.g.
     * totalEvid 10 and notYetNum 3 become 11 and 4; in every other case it asks the server.
     */
    private void adjustStatistics(boolean reload) { //参数变化时调整统计参数
        if (statistics != null && !reload) {
            statistics.totalEvid++;
            statistics.notYetNum++;
        } else
            loadStatistics();
    }

    /**
     * Passes the same 14 or 6 that requestEvidPage uses as page size. The expiring tip is shown
     * only when soonExpireNum is above zero and the switch is not selected, and hidden when it is
     * zero or less; once the user has opened tab 5 the switch stays selected, so a positive count
     * no longer brings the tip back.
     */
    private void loadStatistics() {
        ApiClient.create(ApiService2.class).getEvidStatistics(isProfessionalUser() ? 14 : 6)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<EvidStatisticsBean>() {

                    @Override
                    public void onSuccess(EvidStatisticsBean b) {
                        statistics = b;
                        if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
                            mStatusSwitch.setTipsVisible(true);
                        } else if (statistics.soonExpireNum <= 0) {
                            mStatusSwitch.setTipsVisible(false);
                        }
                    }
                });
    }

    //是否为专业会员
    private static final boolean isProfessionalUser() {
        return App.getAccount().isPrefessionalUser();
    }

    private void onSelectAllClick(boolean selectAll) {
        selectEvids(selectAll);
    }


    /**
     * Replaces all rows with the local records, so it has to run before the server rows are
     * appended.
     */
    private void showLocalEvids(List<VideoEvidBean> evids) {
        adapter.setData(evids);
        updateViewState(true);
    }

    /**
     * Runs inside the fetch chain before the server request. Only for page 1 of status 1 does it
     * query this user's and organisation's local records, newest endTime first, and post them to
     * the UI thread; it returns result unchanged so the page number flows on.
     */
    private Integer loadLocalEvids(int pageNo, Integer result) throws Exception {
        if (pageNo == 1 && statusType == 1) {
            final UserBean user = App.getAccount();
            final List<VideoEvidBean> list = App.getDb().query(VideoEvidBean.class,
                    String.format("%s=? and %s=? order by %s desc", "userId", "orgId", "endTime"),
                    new String[]{user.userId, user.orgId});
            runOnUiThread(() -> showLocalEvids(list));
        }
        return result;
    }

    /**
     * Page size depends on membership: 14 for professional users, 6 otherwise. EvidStatusSwitch
     * turns the status type into the three filter arguments the list call takes.
     */
    private ObservableSource<ApiResponse> requestEvidPage(Integer pageNo) throws Exception {
        final int pageSize = isProfessionalUser() ? 14 : 6;
        return ApiClient.create(ApiService2.class)
                .getEvidList(pageSize, pageNo,
                        EvidStatusSwitch.flipTabIndex(statusType),
                        EvidStatusSwitch.statusToCode(statusType),
                        EvidStatusSwitch.expiringToCode(statusType));
    }

    /**
     * Reads the delEvid string once and passes it, with true, to initSomething on every bean
     * decoded from the list array.
     */
    private List<VideoEvidBean> parseEvidPage(JsonObject parser) throws Exception {
        final String delEvid = ApiObserver.getString(parser, "delEvid");
        final List<VideoEvidBean> evids = new Gson().fromJson(parser.get("list"), new TypeToken<ArrayList<VideoEvidBean>>() {
        }.getType());
        for (final VideoEvidBean e : evids) {
            e.initSomething(delEvid, true);
        }
        return evids;
    }

    /**
     * Opens TakeVideoActivity2 for REQUEST_SAVE, whose result reaches handleSaveResult.
     */
    private void openTakeVideo(DialogInterface dialog, int which) {
        ActivityUtils.startForResult(VideoListActivity.this, TakeVideoActivity2.class, REQUEST_SAVE);
    }

    /**
     * The page number goes through loadLocalEvids and then becomes the server request, whose JSON
     * parseEvidPage turns into beans; the chain runs on the schedulers from ApiClient and ends in
     * observer. Page 1 first empties the adapter. The status switch stays disabled until the
     * observer's onFinish enables it, so the tab cannot change mid-load.
     */
    private void fetchEvids(int pageNo, ApiObserver<List<VideoEvidBean>> observer) {
        if (pageNo == 1)
            adapter.setData(new VideoEvidBean[0]);
        setSwitchEnabled(false);
        Observable.just(pageNo)
                .map(integer -> loadLocalEvids(pageNo, integer))
                .flatMap(integer -> requestEvidPage(integer))
                .map(ApiObserver.mapper(parser -> parseEvidPage(parser)))
                .compose(ApiClient.applySchedulers())
                .subscribe(observer);
    }

    /**
     * onFinish stops both the refresh and the load-more indicators, whichever started the load,
     * and passes pageNo == 1 to updateViewState so that a full reload ends batch mode.
     */
    private void loadPage(final int pageNo) {
        fetchEvids(pageNo, new ApiObserver<List<VideoEvidBean>>() {

            @Override
            public void onFinish() {
                updateViewState(pageNo == 1);
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();
                setSwitchEnabled(true);
            }

            @Override
            public void onSuccess(List<VideoEvidBean> data) {
                final List<VideoEvidBean> evids = data;
                // An empty first page stays silent and leaves the empty hint; an empty later page
                // means there is no more data.
                if (evids.isEmpty()) {
                    if (pageNo > 1)
                        ToastUtils.show("已加载全部");
                } else {
                    // Advanced only on a non-empty page: if page 3 comes back empty, currentPage
                    // stays 2 and the next load-more asks for page 3 again.
                    currentPage = pageNo;
                    adapter.addData(evids);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch in the window is handed to SwipeItemLayout for the recycler view before
        // normal dispatch, whichever view it lands on.
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled screens change nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_SAVE:
                handleSaveResult(data);
                break;
            case REQUEST_APPLY:
                // After a notary application the switch moves to status 1 and the counts are
                // reloaded.
                mStatusSwitch.setStatus(1);
                loadStatistics();
                break;
            case REQUEST_DETAIL:
                // The detail screen returns the row position it was started with, or 0 if the
                // extra is missing. The row is removed without reloading the list, and false
                // leaves batch mode as it is.
                final int position = data.getIntExtra("position", 0);
                adjustStatistics(true);
                adapter.removeItem(position);
                updateViewState(false);
                break;
            // 126 is the request code passed to EvidActions.renewEvid in this file; after a
            // renewal the whole list and the counts are reloaded.
            case 126:
                mRefreshLayout.startRefresh();
                loadStatistics();
                break;
        }
    }

    // 根据拍摄结果保存本地录像记录
    private void handleSaveResult(Intent data) {
        // TakeVideoActivity2 answers without data: its recording is already evidence on the server, so
        // the list reloads.
        if (data == null) {
            mRefreshLayout.startRefresh();
            return;
        }
        // Extras from the recording screen; they become the fields of the local record.
        final String evidId = data.getStringExtra("evidId");
        final String time = data.getStringExtra("time");
        final String fileName = data.getStringExtra("fileName");
        final String startTime = data.getStringExtra("startTime");
        // Save time of the local record, taken when the result arrives rather than when the query
        // finishes.
        final String v = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");

        // The evidence is checked on the server before a local record is written; on failure
        // nothing is saved, and onFinish still hides the loading dialog.
        showLoading("请稍后...");
        ApiClient.create(ApiService2.class)
                .queryEvid(evidId, "3c899ae8634485c5016347a07bf7005f")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject evid) {
                        // Only the success of the query matters here. The bean is built from the
                        // extras and the timestamp above, then saved, so page 1 of status 1 shows
                        // it after the refresh.
                        final VideoEvidBean vv = VideoEvidBean.build(evidId, fileName, time, startTime, v);
                        App.getDb().save(vv);
                        mRefreshLayout.startRefresh();
                    }
                });
    }

    /**
     * Select-all walks the rows in order. Expired rows are skipped, and only the first of them
     * opens the renewal flow, with code 126. Other rows are added until checkSelectLimit reports
     * that one more would be too many, which ends the loop. Deselect clears the set. Nothing
     * happens outside batch mode, where the set is null.
     */
    private void selectEvids(boolean selectAll) {
        if (adapter == null || selectedEvidIds == null)
            return;
        if (selectAll) {
            boolean tipNotSave = true;
            for (VideoEvidBean s : adapter.getData()) {
                if (s.isStorageEnd()) { //对已过期数据点击提示
                    if (tipNotSave) {
                        tipNotSave = false;
                        EvidActions.renewEvid(getActivity(), s.detailUrl, s.downloadUrl, s.duration, 126);
                    }
                    continue;
                }
                // E.g. with 4 ids already chosen, the limit is checked for 5 before the next id is
                // added.
                if (mEvidApplyNotary.checkSelectLimit(selectedEvidIds.size() + 1))
                    break;
                selectedEvidIds.add(s.evidId);
            }
        } else
            selectedEvidIds.clear();
        updateSelectCount(selectedEvidIds.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * The apply button is enabled only while at least one row is selected; the set passed along
     * may be null when batch mode is being left.
     */
    private void updateSelectCount(int n) {
        mEvidApplyNotary.updateCount(n, selectedEvidIds, adapter.getItemCount());
        mEvidApplyNotary.setRightViewEnable(n != 0);
    }

    private void setSwitchEnabled(final boolean enabled) {
        mStatusSwitch.setStatusEnabled(enabled, statusType);
    }

    /**
     * Asks for camera, microphone, storage and location at once with request code 1; the answer
     * arrives in onRequestPermissionsResult.
     */
    @OnClick({R.id.take_video})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_video:
                FileUtil.requestPermissions(this, getString(R.string.take_live_video), 1, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only when every permission is granted: professional users go to the pay tip screen, and
        // others see a network warning whose positive button starts recording.
        if (FileUtil.isAllGranted(permissions, grantResults)) {
            if (isProfessionalUser())
                SaveEvidPayTipActivity.start(getActivity(), 2, 351, new EvidBean());
            else {
                new MessageDialog()
                        .setTitle("提示").setMessage("请务必保证录像过程的网络通畅，否则可能导致录像文件的丢失!")
                        .setPositiveButton(null, (dialog, which) -> openTakeVideo(dialog, which))
                        .show(getActivity());
            }
        }

    }

    /**
     * Entering batch mode disables pull-to-refresh, creates an empty selection set, shows the
     * apply bar and hides the record button; leaving reverses this and drops the set. Every row is
     * rebound so checkboxes and swiping follow the new mode, and the count returns to 0.
     */
    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        selectMode = !selectMode;
        getTitleBar().setRightText(selectMode ? "取消" : "批量");
        if (selectMode) {
            mRefreshLayout.setEnableRefresh(false); //选择模式取消刷新
            selectedEvidIds = new HashSet<>();
            mEvidApplyNotary.setVisibility(View.VISIBLE);
            mTakeVideo.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setEnableRefresh(true);
            mEvidApplyNotary.setVisibility(View.GONE);
            mTakeVideo.setVisibility(View.VISIBLE);
            selectedEvidIds = null; // 释放内存
        }
        adapter.notifyDataSetChanged();
        updateSelectCount(0);
    }

    @Override
    public void onEvent(int code, Object data) {
        super.onEvent(code, data);
        // Event code 4 closes this screen.
        if (code == 4) {
            finish();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            // 加载下一页
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(currentPage + 1);
            }

            // 重新加载第一页
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }

        });

        final DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(decor);
        adapter = new VideoAdapter();
        mRecyclerView.setAdapter(adapter);

        mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {

            @Override
            public void onStatusChanged(int statusType) {
                if (statusType == 5) //点击即将过期状态时则永久消除“即将过期”提条件
                    mStatusSwitch.setSelected(true);
                // The tips layout is shown only on status 1.
                mLayoutTips.setVisibility(statusType == 1 ? View.VISIBLE : View.GONE);

                // Stored before the refresh starts because requestEvidPage and loadLocalEvids read
                // it.
                VideoListActivity.this.statusType = statusType;
                mRefreshLayout.startRefresh();
            }

            @Override
            public int getStatusCount(int statusType) {
                // Counts read 0 until statistics arrive; types other than 3, 4 and 5, including 1,
                // show the total.
                if (statistics == null)
                    return 0;
                switch (statusType) {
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
        });

        mEvidApplyNotary.setRightViewEnableBackground( //改变存证按钮背景色
                R.mipmap.img_evid_list_notary_5deep_blue);
        // The bar's boolean chooses select-all when true and clearing when false.
        mEvidApplyNotary.setOnApplyClickListener((buttonStatus) -> {
            onSelectAllClick(buttonStatus);
        });

        // The first list load goes through the refresh layout's onRefresh, the same path as every
        // later reload.
        mRefreshLayout.startRefresh();
        loadStatistics();
        registerEvent();
    }


    /**
     * Binds VideoEvidBean rows and is the click listener for each row's operation and delete
     * views, which carry their position in the view tag.
     */
    private class VideoAdapter extends BaseRecyclerAdapter<VideoEvidBean> implements View.OnClickListener {

        private LayoutInflater inflater;

        VideoAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // The root of this item layout must be a SwipeItemLayout, since onBindItem casts
            // itemView to it.
            return inflater.inflate(R.layout.take_photo_item, parent, false);
        }

        /**
         * Used after a server delete: the counts are reloaded because they include that record.
         */
        private void onItemDeleted(int i) { //删除完成后，列表删除当前条目
            adjustStatistics(true);
            adapter.removeItem(i);
            updateViewState(false);
        }

        /**
         * Server records are deleted through their deleteUrl, and the row is removed in the
         * callback. Local records lose their video file and database row, and the row goes at once
         * without reloading the counts. A null touch event is then passed to SwipeItemLayout.
         */
        private void confirmDelete(VideoEvidBean evid, int i, DialogInterface dialog, int which) {
            if (evid.isSaveToServer()) {
                EvidActions.deleteEvid(getActivity(), evid.deleteUrl, () -> {
                    onItemDeleted(i);
                });
            } else {
                EvidActions.deleteLocalVideo(evid.getEvidName());
                App.getDb().delete(VideoEvidBean.class, evid.evidId);
                adapter.removeItem(i);
                updateViewState(false);
            }
            SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
        }

        @Override  //绑定数据，将数据真正填充到列表项中；
        public void onBindItem(RecyclerHolder holder, VideoEvidBean item, int i) {
            final ImageView ivImg = holder.getImageView(R.id.iv_evid_img);
            final TextView tvEvidName = holder.getTextView(R.id.tv_evid_name);
            final TextView tvDate = holder.getTextView(R.id.tv_date_time);
            final TextView tvNotSave = (TextView) holder.getView(R.id.text_view_not_save_evid);//显示“已存证”，"存证中"等
            final TextView tvOperation = holder.getTextView(R.id.tv_operation);
            final ImageView ivSelect = holder.getImageView(R.id.imageview_select_img);//勾选框

            // Positions are stored as tags so onClick can find the bean; the adapter itself is the
            // listener.
            tvOperation.setOnClickListener(this);
            tvOperation.setTag(i);
            View tvDelete = holder.getView(R.id.tv_delete);
            tvDelete.setTag(i);
            tvDelete.setOnClickListener(this);

            // Three states: saving shows no operation button. A record on the server gets the
            // notary button, and its label shows expired or expiring only when isShowRemain. A
            // local-only record gets the store button.
            if (item.isEvidSaving()) {
                ivImg.setImageResource(R.mipmap.ic_phone_video_no_save);
                tvNotSave.setVisibility(View.VISIBLE);
                tvNotSave.setText("（存证中）");
                tvOperation.setVisibility(View.GONE);
            } else if (item.isSaveToServer()) {
                ivImg.setImageResource(R.mipmap.ic_phone_video_save);
                tvNotSave.setText(item.isStorageEnd() ? "（已过期）" : "（即将过期）");
                tvNotSave.setVisibility(item.isShowRemain() ? View.VISIBLE : View.GONE);
                tvOperation.setVisibility(View.VISIBLE);
                tvOperation.setText(getString(R.string.apply_notary));
            } else {  // 本地文件，有可能存证失败
                ivImg.setImageResource(R.mipmap.ic_phone_video_no_save);
                tvNotSave.setVisibility(View.VISIBLE);
                tvNotSave.setText("（未存证）");
                tvOperation.setVisibility(View.VISIBLE);
                tvOperation.setText("存证");
            }
            tvEvidName.setText(item.getEvidName());
            tvDate.setText(item.getShortTime());
            // Swiping is off in batch mode, so a row cannot be swiped open while selecting.
            SwipeItemLayout layout = (SwipeItemLayout) holder.itemView;
            layout.setCanSwipe(!selectMode);

            // Batch mode hides the operation button set above and shows a checkbox filled from
            // selectedEvidIds.
            if (selectMode) {
                ivSelect.setVisibility(View.VISIBLE);
                tvOperation.setVisibility(View.GONE);
                if (selectedEvidIds.contains(item.evidId))
                    ivSelect.setImageResource(R.mipmap.img_evid_list_selected5);
                else
                    ivSelect.setImageResource(R.mipmap.img_evid_list_unselected);
            } else {
                ivSelect.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // The tag holds the position from the last bind.
            int i = (int) v.getTag();
            final VideoEvidBean evid = getItem(i);
            switch (v.getId()) {
                case R.id.tv_delete://删除
                    MessageDialog deleteMsgDialog = new MessageDialog()
                            .setTitle("提示");
                    // A server record the user may not delete gets an information dialog with no
                    // delete action.
                    if (evid.isSaveToServer() && !evid.canDeleteEvid())
                        deleteMsgDialog.setMessage(getString(R.string.delete_no_auth))
                                .setPositiveButton("我知道了", null);
                    else
                        deleteMsgDialog.setMessage(getString(R.string.delete_tips))
                                .setPositiveButton(null, (dialog, which) -> confirmDelete(evid, i, dialog, which))
                                .setNegativeButton(null, null);
                    deleteMsgDialog.show(getActivity());
                    break;
                case R.id.tv_operation:
                    // Saving records ignore the button. Expired server records open renewal with
                    // code 126, and other server records start a notary application.
                    if (evid.isEvidSaving()) {
                    } else if (evid.isSaveToServer()) {
                        if (evid.isStorageEnd())
                            EvidActions.renewEvid(getActivity(), evid.detailUrl, evid.downloadUrl, evid.duration, 126);
                        else
                            EvidActions.applyNotary(getActivity(), evid.evidId);
                    }
                    break;
            }
        }

        /**
         * Saving records only show a toast. A server record opens details for REQUEST_DETAIL, or
         * in batch mode toggles its selection. A local record is played from the video directory.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VideoEvidBean evid = getItem(position);
            if (evid.isEvidSaving()) {
                ToastUtils.show("证据存证中，不可预览");
            } else if (evid.isSaveToServer()) {
                if (!selectMode) { //未进入批量状态时的可用操作
                    EvidDetailActivity.start(getActivity(), position, evid.detailUrl, evid.downloadUrl, REQUEST_DETAIL);
                } else {
                    // Expired records cannot be selected; tapping one opens renewal instead.
                    if (evid.isStorageEnd()) {
                        EvidActions.renewEvid(getActivity(), evid.detailUrl, evid.downloadUrl, evid.duration, 126);
                        return;
                    }

                    // Only the tapped row's checkbox changes, without rebinding the list.
                    final ImageView ivSelect = (ImageView) ActivityUtils.findView(view, R.id.imageview_select_img);
                    if (selectedEvidIds.contains(evid.evidId)) {
                        selectedEvidIds.remove(evid.evidId);
                        ivSelect.setImageResource(R.mipmap.img_evid_list_unselected);
                    } else if (!mEvidApplyNotary.checkSelectLimit(selectedEvidIds.size() + 1)) {
                        selectedEvidIds.add(evid.evidId);
                        ivSelect.setImageResource(R.mipmap.img_evid_list_selected5);
                    }
                    updateSelectCount(selectedEvidIds.size());
                }
            } else { // 本地文件，有可能存证失败
                // The local file name is the evidence name plus .mp4.
                File fileVideoLocal = new File(FileUtils.getVideoDir(), evid.getEvidName() + ".mp4");
                if (fileVideoLocal.exists())
                    FileUtil.openFile(getActivity(), fileVideoLocal);
                else if (!VersionUtils.SDK.isSupported()) {
                    ToastUtils.show("您的手机版本太低，不支持预览。请存证后查看录像详情");
                } else
                    ToastUtils.show("存证后才能查看录像详情");
            }

        }
    }


}
