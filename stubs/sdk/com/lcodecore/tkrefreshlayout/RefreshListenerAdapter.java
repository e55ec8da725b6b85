// Stand-in for com.lcodecore.tkrefreshlayout.RefreshListenerAdapter (the TwinklingRefreshLayout library, which no
// registry serves): the callbacks the app overrides, all empty by default.
package com.lcodecore.tkrefreshlayout;

/**
 * This stub has none of the library's pull-up, releasing, cancel or load-more-finished callbacks,
 * so such overrides never run.
 */
public abstract class RefreshListenerAdapter {

    /** The content is pulled down; fraction is the pulled distance over the refresh threshold. */
    public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    public void onFinishRefresh() {
    }
}
