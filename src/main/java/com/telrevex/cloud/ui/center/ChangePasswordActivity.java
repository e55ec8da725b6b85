/*
 * Checks the old and new password on the form, sends both through PasswordEncoder.encode to the
 * change-password call, and closes the screen once the server accepts.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.FileUtil;
import common.util.PasswordEncoder;
import common.util.ToastUtils;

/**
 * 修改密码: the old and the new login password, both sent encoded as login sends them.
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.change_password_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.button_save).setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View v) {
        String oldPassword = ((EditText) findViewById(R.id.et_old_password)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.et_new_password)).getText().toString();
        // The || stops at the first check that reports true, so only one toast shows: first an
        // empty old password, then a new one that FileUtil.isValidPassword rejects; the old
        // password itself is never checked for format.
        if (ToastUtils.showIf(TextUtils.isEmpty(oldPassword), "请输入原密码") ||
                ToastUtils.showIf(!FileUtil.isValidPassword(newPassword), "密码请输入6-16位数字、英文（区分大小写）的组合")) {
            return;
        }
        // The button stays disabled while the request runs and is turned back on in onFinish, so
        // repeated taps cannot send the change twice.
        v.setEnabled(false);
        ApiClient.create(ApiService3.class)
                .changePassword(PasswordEncoder.encode(oldPassword), PasswordEncoder.encode(newPassword))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show("密码修改成功");
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        v.setEnabled(true);
                    }
                });
    }
}
