/*
 * Runs the account-cancellation screen in three display states: normal, failed and success.
 * Tapping cancel calls checkAccountCancel. A success opens AccountCancelDialog. An error with code
 * 101 parses the response into AccountCancelBean and shows the failed state with one row per
 * outstanding item, and each row opens SetCancelReasonActivity. The success state is reached only
 * through event 18, received after registerEvent. Pressing back in that state clears the stored
 * auto-login flag and password and relaunches RootActivity.
 */
package com.telrevex.cloud.ui.center;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.AccountCancelBean;
import com.telrevex.cloud.dialog.AccountCancelDialog;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import common.util.ActivityUtils;

import common.util.ActivityUtils;
import common.util.PrefUtils;

public class SetAccountCancelActivity extends BaseActivity {
    /**
     * State values read by onBackPressed; they change only through showState.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_CANCEL_FAILED = 1;
    private static final int STATE_CANCEL_SUCCESS = 2;

    @BindView(R.id.iv_tips)
    ImageView mIvTips;
    @BindView(R.id.tv_tips)
    TextView mTvTips;
    @BindView(R.id.small_tip_layout)
    View mLayoutSmallTips;
    @BindView(R.id.iv_small_tip)
    ImageView mIvSmallTips;
    @BindView(R.id.tv_small_tip)
    TextView mTvSmallTips;
    @BindView(R.id.charge)
    TextView mTvCharge;
    @BindView(R.id.charge_tips)
    TextView mTvChargeTips;
    @BindView(R.id.iv_arrow_charge)
    View mIvArrowCharge;
    @BindView(R.id.evid)
    TextView mTvEvid;
    @BindView(R.id.evid_tips)
    TextView mTvEvidTips;
    @BindView(R.id.iv_arrow_evid)
    View mIvArrowEvid;
    @BindView(R.id.iv_arrow_money)
    View mIvArrowMoney;
    @BindView(R.id.tv_agree)
    TextView mTvAgree;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.cancel_success)
    View mLayoutCancelSuccess;
    @BindView(R.id.charge_layout)
    View mLayoutCharge;
    @BindView(R.id.evid_layout)
    View mLayoutEvid;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    @BindView(R.id.money)
    TextView mTvMoney;
    @BindView(R.id.money_tips)
    TextView mTvMoneyTips;
    @BindView(R.id.money_layout)
    View mLayoutMoney;

    private int state = STATE_NORMAL;
    /**
     * Set only from a code-101 error response, and passed unchanged to SetCancelReasonActivity.
     */
    private AccountCancelBean accountCancelBean;

