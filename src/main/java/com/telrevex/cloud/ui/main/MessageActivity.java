/*
 * Shows the account's system messages in a pull-to-refresh list. initView sets up the refresh
 * layout, layout manager and adapter, then calls loadMessages, and each pull-down calls it again.
 * loadMessages fetches the messages, drops every entry whose isMsg() is false and replaces the
 * adapter's data. Tapping a row opens its detail page only when isArticle() is true. A long press
 * asks for confirmation; deleteMessage then deletes the message on the server and, on success,
 * removes that row from the adapter. mAdapter is shared by loading, binding and deleting, so
 * setupAdapter has to run before the first load.
 */
package com.telrevex.cloud.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.MessageBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.MessageService;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.ImageLoader;
import common.util.ToastUtils;

import java.util.List;

/**
 * 系统消息列表
 */
public class MessageActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Assigned in setupAdapter; loadMessages and deleteMessage both dereference it, so it must be
     * set before either runs.
     */
    private BaseRecyclerAdapter<MessageBean> mAdapter;

    // 删除消息
    private void deleteMessage(int position) {
        // The loading indicator shown here is hidden again in the observer's onFinish.
        showLoading("正在删除...");

        // The message id is read from the adapter when the request starts, but the row is removed
        // only in onSuccess, so a failed request leaves the list unchanged.
        ApiClient.create(MessageService.class)
                .deleteMessage(mAdapter.getItem(position).msgId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show("删除成功");
                        // Removes by the index the row carried when it was bound, which was read
                        // back from the view tag.
                        mAdapter.removeItem(position);
                    }
                });
    }

    // 加载消息
    private void loadMessages() {
        showLoading("请稍后...");
        ApiClient.create(MessageService.class)
                .getMessages()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<List<MessageBean>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The same onFinish ends both the pull-to-refresh animation and the
                        // loading indicator, because the first load and later refreshes share this
                        // method.
                        mRefreshLayout.finishRefreshing();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(List<MessageBean> list) {
                        if (list != null) {
                            // Walks backwards so a removal never shifts an index not yet visited;
                            // for [msg, other, other], i=2 and then i=1 are removed, leaving
                            // [msg].
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (!list.get(i).isMsg())
                                    list.remove(i);
                            }
                        }
                        // A null list is passed to setData unchanged.
                        mAdapter.setData(list);
                    }
                });
    }


    private void setupAdapter() {
        mRecyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<MessageBean>() {

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.message_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, MessageBean item, int position) {
                TextView tvTime = holder.getTextView(R.id.tvTime);
                TextView tvTitle = holder.getTextView(R.id.tvTitle);
                ImageView ivImg = (ImageView) holder.getView(R.id.ivImg);
                TextView tvContent = holder.getTextView(R.id.tvContent);
                View tvLine = holder.getView(R.id.tvLine);
                TextView tvToDetail = holder.getTextView(R.id.tvToDetail);
                View layoutContent = holder.getView(R.id.layoutContent);

                tvTime.setText(item.getCreateTime());
                tvTitle.setText(item.msgTitle);
                tvContent.setText(item.msgContent);
                // Both branches set visibility explicitly because a recycled holder keeps the
                // previous row's state; the logo URL gets the message id appended as a query
                // parameter, e.g. "<logoUrl>?msgId=7" for id 7.
                if (item.hasLogo()) {
                    ivImg.setVisibility(View.VISIBLE);
                    ImageLoader.load(getContext(),ivImg, String.format("%s?msgId=%s", item.logoUrl, item.msgId));
                } else {
                    ivImg.setVisibility(View.GONE);
                }

                // Article rows are clamped to two lines with an ellipsis and show the divider and
                // detail link; the else branch undoes each of these for recycled views.
                if (item.isArticle()) {
                    ActivityUtils.addClickEffect(layoutContent);
                    tvContent.setMaxLines(2);
                    tvContent.setEllipsize(TextUtils.TruncateAt.END);
                    tvLine.setVisibility(View.VISIBLE);
                    tvToDetail.setVisibility(View.VISIBLE);
                } else {
                    // Clears any touch listener left on a recycled view by an earlier article row.
                    layoutContent.setOnTouchListener(null);
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                    tvContent.setEllipsize(null);
                    tvLine.setVisibility(View.GONE);
                    tvToDetail.setVisibility(View.GONE);
                }

                // Both click handlers read the row index back from this tag, which is rewritten on
                // every bind.
                layoutContent.setTag(position);
                layoutContent.setOnLongClickListener(view -> {
                    new MessageDialog()
                            .setTitle("长按删除")
                            .setMessage("确定删除该消息吗？")
                            .setPositiveButton(null, (dialog, which) -> {
                                int p = (Integer) view.getTag();
                                deleteMessage(p);
                            })
                            .show(getContext());
                    // The long press is consumed, so the release does not also open the article.
                    return true;
                });

                layoutContent.setOnClickListener(view -> {
                    int p = (Integer) view.getTag();
                    MessageBean bean = getItem(p);
                    // Clicks on non-article rows do nothing.
                    if (bean.isArticle())
                        new WebActivity.Build(bean.detailUrl, bean.msgTitle).fixUrlTitle(true).show(getContext());
                });
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.refresh_recyclerview_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        getTitleBar().setTitle("消息中心");

        // 下拉刷新
        mRefreshLayout.setEnableLoadmore(false);
        // Load-more is turned off on the line above, so only pull-down is active, and each
        // pull-down reloads the whole list.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadMessages();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must come before loadMessages, whose response handler writes into mAdapter.
        setupAdapter();

        loadMessages();
    }
}
