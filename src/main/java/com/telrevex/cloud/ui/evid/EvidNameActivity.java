/*
 * Lets the user rename one evidence item. The caller passes the evidence id and the current name.
 * The click handler checks that the input is non-empty, the id is present and the name has
 * changed. requestRename then sends the new name to the server, writes it into the local EvidBean
 * table only after the call succeeds, and returns it to the caller under "text" with RESULT_OK.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.FileUtil;
import common.util.ToastUtils;

public class EvidNameActivity extends BaseActivity {
    /**
     * The id travels under the "title" key and the name under "text"; initView reads them back
     * with the same keys.
     */
    public static void start(Activity activity, String evidId, String name, int requestCode) {
        Intent intent = new Intent(activity, EvidNameActivity.class);
        intent.putExtra("text", name);
        intent.putExtra("title", evidId);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.etInput)
    EditText etInput;

    private String originalName;
    private String evidId;

    @Override
    protected int getLayoutId() {
        return R.layout.evid_name_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        evidId = getIntent().getStringExtra("title");
        originalName = getIntent().getStringExtra("text");
        etInput.setText(originalName);
        // Input passes through FileUtil's filter and a 50-character cap that carries its own
        // message.
        etInput.setFilters(new InputFilter[]{FileUtil.inputFilter(), FileUtil.maxLengthFilter(50, "请输入50字符以内的证据名称")});
        etInput.requestFocus();
    }

    @OnClick({R.id.ivClear, R.id.btn_opera})
    void onClick(View view) {
        if (view.getId() == R.id.ivClear) {
            etInput.setText("");
        } else if (view.getId() == R.id.btn_opera) {
            // Each check shows its toast and stops the save; their order decides which message the
            // user sees first.
            if (ToastUtils.showIf(etInput.length() == 0, "请输入证据名称")) {
                return;
            }
            if (ToastUtils.showIf(evidId == null, "证据id不存在，请退出重进页面")) {
                return;
            }
            // Comparing against the original name avoids sending a request that would change
            // nothing.
            if (ToastUtils.showIf(TextUtils.equals(etInput.getText().toString(), originalName), "证据名称未改变")) {
                return;
            }
            requestRename(etInput.getText().toString());
        }
    }

    private void requestRename(String name) {
        // The local update sits in map, so it runs only after the rename call emits a result. If
        // it throws, the stream errors and onSuccess is skipped.
        ApiClient.create(ApiService2.class).renameEvid(evidId, name)
                .map(x -> updateNameInDb(name, x)) //修改数据库
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object ignore) {
                        Intent intent = new Intent();
                        intent.putExtra("text", name);
                        setResult(Activity.RESULT_OK, intent);
                        ToastUtils.show("修改成功");
                        // The result set just above travels back to the caller with the finishing
                        // activity.
                        onBackPressed();
                    }
                });
    }

    /**
     * Every row whose evid_id equals evidId gets the new name. x is returned unchanged so the
     * response continues down the chain.
     */
    private Object updateNameInDb(String name, Object x) throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", name);
        App.getDb().update(EvidBean.class, values, "evid_id=?", new String[]{evidId});
        return x;
    }
}
