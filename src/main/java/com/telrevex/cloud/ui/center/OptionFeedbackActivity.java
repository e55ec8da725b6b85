/*
 * Sends the user's feedback text to the server. An empty text field shows a prompt and nothing is
 * sent. Otherwise submitFeedback disables the submit button and shows a loading indicator while
 * the feedback request runs. On success it shows a confirmation and goes back.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.ToastUtils;

public class OptionFeedbackActivity extends BaseActivity {

    @BindView(R.id.et_option)
    EditText etOption;
    @BindView(R.id.button_submit)
    Button btnSubmit;

    @OnClick(R.id.button_submit)
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // Returns early when showIf reports that the text is empty, after it has shown the
                // prompt.
                if (ToastUtils.showIf(TextUtils.isEmpty(etOption.getText().toString()), "请输入您的宝贵意见")) {
                    return;
                }

                // 提交反馈意见
                submitFeedback(etOption.getText().toString());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.option_feekback_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    private void submitFeedback(String content) {
        // Disabled so no second request starts while this one is running.
        btnSubmit.setEnabled(false);

        showLoading("请稍后...");
        ApiClient.create(ApiService.class)
                .feedback(content)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator and enables the button again whenever
                        // ApiObserver calls onFinish.
                        super.onFinish();
                        hideLoading();
                        btnSubmit.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object jsonObject) {

                        hideLoading();
                        btnSubmit.setEnabled(true);
                        ToastUtils.show("提交成功");

                        // Leaves the screen only after a successful submit; otherwise the text
                        // stays for another try.
                        onBackPressed();
                    }
                });
    }
}
