/*
 * Lists the items that block an account cancellation for one category: arrears, orders or evidence
 * records, chosen by the type passed to start. start packs the type and an AccountCancelBean into
 * the intent. initView reads them back, attaches a ReasonAdapter built for that type and calls
 * fillReasons, which sets the tip text and gives the adapter an array of NamedItem rows. The
 * adapter uses the same type to pick each row's fixed labels.
 */
package com.telrevex.cloud.ui.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.AccountCancelBean;
import com.telrevex.cloud.ui.BaseActivity;
import common.util.ActivityUtils;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

public class SetCancelReasonActivity extends BaseActivity {

    /**
     * Category codes shared by start, fillReasons and ReasonAdapter. Any other value produces no
     * rows and leaves the tip text unchanged.
     */
    public static final int TYPE_MONEY = 1;
    public static final int TYPE_CHARGE = 2;
    public static final int TYPE_EVID = 3;

    public static void start(Context context, int type, AccountCancelBean cancelBean) {
        Intent intent = new Intent(context, SetCancelReasonActivity.class);

        // The keys "index" and "text" must match the reads in initView. The bean travels as a
        // Serializable extra.
        intent.putExtra("index", type);
        intent.putExtra("text", cancelBean);

        context.startActivity(intent);
    }

    @BindView(R.id.tv_small_tip) TextView mTvTips;
    @BindView(R.id.recycler_view) RecyclerView mRecycler;

    private ReasonAdapter adapter;
    private AccountCancelBean cancelBean;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.set_cancel_reason_activity;
    }

    @Override
    protected void initView(Bundle state) {
        cancelBean = (AccountCancelBean) getIntent().getSerializableExtra("text");
        // A missing type defaults to 0, which matches no category.
        type = getIntent().getIntExtra("index", 0);

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReasonAdapter(type, getLayoutInflater());
        mRecycler.setAdapter(adapter);

        // Must run after the adapter is created, because fillReasons pushes its data into that
        // adapter.
        fillReasons();
    }

    private void fillReasons() {
        // Without a bean, the tip line is hidden and the list stays empty.
        if (cancelBean == null) {
            ActivityUtils.setVisibility(mTvTips, View.GONE);
            return;
        }

        switch (type) {
            case TYPE_MONEY:
                mTvTips.setText(R.string.account_reason_money);
                // The money category always shows exactly one row. Its name is the arrears value
                // with a unit suffix, or "--" when arrears is null, and its content is empty.
                // getName reads cancelBean each time it is called.
                adapter.setData(new AccountCancelBean.NamedItem[] {new AccountCancelBean.NamedItem() {
                    @Override public String getName() {
                        return cancelBean != null && cancelBean.arrears != null
                                ? ( cancelBean.arrears + "币" )
                                : "--";
                    }

                    @Override public String getContent() {
                        return "";
                    }
                }});
                break;
            case TYPE_CHARGE:
                // A null list returns before the tip text is set, which leaves the layout's
                // default tip and an empty list.
                if (cancelBean.valetList == null) return;
                mTvTips.setText(R.string.account_reason_charge);
                AccountCancelBean.NamedItem[] valetItems
                        = new AccountCancelBean.NamedItem[cancelBean.valetList.size()];
                cancelBean.valetList.toArray(valetItems);
                adapter.setData(valetItems);
                break;
            case TYPE_EVID:
                if (cancelBean.evidList == null) return;
                mTvTips.setText(R.string.account_reason_evid);
                AccountCancelBean.NamedItem[] evidItems
                        = new AccountCancelBean.NamedItem[cancelBean.evidList.size()];
                cancelBean.evidList.toArray(evidItems);
                adapter.setData(evidItems);
                break;
        }
    }

    private static class ReasonAdapter extends BaseRecyclerAdapter<AccountCancelBean.NamedItem> {

        private final int type;
        private final LayoutInflater inflater;

        private ReasonAdapter(int tp, LayoutInflater ilfter) {
            type = tp;
            inflater = ilfter;
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false because the RecyclerView attaches the row
            // itself.
            View rootView = inflater.inflate(R.layout.set_cancel_reason_item, parent, false);

            TextView tvName = (TextView) ActivityUtils.findView(rootView, R.id.tv_name_tip);
            TextView tvCon = (TextView) ActivityUtils.findView(rootView, R.id.tv_content_tip);
            // The labels are set per row when the row is created, so every row in this adapter
            // shows the same labels. Money rows hide the content label because their content is
            // empty.
            switch (type) {
                case TYPE_MONEY:
                    tvName.setText("欠费金额");
                    ActivityUtils.setVisibility(tvCon, View.GONE);
                    break;
                case TYPE_CHARGE:
                    tvName.setText("订单名称");
                    tvCon.setText("订单编号");
                    break;
                case TYPE_EVID:
                    tvName.setText("证据名称");
                    tvCon.setText("证据编号");
                    break;
            }

            return rootView;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, AccountCancelBean.NamedItem item, int position) {
            TextView tvName = holder.findView(R.id.tv_name);
            TextView tvCon = holder.findView(R.id.tv_content);

            // Binding fills only the two value views; the labels were already set in
            // onCreateItemView.
            tvName.setText(item.getName());
            tvCon.setText(item.getContent());
        }

    }
}
