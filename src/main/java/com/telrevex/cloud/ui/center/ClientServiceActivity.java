/*
 * Shows the customer-service screen, where tapping the hotline text passes a fixed number to
 * FileUtil.callPhone.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.FileUtil;

/**
 * 客服中心: the service hotline, called on a tap.
 */
public class ClientServiceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.client_service_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The number is passed as written, dashes included.
        findViewById(R.id.tv_hotline).setOnClickListener(v -> FileUtil.callPhone(this, "400-000-0000"));
    }
}
