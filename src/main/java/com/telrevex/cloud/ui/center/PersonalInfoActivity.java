/*
 * Edits a person's profile (name, ID type and number, region and detail address), filled from the
 * cached account. loadUserInfo fills the form, and for a verified account (realnameState "9") it
 * locks the identity fields and hides save. ID types are shown by name and sent by numeric code,
 * converted both ways through AppConstants.ID_TYPES by getIdTypeName and getIdTypeCode. The
 * ID-type and region pickers report back through onActivityResult. Save runs isFormValid and then
 * submitInfo, and onEvent type 3 reloads the form.
 */
package com.telrevex.cloud.ui.center;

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

import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.IdTypeBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

public class PersonalInfoActivity extends BaseActivity {

    /**
     * Request codes for the ID-type and region pickers, matched in onActivityResult.
     */
    static final int REQUEST_ID_TYPE = 123;

    static final int REQUEST_AREA = 124;

    @BindView(R.id.iv_id_type)
    ImageView ivIdType;
    @BindView(R.id.tv_id_type)
    TextView tvIdType;
    @BindView(R.id.et_personal_name)
    EditText etPersonalName;
    @BindView(R.id.et_id_num)
    EditText etIdNum;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.button_save)
    Button btnSave;
    @BindView(R.id.ivSignature)
    ImageView ivSignature;

    @Override
    protected void initView(Bundle savedInstanceState) {
        registerEvent();
        UserBean bean = App.getAccount();
        if (bean == null || bean.infoBean == null) {
            EvidActions.refreshUserInfo();
            // Save stays disabled until loadUserInfo has filled the form, which re-enables it as
            // its last step.
            btnSave.setEnabled(false);
        } else {
            loadUserInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personal_info_activity;
    }

    private void loadUserInfo() {
        UserBean bean = App.getAccount();
        if (bean == null) {
            return;
        }
        UserInfoBean userInfo = bean.infoBean;
        if (userInfo == null) {
            return;
        }
        // A verified account gets its identity fields locked, the picker arrow hidden while
        // keeping its space, and no save button. Otherwise save is made visible again.
        if (DateUtils.textEquals(userInfo.realnameState, "9")) {
            etIdNum.setEnabled(false);
            etPersonalName.setEnabled(false);
            tvIdType.setEnabled(false);
            ivIdType.setVisibility(View.INVISIBLE);
            btnSave.setVisibility(View.GONE);
        } else {
            btnSave.setVisibility(View.VISIBLE);
        }
        etPersonalName.setText(userInfo.realName);
        etIdNum.setText(userInfo.IDcard);
        // The stored numeric type becomes its display name; an unknown code gives an empty label,
        // which isFormValid then rejects.
        tvIdType.setText(getIdTypeName(userInfo.userIdType));
        // The region is shown raw with no "--" placeholder, so submitInfo can send it back
        // unchanged.
        tvArea.setText(userInfo.address);
        etAddress.setText(userInfo.detailAddr);
        etAddress.setSelection(etAddress.length());
        btnSave.setEnabled(true);

    }

    /**
     * The || chain stops at the first empty field, so only one message shows. The ID-card format
     * is checked only when the type label is the ID-card one; e.g. with any other type, any
     * non-empty number passes.
     */
    private boolean isFormValid() {
        boolean isEmptyField = ToastUtils.showIf(TextUtils.isEmpty(etPersonalName.getText().toString()), "未填姓名");
        isEmptyField = isEmptyField || ToastUtils.showIf(TextUtils.isEmpty(tvIdType.getText().toString()), "没有选择证件类型");
        isEmptyField = isEmptyField || ToastUtils.showIf(TextUtils.isEmpty(etIdNum.getText().toString()), "未填证件号码");
        if (!isEmptyField && tvIdType.getText().toString().equals("身份证")) {
            return !ToastUtils.showIf(!FileUtil.isIdCardNumber(etIdNum.getText().toString()), "请输入正确的身份证号码");
        }
        return !isEmptyField;
    }

    private void submitInfo() {
        btnSave.setEnabled(false);
        showLoading("请稍后...");
        // The displayed name is mapped back to its code; a name not found in ID_TYPES gives 0.
        final int idTypeNo = getIdTypeCode(tvIdType.getText().toString());
        ApiClient.create(ApiService.class)
                .updatePersonalInfo(etPersonalName.getText().toString(),
                        idTypeNo,
                        etIdNum.getText().toString(),
                        tvArea.getText().toString(),
                        etAddress.getText().toString())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        btnSave.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        EvidActions.refreshUserInfo();
                        ToastUtils.show("保存成功");
                        // After a successful save the identity fields are locked as for a verified
                        // account, while region, address and save stay usable.
                        etPersonalName.setEnabled(false);
                        etIdNum.setEnabled(false);
                        tvIdType.setEnabled(false);
                        ivIdType.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Linear search over ID_TYPES that returns the first entry with this code, or "" when none
     * matches.
     */
    public static String getIdTypeName(int id) {
        for (IdTypeBean item : AppConstants.ID_TYPES) {
            if (item.code == id) {
                return item.name;
            }
        }
        return "";
    }

    /**
     * Reverse of getIdTypeName: returns the first entry whose name equals the text, or 0. For a
     * code and name that each appear once, getIdTypeCode(getIdTypeName(c)) gives back c.
     */
    public static int getIdTypeCode(String typeName) {
        for (IdTypeBean item : AppConstants.ID_TYPES) {
            if (item.name.equals(typeName)) {
                return item.code;
            }
        }
        return 0;
    }

    @OnClick({R.id.iv_id_type, R.id.tv_id_type, R.id.tv_area, R.id.iv_area, R.id.button_save})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_id_type:
            case R.id.tv_id_type:
                ActivityUtils.startForResult(this, IdTypeSelectedActivity.class, REQUEST_ID_TYPE);
                break;
            case R.id.iv_area:
            case R.id.tv_area:
                ActivityUtils.startForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.button_save:
                if (isFormValid()) {
                    submitInfo();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read. "idType" carries the chosen type's display name, which
        // getIdTypeCode converts at submit.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_TYPE:
                    tvIdType.setText(data.getStringExtra("idType"));
                    break;
                case REQUEST_AREA:
                    tvArea.setText(data.getStringExtra("area"));
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so an ID type and region picked but not yet saved
        // replace the cached values after recreation.
        if (savedInstanceState != null) {
            tvIdType.setText(savedInstanceState.getString("idType"));
            tvArea.setText(savedInstanceState.getString("area"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only the two picker-filled labels are kept here.
            outState.putString("idType", tvIdType.getText().toString());
            outState.putString("area", tvArea.getText().toString());

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onEvent(int eventType, Object data) {
        super.onEvent(eventType, data);
        // 3: 用户信息已更新
        if (eventType == 3) {
            // PersonRealNameActivity posts event 3 after a successful verification, so the form
            // then reloads in its locked state.
            loadUserInfo();
        }
    }
}
