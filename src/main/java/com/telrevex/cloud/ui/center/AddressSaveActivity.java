/*
 * Edits or creates one delivery address. When an "AddressBean" extra is given, the form is filled
 * from it; otherwise only the phone is prefilled from the logged-in account. Text watchers and the
 * agree toggle keep the save button enabled only while all four fields hold text and the agreement
 * is ticked. The area comes back from AreaSelectedActivity through onActivityResult. Saving checks
 * the phone number, posts the fields, and on success returns the bean, now carrying the server's
 * postId, to the caller under "AddressBean".
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

/**
 * 收件地址保存界面
 */
@Deprecated
public class AddressSaveActivity extends BaseActivity {
    @BindView(R.id.etReceiptName)
    EditText etReceiptName;    //收件人
    @BindView(R.id.etReceiptNum)
    EditText etReceiptNum; //收件电话
    @BindView(R.id.tvReceiptArea)
    TextView tvReceiptArea;   //区域选择
    @BindView(R.id.etReceiptAddress)
    EditText etReceiptAddress; //详细地址
    @BindView(R.id.ivAgree)
    ImageView ivAgree;     //同意勾选
    @BindView(R.id.btnSaveAddress)
    Button btnSaveAddress;   //保存地址按钮

    /**
     * Request code that marks results coming back from AreaSelectedActivity.
     */
    static final int REQUEST_AREA = 0x17;

    /**
     * Null when no "AddressBean" extra was passed, which means a new address is being created.
     */
    VoucherDetailBean address;

    @OnClick({R.id.layoutArea, R.id.btnSaveAddress, R.id.ivAgree})
    void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivAgree:
                // The image's selected state serves as the agree flag that updateSaveButton reads.
                ivAgree.setSelected(!ivAgree.isSelected());
                updateSaveButton();
                break;
            case R.id.layoutArea:
                ActivityUtils.startForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.btnSaveAddress:
                String phone = etReceiptNum.getText().toString();
                // The button can be enabled with any non-empty phone, so the number's format is
                // checked only when save is clicked.
                if (FileUtil.isPhoneNumber(phone)) {
                    saveAddress();
                } else {
                    ToastUtils.show("请输入正确手机号");
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address_save_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        address = (VoucherDetailBean) getIntent().getSerializableExtra("AddressBean");
        fillForm();

        // Each watcher knows which field it serves, so only the name field gets the filtering
        // step.
        etReceiptName.addTextChangedListener(createTextWatcher(R.id.etReceiptName));
        etReceiptNum.addTextChangedListener(createTextWatcher(R.id.etReceiptNum));
        etReceiptAddress.addTextChangedListener(createTextWatcher(R.id.etReceiptAddress));

        // Run once after the form is filled, so the button state matches the prefilled fields and
        // the agree toggle from the start.
        updateSaveButton();
    }

    private TextWatcher createTextWatcher(final int viewId) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (viewId == R.id.etReceiptName) {
                    String txtName = etReceiptName.getText().toString();
                    String txtNameFilter = FileUtil.filterName(txtName);
                    // setText inside the watcher fires this same watcher again. The comparison
                    // ends that repeat once the filter leaves the text unchanged.
                    if (!txtName.equals(txtNameFilter)) {
                        etReceiptName.setText(txtNameFilter);
                        // Moves the cursor to the end after the text is replaced; this is skipped
                        // when the filtered text is empty.
                        if (txtNameFilter.length() > 0) {
                            etReceiptName.setSelection(txtNameFilter.length());
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        };
    }

    private void saveAddress() {
        // An existing address bean is updated in place and keeps its postId; a new bean starts
        // without one.
        final VoucherDetailBean saved = address == null ? new VoucherDetailBean() : address;
        // The area label's text goes into the bean through setArea. The request below then reads
        // province, city and area back from the bean.
        saved.setArea(tvReceiptArea.getText().toString());

        saved.addressee = etReceiptName.getText().toString();
        saved.contact = etReceiptNum.getText().toString();
        saved.detail = etReceiptAddress.getText().toString();

        ApiClient.create(ApiService2.class)
                .saveAddress(saved.addressee, saved.contact,
                        saved.province, saved.city, saved.area, saved.detail, saved.postId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        ToastUtils.show("保存成功");
                        // The postId in the reply replaces the bean's value, so the caller
                        // receives the id the server returned for this address.
                        saved.postId =
                                ApiObserver.getString(result, "postId");
                        Intent data = new Intent();
                        data.putExtra("AddressBean", saved);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });

    }

    /**
     * Passes the bean, or null for a new address, under the same key that initView reads.
     */
    public static void start(Activity from, VoucherDetailBean address, int requestCode) {
        Intent intent = new Intent(from, AddressSaveActivity.class);
        intent.putExtra("AddressBean", address);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * 填充地址信息
     */
    private void fillForm() {
        // For a new address only the phone is prefilled. It gets an empty string when there is no
        // account.
        if (address == null) {
            UserBean userBean = App.getAccount();
            etReceiptNum
                    .setText(userBean != null ? userBean.mobile : "");
            return;
        }
        etReceiptName.setText(address.addressee);
        etReceiptNum.setText(address.contact);
        etReceiptAddress.setText(address.detail);
        tvReceiptArea.setText(address.getAreas());
    }

    private void updateSaveButton() {
        String name = etReceiptName.getText().toString();
        String phone = etReceiptNum.getText().toString();
        String area = tvReceiptArea.getText().toString();
        String detail = etReceiptAddress.getText().toString();

        // Example: name, phone, area and detail are all filled but the agree toggle is off, which
        // gives false; ticking the toggle turns the button on.
        boolean saveButtonEnable =
                !TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(phone)
                        && !TextUtils.isEmpty(area)
                        && !TextUtils.isEmpty(detail)
                        && ivAgree.isSelected();

        btnSaveAddress.setEnabled(saveButtonEnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first, so data is read only on RESULT_OK; a cancelled picker may return no
        // Intent.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_AREA == requestCode) {
            // The picker's "area" extra becomes the area label. The button state is then
            // rechecked, because area is one of the required fields.
            tvReceiptArea.setText(data.getStringExtra("area"));
            updateSaveButton();
        }
    }
}
