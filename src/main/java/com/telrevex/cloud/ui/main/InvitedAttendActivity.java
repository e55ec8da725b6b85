/*
 * Lets a user enter and bind a six-character referral code. On start it makes sure the account's
 * user info is loaded, fetching it if needed. It then shows a notice and blocks confirmation when
 * the user is a child account whose main account is not a distributor. Typing checks the code's
 * format and sends a check request once six characters are entered. Confirming binds the code,
 * updates and saves the stored account, and closes the page either at once or after a three-second
 * countdown dialog.
 */
package com.telrevex.cloud.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.google.gson.JsonObject;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

import java.util.Locale;

public class InvitedAttendActivity extends BaseActivity {
    @BindView(R.id.et_invited_code)
    EditText etCode;

    @BindView(R.id.tv_error_tips)
    TextView tvErrorTips;
    @BindView(R.id.button_sure)
    Button btnSure;
    @BindView(R.id.no_parter_tips)
    TextView noPartView;

    /**
     * Set by showPartnerTips for a blocked child account; while true, the confirm button only
     * closes the page.
     */
    boolean notPartnerBlocked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.invited_attend_activity;
    }

    private void checkInvitedCode(String code) {
        ApiClient.create(ApiService3.class).checkInviteCode(code)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    // The reply body is not used on success.
                    @Override
                    public void onSuccess(JsonObject jsonBean) {
                    }
                });
    }

    private TextWatcher createCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error tip follows the format check on every change, including partial
                // entries.
                tvErrorTips.setVisibility(FileUtil.isInviteCode(s.toString()) ? View.GONE : View.VISIBLE);
                // A server check is sent only at exactly six characters, and only when the format
                // is valid.
                if (s.length() == 6) {
                    String code = s.toString();
                    if (!FileUtil.isInviteCode(code)) {
                        ToastUtils.show("推荐码格式不正确");
                        return;
                    }
                    checkInvitedCode(code);// 检查填写的推荐码
                }
            }
        };
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // User info is checked before the watcher is attached.
        checkUserInfoThenShow();
        etCode.addTextChangedListener(createCodeWatcher());
    }

    private void checkUserInfoThenShow() {
        // App.getAccount() is assumed non-null here. If infoBean is missing, it is fetched first; on
        // failure, "加载失败" is shown in the tip view, and tapping the tip retries.
        if (App.getAccount().infoBean != null) {
            showPartnerTips();
        } else {
            // 试图加载用户信息
            showLoading(getString(R.string.loading));
            EvidActions.loadUserInfo(new ApiObserver<UserInfoBean>() {
                @Override
                public void onFinish() {
                    // Hides the loading view whether the request succeeds or fails.
                    super.onFinish();
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    ((View) noPartView.getParent()).setVisibility(View.VISIBLE);
                    noPartView.setText("加载失败");
                }

                @Override
                public void onSuccess(UserInfoBean bean) {
                    // 显示是否为合作伙伴
                    showPartnerTips();
                }
            });
        }
    }

    /**
     * 显示是否为合作伙伴的提示渲染
     */
    private void showPartnerTips() {
        UserBean user = App.getAccount();
        UserInfoBean bean = user.infoBean;
        // The notice and the block apply only when info is loaded, the account is a child account
        // and the user is not yet a distributor. The message names the unit, or the user account
        // when the unit name is empty.
        if (bean != null && OrgBean.isChildAccount() && !bean.isDistributor) {
            ((View) noPartView.getParent()).setVisibility(View.VISIBLE);
            notPartnerBlocked = true;
            noPartView.setText(String.format("抱歉！您所在[%s]的主账号尚未成为合作伙伴，您可以向贵公司反馈加入哦~", TextUtils.isEmpty(bean.unitName) ? user.userAccount : bean.unitName));
        } else {
            ((View) noPartView.getParent()).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.button_sure, R.id.no_parter_tips})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sure:
                if (notPartnerBlocked) {
                    // 不是合作伙伴，禁止操作
                    finish();
                    return;
                }
                // An invalid code shows the tip and a toast, and nothing is sent.
                String code = etCode.getText().toString();
                boolean validCode = FileUtil.isInviteCode(code);
                tvErrorTips.setVisibility(validCode ? View.GONE : View.VISIBLE);
                if (!validCode) {
                    ToastUtils.show(R.string.center_invited_attend);
                } else {
                    bindInviteCode(code);
                }
                break;
            case R.id.no_parter_tips:
                // Tapping the tip after a failed load tries again.
                checkUserInfoThenShow();
                break;
        }
    }

    /**
     * 提交绑定上级推荐码
     */
    private void bindInviteCode(String code) {
        // The button stays disabled until the request finishes either way, so the code cannot be
        // sent twice at once.
        btnSure.setEnabled(false);
        ApiClient.create(ApiService3.class).bindInviteCode(code)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        btnSure.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(JsonObject jsonBean) {
                        // The local copy is updated from the reply and marked as a distributor,
                        // then the whole account is saved.
                        UserInfoBean bean = App.getAccount().infoBean;
                        if (bean != null) {
                            bean.recommendCode = ApiObserver.getString(jsonBean, "recommendCode");
                            bean.distributionPromotionUrl = ApiObserver.getString(jsonBean, "distributionPromotionUrl");
                            bean.isDistributor = true;
                        }
                        App.getInstance().saveUser(App.getAccount());// 保存更新后的用户信息
                        // Org accounts get a toast and close at once; others see the countdown
                        // dialog.
                        if (OrgBean.isOrgAccount()) {
                            ToastUtils.show("恭喜您 ! 参加成功~");
                            finish();
                        } else {
                            // 显示倒计时提示框后退出
                            showSuccessCountdownDialog();
                        }

                    }
                });
    }

    /**
     * 显示倒计时提示窗
     */
    private void showSuccessCountdownDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogTransparent);
        dialog.setContentView(R.layout.dialog_countdown_tips);
        Window window = dialog.getWindow();
        if (window != null) {
            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            TextView tvCountdown = (TextView) window.findViewById(R.id.tv_countdown_tips);
            View layoutBtn = window.findViewById(R.id.layout_btn);
            ActivityUtils.setVisibility(layoutBtn, View.GONE);
            tvContent.setText(R.string.center_invited_successful);
            tvCountdown.setVisibility(View.VISIBLE);
            // The countdown shows 3, then drops by one each second through 2, 1 and 0. At 0 the
            // dialog closes and the activity finishes, about three seconds after the dialog
            // appears.
            tvCountdown.setText(String.format(Locale.CHINA, "（%d S）", 3));
            tvCountdown.postDelayed(new Runnable() {
                int count = 3;

                @Override
                public void run() {
                    tvCountdown.setText(String.format(Locale.CHINA, "（%d S）", --count));
                    if (count > 0) {
                        tvCountdown.postDelayed(this, 1000);
                    } else {
                        dialog.dismiss();
                        finish();
                    }
                }
            }, 1000);
            // This listener ends the dialog and the activity the same way the countdown does.
            layoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        dialog.show();
    }
}
