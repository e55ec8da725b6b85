/*
 * Lists evidence that is waiting for certification, one page at a time, and lets the user tick
 * items up to a limit sent by the server. The ticked items can then be removed from the waiting
 * list or passed on to start certification. Refresh and load-more both go through loadPage, which
 * records the wanted page and asks the filter view to refresh. onFilterChanged then requests that
 * page and hands the rows to the adapter. Selection lives in selectedIds, keyed by evidence id,
 * and each row's checkbox is re-derived from it whenever the row is bound.
 */
package com.telrevex.cloud.ui.evid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.ui.main.EvidListFragment;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.EvidFilterView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import common.util.ActivityUtils;
import com.zenvatro.widget.SwipeItemLayout;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ToastUtils;
import common.util.FileUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EvidWaitApplyActivity extends BaseActivity implements EvidFilterView.FilterListener {
    FilterEvidBean filterBean;
    EvidAdapter adapter;
    /**
     * Highest page that returned at least one row. Load-more asks for loadedPage + 1, so an empty
     * page never moves it forward.
     */
    int loadedPage;
    /**
     * Page chosen by loadPage, read back in onFilterChanged when the callback's refresh flag is
     * false.
     */
    int requestPage;
    /**
     * Ids of the ticked rows. Because it is a set, ticking the same id twice counts once. Paging
     * and refresh leave it alone; only a successful removal or unticking select-all clears it.
     */
    Set<String> selectedIds = new HashSet<>();
    /**
     * Upper bound on selectedIds.size(), taken from each list response; a zero from the server
     * becomes 100. Before the first response arrives it is 0, so trySelectId refuses every id.
     */
    int maxSelect;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.btn_select_all)
    CheckBox mSelectAll;
    @BindView(R.id.select_num)
    TextView mSelectNum;
    @BindView(R.id.btn_batch)
    TextView mBtnBatch;
    @BindView(R.id.btn_group)
    TextView mBtnGroup;
    @BindView(R.id.btn_wait_apply)
    TextView mBtnWaitApply;
    @BindView(R.id.empty_view)
    TextView mEmptyView;

    @BindView(R.id.evid_filter)
    EvidFilterView mFilterView;

    /**
     * Refuses with a toast once the set already holds maxSelect ids; otherwise it adds the id and
     * returns true. Because the size check comes first, an id already in a full set is refused
     * too. tip picks the select-all wording, which says only the first maxSelect rows were taken,
     * over the single-tap wording.
     */
    private boolean trySelectId(String id, boolean tip) {
        if (selectedIds.size() >= maxSelect) {
            ToastUtils.show(String.format(tip ? "到达最大数量，已选中前%d条" : "到达单次最大数量%d条",
                    maxSelect));
            return false;
        }
        selectedIds.add(id);
        return true;
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the count against the limit, for example 3 of 100. The fixed locale keeps number
     * formatting independent of the device setting.
     */
    private void updateSelectCount() {
        mSelectNum.setText(String.format(Locale.CHINESE, "已选%d/%d", selectedIds.size(), maxSelect));
    }

    /**
     * Takes the already-joined id string built by the caller and shows a loading indicator until
     * the call finishes.
     */
    private void removeEvids(String ids) {
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService2.class).removeWaitApply(ids)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject o) {
                        ToastUtils.show("移除成功");
                        // Cleared before the refresh so the removed ids stop counting toward the
                        // limit and no longer show as ticked.
                        selectedIds.clear();
                        // Fires onRefresh, which reloads the list from page 1.
                        mRefreshLayout.startRefresh();
                    }
                });
    }

    /**
     * Runs when a list request ends. It stops whichever spinner was active, pull-down or
     * load-more, then syncs the empty text and the count with the new rows and the new maxSelect.
     */
    private void finishRefreshing() {
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        updateEmptyView();
        updateSelectCount();
    }

    @OnClick({R.id.btn_select_all, R.id.btn_wait_apply, R.id.btn_batch})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                // The click has already flipped the checkbox, so checked means select all loaded
                // rows. Selection stops at the first refused row: with 150 rows loaded and a limit
                // of 100, the first 100 are added. Unchecking clears the whole set, including ids
                // that are no longer in the list.
                if (mSelectAll.isChecked()) {
                    for (EvidBean bean : adapter.getData()) {
                        if (!trySelectId(bean.evidId, true)) break;
                    }
                } else {
                    selectedIds.clear();
                }
                updateSelectCount();
                // Rebinds every row so each checkbox matches selectedIds.
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_wait_apply: {
                final int size = selectedIds.size();
                if (size <= 0) {
                    ToastUtils.show("您没有选择证据");
                    break;
                }
                new MessageDialog()
                        .setTitle("移除证据")
                        .setMessage("确定要移除吗？可从证据管理重新加入待出证")
                        .setPositiveButton(null, (DialogInterface dialog, int which) -> {
                            // The ids are read when the user confirms, not when the dialog opens.
                            String evids = FileUtil.join(selectedIds.toArray(new String[size]));
                            removeEvids(evids);
                        })
                        .show(getActivity());
                break;
            }
            case R.id.btn_batch: {
                int size = selectedIds.size();
                if (size <= 0) {
                    ToastUtils.show("您没有选择证据");
                    break;
                }
                // The button stays disabled for two seconds, so quick repeated taps launch
                // certification only once.
                v.setEnabled(false);
                v.postDelayed(() -> v.setEnabled(true), 2000);
                // Gathers the ticked beans from the loaded rows in list order, matching on evidId.
                EvidBean[] beans = new EvidBean[size];
                int i = 0;
                for (EvidBean bean : adapter.getData()) {
                    if (selectedIds.contains(bean.evidId)) {
                        beans[i++] = bean;
                    }
                }
                CertifyLauncher.start(getActivity(), beans);
            }
            default:
                break;
        }
    }

    /**
     * The list request itself is made in onFilterChanged, which uses requestPage unless its
     * refresh flag is set.
     */
    private void loadPage(int p) {
        requestPage = p;
        mFilterView.refreshFilter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mEmptyView.setText("暂无证据");
        mFilterView.setFilterListener(this);

        // Pull-down reloads page 1; pull-up asks for the page after the last non-empty one.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(loadedPage + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned before startRefresh, because the response handler fills it.
        mRecyclerView.setAdapter(adapter = new EvidAdapter());

        // The shared footer is reused: the group button is hidden and the other two are relabelled
        // as remove and certify now.
        mBtnGroup.setVisibility(View.GONE);
        mBtnWaitApply.setText("移除");
        mBtnBatch.setText("立即出证");

        // The account part of the filter is shown only for a main account. sonUserId from the
        // filter goes out with every query.
        if (OrgBean.isMainAccount()) {
            mFilterView.setAccountViewVisible(View.VISIBLE);
        }
        mFilterView.setSaveOrApplyView(false);
        mFilterView.setGroupViewEnable(false);

        mRefreshLayout.startRefresh();
    }

    @Override
    public void onFilterChanged(boolean refresh, FilterEvidBean filter) {
        filterBean = filter;
        int page = refresh ? 1 : requestPage;
        // Hidden while the request runs; finishRefreshing shows it again if the adapter ends up
        // empty.
        mEmptyView.setVisibility(View.GONE);
        ApiClient.create(ApiService2.class)
                .getWaitApplyList(filterBean.getGroupId(),
                        filterBean.sonUserId,
                        filterBean.getEvidTypes(),
                        filterBean.getEvidStatus(),
                        filterBean.applyNotaryStatus, filterBean.getExpire(), filterBean.getStartTime(),
                        filterBean.getEndTime(), filterBean.keyword,
                        filterBean.getCertificateApply(), filterBean.getLetterApply(),
                        page)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        finishRefreshing();
                    }

                    @Override
                    public void onSuccess(JsonObject o) {
                        JsonElement certifiedList = o.get("certifiedList");
                        maxSelect = (int) ApiObserver.getNumber(o, "maxTestifySelectCount");
                        if (maxSelect == 0) maxSelect = 100;
                        List<EvidBean> evids = new Gson().fromJson(certifiedList.getAsJsonObject()
                                .get("rows"), new TypeToken<ArrayList<EvidBean>>() {
                        }.getType());
                        // loadedPage advances only on a non-empty page. If page 3 comes back
                        // empty, loadedPage stays at 2 and the next load-more asks for 3 again. An
                        // empty page after the first shows the all-loaded toast.
                        if (evids != null && !evids.isEmpty()) {
                            loadedPage = page;
                        } else if (page > 1) {
                            ToastUtils.show("已加载全部");
                        }
                        // Called even when the list is empty, with a flag that is true only for
                        // pages after the first.
                        adapter.setData(evids, page > 1);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_wait_apply_activity;
    }

    /**
     * Row adapter over EvidBean. Checkbox state comes from selectedIds, not from the row, so a
     * recycled row shows the state of the bean it now holds.
     */
    private class EvidAdapter extends BaseRecyclerAdapter<EvidBean> {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent,
                int viewType) {
            return inflater.inflate(R.layout.evid_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder,
                EvidBean t,
                int position) {
            ((SwipeItemLayout) holder.itemView).setCanSwipe(false);
            // The row content is filled by the shared binder of the evidence list screen.
            EvidListFragment.bindItemView(t, null, holder, true);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
            checkBox.setChecked(selectedIds.contains(t.evidId));
        }

        /**
         * A tap anywhere on a row flips its checkbox. If ticking would pass maxSelect, the tick is
         * undone and the single-tap toast shows; otherwise the id is added or removed. The
         * select-all checkbox is not changed here.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CheckBox checkBox = (CheckBox) ActivityUtils.findView(view, R.id.checkbox);
            checkBox.toggle();
            EvidBean evidBean = getItem(position);
            if (checkBox.isChecked()) {
                if (!trySelectId(evidBean.evidId, false)) {
                    checkBox.setChecked(false);
                }
            } else {
                selectedIds.remove(evidBean.evidId);
            }
            updateSelectCount();
        }
    }
}
