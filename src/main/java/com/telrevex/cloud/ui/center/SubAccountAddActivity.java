/*
 * Lets an organisation account create a sub-account from a form, and optionally attach real-name
 * details with two ID photos. On save, the form is validated first. If the real-name switch is on,
 * the portrait photo is uploaded, then the emblem photo, and only then is addSubAccount called;
 * each step starts from the previous step's success callback. The real-name section comes from a
 * ViewStub that is inflated only when the current account is itself real-name verified, so its
 * views and getters must cope with null. After the account is created, the local user is updated
 * and a dialog either shows the new account details or offers organisation real-name verification.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.ConfirmDialog2;
import com.telrevex.cloud.dialog.ExampleDialog;
import com.telrevex.cloud.dialog.ImagePickerDialog;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.google.gson.JsonObject;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.ImageLoader;
import common.util.ToastUtils;

import java.io.File;

/**
 * 公司或机构创建子账号
 */
public class SubAccountAddActivity extends BaseActivity {
    //region View
    @BindView(R.id.et_account)
    EditText etAccount;
    /**
     * Shows "@" plus the current user's account. createSubAccount appends this text to the typed
     * name to form the full sub-account name.
     */
    @BindView(R.id.tvPrimaryAccount)
    TextView tvPrimaryAccount;
    @BindView(R.id.et_name)
    EditText etName;// 姓名
    @BindView(R.id.edit_text_num)
    EditText etNum;//手机号
    /**
     * When selected, this is sent as "0" in createSubAccount; when not selected, it is sent as
     * "1".
     */
    @BindView(R.id.ivDeleteState)
    ImageView ivDeleteState;//checkBox 删除状态 0 -账号因删除  1-删除
    @BindView(R.id.button_save)
    Button btnSave;

    //region
    EditText realNameEdit;
    /**
     * These views, like realNameEdit above, stay null unless initRealNameViews ran. That happens
     * only when the current account is real-name verified.
     */
    EditText idNumEdit;
    ImageView portraitView;
    ImageView emblemView;
    ImageView realNameStateView;
    View realNameLayout;

    /**
     * Returns "" when the real-name section was never inflated, so createSubAccount can always
     * pass a value.
     */
    public String getRealName() {
        if (realNameEdit == null) return "";
        return realNameEdit.getText().toString();
    }

    public String getIdNum() {
        if (idNumEdit == null) return "";
        return idNumEdit.getText().toString();
    }

    /**
     * Holds null until a portrait upload succeeds, because the array starts with empty slots.
     */
    public String getPortraitUrl() {
        return portraitUpload[1];
    }

    /**
     * These are local file paths chosen in the image picker and stay null until one is picked.
     * validateRealNameForm requires both when the switch is on.
     */
    private String portraitPath;
    private String emblemPath;
    /**
     * Each array is a two-slot cache: [0] is the local path last uploaded and [1] is the URL the
     * server returned for it.
     */
    private String[] portraitUpload = new String[2];
    private String[] emblemUpload = new String[2];

    public String getEmblemUrl() {
        return emblemUpload[1];
    }

    /**
     * Returns false when the stub was not inflated. Otherwise it returns the switch's selected
     * state, which onImageClick toggles.
     */
    public boolean isRealNameChecked() {
        if (realNameStateView == null)
            return false;
        return realNameStateView.isSelected();
    }

    /**
     * Looks up the views inside the inflated stub and routes the two photos, the switch and the
     * example link to onImageClick. The detail area starts hidden and appears only once the switch
     * is turned on.
     */
    private void initRealNameViews(View inflate) {
        realNameEdit = (EditText) ActivityUtils.findView(inflate, R.id.etName);//真实姓名
        idNumEdit = (EditText) ActivityUtils.findView(inflate, R.id.etIdNum);// 身份证号
        realNameStateView = (ImageView) ActivityUtils.findView(inflate, R.id.ivRealNameState);// 实名认证开关
        realNameLayout = ActivityUtils.findView(inflate, R.id.layoutRealName);// 实名认证容器

        portraitView = (ImageView) ActivityUtils.findView(inflate, R.id.ivPortrait);
        emblemView = (ImageView) ActivityUtils.findView(inflate, R.id.ivEmblem);

        portraitView.setOnClickListener(view -> onImageClick(view));
        emblemView.setOnClickListener(view -> onImageClick(view));
        realNameStateView.setOnClickListener(view -> onImageClick(view));
        ActivityUtils.findView(inflate, R.id.tvExample).setOnClickListener(view -> onImageClick(view));

        realNameLayout.setVisibility(View.GONE);
    }

    /**
     * 上传图片后操作
     */
    public void uploadImage(boolean isPortrait, final Runnable onDone) {
        String path = isPortrait ? portraitPath : emblemPath;
        String[] store = isPortrait ? portraitUpload : emblemUpload;
        // Skips the upload when this exact path already has a URL. Example: pick A, upload gives
        // [A, urlA], creation then fails, and a second save runs onDone at once; picking B instead
        // makes the path differ, so B is uploaded.
        if (TextUtils.equals(path, store[0]) && !TextUtils.isEmpty(store[1])) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }

        // 上传到服务器
        showLoading(isPortrait ? "上传头像照..." : "上传国徽照...");
        ApiClient.create(ApiService.class)
                .uploadFile(ApiClient.createFilePart("file", new File(path)))
                .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(JsonObject res) {
                hideLoading();
                String url = ApiObserver.getString(res, "fileUrl");
                // Records the path together with its URL so a later call with the same path can
                // skip the upload.
                String[] store = isPortrait ? portraitUpload : emblemUpload;
                store[0] = path;
                store[1] = url;

                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    //endregion
    //endregion

    @OnClick({R.id.ivDeleteState, R.id.button_save})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDeleteState:
                ivDeleteState.setSelected(!ivDeleteState.isSelected());
                break;
            case R.id.button_save://保存
                // Either creates the account directly or first uploads the portrait.
                // uploadThenCreate then uploads the emblem and calls createSubAccount.
                if (validateForm()) {
                    if (isRealNameChecked()) {
                        uploadImage(true, () -> uploadThenCreate());
                    } else {
                        createSubAccount();
                    }
                }
                break;
        }
    }


    private void createSubAccount() {
        // Stays disabled until onFinish, so a second tap cannot send another request while one is
        // pending.
        btnSave.setEnabled(false);
        String state = ivDeleteState.isSelected() ? "0" : "1";
        // Example: a typed "abc" plus "@org1" gives "abc@org1" as the new account name.
        final String imsi = etAccount.getText().toString() + tvPrimaryAccount.getText().toString();
        String realNameChecked = isRealNameChecked() ? "1" : "0";
        showLoading("上传数据中...");

        ApiClient.create(ApiService.class)
                .addSubAccount(
                        imsi, etName.getText().toString(), etNum.getText().toString(), state
                        , realNameChecked, getRealName(), getIdNum()
                        , getPortraitUrl(), getEmblemUrl()
                )
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnSave.setEnabled(true);
                        hideLoading();
                    }


                    @Override
                    public void onError(int errorCode, String msg) {
                        // Any server error whose message contains this phrase is shown as "phone
                        // number already in use".
                        if (msg != null && msg.contains("已被使用")) {
                            msg = "手机号已被使用";
                        }
                        super.onError(errorCode, msg);
                    }

                    @Override
                    public void onSuccess(Object res) {
                        ToastUtils.show("子账号创建成功");
                        hideLoading();
                        UserBean ui = App.getAccount();
                        // Without a cached account or realNameInfo, only the toast is shown and
                        // the screen stays open.
                        if (ui == null || ui.realNameInfo == null) return;

                        // 设置成功后本地更新一下
                        ui.realNameInfo.setHasChildAccount();
                        App.getInstance().saveUser(ui);

                        // A verified organisation sees the new account details. Otherwise it is
                        // asked to verify, and dismissing that prompt closes the screen.
                        if (ui.realNameInfo.isRealName()) {
                            // 显示账号信息
                            showAccountCreatedDialog(SubAccountAddActivity.this, imsi, true);
                        } else {
                            // 弹出dialog去认证页
                            new ConfirmDialog2()
                                    .setMessage(SubAccountAddActivity.this.getString(R.string.org_no_real_name_but_has_child))
                                    .setMessageGravity(-1)
                                    .setPositiveButton("企业实名认证", (dialog, which) -> {
                                        EvidActions.startOrgRealNameAuth();
                                    })
                                    .setNegativeButton("取消", null)
                                    .setOnDismissListener(dialog -> finishWithResult(dialog))
                                    .show(getActivity());
                        }
                    }
                });
    }


    /**
     * Runs however the confirm dialog is dismissed, so the screen always closes with RESULT_OK
     * after that prompt.
     */
    private void finishWithResult(DialogInterface dialog) {
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }


    /**
     * SubAccountDetailActivity also uses this method. When finish is true, "copy" (after a
     * successful copy) and "done" both close the given activity with RESULT_OK.
     */
    public static void showAccountCreatedDialog(final Activity activity, final String imsi, final boolean finish) {
        String content = String.format("账号类型：机构账号\n账号：%s\n初始密码：a123456\n%s",
                imsi, "请登录公证云后进行账号激活");
        // The intro line is added only to the displayed text; the clipboard receives just content.
        String message = "请复制以下文字给账号使用者\n" + content;
        SpannableStringBuilder sb = new SpannableStringBuilder(message);
        // Characters 0 to 13 are exactly the thirteen characters of the intro line, so the colour
        // stops before the newline.
        sb.setSpan(new ForegroundColorSpan(0xFFFF596D), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new MessageDialog()
                .setTitle("子账号还未激活")
                .setMessage(sb)
                .setPositiveButton("复制", (d, w) -> {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // With no clipboard service, a failure toast is shown and the activity stays
                    // open even when finish is true.
                    if (cm == null) {
                        ToastUtils.show("复制失败");
                    } else {
                        cm.setPrimaryClip(ClipData.newPlainText("", content));
                        ToastUtils.show("复制成功");
                        if (finish) {
                            activity.setResult(RESULT_OK);
                            activity.onBackPressed();
                        }
                    }
                })
                .setNegativeButton("完成", (d, w) -> {
                    if (finish) {
                        activity.setResult(RESULT_OK);
                        activity.onBackPressed();
                    }
                })
                .show(activity);

    }

    /**
     * The short-circuit || runs the account, name, phone-presence and phone-format checks in order
     * and stops at the first true showIf. Real-name checks run only if all of these pass.
     */
    private boolean validateForm() {

        boolean err = !checkAccountName(etAccount.getText().toString())
                || ToastUtils.showIf(TextUtils.isEmpty(etName.getText().toString()), "请输入姓名")
                || ToastUtils.showIf(TextUtils.isEmpty(etNum.getText().toString()), "请输入手机号")
                || ToastUtils.showIf(!FileUtil.isPhoneNumber(etNum.getText().toString()), "请输入正确手机号码");


        if (!err) {
            err = !validateRealNameForm();
        }

        return !err;
    }

    /**
     * When the switch is off, this returns true without touching the real-name views, which may be
     * null. When the switch is on, the stub was inflated, so they are set.
     */
    private boolean validateRealNameForm() {
        if (isRealNameChecked()) {
            if (ToastUtils.showIf(TextUtils.isEmpty(realNameEdit.getText().toString()), "请输入身份证姓名")
                    || ToastUtils.showIf(TextUtils.isEmpty(idNumEdit.getText().toString()), "请输入身份证号码")
                    || ToastUtils.showIf(!FileUtil.isIdCardNumber(idNumEdit.getText().toString()), "请输入正确的身份证号码")
                    || ToastUtils.showIf(portraitPath == null, "请上传人像页照片")
                    || ToastUtils.showIf(emblemPath == null, "请上传国徽页照片")
            ) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With no cached account, the suffix stays unset and the real-name section is never
        // inflated.
        final UserBean ui = App.getAccount();
        if (ui != null) {
            tvPrimaryAccount.setText(String.format("@%s", ui.userAccount));
            if (ui.realNameInfo != null && ui.realNameInfo.isRealName()) {
                // A ViewStub can be inflated only once; initView calls it a single time.
                ViewStub layout = findViewById(R.id.layout);
                initRealNameViews(layout.inflate());
            }
        }
        // Leaving the account field validates it straight away, showing the same toast that save
        // would show.
        etAccount.setOnFocusChangeListener((v, hasFocus) -> onAccountFocusChanged(v, hasFocus));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_account_add_activity;
    }

    private void onAccountFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            checkAccountName(etAccount.getText().toString());
        }
    }

    private void uploadThenCreate() {
        uploadImage(false, () -> createSubAccount());
    }

    /**
     * Only stores the picked path and shows a preview. The upload itself waits until save, in
     * uploadImage.
     */
    private void onImageUploaded(boolean isPortrait, String path, boolean isDefault) {
        if (isPortrait) {
            portraitPath = path;
            if (isDefault) {
                ImageLoader.load(this, portraitView, path);
            } else {
                ImageLoader.load(this, portraitView, path);
            }
        } else {
            emblemPath = path;
            if (isDefault) {
                ImageLoader.load(this, emblemView, path);
            } else {
                ImageLoader.load(this, emblemView, path);
            }
        }
    }

    private void onImageClick(View v) {
        switch (v.getId()) {
            case R.id.ivRealNameState://实名认证
                // The current selection decides the new state: selected means hide the details and
                // deselect, and the reverse.
                boolean open = realNameStateView.isSelected();
                realNameLayout.setVisibility(open ? View.GONE : View.VISIBLE);
                realNameStateView.setSelected(!open);
                break;
            case R.id.ivPortrait:
            case R.id.ivEmblem:
                // Both photo views share one picker; the type string tells the picker which page
                // is wanted.
                final boolean isPortrait = v.getId() == R.id.ivPortrait;
                ImagePickerDialog dialog = new ImagePickerDialog();
                dialog.setType(isPortrait ? "portrait" : "emblem")
                        .setOnPickListener((path, def) -> onImageUploaded(isPortrait, path, def))
                        .show(getSupportFragmentManager(), "image");
                break;
            case R.id.tvExample:
                new ExampleDialog().show(getActivity());
        }
    }

    /**
     * 校验 账号名称
     */
    private boolean checkAccountName(String imsi) {

        // TextUtils.isEmpty is true for null, so length() is never reached on null. Example: "ab"
        // passes the first check but fails length < 3.
        boolean err = ToastUtils.showIf(TextUtils.isEmpty(imsi), "请输入用户名")
                || ToastUtils.showIf(imsi.length() < 3 || FileUtil.containsIllegalChar(imsi) || !FileUtil.isLetterOrDigit(imsi), "用户名请输入3-10位数字或英文");
        return !err;
    }


}
