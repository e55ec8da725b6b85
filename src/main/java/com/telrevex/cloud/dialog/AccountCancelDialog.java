/*
 * Shows a confirmation dialog built on the message_dialog layout. Confirming disables the button
 * and calls the cancel-account API. Only a successful answer closes the dialog and posts event 18,
 * and the button is enabled again once the call ends, whatever the outcome.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.EventCenter;

/** Asks once more, then cancels the account on the server; event 18 tells that it is done. */
public class AccountCancelDialog extends Dialog {

    public AccountCancelDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText("确认注销账号");
        ((TextView) findViewById(R.id.tv_message)).setText("注销后账号的信息和证据将无法找回，且该账号无法再登录，确定注销吗？");
        TextView negative = findViewById(R.id.btn_negative);
        negative.setText("取消");
        negative.setOnClickListener(v -> dismiss());
        TextView positive = findViewById(R.id.btn_positive);
        positive.setText("确认注销");
        // The button is passed in so cancelAccount can disable it while the request is pending.
        positive.setOnClickListener(v -> cancelAccount(positive));
    }

    private void cancelAccount(TextView button) {
        // Disabled before the request, so repeated taps cannot send a second cancel request.
        button.setEnabled(false);
        ApiClient.create(ApiService.class).cancelAccount().compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        dismiss();
                        EventCenter.getInstance().post(18);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success and failure alike, so a failed request leaves the
                        // dialog open with the button usable again.
                        button.setEnabled(true);
                    }
                });
    }
}
