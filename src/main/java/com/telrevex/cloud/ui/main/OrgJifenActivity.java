/*
 * Shows the signed-in user's points and their partner and staff totals above a paged list of
 * sub-accounts with their points. loadData(1), used for the first load and for pull-down, fetches
 * the totals and the first page; load-more asks for mCurrentPage + 1 and appends it. mCurrentPage
 * advances only when a page returns at least one item, so an empty or failed page is asked for
 * again on the next load-more. Tapping a row opens InvitedFriendsActivity for that sub-account.
 */
package com.telrevex.cloud.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * 机构积分
 */
public class OrgJifenActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.my_jifen)
    TextView mTvMyJifen;
    @BindView(R.id.tv_parter_number)
    TextView mTvPartner;
    @BindView(R.id.tv_child_number)
    TextView mTvChild;

    private JifenAdapter mAdapter;
    /**
     * The last page that returned data; it stays 0 until the first non-empty response.
     */
    private int mCurrentPage; // 用于分页

    private void loadData(int page) {

        // Only page 1 shows the loading indicator and reloads the totals; hideLoading is called
        // inside updateStats, which both onSuccess and onError reach.
        if (page == 1) { // 首屏
            showLoading("请稍后...");
            ApiClient.create(ApiService3.class)
                    .getAccountInfo(App.getAccount().userId)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<JsonObject>() {
                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            // On error all three totals show 0.
                            updateStats(0, 0, 0);
                        }

                        @Override
                        public void onSuccess(JsonObject json) {
                            // The cast to long drops any fraction, so 12.9 is shown as "12".
                            long myJifen = (long) ApiObserver.getNumber(json, "points");
                            long partnerJifen = (long) ApiObserver.getNumber(json, "totalPartnerAmount");
                            long childJifen = (long) ApiObserver.getNumber(json, "totalStaffAmount");
                            updateStats(myJifen, partnerJifen, childJifen);
                        }

                        private void updateStats(long myJifen, long partnerJifen, long childJifen) {
                            mTvMyJifen.setText(String.valueOf(myJifen));
                            mTvPartner.setText(String.valueOf(partnerJifen));
                            mTvChild.setText(String.valueOf(childJifen));
                            hideLoading();
                        }
                    });
        }


        ApiClient.create(ApiService3.class)
                .getSubAccounts(page)
                .map(ApiObserver.mapper(new Function<JsonObject, List<SubAccountBean>>() {
                    @Override
                    public List<SubAccountBean> apply(JsonObject json) throws Exception {
                        JsonArray array = json.getAsJsonArray("subAccountList");
                        List<SubAccountBean> list = (List<SubAccountBean>) new Gson().fromJson(array, new TypeToken<List<SubAccountBean>>() {
                        }.getType());

                        return list;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<List<SubAccountBean>>() {

                    @Override
                    public void onFinish() {
                        // Both indicators are stopped because refresh and load-more share this
                        // request.
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onSuccess(List<SubAccountBean> list) {

                        // An empty or null page keeps the current rows and mCurrentPage; e.g. if
                        // page 3 comes back empty, the next load-more asks for 3 again.
                        if (list == null || list.isEmpty())
                            return;

                        mCurrentPage = page;

                        // Page 1 replaces the list and later pages are appended.
                        if (page == 1)
                            mAdapter.setData(list);
                        else
                            mAdapter.addData(list);
                    }
                });

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // 下拉刷新
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadData(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // E.g. after pages 1 and 2 have loaded, mCurrentPage is 2, so this asks for page
                // 3.
                loadData(mCurrentPage + 1);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is created before loadData so that responses have somewhere to go.
        mRecyclerView.setAdapter(mAdapter = new JifenAdapter());

        loadData(1);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.org_jifen_activity;
    }

    private class JifenAdapter extends BaseRecyclerAdapter<SubAccountBean> {

        private LayoutInflater inflater;

        JifenAdapter() {
            // The activity's inflater is kept for inflating every row.
            inflater = getLayoutInflater();
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.org_jifen_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, SubAccountBean item, int position) {
            holder.getTextView(R.id.name).setText(item.contact);
            // Points are shown as a plain decimal string.
            holder.getTextView(R.id.number).setText(String.valueOf(item.points));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mAdapter is this same adapter instance; the sub-account's sonUserId and contact go
            // to the next screen as the "userId" and "userName" extras.
            SubAccountBean bean = mAdapter.getItem(position);
            Intent intent = new Intent(getContext(), InvitedFriendsActivity.class);
            intent.putExtra("userId", bean.sonUserId);
            intent.putExtra("userName", bean.contact);
            startActivity(intent);
        }
    }
}