    private void loadCancelInfo() {
        // The loading indicator is hidden in onFinish, not in each result branch.
        showLoading(getString(R.string.loading));
        ApiService api = ApiClient.create(ApiService.class);
        api.checkAccountCancel().compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onErrorData(int what, String message, JsonObject data) {
                // Only code 101 is parsed into a bean. Any other error code shows the server
                // message in a dialog with no negative button.
                if (what == 101) {
                    Gson gson = new Gson();
                    accountCancelBean = gson.fromJson(data, AccountCancelBean.class);
                    showState(STATE_CANCEL_FAILED);
                } else {
                    new MessageDialog().setTitle("注销确认失败").setMessage(message).
                            setNegativeButton(null, null).show(getActivity());
                }
            }

            @Override
            public void onSuccess(JsonObject o) {
                // A passing check opens the confirmation dialog and leaves the screen state
                // unchanged.
                showCancelDialog();
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    private void openAgreement(View view) {
        new WebActivity.Build("https://api.service.example/api/accountCancellationAgreement.action", "账号注销协议")
                .addToken().show(getActivity());
    }

    /**
     * Created on first use and reused on later taps; dismissed in onDestroy.
     */
    private Dialog cancelDialog;

    /**
     * Each state sets only the views it lists, so other views keep values from the previous state.
     * For example, STATE_NORMAL leaves mTvCancel's visibility as it was.
     */
    private void showState(int s) {
        state = s;
        switch (state) {
            case STATE_NORMAL:
                // In the normal state the reason rows are disabled and lose their arrows until a
                // failed check enables them.
                mLayoutCharge.setEnabled(false);
                mLayoutEvid.setEnabled(false);
                mIvArrowCharge.setVisibility(View.GONE);
                mIvArrowEvid.setVisibility(View.GONE);
                mLayoutMoney.setVisibility(View.GONE);
                mLayoutCancelSuccess.setVisibility(View.GONE);
                ActivityUtils.setVisibility(mTvConfirm, View.GONE);
                break;
            case STATE_CANCEL_FAILED:
                mIvTips.setImageResource(R.mipmap.ic_cancel_fail);
                mTvTips.setText(R.string.account_cancel_failed);

                mLayoutSmallTips.setVisibility(View.VISIBLE);
                mLayoutSmallTips.setBackgroundResource(R.drawable.bg_light_yellow_round);
                mIvSmallTips.setImageResource(R.mipmap.ic_evid_un_save);
                mTvSmallTips.setText(R.string.account_cancel_reason_tips);
                mTvSmallTips.setTextColor(0xffed6a0c);
                //只展示未完成的项
                mTvCharge.setText(R.string.account_cancel_reason_charge);
                mTvChargeTips.setText(R.string.account_cancel_reason_charge_tips);
                mTvEvid.setText(R.string.account_cancel_reason_evid);
                mTvEvidTips.setText(R.string.account_cancel_reason_evid_tips);
                mIvArrowCharge.setVisibility(View.VISIBLE);
                mIvArrowEvid.setVisibility(View.VISIBLE);

                mLayoutCharge.setEnabled(true);
                mLayoutEvid.setEnabled(true);
                // Each row is shown only when its data is present. For example, a valetList of two
                // entries with an empty evidList shows the charge row and hides the evid row. A
                // null bean leaves the three rows' visibility unchanged.
                if (accountCancelBean != null) {
                    mLayoutCharge.setVisibility(accountCancelBean.valetList != null
                            && accountCancelBean.valetList.size() > 0 ? View.VISIBLE : View.GONE);
                    mLayoutEvid.setVisibility(accountCancelBean.evidList != null && accountCancelBean.evidList.size() > 0 ? View.VISIBLE : View.GONE);
                    mLayoutMoney.setVisibility(TextUtils.isEmpty(accountCancelBean.arrears) ? View.GONE : View.VISIBLE);
                }

                mLayoutCancelSuccess.setVisibility(View.GONE);
                // The cancel button is hidden, so the check is not repeated from the failed state.
                ActivityUtils.setVisibility(mTvCancel, View.GONE);
                ActivityUtils.setVisibility(mTvConfirm, View.GONE);
                break;
            case STATE_CANCEL_SUCCESS:
                mIvTips.setImageResource(R.mipmap.ic_cancle_success);
                mTvTips.setText(R.string.account_cancel_success);
                mLayoutCancelSuccess.setVisibility(View.VISIBLE);
                ActivityUtils.setVisibility(mTvCancel, View.GONE);
                ActivityUtils.setVisibility(mTvConfirm, View.VISIBLE);
                mTvAgree.setVisibility(View.GONE);
                mLayoutMoney.setVisibility(View.GONE);

                mLayoutCharge.setVisibility(View.GONE);
                mLayoutEvid.setVisibility(View.GONE);
                mLayoutSmallTips.setVisibility(View.GONE);
                break;
        }

    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new AccountCancelDialog(getActivity());
        }
        cancelDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The saved login is cleared before RootActivity is relaunched with 3, and the screen then
        // closes through super.onBackPressed.
        if (state == STATE_CANCEL_SUCCESS) {
            PrefUtils.putBoolean("file_user", "isAutomaticLogin", false);
            PrefUtils.putString("file_user", "loginPassword"
                    , "");
            RootActivity.launch(getActivity(), 3);
        }
        super.onBackPressed();
    }

    @OnClick({R.id.charge_layout, R.id.evid_layout, R.id.tv_cancel, R.id.tv_confirm, R.id.money_layout})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                loadCancelInfo();
                break;
            case R.id.charge_layout:
                // Each row passes its own number (charge 2, evid 3, money 1) together with the
                // bean from the last failed check.
                SetCancelReasonActivity.start(getActivity(), 2, accountCancelBean);
                break;
            case R.id.evid_layout:
                SetCancelReasonActivity.start(getActivity(), 3, accountCancelBean);
                break;
            case R.id.money_layout:
                SetCancelReasonActivity.start(getActivity(), 1, accountCancelBean);
                break;
            case R.id.tv_confirm:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before destruction keeps its window from outliving the
        // activity.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(int what, Object data) {
        // Event 18 is the only event handled here, and it switches to the success state.
        if (what == 18) {
            showState(STATE_CANCEL_SUCCESS);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.set_account_cancel_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String text = mTvAgree.getText().toString();
        // The clickable span runs from the first "《" to the end of the agreement text.
        ActivityUtils.setClickSpan(mTvAgree, text,
                text.indexOf("《"), text.length(),
                0xff1677ff, false, v -> {
                    openAgreement(v);
                });

        // The initial state is applied before events are registered.
        showState(STATE_NORMAL);
        registerEvent();
    }


}
