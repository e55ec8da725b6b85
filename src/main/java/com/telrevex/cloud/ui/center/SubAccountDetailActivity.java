/*
 * Shows one sub-account passed in the intent and lets the user change its state and delete flag.
 * Name and phone can be edited only while the account is unactivated. State codes are 0 enabled, 1
 * frozen, 2 unactivated and 3 disabled. renderAccountState locks controls according to the loaded
 * state. Save validates the form, asks for confirmation when disabling, then sends
 * updateSubAccount and closes with RESULT_OK or shows the activation dialog.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.FileUtil;
import common.util.ToastUtils;

/**
 * 子账号详情
 */
public class SubAccountDetailActivity extends BaseActivity {
    @BindView(R.id.tv_account)
    TextView tvAccount;//账号
    @BindView(R.id.layout_account_state)
    View layoutAccountState;//账号状态布局

    @BindView(R.id.iv_enabled)
    ImageView ivEnabled;//账号状态  启用
    @BindView(R.id.layout_enabled)
    View layoutEnable;//启用内容区域
    @BindView(R.id.iv_un_enabled)
    ImageView ivUnEnabled;//账号状态  冻结
    @BindView(R.id.layout_un_enabled)
    View layoutFreeze;//冻结布局
    @BindView(R.id.iv_disable)
    ImageView ivDisable;//账号状态  停用
    @BindView(R.id.layout_disable)
    View layoutDisable;//停用布局

    @BindView(R.id.et_name)
    EditText etName;// 姓名
    @BindView(R.id.edit_text_num)
    EditText etNum;//手机号
    @BindView(R.id.ivDeleteState)
    ImageView ivDeleteState;//checkBox 删除状态 0 -账号因删除  1-删除
    @BindView(R.id.button_save)
    Button btnSave;

    /**
     * Starts from the bean's isDisable. onClick can only set 0, 1 or 3, so 2 remains only when
     * loaded that way.
     */
    private int accountState;// 0-启用 1-冻结 3-停用 2-未激活
    private SubAccountBean accountBean;

