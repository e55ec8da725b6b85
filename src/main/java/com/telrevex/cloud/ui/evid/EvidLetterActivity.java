/*
 * Runs the screen for applying for a custody letter for evidence, either read online or as mailed
 * paper copies, for one evidence item or a batch of ids. initView reads the launch extras and
 * calls setPaperMode, which shapes the layout, loads the notary list (paper mode only) and fetches
 * the balance and pay type. onClick guards each action against the notary office not being open, a
 * missing address or a bad notary index, then asks the user to confirm. onBuyConfirm sends either
 * the online purchase or the paper application. Clicks arrive through
 * EvidLetterActivity_ViewBinding, which fills the bound view fields before initView runs.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.NotaryUser;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.dialog.NotaryPickerDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import common.util.ActivityUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请保管函
 */

public class EvidLetterActivity extends BaseActivity {
    @BindView(R.id.tvAddress)
    TextView tvAddress;

    @BindView(R.id.ivLetter)
    ImageView ivLetter;
    @BindView(R.id.tvUnitPrice)
    TextView tvUnitPrice;
    @BindView(R.id.tvCostNum)
    TextView tvCostNum;
    @BindView(R.id.ivReduce)
    ImageView ivReduce;
    @BindView(R.id.ivAdd)
    ImageView ivAdd;
    @BindView(R.id.tvTotalPrice)
    TextView tvTotalPrice;
    @BindView(R.id.btnApply)
    Button btnApply;
    @BindView(R.id.tvBuyLetterTips)
    TextView tvBuyLetterTips;
    @BindView(R.id.tvPerson)
    TextView tvPerson;
    @BindView(R.id.layoutPerson)
    View layoutPerson;

    /**
     * Passed to EvidActions.renewEvid and matched in onActivityResult, so a successful renewal
     * closes this screen with RESULT_OK.
     */
    private int requestCode = 1;

    /**
     * Request code for the address picker; its result replaces the address on voucherDetail.
     */
    private static final int REQUEST_ADDRESS = 23;
    //最少申请一份
    private static final int MIN_COUNT = 1;
    //最多申请99份
    private static final int MAX_COUNT = 99;

    //电子保管函申请份数
    private int buyCount = MIN_COUNT;
    //账户余额；申请时判断余额小于总金额提醒用户充值
    private double balance;

    //可申请几份
    private int canApplySize = MIN_COUNT;
    //电子保管函单价
    private double unitPrice;

    /**
     * Set only when launched through startForResult; null means batch mode with evidId holding the
     * ids string.
     */
    private EvidBean evidBean;
    private String evidId;
    private VoucherDetailBean voucherDetail;
    /**
     * Filled by loadPrice; when true, the balance comparison on apply is skipped.
     */
    private boolean isBalancePay;
    //是否为纸质件申请
    private boolean isPaperMode;
    /**
     * Stays null until loadNotaryList succeeds; after that it always holds the placeholder entry
     * at index 0.
     */
    private List<NotaryUser> notaryList;
    private int selectedNotaryIndex = 0;

