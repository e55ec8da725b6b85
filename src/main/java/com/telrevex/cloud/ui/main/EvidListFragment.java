/*
 * Shows the user's evidence items in a pull-to-refresh list. Locally stored offline records from
 * the database are merged with pages fetched from the server. setPageAndReload stores the page and
 * calls refreshFilter on the filter view, whose listener is this fragment, so loading runs through
 * onFilterChanged. Events and results from launched screens can trigger reloads. These are limited
 * by lastRefreshMillis to one per 10 seconds, or deferred through pendingRefresh and switchedOrg
 * until the fragment is shown or resumed. Row taps and row buttons lead to detail, rename, payment
 * or certificate screens, chosen by evidence type and status.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.NotaryCertificate;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.EvidBatchActivity;
import com.telrevex.cloud.ui.evid.EvidRenameActivity;
import com.telrevex.cloud.ui.evid.EvidWaitApplyActivity;
import com.telrevex.cloud.ui.evid.LiveRecordPlayActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.ui.evid.screen.ScreenEvidDetailActivity;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.web.MediaVideoActivity;
import com.telrevex.cloud.widget.EvidFilterView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.SwipeItemLayout;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ToastUtils;
import common.util.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EvidListFragment extends BaseFragment implements EvidFilterView.FilterListener {

    /**
     * onActivityResult matches on these request codes. REQUEST_CODE_PAY is handled even when the
     * result is not RESULT_OK.
     */
    private static final int REQUEST_CODE_REFRESH = 3;
    private static final int REQUEST_CODE_RENAME = 4;
    private static final int REQUEST_CODE_PAY = 5;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.progress)
    View mProgress;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.evid_filter)
    EvidFilterView mFilterView;

    /**
     * Page used by the next non-refresh load; a refresh always uses page 1.
     */
    int requestPage;
    /**
     * Advances only when a page returns a non-empty list. With lastLoadedPage at 2, load-more asks
     * for page 3; if page 3 is empty, this stays 2 and the next load-more asks for page 3 again.
     */
    int lastLoadedPage;     // 上一次加载完成的页号
    /**
     * Overwritten by every server response, including empty pages, and handed to the batch screen
     * by onRightClick.
     */
    int maxSelectCount;
    EvidAdapter adapter;

    /**
     * Shared by scheduleRefresh and refreshThrottled, so both draw on one 10-second window.
     * Setting it to 0 reopens the window at once.
     */
    private long lastRefreshMillis;
    /**
     * 切换了公证处
     */
    private boolean switchedOrg = false;
    /**
     * 有待刷新的数据
     */
    private boolean pendingRefresh = false;

    /**
     * The network callback can arrive after the fragment is detached, and the views are then
     * unusable, hence the isAdded guard. Both header and footer animations are stopped, because
     * either a refresh or a load-more may have started this load.
     */
    private void finishRefresh() {
        if (!isAdded()) {
            return;
        }
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        mProgress.setVisibility(View.GONE);

        updateEmptyView();
    }

    /**
     * Timer callback; the tick value is not used. Starts at most one pull refresh, however many
     * loaded items still report isNeedRefresh. The view check covers the case where the views are
     * gone when the timer fires.
     */
    private void refreshIfNeeded(Long aLong) throws Exception {
        for (EvidBean evidBean : adapter.getData()) {
            if (evidBean.isNeedRefresh()) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.startRefresh();
                }
                break;
            }
        }
    }

    /**
     * Runs on the main thread between the database read and the network call. On page 1 it
     * replaces the adapter data with the local rows, so they show before the server answers. For
     * later pages the list is empty and the adapter is left alone. The returned value only feeds
     * flatMap.
     */
    private Integer cacheFirstPage(int page, List list) throws Exception {
        if (page == 1) {
            adapter.setData(list);
        }
        return 1;
    }

    /**
     * The parameter shadows the field of the same name; the field is what the next onFilterChanged
     * reads.
     */
    private void setPageAndReload(int requestPage) {
        this.requestPage = requestPage;
        if (mFilterView != null) {
            mFilterView.refreshFilter();
        }
    }

    /**
     * 有待刷新的证据时，延迟10秒发起一次刷新
     */
    private void scheduleRefresh(boolean needRefresh) {
        // Callers pass the result of isNeedRefresh checks, so nothing is scheduled when no item is
        // waiting.
        if (!needRefresh) return;

        long now = System.currentTimeMillis();
        // Uses the same window as refreshThrottled. If a refresh happened at t=0, a call at t=4 s
        // returns without starting a timer.
        if (now - lastRefreshMillis < 10000) {
            return;
        }
        lastRefreshMillis = now;

        // Emits once after 10 seconds. It is observed on the main thread because refreshIfNeeded
        // reads the adapter and touches views.
        Observable.timer(10, TimeUnit.SECONDS)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(aLong -> refreshIfNeeded(aLong));
    }

    /**
     * 10秒内只能刷新一次
     */
    private void refreshThrottled() {
        // If this runs within 10 seconds of the last refresh or scheduling, the call is dropped.
        // pendingRefresh is left as it is, so a deferred refresh is tried again on the next resume
        // or show.
        long now = System.currentTimeMillis();
        if (now - lastRefreshMillis < 10000) {
            return;
        }
        lastRefreshMillis = now;

        // With views present, starting the refresh layout goes through the onRefresh listener set
        // in onViewCreated, which reloads page 1. Otherwise the reload is requested directly.
        if (mRefreshLayout != null) {
            mRefreshLayout.startRefresh();

        } else {
            setPageAndReload(1);
        }
    }

    /**
     * 处理前面缓存的刷新
     */
    private void handlePendingUpdates() {
        // The org-switch notice is shown once; the flag is cleared right after so later shows stay
        // silent.
        if (switchedOrg) {
            new MessageDialog()
                    .setMessage("证据列表、待出证列表已经切换到当前选中的公证处")
                    .setTitle("已切换公证处")
                    .setNegativeButton("确定", null)
                    .show(getActivity());

            switchedOrg = false;
        }
        // pendingRefresh is cleared only when onFilterChanged starts a load, not here.
        if (pendingRefresh) {
            refreshThrottled();
        }
    }

    /**
     * Lets SwipeItemLayout see the touch first so swiped rows open and close, then dispatches
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The SQL is built by string concatenation. Single quotes in groupId and keyword are doubled,
     * so a name like O'Brien becomes O''Brien. App.getAccount() must be non-null here. An empty or
     * null groupId or keyword adds no condition. A start or end time of 0 or less means that bound
     * is not applied.
     */
    public static String buildWhereClause(String groupId, int[] types, int[] formats, long startTime, long endTime, String keyword) {
        UserBean user = App.getAccount();
        StringBuilder sql = new StringBuilder();
        // The user and org conditions are always present, so rows of another account or org are
        // never returned. Example: user u1, org o2, types {1}, startTime 100, no other filters
        // gives user_id='u1' and org_id='o2' and type in (1) and time>='100' order by time desc.
        sql.append("user_id").append("='").append(user.userId).append("' and ")
           .append("org_id").append("='").append(user.orgId).append("' and ")
           .append("type").append(" in (");
        // Type codes are joined by commas; types {1,5} yield type in (1,5).
        int i = 0;
        for (int type : types) {
            if (i++ > 0) sql.append(',');
            sql.append(type);
        }
        sql.append(')');
        if (startTime > 0) {
            sql.append(" and ").append("time").append(">='").append(startTime).append('\'');
        }
        if (endTime > 0) {
            sql.append(" and ").append("time").append("<='").append(endTime).append('\'');
        }
        if (!TextUtils.isEmpty(groupId)) {
            sql.append(" and ").append("groupid").append("='").append(groupId.replace("'", "''")).append('\'');
        }
        if (!TextUtils.isEmpty(keyword)) {
            sql.append(" and ").append("name").append(" like '%%").append(keyword.replace("'", "''")).append("%%'");
        }
        // Newest evidence first, matching the server list order the page shows.
        sql.append(" order by ").append("time").append(" desc");
        return sql.toString();
    }

    @Override
    public void onFilterChanged(boolean refresh, FilterEvidBean filter) {
        // A refresh always starts over at page 1, whatever page was last requested.
        final int page = refresh ? 1 : requestPage;

        mEmptyView.setVisibility(View.GONE);
        if (refresh) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // Cleared at the start of a load, so an event that arrives during the load marks the
        // fragment pending again.
        pendingRefresh = false;

        // The database is read only for page 1, and only when the first filter status is 0 (0 is
        // "offline" in the status legend below). Later steps run cacheFirstPage on the main
        // thread, then switch to io and request the same page from getEvidList. That request's
        // last argument is "1" only when the evidence status filter is "1".
        Observable.<List<EvidBean>>create(emitter -> {
            if (page == 1 && filter.status[0] == 0) {
                String sql = buildWhereClause(filter.groupId, filter.evidType, filter.status, filter.startTime, filter.endTime, filter.keyword);
                Logger.debug("query sql whereClause:", sql);
                List<EvidBean> list = App.getDb().query(EvidBean.class, sql, null);
                // Each offline record gets offlineId from the EvidRecordBean with the same evidId,
                // or null when none exists. bindItemView shows the abnormal-end tip when offlineId
                // is empty.
                for (EvidBean evidBean : list) {
                    if(evidBean.isOfflineEvid()){
                        EvidRecordBean evidRecordBean=App.getDb().find(EvidRecordBean.class,evidBean.evidId);
                        evidBean.offlineId =evidRecordBean==null?null:evidRecordBean.offlineId;
                    }
                }
                emitter.onNext(list);

            } else {
                // Other pages emit an empty list so the chain still continues to the network
                // request.
                emitter.onNext(Collections.emptyList());
            }
            emitter.onComplete();
        })
            .observeOn(AndroidSchedulers.mainThread())
            .map(list -> cacheFirstPage(page, list))
            .observeOn(Schedulers.io())
            .flatMap(integer -> ApiClient.create(ApiService2.class).getEvidList(filter.getGroupId(), filter.sonUserId, filter.getEvidTypes(), filter.getEvidStatus(), filter.applyNotaryStatus, filter.getExpire(), filter.getStartTime(), filter.getEndTime(), filter.keyword, filter.getCertificateApply(), filter.getLetterApply(), page, "1".equals(filter.getEvidStatus()) ? "1" : ""))
            .compose(ApiClient.applySchedulers())
            .subscribe(new ApiObserver<JsonObject>() {

                // Hides spinners and updates the empty view through finishRefresh, which checks
                // isAdded.
                @Override
                public void onFinish() {
                    super.onFinish();
                    finishRefresh();
                }

                @Override
                public void onSuccess(JsonObject jsonObject) {
                    // Gson returns null when the response has no list, so the list below may be
                    // null.
                    com.google.gson.JsonElement array = jsonObject.get("list");

                    List<EvidBean> list = new Gson().fromJson(array,
                        new TypeToken<ArrayList<EvidBean>>() {}.getType());
                    maxSelectCount = (int) ApiObserver.getNumber(jsonObject, "maxSelectCount");
                    if (list != null && !list.isEmpty()) {
                        lastLoadedPage = page;
                        // delEvid from the response is passed to every bean's initSomething.
                        String delEvid = ApiObserver.getString(jsonObject, "delEvid");
                        //倒序，防止被删除的是前面的
                        boolean needRefresh = false;
                        // Walking backwards means removing an item does not shift indexes still to
                        // be visited. With size 3, removing index 2 leaves indexes 1 and 0
                        // unchanged.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            EvidBean bean = list.get(i);
                            bean.initSomething(delEvid);
                            // Server rows that are neither saved to the server nor web evidence
                            // are dropped from this page.
                            if (!bean.isSaveToServer() && !bean.isWeb()) {
                                list.remove(bean);
                            }
                            // When the server holds an item that also sits in the adapter as a
                            // local row from page 1, the local data is deleted and that row is
                            // removed. This stops the same evidId from showing twice.
                            if(bean.isSaveToServer()){
                                List<EvidBean> fileBeanList=adapter.getData();
                                for (int position = 0; position < fileBeanList.size(); position++) {
                                    EvidBean saveBean=fileBeanList.get(position);
                                    if(TextUtils.equals(saveBean.evidId,bean.evidId)){
                                        EvidDetailHelper.of(saveBean).removeLocal();
                                        adapter.removeItem(position);
                                        break;
                                    }
                                }
                            }

                            // Accumulates over every bean, including ones removed above, so one
                            // waiting item is enough to schedule the delayed check.
                            needRefresh = needRefresh || bean.isNeedRefresh();
                        }
                        //有待刷新的证据时，延迟10秒发起一次刷新
                        scheduleRefresh(needRefresh);

                    } else if (page > 1) {
                        // Only pages after the first show the "all loaded" toast; an empty first
                        // page just leaves the empty view to finishRefresh.
                        ToastUtils.show("已加载全部");
                    }
                    // Called whether the list is null, empty or filled.
                    adapter.setData(list, true);
                }

            });
    }

    @Override
    protected void onLeftClick(View view) {
        // The left title button opens the list of evidence waiting for application.
        ActivityUtils.start(getActivity(), EvidWaitApplyActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PAY) {
            // Placed before the result-code check, so the pending org notice and refresh run even
            // when the payment screen is cancelled.
            handlePendingUpdates();
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_REFRESH) {
            // A confirmed save or refresh screen reloads from page 1.
            setPageAndReload(1);

        } else if (requestCode == REQUEST_CODE_RENAME) {
            if (data == null) return;
            // index is the adapter position sent when the screen was launched. It is
            // bounds-checked because the list may have changed while that screen was open.
            int index = data.getIntExtra("index", -1);
            if (index < 0 || index >= adapter.getItemCount()) return;

            String newName = data.getStringExtra("title");
            // An empty or missing title means the row is removed. Otherwise the row is renamed in
            // place and only that row is rebound.
            if (TextUtils.isEmpty(newName)) {
                adapter.removeItem(index);

            } else {
                EvidBean evidBean = adapter.getItem(index);
                if (evidBean == null) return;
                evidBean.setName(newName);
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs the deferred org notice and refresh once the fragment is shown again.
            handlePendingUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onHiddenChanged, this path only retries the deferred refresh and never shows the
        // org notice.
        if (pendingRefresh) {
            refreshThrottled();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.evid_list_fragment;
    }

    @Override
    protected void onRightClick(View view) {
        // Opens batch mode with the limit taken from the latest server response.
        EvidBatchActivity.start(getActivity(), maxSelectCount);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initTitleBar();

        getTitleBar().setLeftImage(R.mipmap.ic_wait_apply);
        getTitleBar().getTitleView().setOnClickListener(new View.OnClickListener() {

            long lastClickMillis;

            @Override
            public void onClick(View v) {
                // Tapping the title offers to reset all upload tasks after confirmation.
                new MessageDialog().setMessage("重置全部上传任务")
                    .setPositiveButton("重置", (dialog, id) -> resetUpload(dialog, id))
                    .show(getContext());
            }

            private void resetUpload(DialogInterface dialog, int id) {
                UploadFileService service = UploadFileService.instance;
                // When no service instance is held, the service is started instead of being told
                // to reset.
                if (service == null) {
                    Context context = getContext();
                    context.startService(new Intent(context, UploadFileService.class));
                } else {
                    service.resetAllTasks();
                }
            }
        });

        // Must be registered before startRefresh below, so the first refresh reaches
        // onFilterChanged.
        mFilterView.setFilterListener(this);

        mEmptyView.setText("暂无证据");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter field is set here. Many methods dereference it, so they depend on
        // onViewCreated having run.
        mRecyclerView.setAdapter(adapter = new EvidAdapter());
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                setPageAndReload(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more requests the page after the last one that returned items.
                setPageAndReload(lastLoadedPage + 1);
            }
        });
        // Initial load when the view is created.
        mRefreshLayout.startRefresh();
        // The account filter is shown only for main accounts.
        if (OrgBean.isMainAccount()) {
            mFilterView.setAccountViewVisible(View.VISIBLE);
        }
    }

    @Override
    public void onEvent(int type, Object param) {
        // Event 11 reloads page 1 at once, outside the 10-second limit.
        if (type == 11) {
            setPageAndReload(1);

        } else if (type == 10 || type == 12 || type == 14 || type == 17) {
            if (param instanceof Integer) {
                int status = (int) param;
                // 刷新延迟10秒
                if (status == 14 || status == 4) {
                    scheduleRefresh(true);
                }
            }
            if (isVisible() && isResumed()) {
                refreshThrottled();
            } else {
                pendingRefresh = true;
            }

        } else if (type == 2) {
            // An org switch records the notice for later and zeroes the limit so the refresh below
            // always proceeds.
            switchedOrg = true;
            lastRefreshMillis = 0;
            refreshThrottled();

        } else if (type == 19) {
            // Event 19 carries a Pair whose first element is compared against evidId. A refresh
            // follows only when that item is loaded and not yet saved to the server.
            Pair item = null;
            if (param instanceof Pair) {
                item = (Pair) param;
            }
            if (item == null) return;

            EvidBean target = null;
            for (EvidBean evidBean : adapter.getData()) {
                if (TextUtils.equals(evidBean.evidId, (CharSequence) item.first)) {
                    target = evidBean;
                    break;
                }
            }
            if (target != null && !target.isSaveToServer()) {
                if (isVisible() && isResumed()) {
                    refreshThrottled();
                } else {
                    pendingRefresh = true;
                }
            }
        }
    }

    /**
     * Adapts rows and handles clicks on the three row buttons. The adapter itself is their click
     * listener, and each button carries its row position in its tag.
     */
    private class EvidAdapter extends BaseRecyclerAdapter<EvidBean> implements View.OnClickListener {

        LayoutInflater inflater;

        public EvidAdapter() {
            // Takes the inflater from the fragment, so the adapter must be built after the
            // fragment is attached, as onViewCreated does.
            inflater = getLayoutInflater();
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.evid_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidBean item, int position) {
            View btn = holder.getView(R.id.btn_cun);
            // Tags are reset on every bind so recycled views carry the current position.
            btn.setTag(position);
            btn.setOnClickListener(this);
            View saveCertificateBtn = holder.getView(R.id.btn_save_certificate);
            saveCertificateBtn.setTag(position);
            saveCertificateBtn.setOnClickListener(this);
            View view = holder.getView(R.id.delete);
            view.setTag(position);
            view.setOnClickListener(this);

            // Shares the static binder with other screens; false selects the non-editable layout.
            EvidListFragment.bindItemView(item, EvidListFragment.this, holder, false);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            EvidBean item = getItem(position);

            //区分按钮点击
            switch (v.getId()) {
                case R.id.btn_cun:
                    // The retry state is recognised by the label that bindItemView sets for status
                    // 4, so both places must use the same text.
                    if (((TextView) v).getText().toString().equals("重试")) {
                        retrySave(position, item.evidId);
                        break;
                    }
                    //状态说明：0离线，1未存证，2存证中，3已存证 4 截取失败  5 队列中  6 正在截取
                    if (item.getStatus() == 2) {
                        // 刷新中的，暂时不能取消
                        if (item.isNeedRefresh()) {
                            // Items still refreshing cannot be cancelled, so the tap is ignored.
                            return;
                        }
                        new MessageDialog().setMessage("该证据正在存证中，是否取消存证")
                            .setPositiveButton("取消存证", (dialog, which) -> cancelCertify(item, dialog, which))
                            .show(getActivity());
                        break;
                    }
                    // 不是录屏取证
                    if (!item.isScreen()) {
                        // Evidence other than screen recordings goes straight to the payment tip
                        // screen, whose result is handled under REQUEST_CODE_PAY.
                        SaveEvidPayTipActivity.start(EvidListFragment.this, REQUEST_CODE_PAY, 370, item);
                        break;
                    }
                    // Screen recordings must be confirmed as previewed before they go on to
                    // payment.
                    new MessageDialog().setMessage("是否确定证据已预览并存证")
                        .setPositiveButton(null, (dialog, which) -> saveAfterPreview(item, dialog, which))
                        .show(getActivity());
                    break;

                case R.id.btn_save_certificate:
                    //未开通存证证明功能，则跳转提示
                    if (App.getAccount() == null || !App.getAccount().isOpenSaveCertificate()) {
                        EvidActions.showCertificateNotOpened(getActivity());
                        break;
                    }
                    // 已申请： 查看申请
                    if (item.isCertApply()) {
                        // An existing application is shown. Otherwise the certificate is fetched,
                        // then applied for.
                        EvidActions.showCertificateApply(getActivity(), item);
                        break;
                    }
                    // 未申请：查询证书后处理
                    showCertificate(item);
                    break;

                case R.id.delete:
                    // The helper performs the delete; the row is removed only through the
                    // callback.
                    EvidDetailHelper.of(item).delete(() -> removeAt(position));
                    break;
            }
        }

        /**
         * On success the row is marked with evidStatus 11 and rebound locally. A delayed refresh
         * then picks up the server's state.
         */
        private void retrySave(int position, String evidId) {
            showLoading("正在提交，请稍候...");
            ApiClient.create(ApiService2.class).retryEvid(evidId, 89)
                     .compose(ApiClient.applySchedulers())
                     .subscribe(new ApiObserver<JsonObject>() {
                         @Override
                         public void onFinish() {
                             hideLoading();
                         }

                         @Override
                         public void onSuccess(JsonObject jsonObject) {
                             EvidBean evidBean = EvidListFragment.this.adapter.getItem(position);
                             evidBean.evidStatus = 11;
                             EvidListFragment.this.adapter.notifyItemChanged(position);
                             scheduleRefresh(true);
                         }
                     });
        }

        /**
         * Marks the item previewed only when preview is not already "1". The payment screen
         * returns under REQUEST_CODE_REFRESH, so RESULT_OK reloads page 1.
         */
        private void saveAfterPreview(EvidBean evidBean, DialogInterface dialog, int which) {
            if (!"1".equals(evidBean.preview)) {
                EvidActions.markPreviewed(evidBean);
            }
            SaveEvidPayTipActivity.start(EvidListFragment.this, REQUEST_CODE_REFRESH, 370, evidBean);
        }

        private void removeAt(int position) {
            // Removes the row, then shows the empty view if nothing is left.
            EvidListFragment.this.adapter.removeItem(position);
            updateEmptyView();
            SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
        }

        private void cancelCertify(EvidBean evidBean, DialogInterface dialog, int which) {
            // After cancelling, a pull refresh reloads the list to show the new status.
            EvidActions.cancelSave(evidBean);
            mRefreshLayout.startRefresh();
        }

        private void showCertificate(EvidBean evidBean) {
            // On success the fetched certificate is passed to the application flow; errors are
            // left to ApiObserver.
            ApiClient.create(ApiService2.class).getCertificate(evidBean.evidId)
                     .compose(ApiClient.applySchedulers())
                     .subscribe(new ApiObserver<NotaryCertificate>() {
                         @Override
                         public void onSuccess(NotaryCertificate certificate) {
                             EvidActions.applyCertificate(getActivity(), evidBean, certificate);
                         }
                     });
        }

        private void removeOfflineRecord(EvidBean evidBean, DialogInterface dialogInterface, int i) {
            // Deletes the record with a reason text, then reloads page 1 so the row disappears.
            EvidDetailHelper.of(evidBean).delete("evid list offline item's evid file no exist");
            setPageAndReload(1);
        }

        /**
         * 检测本地文件路径是否存在
         */
        private void checkLocalFile(EvidBean evidBean) {
            // A file counts as present only when the path is non-empty, the file exists and it is
            // longer than zero bytes; a zero-byte file leads to the delete prompt.
            File file = TextUtils.isEmpty(evidBean.localPath) ? null : new File(evidBean.localPath);
            if (file != null && file.exists() && file.length() != 0) {
                // With the file present, the offline item is checked and offline handling is
                // started, with a toast reminding the user to stay online.
                EvidBean.checkOffline(evidBean);
                ToastUtils.show("当前证据为离线证据，请保持网络通畅");
                AccountUtil.handleOfflineEvid(getContext());

            } else {
                new MessageDialog().setTitle("文件不存在")
                                   .setMessage("证据文件不存在，是否删除该记录信息")
                                   .setPositiveButton(null, (dialog, which) -> removeOfflineRecord(evidBean, dialog, which))
                                   .show(EvidListFragment.this.getActivity());
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Offline items are handled first, then screen recordings (type 15), then saved items
            // (status 3). All other items go by evidence type; types without a case, such as 4 or
            // 14, do nothing here.
            EvidBean evidBean = getItem(position);
            if (evidBean.isOfflineEvid()) {
                checkLocalFile(evidBean);
                return;
            }
            if (evidBean.evidType == 15) {
                ScreenEvidDetailActivity.start(getActivity(), evidBean.evidId, position);
                return;
            }

            if (evidBean.getStatus() == 3) {
                EvidDetailActivity.startFromFragment(EvidListFragment.this, position, evidBean.detailUrl, evidBean.downloadUrl, evidBean.duration, REQUEST_CODE_RENAME);
            } else {
                switch (evidBean.evidType) {
                    case 89:
                        // Web evidence opens the rename screen with the server URL only at status
                        // 1; otherwise a toast says capture has not yet succeeded.
                        if (evidBean.getStatus() == 1) {
                            EvidRenameActivity.startForIndex(EvidListFragment.this, position, evidBean.evidId, evidBean.getName(), evidBean.downloadUrl, REQUEST_CODE_RENAME);
                        } else {
                            ToastUtils.show("尚未截取成功！");
                        }
                        break;
                    case 8: {
                        startActivityForResult(LiveRecordPlayActivity.newIntent(getContext(), evidBean, position), REQUEST_CODE_RENAME);
                        break;
                    }
                    case 5:
                        // Photos open the rename screen from the local path whatever their status.
                        EvidRenameActivity.start(EvidListFragment.this, position, evidBean.getName(), evidBean.localPath, REQUEST_CODE_RENAME);
                        break;
                    case 1:
                        if (evidBean.getStatus() == 1) {
                            EvidRenameActivity.startForIndex(EvidListFragment.this, position, evidBean.evidId, evidBean.getName(), evidBean.downloadUrl, REQUEST_CODE_RENAME);
                        } else {
                            ToastUtils.show("尚未截取成功！");
                        }
                        break;
                    case 6:
                        // Videos play from the local path; the result returns under
                        // REQUEST_CODE_RENAME.
                        MediaVideoActivity.startFromFragment(EvidListFragment.this, evidBean.localPath, position, true, REQUEST_CODE_RENAME);
                        break;
                }
            }
        }
    }

    /**
     * Static so other screens can reuse the row layout. editable hides both action buttons and
     * leaves the checkbox; otherwise the checkbox is hidden. Visibility is set on each bind
     * because recycled views keep earlier state.
     */
    public static void bindItemView(EvidBean item, BaseFragment fragment, RecyclerHolder holder, boolean editable) {
        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        TextView title = holder.getTextView(R.id.evid_title);
        TextView type = holder.getTextView(R.id.evid_type);
        TextView tag = holder.getTextView(R.id.evid_tag);
        TextView time = holder.getTextView(R.id.evid_time);
        TextView btn = holder.getTextView(R.id.btn_cun);
        TextView statusTv = holder.getTextView(R.id.evid_status);
        TextView tips = holder.getTextView(R.id.evid_tips);
        TextView saveCertificateBtn = holder.getTextView(R.id.btn_save_certificate);

        int status = item.getStatus();
        if (editable) {
            btn.setVisibility(View.GONE);
            saveCertificateBtn.setVisibility(View.GONE);

        } else {
            checkBox.setVisibility(View.GONE);

            // These raw evidStatus values show a disabled "存证中" button, taking precedence over the
            // derived status.
            if (item.evidStatus == 42 || item.evidStatus == 53) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(false);
                btn.setText("存证中");

            } else if (status == 4) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(true);
                // This label is what onClick matches to start a retry.
                btn.setText("重试");

            } else if (status == 1) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(true);
                btn.setText("存证");

            } else if (status == 2) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(true);
                btn.setText("存证中");

            } else {
                btn.setVisibility(View.GONE);
            }

            // The certificate button shows only for saved items. It is selected when an
            // application exists or the account has the feature.
            saveCertificateBtn.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
            saveCertificateBtn.setSelected(item.isCertApply() || (App.getAccount() != null && App.getAccount().isOpenSaveCertificate()));
            saveCertificateBtn.setText(item.isCertApply() ? "查看存证证明" : "申请存证证明");
        }

        // Reset on every bind because statuses 4 to 6 hide the time.
        time.setVisibility(View.VISIBLE);
        switch (status) {
            case 0: {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_evid_offline, 0, 0, 0);
                statusTv.setText("离线证据");
                // An empty offlineId selects the abnormal-end wording.
                tips.setText(TextUtils.isEmpty(item.offlineId)
                    ? "（取证异常结束，请点击证据并24h内联网固定证据，否则将自动失效）"
                    : "（请于取证24h内联网固定证据，否则将自动失效）");
                tips.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_evid_apply, 0, 0, 0);
                statusTv.setText("已存证");
                // Items whose storage has ended without an application also lose the certificate
                // button, overriding the visibility set above.
                if (item.isShowRemain()) {
                    tips.setText(item.isStorageEnd() ? "（已过期）" : "（即将过期）");
                    tips.setVisibility(View.VISIBLE);
                    if (item.isStorageEnd() && !item.isCertApply()) {
                        saveCertificateBtn.setVisibility(View.GONE);
                    }
                } else {
                    tips.setVisibility(View.GONE);
                }
                break;
            case 4:
            case 5:
            case 6:
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_evid_un_save, 0, 0, 0);
                statusTv.setText("取证中");

                String tipText;
                // Example: status 5 gives the queued tip, 6 the capturing tip, and 4 the failure
                // tip that pairs with the retry button.
                if (status == 4) {
                    tipText = "截取失败，请重试或删除";
                } else {
                    tipText = status == 5 ? "队列中，等待截取" : "正在截取";
                }
                tips.setText(tipText);
                tips.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_evid_saved, 0, 0, 0);
                statusTv.setText("未存证");
                // With the local file gone the save button is hidden, since nothing can be saved.
                if (item.isLocalFileNoExists()) {
                    tips.setText("本地证据文件不存在，无法存证");
                    btn.setVisibility(View.GONE);
                } else {
                    tips.setVisibility(View.GONE);
                }
                break;
        }
        title.setText(item.getName());
        // Types 89 and 1 share the web label, and 6 and 14 share the video label; any other type
        // shows the unknown label.
        switch (item.evidType) {
            case 89:
            case 1:
                type.setText("网页取证");
                break;
            case 5: {
                type.setText("手机拍照");
                break;
            }
            case 4:
                type.setText("通话录音");
                break;
            case 6:
            case 14:
                type.setText("手机录像");
                break;
            case 15:
                type.setText("屏幕录制");
                break;
            case 8:
                type.setText("现场录音");
                break;
            default:
                type.setText("未知类型");
        }
        String tagName = item.getGroupName();
        tag.setText(tagName);

        // Raw evidStatus 2 shows both capture and storage times; other items show only the obtain
        // time.
        if (item.evidStatus == 2) {
            time.setText("取证时间" + item.getTime() + "\n" + "存证时间" + item.storageTime);
        } else {
            time.setText("取证时间" + item.getObtainTime());
        }
    }

    private void updateEmptyView() {
        // The empty view shows only when the adapter holds no rows.
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
