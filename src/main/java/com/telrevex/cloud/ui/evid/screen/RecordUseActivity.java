/*
 * Shows the record_use_activity layout and nothing else, because initView sets up no views,
 * listeners or data.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.os.Bundle;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;

public class RecordUseActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.record_use_activity;
    }

    @Override
    protected void initView( Bundle savedInstanceState ) {

    }
}