    @OnClick({R.id.layout_enabled, R.id.layout_un_enabled, R.id.layout_disable, R.id.button_save, R.id.ivDeleteState})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_enabled: //启用
                setAccountState(0);
                break;
            case R.id.layout_un_enabled://冻结
                setAccountState(1);
                break;
            case R.id.layout_disable://停用
                setAccountState(3);
                break;
            case R.id.ivDeleteState:
                ivDeleteState.setSelected(!ivDeleteState.isSelected());
                break;
            case R.id.button_save:
                FileUtil.hideKeyboard(SubAccountDetailActivity.this);
                if (validateForm()) {
                    // Disabling needs confirmation, and the dialog offers only the confirm button
                    // for going ahead.
                    if (accountState == 3) {
                        new MessageDialog()
                                .setTitle("提示")
                                .setMessage("停用的账号的数据和账号名将彻底关闭，并且无法恢复，确认要禁用？")
                                .setPositiveButton("确认禁用", (d, w) -> onDisableConfirmed(d, w))
                                .show(getActivity());
                    } else {
                        saveAccount();
                    }
                }
                break;
        }
    }

    /**
     * Confirming the dialog saves with accountState still 3.
     */
    private void onDisableConfirmed(DialogInterface d, int w) {
        saveAccount();
    }


    /**
     * For state 2, all three state icons end up hidden.
     */
    private void setAccountState(int accountState) {
        this.accountState = accountState;
        ivEnabled.setVisibility(accountState == 0 ? View.VISIBLE : View.GONE); //启用
        ivUnEnabled.setVisibility(accountState == 1 ? View.VISIBLE : View.GONE);//冻结
        ivDisable.setVisibility(accountState == 3 ? View.VISIBLE : View.GONE);//停用
    }

    /**
     * Unactivated accounts also get a '*' check and a phone-format check. Other states check only
     * that the fields are not empty.
     */
    private boolean validateForm() {
        boolean err;
        if (accountState == 2) {//未激活 需要校验姓名手机号
            err = ToastUtils.showIf(TextUtils.isEmpty(etName.getText().toString()), "请输入姓名")
                    || ToastUtils.showIf(etName.getText().toString().contains("*"), "请输入正确姓名,姓名不能带有*号")
                    || ToastUtils.showIf(TextUtils.isEmpty(etNum.getText().toString()), "请输入手机号")
                    || ToastUtils.showIf(!FileUtil.isPhoneNumber(etNum.getText().toString()), "请输入正确手机号码");
        } else {// 其他状态只校验是否为空
            err = ToastUtils.showIf(TextUtils.isEmpty(etName.getText().toString()), "请输入姓名")
                    || ToastUtils.showIf(TextUtils.isEmpty(etNum.getText().toString()), "请输入手机号");
        }
        return !err;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Requires start() or another caller to have put a non-null bean; the next line
        // dereferences it.
        accountBean = (SubAccountBean) getIntent().getSerializableExtra("SubAccountBean");
        tvAccount.setText(accountBean.accountName);
        setAccountState(accountBean.isDisable);
        etName.setText(accountBean.contact);
        etNum.setText(accountBean.contactPhone);
        // delEvid "0" means selected, and saveAccount sends a selected box as "0", so an unchanged
        // flag is sent back unchanged.
        ivDeleteState.setSelected("0".equals(accountBean.delEvid));
        renderAccountState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_account_detail_activity;
    }

    //修改账号
    private void saveAccount() {
        showLoading("请稍后...");
        // The empty defaults mean only unactivated accounts send a name and phone.
        String name = "";
        String num = "";
        if (2 == accountState) {
            name = etName.getText().toString();
            num = etNum.getText().toString();
        }

        //账号状态
        String state = ivDeleteState.isSelected() ? "0" : "1";
        ApiClient.create(ApiService.class).updateSubAccount(accountBean.sonUserId, state, name, num, accountState)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (msg != null && msg.contains("已被使用")) {
                            msg = "手机号已被使用";
                        }
                        super.onError(errorCode, msg);
                    }

                    @Override
                    public void onSuccess(Object res) {
                        hideLoading();
                        // For an unactivated account, the activation dialog is shown and closes
                        // the screen once dismissed with finish true.
                        if (2 == accountState) {
                            ToastUtils.show("子账号修改成功");
                            SubAccountAddActivity.showAccountCreatedDialog(SubAccountDetailActivity.this,
                                    accountBean.accountName, true);
                        } else {
                            ToastUtils.show("保存成功");
                            setResult(Activity.RESULT_OK);
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * 账号渲染
     */
    private void renderAccountState() {
        //账号状态 0- 启用, 1-冻结 3- 停用
        if (accountBean.isDisable != 2) {
            // Outside the unactivated state, name and phone are read-only, which matches
            // saveAccount sending them as empty.
            etNum.setEnabled(false);
            etName.setEnabled(false);
        }
        // Checks the loaded state from the bean, not the current accountState.
        if (accountBean.isDisable == 3) { //停用
            layoutDisable.setVisibility(View.VISIBLE);
            layoutEnable.setEnabled(false);
            layoutDisable.setEnabled(false);
            layoutFreeze.setEnabled(false);
            // A disabled account has no save button, so its state cannot be changed here.
            btnSave.setVisibility(View.GONE);
            ivDeleteState.setEnabled(false);// 不能进行修改
        } else if (accountBean.isDisable == 2) { //未激活
            // Even an unactivated account keeps its name read-only when the bean reports the name
            // locked.
            if (accountBean.isNameLocked()) etName.setEnabled(false);
            layoutAccountState.setVisibility(View.GONE);
            // Shown when the screen opens, with finish false so that closing it keeps the detail
            // screen open.
            SubAccountAddActivity.showAccountCreatedDialog(SubAccountDetailActivity.this,
                    accountBean.accountName, false);
        } else if (accountBean.isDisable == 0) {//启用
            layoutDisable.setVisibility(View.GONE);
        } else if (accountBean.isDisable == 1) {//冻结
            layoutDisable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the bean as a serializable extra under the key that initView reads, and starts for a
     * result.
     */
    public static void start(Activity activity, SubAccountBean item, int requestCode) {
        Intent intent = new Intent(activity, SubAccountDetailActivity.class);
        intent.putExtra("SubAccountBean", item);
        activity.startActivityForResult(intent, requestCode);
    }
}
