/*
 * Creates or edits a postal address. A "pos" extra of -1, or no "pos" extra at all, means a new
 * address. Any other value means editing, with fields prefilled from a VoucherDetailBean extra.
 * The area comes back from AreaSelectedActivity as "province/city/area" text. The title bar's
 * right button checks the fields, splits the area and calls saveAddress, closing with RESULT_OK on
 * success.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

public class NewAddressActivity extends BaseActivity {

    /**
     * Request code for AreaSelectedActivity; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_AREA = 124;

    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_phone)
    EditText tvPhone;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_address)
    EditText tvAddress;
    /**
     * Null for a new address and the bean's postId when editing; always sent as the last
     * saveAddress argument.
     */
    String addressId;

    /**
     * Used only to choose between new mode (-1) and edit mode.
     */
    int position;

    @OnClick(R.id.tv_area)
    void onClick(View v) {
        ActivityUtils.startForResult(this, AreaSelectedActivity.class, REQUEST_CODE_AREA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the area picker are handled, and a null "area" keeps the current
        // text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AREA:
                    String area = data.getStringExtra("area");
                    if(area != null)
                        tvArea.setText(area);
                    break;
            }
        }
    }

    @Override
    protected void onRightClick(View v) {
        if (tvName.getText().length() == 0) {
            ToastUtils.show("请输入收件人姓名");
            return;
        }
        String phone = tvPhone.getText().toString();
        // The phone format is checked by FileUtil.isPhoneNumber.
        if(!FileUtil.isPhoneNumber(phone)) {
            ToastUtils.show("请输入正确手机号");
            return;
        }

        if (tvArea.getText().length() == 0) {
            ToastUtils.show("请输入送达地区");
            return;
        }

        if (tvAddress.getText().length() == 0) {
            ToastUtils.show("请输入详细地址");
            return;
        }

        String name = tvName.getText().toString();
        String str = tvArea.getText().toString();
        String detail = tvAddress.getText().toString();

        // Disabling the clicked button blocks a second submit until onFinish enables it again.
        v.setEnabled(false);

        // Parts missing from a one- or two-level area are sent as "".
        String[] ss = str.split("/");
        // Example: "A/B/C" sends A, B, C as province, city and area; "A/B" sends A, B and "".
        ApiClient.create(ApiService2.class)
                .saveAddress(name, phone, ss[0], ss.length > 1 ? ss[1] : "", ss.length > 2 ? ss[2] : "", detail, addressId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        ToastUtils.show("保存成功");
                        // The result is set before finish so the caller sees OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // Enables the button again whenever ApiObserver calls onFinish.
                        v.setEnabled(true);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_address_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent i = getIntent();
        // A missing "pos" extra also gives -1, which means new mode.
        position = i.getIntExtra("pos", -1);
        if(position == -1)
            getTitleBar().setTitle("新增地址");
        else {
            getTitleBar().setTitle("修改地址");

            // In edit mode the "bean" extra must be present, since its fields are read directly.
            VoucherDetailBean bean = (VoucherDetailBean) i.getSerializableExtra("bean");
            addressId = bean.postId;

            tvName.setText(bean.addressee);
            tvPhone.setText(bean.contact);
            // Joins the three parts with "/" in the format that onRightClick splits.
            tvArea.setText(String.format("%s/%s/%s", bean.province, bean.city, bean.area));
            tvAddress.setText(bean.detail);
        }
    }
}
