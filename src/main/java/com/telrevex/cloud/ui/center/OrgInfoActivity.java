/*
 * Shows the signed-in organisation's profile from the cached account and lets the user change the
 * region, detail address, contact and portrait. loadUserInfo fills the views from
 * App.getAccount(). It runs from initView when the cache already holds user info, and otherwise
 * from onEvent type 3 after a refresh is requested. The region and contact pickers report back
 * through onActivityResult, and a new portrait arrives through AvatarPickDialog's upload callback.
 * saveOrgInfo sends the region and detail address, and portraitChanged is handed back to the
 * caller as the result on back press.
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
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.dialog.AvatarPickDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;

import common.util.ActivityUtils;
import common.util.ImageLoader;
import common.util.ToastUtils;

public class OrgInfoActivity extends BaseActivity {

    /**
     * Request code for the region picker; onActivityResult matches it and writes the returned
     * "area" extra into tvArea.
     */
    private static final int REQUEST_AREA = 0x17;

    /**
     * Request code for the contact-change screen, whose result carries the new contact name and
     * phone.
     */
    private static final int REQUEST_CONTACT = 0x18;

    /**
     * Set once a new portrait is uploaded and never cleared; onBackPressed turns it into RESULT_OK
     * so the caller can tell the avatar changed.
     */
    private boolean portraitChanged;

    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.layout_email)
    View layoutEmail;
    @BindView(R.id.button_save)
    Button btnSave;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_org_name)
    TextView tvOrgName;
    @BindView(R.id.tv_id_num)
    TextView tvIdNum;
    @BindView(R.id.tv_id_type)
    TextView tvIdType;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.iv_portrait)
    ImageView ivPortrait;
    @BindView(R.id.ivSignature)
    ImageView ivSignature;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Events are registered first. With no cached info the form stays empty until onEvent type
        // 3 calls loadUserInfo.
        registerEvent();
        UserBean bean = App.getAccount();
        if (bean == null || bean.infoBean == null) {
            EvidActions.refreshUserInfo();
        } else {
            loadUserInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.org_info_activity;
    }

    /**
     * Fills every field from the cached account. With no account or no info it returns and leaves
     * the views as they are, so it can run again on each update event.
     */
    private void loadUserInfo() {
        UserBean bean = App.getAccount();
        if (bean == null) {
            return;
        }
        UserInfoBean infoBean = bean.infoBean;
        if (infoBean == null) {
            return;
        }

        //基本信息
        tvAccount.setText(valueOrDash(infoBean.account));
        // The stored region goes through valueOrDash, so a missing one shows "--"; areaText maps
        // that back to empty before saving.
        tvArea.setText(valueOrDash(infoBean.address));
        tvEmail.setText(valueOrDash(infoBean.email));
        tvIdNum.setText(valueOrDash(infoBean.IDcard));
        // Any businessType other than "2", including null, shows the enterprise label.
        tvIdType.setText("2".equals(infoBean.businessType) ? "政府" : "企业");
        tvOrgName.setText(valueOrDash(infoBean.unitName));
        tvName.setText(valueOrDash(infoBean.contact));
        tvPhone.setText(valueOrDash(infoBean.contactPhone));
        etAddress.setText(infoBean.detailAddr);
        // Puts the cursor after the filled-in address so typing appends to it.
        etAddress.setSelection(etAddress.getText().length());

        // For child accounts the email row is only ever hidden, never made visible again here, so
        // a later reload keeps it hidden.
        if (OrgBean.isChildAccount()) {
            layoutEmail.setVisibility(View.GONE);
        }
        // 电子签名
        UserInfoBean userInfo = bean.infoBean;
        // The signature block shows only when realnameState is "9". The image URL carries the
        // account's userId and token as query parameters.
        if (userInfo != null && "9".equals(userInfo.realnameState)) {
            ActivityUtils.findView(getContext(), R.id.layoutSignature).setVisibility(View.VISIBLE);
            String signatureUrl = String.format("https://api.evidence.example/userCenter/getUserElectronicSignature.action?userId=%s&token=%s", bean.userId, bean.token);
            ImageLoader.load(getContext(), ivSignature, signatureUrl);
        } else {
            ActivityUtils.findView(getContext(), R.id.layoutSignature).setVisibility(View.GONE);
        }


        // Uses the cached photoUploadTime, which updatePhotoUploadTime replaces after an upload.
        ImageLoader.loadAvatar(this, ivPortrait, bean.userId, bean.photoUploadTime, bean.token);
    }

    /**
     * Upload callback from AvatarPickDialog. It stores the new time on the cached account so later
     * loads use it, reloads the portrait and marks portraitChanged. With no account nothing
     * changes, not even the flag.
     */
    private void updatePhotoUploadTime(String uploadTime) {
        UserBean bean = App.getAccount();
        if (bean == null) {
            return;
        }
        bean.photoUploadTime = uploadTime;
        ImageLoader.loadAvatar(this, ivPortrait, bean.userId, uploadTime, bean.token);
        portraitChanged = true;
    }

    private void saveOrgInfo() {
        // The save button stays disabled and the loading view shown while the request runs;
        // onFinish undoes both.
        btnSave.setEnabled(false);
        showLoading("请稍后...");
        ApiClient.create(ApiService.class)
                .updateOrgAddress(areaText(),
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
                        // The saved info is fetched again from the server instead of being patched
                        // into the cache locally.
                        EvidActions.refreshUserInfo();
                        ToastUtils.show("保存成功");
                    }
                });
    }

    /**
     * Maps null or empty text to the "--" placeholder; e.g. an email of "" shows "--", while "a@b"
     * stays as is.
     */
    private String valueOrDash(String value) {
        if (value == null || value.length() == 0) {
            return "--";
        }
        return value;
    }

    /**
     * The region as shown, with the "--" placeholder read as no region.
     */
    private String areaText() {
        String area = tvArea.getText().toString();
        // E.g. a shown "--" gives "", and a picked region comes back unchanged.
        return "--".equals(area) ? "" : area;
    }


    @OnClick({R.id.layout_portrait, R.id.layout_area, R.id.tv_change_contact, R.id.button_save})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_portrait://更换头像
                new AvatarPickDialog()
                        .setOnUploadListener(this::updatePhotoUploadTime)
                        .show(getSupportFragmentManager(), "image");
                break;
            case R.id.layout_area:
                ActivityUtils.startForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.tv_change_contact:
                Intent intent = new Intent(this, OrgContactChangeActivity.class);
                intent.putExtra("orgContactNum", tvPhone.getText().toString());
                intent.putExtra("orgContact", tvName.getText().toString());
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            case R.id.button_save:
                // Blocks saving when there is a detail address but no region; the save runs only
                // when showIf returns false. Trace: region "--" with address "Road 5" gives
                // areaText "" and a non-empty address, so the condition holds and nothing is
                // saved. Region "--" with an empty address makes the condition false, and
                // saveOrgInfo sends both values empty.
                if (!ToastUtils.showIf(TextUtils.isEmpty(areaText()) && !TextUtils.isEmpty(etAddress.getText().toString()), "请选择地区")) {
                    saveOrgInfo();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read, so a cancelled picker leaves the fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AREA:
                    tvArea.setText(data.getStringExtra("area"));
                    break;
                case REQUEST_CONTACT:
                    // The new contact is shown at once from the extras, and a user-info refresh is
                    // requested as well.
                    tvName.setText(data.getStringExtra("orgContact"));
                    tvPhone.setText(data.getStringExtra("orgContactNum"));
                    EvidActions.refreshUserInfo();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only on the back-press path; leaving the screen any other way does not
        // report a portrait change.
        if (portraitChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so a region picked but not yet saved replaces the
        // cached value after recreation.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tvArea.setText(savedInstanceState.getString("area"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the region is kept here; the other labels are refilled by loadUserInfo.
            outState.putString("area", tvArea.getText().toString());
        }
    }


    @Override
    public void onEvent(int eventType, Object data) {
        super.onEvent(eventType, data);
        // 3: 用户信息已更新
        if (eventType == 3) {
            // Type 3 is also what PersonRealNameActivity posts after a successful verification, so
            // a newly verified account then shows the signature block here.
            loadUserInfo();
        }
    }
}
