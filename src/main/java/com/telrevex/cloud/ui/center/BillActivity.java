/*
 * Shows the user's bills in pages of 20, with pull-to-refresh and load-more. loadBills replaces
 * the list for page 1 and appends for any other page. It records currentPage only on success, so
 * the next load-more asks for the page after the last one loaded. An empty first page shows a tip
 * that reloads when clicked. An empty later page turns load-more off until the next page-1 load
 * turns it back on. Tapping a row expands its detail and collapses any other row.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.BillBean;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ToastUtils;

import java.util.List;

public class BillActivity extends BaseActivity {

    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.tv_tips) TextView tvTips;

    private BillAdapter adapter;

    /**
     * Stays at the last page loaded when a request fails, so a retried load-more asks for the same
     * next page. It is 0 before the first success, which makes that load-more ask for page 1.
     */
    private int currentPage;

    private void loadBills(final int page) {
        showLoading("加载中");
        ApiClient.create(ApiService.class).getBills(page, 20).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<List<BillBean>>() {
            @Override
            public void onFinish() {
                // Both the refresh and the load-more indicators are stopped after every request,
                // whichever gesture started it.
                super.onFinish();
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

                hideLoading();
            }

            @Override
            public void onSuccess(List<BillBean> bills) {
                // Page 1 turns load-more back on, undoing the switch-off that follows an empty
                // later page.
                if (page == 1) {
                    adapter.setData(bills);
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    adapter.addData(bills);
                }
                // This check runs after setData, so an empty page 1 still clears the old rows
                // before the tip is shown.
                if (bills == null || bills.size() == 0) {
                    if (page == 1) {
                        tvTips.setText("您还没有账单记录");
                        tvTips.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.show("已全部加载完！");
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
                currentPage = page;
            }

        });
    }

    @OnClick({R.id.tv_tips})
    void onClick(View view) {
        if (view.getId() == R.id.tv_tips) {
            loadBills(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bill_activiy;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new BillAdapter());
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadBills(currentPage + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadBills(1);
            }
        });
        loadBills(1);
    }

    class BillAdapter extends BaseRecyclerAdapter<BillBean> {

        /**
         * Position whose detail is shown, or -1 for none; at most one row is expanded at a time.
         */
        private int selectedPosition = -1;
        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.bill_list_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, BillBean bean, int position) {
            ImageView ivType = holder.getImageView(R.id.ivType);
            TextView tvType = holder.findView(R.id.tvType);
            TextView tvTime = holder.findView(R.id.tvTime);
            TextView tvPay = holder.findView(R.id.tvPay);
            TextView tvDetail = holder.findView(R.id.tvDetail);

            ivType.setImageResource(bean.isRechargeType() ? R.mipmap.bill_money_add : R.mipmap.bill_money_subtract);
            tvType.setText(bean.itemOrderType());
            tvTime.setText(bean.itemTime());
            tvPay.setText(bean.itemPay());
            tvDetail.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            tvDetail.setText(bean.getBillDetail());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // Tapping the open row sets -1 and collapses it. Tapping another row moves the
            // expansion there: tapping 2 and then 5 opens 5 and closes 2. notifyDataSetChanged
            // rebinds every row, so the old row hides its detail.
            selectedPosition = selectedPosition == position ? -1 : position;
            notifyDataSetChanged();
        }
    }
}
