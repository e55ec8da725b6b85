/*
 * Lists sub-accounts page by page from the server. Pull-to-refresh reloads page 1, and load-more
 * requests the page after the last one loaded. Each response is parsed from the SonAccountList
 * JSON array, merged into the adapter, re-sorted and shown, and the page counter advances only on
 * success. Tapping an item opens its detail screen, the add button opens the add screen, and an OK
 * result from either reloads page 1.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ToastUtils;
import common.util.ActivityUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 子账户列表
 */
public class SubAccountListActivity extends BaseActivity {
    /**
     * Request codes for the add and detail screens; onActivityResult does not tell them apart.
     */
    static final int REQUEST_ADD = 12;
    static final int REQUEST_DETAIL = 13;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view_sub)
    RecyclerView recyclerView;
    @BindView(R.id.empty_hint_view)
    EmptyHintView emptyHintView;

    private SubAccountAdapter adapter;

    /**
     * Last page loaded successfully. Load-more asks for page + 1, and only onSuccess updates this
     * value, so a failed request leaves it unchanged.
     */
    private int page = 1;

    @OnClick({R.id.button_add})
    void onClick(View view) {
        if (view.getId() == R.id.button_add) {
            ActivityUtils.startForResult(this, SubAccountAddActivity.class, REQUEST_ADD);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_account_list_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new SubAccountAdapter());
        // The loading dialog is shown only for the first load, while onFinish hides it after every
        // request.
        showLoading("请稍后...");
        loadSubAccounts(page);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadSubAccounts(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadSubAccounts(page + 1);
            }
        });

    }

    /**
     * A pageNo of 1 replaces the list; any other page is appended to it.
     */
    private void loadSubAccounts(final int pageNo) {
        ApiClient.create(ApiService.class).getSubAccountList(pageNo)
                .map(ApiObserver.mapper(this::parseSubAccounts))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<ArrayList<SubAccountBean>>() {
                    @Override
                    public void onSuccess(ArrayList<SubAccountBean> array) {
                        if (pageNo == 1) {
                            adapter.setData(array);
                            // After a full reload, load-more is re-enabled however many items came
                            // back, so the end of the list is found on the next load-more.
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            adapter.addData(array);
                            // A page shorter than 50 items is taken as the last one. Example: with
                            // page 2 shown, load-more fetches page 3 and gets 30 items, so the
                            // toast shows, load-more is disabled and page becomes 3.
                            if (array.size() < 50) {
                                ToastUtils.show("已加载全部");
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                        }
                        // The whole list, old and new items, is re-sorted after each load, so
                        // appended rows can move above rows already shown.
                        Collections.sort(adapter.getData(), new SubAccountBean.SubAccountComparator());
                        adapter.notifyDataSetChanged();

                        // The empty hint is shown only when the adapter holds no items after the
                        // merge.
                        emptyHintView.setVisibility(adapter.getData().size() == 0 ? View.VISIBLE : View.GONE);
                        page = pageNo;
                    }

                    @Override
                    public void onFinish() {
                        // Ends both indicators, since either refresh or load-more may have started
                        // this request.
                        super.onFinish();
                        hideLoading();
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    private ArrayList<SubAccountBean> parseSubAccounts(JsonObject jo) throws Exception {
        Gson gson = new Gson();
        Type collectionType =new TypeToken<ArrayList<SubAccountBean>>(){}.getType();
        // Only the SonAccountList member of the response is read; any other members are ignored.
        return gson.fromJson(jo.get("SonAccountList"), collectionType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads from page 1, which also resets the page counter once that load
        // succeeds.
        if (resultCode == RESULT_OK) {
            loadSubAccounts(1);
        }
    }

    class SubAccountAdapter extends BaseRecyclerAdapter<SubAccountBean> {
        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.sub_account_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, SubAccountBean item, int position) {
            TextView textViewName = holder.findView(R.id.textView_name);
            TextView textViewState = holder.findView(R.id.textViewState);
            TextView textViewAccount = holder.findView(R.id.textViewAccount);
            TextView textViewPhone = holder.findView(R.id.textViewPhone);
            TextView tvNoRealName = holder.findView(R.id.tvNoRealName);
            textViewName.setText(item.contact);
            textViewState.setText(item.getAccountState());
            textViewAccount.setText(item.accountName);
            textViewPhone.setText(item.contactPhone);

            // The no-real-name hint is hidden only when auditState is exactly the string "9"; null
            // or any other value shows it.
            tvNoRealName.setVisibility("9".equals(item.auditState) ? View.GONE : View.VISIBLE);
            // Activated accounts get a blue badge with white text, and all others a white badge
            // with dark grey text.
            if (item.isActivated()) {
                textViewState.setBackgroundResource(R.drawable.round_corner_blue_shape);
                textViewState.setTextColor(Color.WHITE);
            } else {
                textViewState.setBackgroundResource(R.drawable.round_corner_white_shape);
                textViewState.setTextColor(0xFF404040);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            SubAccountBean subAccountBean = getItem(position);
            // Opens the detail screen for the tapped item with REQUEST_DETAIL, so an OK result
            // from it reloads this list.
            SubAccountDetailActivity.start(getActivity(), subAccountBean, REQUEST_DETAIL);
        }
    }
}
