/*
 * Shows a form for adding a related person or editing an existing one. start() passes a
 * RelationshipBean extra, and initView reads it: a record with a non-empty id puts the screen in
 * edit mode, and anything else puts it in add mode. Tapping the ID-type or area row opens a picker
 * activity for a result, and the returned text is written into the matching TextView. Save
 * collects the form into a new bean, validates it, and calls addRelation or updateRelation. The
 * title-bar right action offers delete, and every successful request sets RESULT_OK and leaves the
 * screen.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.RelationshipBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

public class RelationshipAddActivity extends BaseActivity {

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_AREA = 23;
    private static final int REQUEST_ID_TYPE = 24;

    @BindView(R.id.et_personal_name)
    EditText etPersonalName;
    @BindView(R.id.et_relation)
    EditText etRelation;
    @BindView(R.id.et_id_num)
    EditText etIdNum;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_id_type)
    TextView tvIdType;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.button_save)
    Button btnSave;

    /**
     * Record received from start(). When it is null or has an empty id the screen is in add mode.
     * Update and delete take only its id; all other values sent come from the form.
     */
    private RelationshipBean relationship;

    private void deleteRelationship() {
        // Delete applies only in edit mode, because the server call needs the existing record's
        // id.
        if (relationship == null || TextUtils.isEmpty(relationship.id)) return;

        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.deleteRelation(relationship.id).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
                // RESULT_OK tells the activity that called start() that the list changed.
                setResult(RESULT_OK);
                ToastUtils.show("删除成功");
                onBackPressed();
            }
        });
    }

    private void fillForm(RelationshipBean data) {
        if (data == null) return;

        etPersonalName.setText(data.realName);
        etIdNum.setText(data.card);
        etRelation.setText(data.relationShip);
        // The stored type code is shown as a display name, and save turns that name back into a
        // code with getIdTypeCode, so both PersonalInfoActivity mappings must agree.
        tvIdType.setText(PersonalInfoActivity.getIdTypeName(data.relationIdType));
        tvArea.setText(data.getArea());
        etAddress.setText(data.getDetailAddress());
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteRelationship();
    }

    public static void start(Activity context, RelationshipBean relationship, int requestCode) {
        Intent intent = new Intent(context, RelationshipAddActivity.class);
        intent.putExtra("RelationshipBean", relationship);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The checks are joined with ||, so evaluation stops at the first showIf that returns true,
     * and the bean is valid only when none returns true. Area is required only when a detail
     * address was typed, so a form with both area and address empty passes that check.
     */
    private boolean isValid(RelationshipBean bean) {
        boolean info =
                ToastUtils.showIf(TextUtils.isEmpty(bean.realName), "请输入姓名") ||
                        ToastUtils.showIf(bean.relationIdType == 0, "请选择证件类型") ||
                        ToastUtils.showIf(TextUtils.isEmpty(bean.card), "请输入证件号码") ||
                        ToastUtils.showIf(bean.relationIdType == 111 && !FileUtil.isIdCardNumber(bean.card), "请输入正确的身份证号码") ||
                        ToastUtils.showIf(TextUtils.isEmpty(bean.getArea()) && !TextUtils.isEmpty(bean.getDetailAddress()), "请选择地区");
        return !info;

    }

    private void addRelationship(RelationshipBean bean) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.addRelation(bean.relationIdType,
                bean.realName,
                bean.relationShip,
                bean.card,
                bean.getArea(),
                bean.getDetailAddress()).compose(ApiClient.applySchedulers()).
                subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        setResult(RESULT_OK);
                        ToastUtils.show("保存成功");
                        onBackPressed();
                    }
                });
    }

    private void updateRelationship(RelationshipBean bean) {
        // The form bean carries no id, so the id comes from the record the screen was opened with.
        if (relationship == null || TextUtils.isEmpty(relationship.id)) return;

        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.updateRelation(relationship.id,
                bean.relationIdType,
                bean.realName,
                bean.relationShip,
                bean.card,
                bean.getArea(),
                bean.getDetailAddress()).compose(ApiClient.applySchedulers()).
                subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        setResult(RESULT_OK);
                        ToastUtils.show("保存成功");
                        onBackPressed();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.relationship_add_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Both pickers return display text under the same keys that onSaveInstanceState uses.
            switch (requestCode) {
                case REQUEST_AREA:
                    tvArea.setText(data.getStringExtra("area"));
                    break;
                case REQUEST_ID_TYPE:
                    tvIdType.setText(data.getStringExtra("idType"));
                    break;
            }
        }
    }

    @OnClick({
            R.id.tv_id_type,
            R.id.iv_id_type,
            R.id.tv_area,
            R.id.iv_area,
            R.id.button_save
    })
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_id_type:
            case R.id.tv_id_type:
                ActivityUtils.startForResult(this, IdTypeSelectedActivity.class, REQUEST_ID_TYPE);
                break;
            case R.id.iv_area:
            case R.id.tv_area:
                ActivityUtils.startForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.button_save:

                // The form values go into a new bean, and relationship supplies only the id, so
                // the passed-in record is not modified.
                RelationshipBean bean = new RelationshipBean();
                bean.realName = etPersonalName.getText().toString();
                bean.setArea(tvArea.getText().toString());
                bean.setDetailAddress(etAddress.getText().toString());
                bean.relationShip = etRelation.getText().toString();
                String idType = tvIdType.getText().toString();
                bean.card = etIdNum.getText().toString();
                // The code is derived from the displayed type name. isValid treats a code of 0 as
                // no type chosen.
                bean.relationIdType = PersonalInfoActivity.getIdTypeCode(idType);

                if (!isValid(bean)) break;

                // Validation allows an empty relationship, which is replaced by a default label
                // before sending.
                bean.relationShip = TextUtils.isEmpty(bean.relationShip) ? "其他" : bean.relationShip;

                // This uses the same add-or-edit test as initView.
                if (relationship == null || TextUtils.isEmpty(relationship.id))
                    addRelationship(bean);
                else
                    updateRelationship(bean);

                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the picker results, which are set only from onActivityResult.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tvIdType.setText(savedInstanceState.getString("idType"));
            tvArea.setText(savedInstanceState.getString("area"));
        }
    }

    @Override
    protected void onRightClick(View v) {
        // The right title-bar action is the delete entry. In add mode initView clears its text.
        super.onRightClick(v);

        MessageDialog dialog = new MessageDialog();
        dialog.setTitle("温馨提示").setMessage("确定要删除该关系人码？")
                .setPositiveButton("删除", (dialog1, which) -> {
                    onDeleteConfirmed(dialog1, which);
                }).show(getActivity());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two picker TextViews are written here, under the keys onRestoreInstanceState
        // reads back.
        if (outState != null) {
            outState.putString("idType", tvIdType.getText().toString());
            outState.putString("area", tvArea.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extra key must match the one used in start().
        relationship = (RelationshipBean) getIntent().getSerializableExtra("RelationshipBean");
        if (relationship == null || TextUtils.isEmpty(relationship.id)) {
            getTitleBar().setRightText(null);
        } else {
            getTitleBar().setTitle("编辑关系人");
        }
        fillForm(relationship);
    }
}
