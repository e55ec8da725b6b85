/*
 * Lists live audio recordings of evidence type 8 under a chosen status tab and shows a count for
 * each tab. From the list the user can start a new recording, delete rows, renew expired items or
 * apply for notarization, one at a time or in batch. Tab 1 reads unsaved recordings from the local
 * database, while every other tab pages through the server list using the pull-to-refresh layout.
 * Starting a recording runs a chain: permission request, network warning dialog, location-based
 * key request, then LiveRecordingActivity. Results come back in onActivityResult, which updates
 * rows or counts. Batch mode keeps a set of selected evidence ids that both the adapter and the
 * notary bar read, and that set exists only while batch mode is on.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.LiveRecordingBean;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.table.TableDao;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.PrefUtils;
import common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveRecordingListActivity extends BaseActivity {
    /**
     * Request codes for the child screens and for the permission request. The renew flow uses the
     * literal 126, which onActivityResult handles separately.
     */
    private static final int REQUEST_SAVE_EVID = 123;
    private static final int REQUEST_RECORD = 124;
    private static final int REQUEST_PLAYBACK = 125;
    private static final int REQUEST_DETAIL = 4;

    @BindView(R.id.switch_status)
    EvidStatusSwitch mStatusSwitch;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_hint_view)
    View emptyHintView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.evidApplyNotary)
    EvidApplyNotary evidApplyNotary;

    @BindView(R.id.layout_live_recording)
    View layoutLiveRecording;

    @BindView(R.id.layout_help_tips)
    View layoutHelpTips;

    @BindView(R.id.layout_tips)
    View layoutTips;

    /**
     * Last page that returned rows. Load-more asks for currentPage + 1, and a page with no rows
     * leaves this value unchanged, so the same page is requested again next time.
     */
    private int currentPage = 1;
    private int firstPage = 1;
    /**
     * The selected tab. Tab 1 is the local unsaved list, and tabs 3, 4 and 5 map to the specific
     * counts in getStatusCount.
     */
    private int statusType = 1;

    // 批量操作
    private boolean batchMode;
    /**
     * Null outside batch mode. It is created anew each time batch mode starts, so an earlier
     * selection never carries over.
     */
    private Set<String> selectedIds;

    private RecordingAdapter adapter;

    /**
     * A location helper that starts in initView and stops in onDestroy. fetchSecretKey reads its
     * current location to request a key.
     */
    private LocationHelper secretKeyHelper;

    /**
     * Null until the first statistics response arrives. Until then getStatusCount reports 0 for
     * every tab.
     */
    private EvidStatisticsBean statistics;

    @Override
    protected int getLayoutId() {
        return R.layout.live_recording_list_activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gives the swipeable rows a look at every touch before normal dispatch, so an open row
        // can react to touches elsewhere on the screen.
        SwipeItemLayout.handleTouchEvent(recyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        evidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_4cyan);
        initViews();
        setHelpTipsVisible(true);
        secretKeyHelper = new LocationHelper();
        secretKeyHelper.start(this, null);

        // The notary bar's select-all toggle goes to selectAll.
        evidApplyNotary.setOnApplyClickListener(is -> LiveRecordingListActivity.this.onSelectAllClick(is));
    }

    private void updateStatusSwitch(boolean isLoading) {
        // Receives false when a load begins and true from onLoadFinished.
        mStatusSwitch.setStatusEnabled(isLoading, statusType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK do anything. Cancelled child screens leave the list and the
        // counts as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DETAIL:
                    // The detail screen returns the row's position. The row is removed and the
                    // counts are fetched again, because updateStatistics(true) always reloads
                    // them.
                    int position = data.getIntExtra("position", 0);
                    updateStatistics(true);
                    adapter.removeItem(position);
                    updateViewState(false);
                    break;
                case REQUEST_SAVE_EVID:
                    // After a save the switch moves to status 2. updateStatistics(false) bumps the
                    // total and not-yet counts locally when statistics have already loaded, and
                    // refetches them when they have not.
                    mStatusSwitch.setStatus(2);
                    updateStatistics(false);
                    break;
                case REQUEST_RECORD:
                    // Coming back from recording selects tab 1, where new unsaved recordings
                    // appear.
                    mStatusSwitch.setStatus(1);
                    break;
                case REQUEST_PLAYBACK:
                    if (data == null) {
                        return;
                    }
                    // The playback screen returns a row index and possibly a new title. Only a row
                    // whose title came back is renamed and redrawn.
                    int pos = data.getIntExtra("index", -1);
                    if (pos < 0) {
                        return;
                    }
                    String title = data.getStringExtra("title");
                    if (title != null) {
                        adapter.getItem(pos).setEvidName(title);
                        adapter.notifyItemChanged(pos);
                    }
                    break;
                // Code 126 is the one passed to EvidActions.renewEvid. After a renewal the list
                // reloads and the counts are fetched again.
                case 126:
                    refreshLayout.startRefresh();
                    loadStatistics();
                    break;
                default:
                    break;
            }
        }
    }

    @OnClick({R.id.layout_live_recording, R.id.layout_help_tips})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_live_recording:
                // Asks for microphone, storage and fine location. The outcome arrives in
                // onRequestPermissionsResult.
                FileUtil.requestPermissions(this, getString(R.string.take_audio), REQUEST_RECORD, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case R.id.layout_help_tips:
                setHelpTipsVisible(false);
                break;
            default:
                break;
        }
    }

    private void setHelpTipsVisible(boolean visible) {
        if (visible) {
            // Defaults to true, so the tips show until the user taps them once. That tap stores
            // false and hides the tips on later visits.
            boolean first = PrefUtils.getBoolean("guideInfo", "hadLiveVoice", true);
            layoutHelpTips.setVisibility(first ? View.VISIBLE : View.GONE);
        } else {
            PrefUtils.putBoolean("guideInfo", "hadLiveVoice", false);
            layoutHelpTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (secretKeyHelper != null) {
            secretKeyHelper.stop();
        }
        // Cleared after stopping, so a second destroy path finds nothing left to stop.
        secretKeyHelper = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts whenever every requested permission is granted, whatever the request code. The user
        // must confirm a warning to keep the network connected while recording, and confirming
        // calls fetchSecretKey.
        if (FileUtil.isAllGranted(permissions, grantResults)) {
            MessageDialog dialog = new MessageDialog().setTitle("提示");
            dialog.setMessage("请务必保证录音过程的网络通畅，否则可能导致录音文件的丢失!")
                    .setPositiveButton(null, (dialog1, which) -> onUploadNoticeConfirmed(dialog1, which));
            dialog.show(getActivity());
        }
    }

    @Override
    protected void onRightClick(View view) {
        // Called by the title bar's right button and by updateViewState with a null view. Each
        // call flips batch mode.
        super.onRightClick(view);
        batchMode = !batchMode;
        getTitleBar().setRightText(batchMode ? "取消" : "批量");
        if (batchMode) {
            // Entering batch mode turns off pull-to-refresh and creates an empty selection. The
            // notary bar then takes the place of the record entry.
            refreshLayout.setEnableRefresh(false);
            selectedIds = new HashSet<>();
            evidApplyNotary.setVisibility(View.VISIBLE);
            layoutLiveRecording.setVisibility(View.GONE);
        } else {
            refreshLayout.setEnableRefresh(true);
            evidApplyNotary.setVisibility(View.GONE);
            layoutLiveRecording.setVisibility(View.VISIBLE);
            selectedIds = null;
        }
        adapter.notifyDataSetChanged();
        // The count starts at 0 because the selection is either new or gone.
        updateSelectedCount(0);
    }

    // 全选
    private void selectAll(boolean is) {
        // Outside batch mode selectedIds is null, so select-all has no effect.
        if (adapter == null || selectedIds == null) {
            return;
        }
        if (is) {
            // Expired rows are never selected. Only the first expired row seen opens the renew
            // flow; readhead blocks any further ones.
            boolean readhead = true;
            List<LiveRecordingBean> list = adapter.getData();
            for (LiveRecordingBean record : list) {
                if (record.isStorageEnd()) {
                    if (readhead) {
                        readhead = false;
                        EvidActions.renewEvid(getActivity(), record.detailUrl, record.downloadUrl, record.duration, 126);
                    }
                } else {
                    // The limit is checked against the size the set would have. Once that check
                    // returns true the loop stops, so selection fills in list order. For example,
                    // with rows [expired A, B, C], A opens renew and then B and C are added unless
                    // the limit stops the loop first.
                    if (evidApplyNotary.checkSelectLimit(selectedIds.size() + 1)) {
                        break;
                    }
                    selectedIds.add(record.evidId);
                }
            }
        } else {
            selectedIds.clear();
        }
        updateSelectedCount(selectedIds.size());
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedCount(int count) {
        // The notary bar gets the count, the set and the total row count. Its right button is
        // enabled only while something is selected.
        evidApplyNotary.updateCount(count, selectedIds, adapter.getItemCount());
        evidApplyNotary.setRightViewEnable(count != 0);
    }

    private void onSelectAllClick(boolean selected) {
        selectAll(selected);
    }

    private void onUploadNoticeConfirmed(DialogInterface dialog, int which) {
        fetchSecretKey();
    }

    private void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is created here, and every later load or update uses it, so this must run
        // before the first refresh.
        recyclerView.setAdapter(adapter = new RecordingAdapter());
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh always reloads from page 1. loadRecordings clears the list for that
                // page.
                loadRecordings(firstPage);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadRecordings(currentPage + 1);
            }
        });
        mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
            @Override
            public int getStatusCount(int status) {
                // Tabs 3, 4 and 5 use the not-yet, already and soon-expire counts. Every other tab
                // shows the total.
                if (statistics == null) {
                    return 0;
                }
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

            @Override
            public void onStatusChanged(int status) {
                // Opening tab 5 marks the switch as selected. loadStatistics checks that flag and
                // then no longer turns the expiring tip on.
                if (status == 5) {
                    mStatusSwitch.setSelected(true);
                }
                layoutTips.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                statusType = status;
                // statusType is set before the refresh starts because loadRecordings reads it to
                // choose between the local and the server source.
                refreshLayout.startRefresh();
            }
        });
        // 加载数据
        refreshLayout.startRefresh();
        // 加载各状态数量
        loadStatistics();
    }

    private void loadStatistics() {
        ApiClient.create(ApiService2.class).getEvidStatistics(8).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<EvidStatisticsBean>() {
            @Override
            public void onSuccess(EvidStatisticsBean data) {
                statistics = data;
                // Shows the tip when items are close to expiry and the switch is not selected, and
                // hides it when none are. When the switch is selected and such items exist, the
                // tip is left as it was.
                if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
                    mStatusSwitch.setTipsVisible(true);
                } else if (statistics.soonExpireNum <= 0) {
                    mStatusSwitch.setTipsVisible(false);
                }
            }
        });
    }

    private void updateStatistics(boolean isAlreadyEvid) {
        // Passing false after a save increments counts locally with no request. Passing true, or
        // having no statistics yet, fetches them from the server.
        if (statistics != null && !isAlreadyEvid) {
            statistics.totalEvid++;
            statistics.notYetNum++;
        } else {
            loadStatistics();
        }
    }

    private void fetchSecretKey() {
        // The key request carries the helper's current latitude, longitude and address.
        final LocationHelper.LocationInfo locationInfo = secretKeyHelper.getLocation();
        ApiClient.create(ApiService2.class).getSecretKey(locationInfo.getLatitude(), locationInfo.getLongitude(), locationInfo.getAddress())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<SecretKeyBean>() {
                    @Override
                    public void onError( int code, String msg) {
                        // handleError receives the code together with 8004 before the default
                        // error handling runs.
                        EvidActions.handleError(getActivity(), code, 8004);
                        super.onError( code, msg);
                    }

                    @Override
                    public void onSuccess(SecretKeyBean data) {
                        // The file is named "xcly" plus the key's start time as a 14-digit
                        // yyyyMMddHHmmss stamp, followed by ".mp3".
                        data.fileName = String.format("xcly%s.mp3", DateUtils.format("yyyyMMddHHmmss", data.getStartTime()));
                        openRecordingActivity(data);
                    }
                });
    }

    private void openRecordingActivity(SecretKeyBean secretKeyBean) {
        Intent intent = new Intent(getApplicationContext(), LiveRecordingActivity.class);
        // The whole key bean goes to the recorder. Its result comes back as REQUEST_RECORD.
        intent.putExtra("SecretKeyBean", secretKeyBean);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    private void loadRecordings(final int page) {
        // Page 1 empties the list before loading, so a failed reload shows an empty list instead
        // of old rows.
        if (page == 1) {
            adapter.setData(new LiveRecordingBean[0]);
        }
        updateStatusSwitch(false);
        if (statusType != 1) {
            // Server tabs send type 8, the page, and three codes that EvidStatusSwitch derives
            // from statusType.
            ApiClient.create(ApiService2.class).getEvidList(8, page,
                    EvidStatusSwitch.flipTabIndex(statusType), EvidStatusSwitch.statusToCode(statusType), EvidStatusSwitch.expiringToCode(statusType))
                    .map(ApiObserver.mapper(json -> parseRecordings(json)))
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<List<LiveRecordingBean>>() {
                        @Override
                        public void onSuccess(List<LiveRecordingBean> beanList) {
                            // currentPage moves forward only when rows came back. An empty page on
                            // a non-empty list shows the all-loaded toast.
                            if (!beanList.isEmpty()) {
                                currentPage = page;
                                // Page 1 replaces the data, and later pages are appended to it.
                                if (currentPage == 1)
                                    adapter.setData(beanList);
                                else
                                    adapter.addData(beanList);
                            } else {
                                if (!adapter.isEmpty())
                                    ToastUtils.show("已加载全部");
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Spinners stop and the view state updates when the request completes.
                            // A page-1 load also ends batch mode there.
                            onLoadFinished(page == 1);
                        }
                    });
        } else {
            // The local tab has no paging. Page 1 reads the database, and any later page only
            // shows the all-loaded toast.
            if (page == 1) {
                final UserBean userBean = App.getAccount();
                final TableDao tableDao = App.getDb();
                // Without a signed-in account or a database, the list stays empty after the clear
                // above.
                if (userBean != null && tableDao != null) {
                    // The recorder keeps its recordings as evidence records (the old LocalRecord
                    // table moved there at the start); those not yet saved on the server are listed.
                    List<LiveRecordingBean> recordingBeans = new ArrayList<>();
                    // Selects type 8 records whose evidstatus is not 2, for this user and org,
                    // newest first. The user and org ids are passed as bound arguments.
                    for (EvidBean evid : tableDao.query(EvidBean.class,
                            String.format("%s=8 and %s!=2 and %s=? and %s=? order by %s desc", "type", "evidstatus", "user_id", "org_id", "time"),
                            new String[]{userBean.userId, userBean.orgId})) {
                        LiveRecordingBean recording = new LiveRecordingBean();
                        recording.evidId = evid.evidId;
                        recording.evidName = evid.evidName;
                        recording.filePath = evid.localPath;
                        recording.duration = evid.duration;
                        recording.createTime = DateUtils.format("yyyy-MM-dd HH:mm:ss", evid.startTime);
                        recordingBeans.add(recording);
                    }

                    for (LiveRecordingBean bean : recordingBeans) {
                        // Local rows get initSomething with a null delEvid and false. Server rows
                        // get the response's delEvid and true.
                        bean.initSomething(null, false);
                    }
                    adapter.setData(recordingBeans);
                    currentPage = page;
                }
            } else {
                ToastUtils.show("已加载全部");
            }
            // Finishes at once because no request is pending.
            onLoadFinished(page == 1);
        }
    }

    private List<LiveRecordingBean> parseRecordings(JsonObject json) throws Exception {
        // delEvid comes from the top level of the response and goes to every parsed item. The
        // items themselves come from the "list" array through Gson.
        String delEvid = ApiObserver.getString(json, "delEvid");
        List<LiveRecordingBean> list = new Gson().fromJson(json.get("list"), new TypeToken<ArrayList<LiveRecordingBean>>() {
        }.getType());
        for (LiveRecordingBean evid : list) {
            evid.initSomething(delEvid, true);
        }
        return list;
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the load.
     */
    private void onLoadFinished(boolean isFirst) {
        updateViewState(isFirst);
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefreshing();
        updateStatusSwitch(true);
    }

    private void updateViewState(boolean isCancelBatchMode) {
        boolean isEmpty = adapter.isEmpty();
        // A first-page load leaves batch mode through onRightClick(null), which also drops the
        // selection.
        if (isCancelBatchMode && batchMode) {
            onRightClick(null);
        }
        emptyHintView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // Load-more is offered only when there are rows.
        refreshLayout.setEnableLoadmore(!isEmpty);
        // The batch button is hidden when the list is empty or the tab is 1. Otherwise its label
        // follows the current mode.
        if (isEmpty || statusType == 1) {
            getTitleBar().setRightText(null);
        } else {
            getTitleBar().setRightText(batchMode ? "取消" : "批量");
            if (batchMode) {
                // Resends the count because the total number of rows may have changed.
                updateSelectedCount(selectedIds != null ? selectedIds.size() : 0);
            }
        }
    }

    /**
     * Used after a server deletion: removes the row, refreshes the view state and fetches the
     * counts again.
     */
    private void removeItemAt(int position) {
        adapter.removeItem(position);
        updateViewState(false);
        updateStatistics(true);
    }

    private void confirmDelete(int position, String url) {
        // The callback given to deleteEvid is what removes the row. The position is the one
        // captured when the dialog opened.
        EvidActions.deleteEvid(this, url, () -> {
            removeItemAt(position);
        });
    }

    /**
     * Binds recording rows and handles taps on a whole row and on its operation and delete
     * buttons. A single listener serves both buttons.
     */
    class RecordingAdapter extends BaseRecyclerAdapter<LiveRecordingBean> implements View.OnClickListener {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.take_photo_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder viewHolder, final LiveRecordingBean recording, final int position) {
            ((SwipeItemLayout) viewHolder.itemView).setCanSwipe(!batchMode);

            ImageView iv_evid_img = viewHolder.getImageView(R.id.iv_evid_img);
            TextView tv_evid_name = viewHolder.getTextView(R.id.tv_evid_name);
            TextView tv_date_time = viewHolder.getTextView(R.id.tv_date_time);
            TextView text_view_not_save_evid = viewHolder.getTextView(R.id.text_view_not_save_evid);
            TextView tv_operation = viewHolder.getTextView(R.id.tv_operation);
            ImageView imageview_select = viewHolder.getImageView(R.id.imageview_select_img);

            if (batchMode) {
                imageview_select.setVisibility(View.VISIBLE);
                tv_operation.setVisibility(View.GONE);
                if (selectedIds.contains(recording.evidId)) {
                    imageview_select.setImageResource(R.mipmap.img_evid_list_selected4);
                } else {
                    imageview_select.setImageResource(R.mipmap.img_evid_list_unselected);
                }
            } else {
                imageview_select.setVisibility(View.GONE);
                tv_operation.setVisibility(View.VISIBLE);
            }
            // The button tags store the row position so the shared onClick can find the item. They
            // are reset on every bind because holders are reused.
            tv_operation.setTag(position);
            // Saved rows offer notarization and unsaved rows offer saving.
            String status = recording.isSaveToServer() ? getString(R.string.apply_notary) : "存证";
            tv_operation.setText(status);
            tv_operation.setOnClickListener(this);
            tv_date_time.setText(recording.getShortTime());
            tv_evid_name.setText(recording.evidName);
            iv_evid_img.setImageResource(recording.isSaveToServer() ? R.mipmap.live_recording_uploaded : R.mipmap.live_recording_normal);

            TextView tv_delete = viewHolder.getTextView(R.id.tv_delete);
            tv_delete.setTag(position);
            tv_delete.setOnClickListener(this);
            // The status label shows on unsaved rows, and on saved rows where isShowRemain is
            // true. A saved row reads expired when isStorageEnd is true and expiring otherwise.
            if (!recording.isSaveToServer() || recording.isShowRemain()) {
                text_view_not_save_evid.setVisibility(View.VISIBLE);
                text_view_not_save_evid.setText(recording.isSaveToServer() ? (recording.isStorageEnd() ? "（已过期）" : "（即将过期）") : "（未存证）");
            } else {
                text_view_not_save_evid.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindItem.
            final int position = (int) v.getTag();
            final LiveRecordingBean recording = (LiveRecordingBean) getItem(position);
            switch (v.getId()) {
                case R.id.tv_delete:
                    showDeleteDialog(position, recording);
                    break;
                case R.id.tv_operation:
                    // The operation button does nothing for unsaved rows. For saved rows it renews
                    // expired items and applies for notarization on the others.
                    if (recording.isSaveToServer()) {
                        if (recording.isStorageEnd()) {
                            EvidActions.renewEvid(getActivity(), recording.detailUrl, recording.downloadUrl, recording.duration, 126);
                        } else {
                            EvidActions.applyNotary(getActivity(), recording.evidId);
                        }
                    }
                    break;
            }
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            LiveRecordingBean recording = getItem(position);
            if (recording.isSaveToServer()) {
                // In batch mode an expired row opens renew instead of being selected. Other rows
                // toggle, and an item is added only when the limit check allows it. The icon is
                // updated in place without rebinding the row.
                if (batchMode) {
                    if (recording.isStorageEnd()) {
                        EvidActions.renewEvid(getActivity(), recording.detailUrl, recording.downloadUrl, recording.duration, 126);
                        return;
                    }

                    ImageView ivSelect = (ImageView) ActivityUtils.findView(view, R.id.imageview_select_img);
                    if (selectedIds.contains(recording.evidId)) {
                        selectedIds.remove(recording.evidId);
                        ivSelect.setImageResource(R.mipmap.img_evid_list_unselected);
                    } else {
                        if (!evidApplyNotary.checkSelectLimit(selectedIds.size() + 1)) {
                            selectedIds.add(recording.evidId);
                            ivSelect.setImageResource(R.mipmap.img_evid_list_selected4);
                        }
                    }
                    updateSelectedCount(selectedIds.size());
                } else {
                    // Outside batch mode the row opens the detail screen. That screen returns the
                    // position so the row can be removed.
                    EvidDetailActivity.startWithDuration(getActivity(), position, recording.detailUrl, recording.downloadUrl, recording.duration, REQUEST_DETAIL);
                }
            } else {
                // 未上传到服务器的直播录音
                Intent intent = new Intent(getActivity(), LiveRecordPlayActivity.class);
                // Unsaved rows are played from the full local record, looked up by evidence id.
                intent.putExtra("EvidBean", App.getDb().find(EvidBean.class, recording.evidId));
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_PLAYBACK);
            }
        }

        private void showDeleteDialog(final int position, final LiveRecordingBean recording) {
            MessageDialog messageDialog = new MessageDialog().setTitle("提示");
            // Saved rows the user may not delete get a dialog that only informs. Every other row
            // asks for confirmation.
            if (recording.isSaveToServer() && !recording.canDeleteEvid()) {
                messageDialog.setMessage(getString(R.string.delete_no_auth))
                        .setPositiveButton("我知道了", null);
            } else {
                messageDialog.setMessage(getString(R.string.delete_tips)).
                        setPositiveButton(null, (dialog, which) -> {
                            deleteRecording(recording, position, dialog, which);
                        }).setNegativeButton(null, null);
            }
            messageDialog.show(getActivity());
        }

        private void deleteRecording(LiveRecordingBean recording, int position, DialogInterface dialog, int which) {
            // A saved row is deleted on the server through its delete URL, and the row is removed
            // in that callback. An unsaved row loses its file and database record, and its row
            // goes at once without a count reload.
            if (recording.isSaveToServer()) {
                confirmDelete(position, recording.deleteUrl);
            } else {
                File file = new File(recording.filePath);
                file.delete();
                App.getDb().delete(EvidBean.class, recording.evidId);
                adapter.removeItem(position);
                updateViewState(false);
            }
            SwipeItemLayout.handleTouchEvent(recyclerView, null);
        }
    }
}