    /**
     * Refuses evidence whose evidType is not 1 or 5 with a toast and starts nothing; otherwise
     * passes the extras that initView and the renew paths read back.
     */
    public static void startForResult(Activity activity, EvidBean evidBean, VoucherDetailBean voucherDetail, String url, String duration, int requestCode) {
        int type = evidBean.evidType;
        boolean havePS = type == 1 || type == 5;
        if (!havePS) {
            ToastUtils.show("只有网页取证、手机拍照类型的证据才可申请保管函，请悉知。");
            return;
        }
        Intent intent = new Intent(activity, EvidLetterActivity.class);
        intent.putExtra("EvidBean", evidBean);
        intent.putExtra("AddressBean", voucherDetail);
        intent.putExtra("DownloadUrl", url);
        intent.putExtra("Duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Batch entry point: passes no EvidBean, so initView takes evidId and canApplySize from the
     * extras instead.
     */
    public static void startWithEvidIds(Activity activity, VoucherDetailBean voucherDetail, int canApplySize, String evidIds) {
        Intent intent = new Intent(activity, EvidLetterActivity.class);
        intent.putExtra("AddressBean", voucherDetail);
        intent.putExtra("evidIds", evidIds);
        intent.putExtra("canApplySize", canApplySize);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADDRESS) {
            VoucherDetailBean address = (VoucherDetailBean) data.getSerializableExtra("AddressBean");
            voucherDetail.updateAddress(address);
            fillAddress();
        } else if (requestCode == this.requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_letter_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //购买份数为1时不可再减少
        ivReduce.setEnabled(false);
        tvAddress.setText(R.string.letter_address_tips);

        Intent intent = getIntent();
        evidBean = (EvidBean) intent.getSerializableExtra("EvidBean");
        // Must not be null: setPaperMode and every click handler dereference voucherDetail.
        voucherDetail = (VoucherDetailBean) intent.getSerializableExtra("AddressBean");

        if (evidBean != null) {
            evidId = evidBean.evidId;
            //保管即将到期或已到期时提示延长
            if (evidBean.isShowRemain()) {
                String msg = evidBean.isStorageEnd() ? getString(R.string.save_term_end)
                        : String.format(getString(R.string.save_term_end_tips), String.valueOf(evidBean.storageRemain));
                new MessageDialog().setTitle("提示").setMessage(msg).setNegativeButton(null, null).setPositiveButton("立即延长", (dialog, which) -> {
                    String downloadUrl = intent.getStringExtra("DownloadUrl");
                    String duration = intent.getStringExtra("Duration");
                    EvidLengthenLifeActivity.start(getActivity(), evidBean, downloadUrl, duration, 126);
                }).show(getActivity());
            }
        } else {
            evidId = intent.getStringExtra("evidIds");
            // Defaults to MIN_COUNT when the caller gave no size.
            canApplySize = intent.getIntExtra("canApplySize", MIN_COUNT);
        }

        // A custodian type of 1 selects paper mode; any other value selects online reading.
        setPaperMode(voucherDetail.curCustodianType == 1);
    }

    @OnClick({R.id.ivAdd, R.id.ivReduce, R.id.tvAddress, R.id.layoutPerson, R.id.btnApply})
    void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvAddress:
                if (!voucherDetail.isOpen) {
                    showNotOpenDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), AddressManageActivity.class);
                intent.putExtra("choiceItem", true);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.ivReduce:
                if (!voucherDetail.isOpen) {
                    showNotOpenDialog();
                    return;
                }
                // The bounds are kept by disabling the buttons before the count changes, so it
                // relies on disabled views not receiving clicks. Example: at 2, minus disables
                // itself and the count becomes 1; at 99, minus re-enables plus and the count
                // becomes 98.
                if (buyCount == MAX_COUNT) {
                    ivAdd.setEnabled(true);
                } else if (buyCount == MIN_COUNT + 1) {
                    ivReduce.setEnabled(false);
                }
                buyCount--;
                refreshCostView();
                break;
            case R.id.ivAdd:
                if (!voucherDetail.isOpen) {
                    showNotOpenDialog();
                    return;
                }
                // Mirror of the minus case: at 98, plus disables itself and the count becomes 99;
                // at 1 it re-enables minus.
                if (buyCount == MIN_COUNT) {
                    ivReduce.setEnabled(true);
                } else if (buyCount == (MAX_COUNT - 1)) {
                    ivAdd.setEnabled(false);
                }
                buyCount++;
                refreshCostView();
                break;
            case R.id.btnApply:
                // Expired storage must be renewed first, so this check runs before all the others
                // and sends the user to renewal instead of buying.
                if (evidBean != null && evidBean.isStorageEnd()) {
                    EvidActions.renewEvid(getActivity(), evidBean.detailUrl, getIntent().getStringExtra("DownloadUrl"), getIntent().getStringExtra("Duration"), requestCode);
                    return;
                }

                if (!voucherDetail.isOpen) {
                    showNotOpenDialog();
                    return;
                }

                if (isPaperMode && !voucherDetail.isSavedAddr()) {
                    ToastUtils.show("请填写地址");
                    return;
                }
                if (isPaperMode && TextUtils.isEmpty(voucherDetail.postId)) {
                    ToastUtils.show("地址id异常");
                    return;
                }

                // Only an index beyond a loaded list is rejected here; a null list passes and the
                // submit methods then send an empty notary id.
                if (notaryList != null && notaryList.size() <= selectedNotaryIndex) {
                    ToastUtils.show("承办人选择错误");
                    // 重新加载承办人列表并弹出选择
                    loadNotaryList(true);
                    return;
                }
                //判断余额是否比总金额大
                boolean canPay = isBalancePay || balance >= calcTotalPrice();
                String msg = this.getString(canPay ? (isPaperMode ? R.string.letter_balance_enough : R.string.letter_online_buy)
                        : R.string.letter_balance_no_enough);
                String positiveText = canPay ? (isPaperMode ? "继续" : "确定") : "前往充值";

                new MessageDialog().setTitle("提示").setMessage(msg).setCancelable(true)
                        .setPositiveButton(positiveText, (dialog, which) -> onBuyConfirm(canPay, dialog, which))
                        .setNegativeButton(null, (dialog, which) -> onBuyCancel(canPay, dialog, which))
                        .show(getActivity());

                break;
            case R.id.layoutPerson:
                // Taps before the list has loaded trigger a load that opens the picker when it
                // finishes.
                if (notaryList == null || notaryList.size() <= selectedNotaryIndex) {
                    loadNotaryList(true);
                    return;
                }

                showNotaryPicker();

                break;
        }
    }

    private void onBuyCancel(boolean canPay, DialogInterface dialogInterface, int i) {
        // Dismissing the recharge prompt still closes the screen with RESULT_OK; when payment was
        // possible, cancel just closes the dialog.
        if (!canPay) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onBuyConfirm(boolean canPay, DialogInterface dialogInterface, int i) {
        // Opens recharge and closes this screen, so the user starts over after topping up.
        if (!canPay) {
            ActivityUtils.start(getActivity(), RechargeActivity.class);
            setResult(RESULT_OK);
            finish();
        } else {
            if (isPaperMode) {
                //纸质件申请
                submitPaperApply();
            } else {
                submitOnlineBuy();
            }
        }
    }

    private void showNotaryPicker() {
        new NotaryPickerDialog().setData(notaryList).setSelectedIndex(selectedNotaryIndex)
                .setOnItemClickListener(this::onNotarySelected).show(this);
    }

    /**
     * The position indexes notaryList directly, so the picker must be given that same list.
     */
    private void onNotarySelected(AdapterView<?> parent, View view, int position, long id) {
        selectedNotaryIndex = position;
        tvPerson.setText(notaryList.get(position).name);
    }

    /**
     * Online mode hides the count controls, address and notary row, so buyCount stays at 1 and the
     * notary id sent is the first list entry only if a list was loaded elsewhere. Paper mode shows
     * the address and loads notaries without a dialog.
     */
    private void setPaperMode(boolean paperMode) {
        isPaperMode = paperMode;
        String tips;
        if (!paperMode) {
            findViewById(R.id.layoutPaperTips).setVisibility(View.GONE);
            layoutPerson.setVisibility(View.GONE);
            tvCostNum.setVisibility(View.GONE);

            ivReduce.setVisibility(View.GONE);
            ivAdd.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            tips = String.format(getString(R.string.buy_online_num), canApplySize);
            getTitleBar().setTitle("电子保管函申请");
        } else {
            tips = String.format(getString(R.string.buy_paper_num), canApplySize);
            tvUnitPrice.setText(String.format(this.getString(R.string.letter_unit_price), String.valueOf(unitPrice)));
            refreshAddress();
            loadNotaryList(false);
        }

        tvBuyLetterTips.setText(tips);
        // unitPrice is assigned only here, after the paper branch has already written the unit
        // price text; loadPrice and refreshCostView below use the assigned value.
        unitPrice = voucherDetail.unitPrice;
        refreshCostView();
        loadPrice();
    }

    private void loadNotaryList(boolean showProgress) {
        if (showProgress) {
            showLoading("加载中...");
        }
        // Disabling the notary row blocks repeat taps while the request runs; onFinish re-enables
        // it whether the request succeeded or not.
        layoutPerson.setEnabled(false);
        ApiClient.create(ApiService2.class).getNotaryList().compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        notaryList = new Gson().fromJson(data.get("notaryList"), new TypeToken<ArrayList<NotaryUser>>() {
                        }.getType());

                        // A missing or empty server list becomes an empty list, so the placeholder
                        // below is always at index 0 and the default selection is valid.
                        if (notaryList == null || notaryList.size() == 0) {
                            notaryList = new ArrayList<>();
                        }

                        //添加承办人：没有偏好
                        notaryList.add(0, new NotaryUser("没有偏好"));
                        selectedNotaryIndex = 0;
                        tvPerson.setText(notaryList.get(0).name);

                        // showProgress marks a load the user asked for, so the picker opens as
                        // soon as the data arrives.
                        if (showProgress) {
                            showNotaryPicker();
                        }
                    }

                    @Override
                    public void onFinish() {
                        layoutPerson.setEnabled(true);
                        hideLoading();
                    }
                });
    }

    /**
     * 在线阅读，直购电子保管函
     */
    private void submitOnlineBuy() {
        String notaryId = "";
        // Sends an empty notary id when the list never loaded.
        if (notaryList != null && notaryList.size() != 0) {
            notaryId = notaryList.get(selectedNotaryIndex).sysUserId;
        }

        ApiClient.create(ApiService2.class).buyOnline(evidId, notaryId).compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("购买成功");

                        // Only single-evidence purchases open the status screen; the order is
                        // marked as status 2 with custodian type 2 before passing it on. Batch
                        // purchases just close.
                        if (evidBean != null) {
                            voucherDetail.orderStatus = 2;
                            voucherDetail.curCustodianType = 2;

                            EvidLetterStatusActivity.start(getActivity(), evidBean, voucherDetail,
                                    getIntent().getStringExtra("DownloadUrl"), getIntent().getStringExtra("Duration"),
                                    126);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    private void submitPaperApply() {
        String notaryId = "";
        if (notaryList != null && notaryList.size() != 0) {
            notaryId = notaryList.get(selectedNotaryIndex).sysUserId;
        }

        // Sends the chosen count and the saved address id, both checked in onClick before the
        // confirm dialog appears.
        ApiClient.create(ApiService2.class).applyPaper(evidId, buyCount, notaryId, voucherDetail.postId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {

                        String msg = "申请成功，正在等待公证员处理";
                        // The screen closes only when the user confirms the success dialog.
                        new MessageDialog().setMessage(msg).setPositiveButton(null, (dialog, which) -> {
                            setResult(RESULT_OK);
                            finish();
                        }).show(getActivity());
                    }
                });

    }

    public void loadPrice() {
        //标准单价
        tvUnitPrice.setText(String.format(this.getString(R.string.letter_unit_price), String.valueOf(unitPrice)));
        // The response updates balance from its "token" field and isBalancePay from "payType"
        // equal to 1. Until it arrives, the balance is 0 and balance pay is off, so an early apply
        // shows the recharge prompt.
        ApiClient.create(ApiService3.class).getPrice(1)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject data) {
                        balance = ApiObserver.getNumber(data, "token");
                        isBalancePay = ApiObserver.getNumber(data, "payType") == 1;
                    }
                });

    }

    private double calcTotalPrice() {
        //总价 buyCount * canApplySize * unitPrice
        return buyCount * canApplySize * unitPrice;
    }

    private void refreshCostView() {
        tvCostNum.setText(String.valueOf(buyCount));
        tvTotalPrice.setText(String.format(this.getString(R.string.letter_total_price), String.valueOf(calcTotalPrice())));
    }

    private void showNotOpenDialog() {
        // Falls back to a generic office name when no account or organisation info is available.
        UserBean user = App.getAccount();
        String orgName = "公证处";
        if (user != null && user.orgInfo != null) {
            orgName = user.orgInfo.orgName;
        }
        String msg = String.format(this.getString(R.string.notary_not_open_letter), orgName);
        new MessageDialog().setTitle("提示").setMessage(msg)
                .setPositiveButton(null, null).show(getActivity());
    }

    private void fillAddress() {
        // Without a saved address, the hint text set in initView stays in place.
        if (voucherDetail != null && voucherDetail.isSavedAddr()) {

            String addrInfo = String.format(this.getString(R.string.letter_contact_address),
                    voucherDetail.addressee, voucherDetail.contact,
                    voucherDetail.getAreas().replaceAll("/", ""), voucherDetail.detail);

            //设置局部字体颜色
            SpannableString spannableString = new SpannableString(addrInfo);
            // Paints the contact text plus one character on each side in opaque light gray, using
            // the first occurrence of the contact in the formatted string.
            spannableString.setSpan(new ForegroundColorSpan(0xFFC5C5C5),
                    addrInfo.indexOf(voucherDetail.contact) - 1,
                    addrInfo.indexOf(voucherDetail.contact) + voucherDetail.contact.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAddress.setText(spannableString);
        }
    }

    private void refreshAddress() {
        fillAddress();
    }
}
