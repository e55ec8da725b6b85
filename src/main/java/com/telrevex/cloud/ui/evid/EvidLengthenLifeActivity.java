/*
 * Shows one evidence item's storage details and lets the user extend its storage by a chosen term,
 * paid from their balance. initView reads the extras written by start, draws the item, then fires
 * two independent requests: one for the balance and one for the price list. The selected price row
 * times durationYears gives both the total on screen and the amount checked against totalBalance
 * when the renew button is pressed. A short balance leads to the recharge screen, whose OK result
 * reloads the balance; a successful renewal hands RESULT_OK back to the caller.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.LengthenYearBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.dialog.NotaryPickerDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 证据续期详细页
 */
public class EvidLengthenLifeActivity extends BaseActivity {
    /**
     * Request code for the recharge screen; onActivityResult matches it to know when to reload the
     * balance.
     */
    static final int REQUEST_RECHARGE = 1;

    @BindView(R.id.ivEvidence)
    ImageView ivEvidence;
    @BindView(R.id.tvEvidInfo)
    TextView tvEvidInfo;
    @BindView(R.id.tvSaveStatus)
    TextView tvSaveStatus;
    @BindView(R.id.tvSaveTermNearEnd)
    TextView tvSaveTermNearEnd;

    @BindView(R.id.tvLengthenYear)
    TextView tvLengthenYear;
    @BindView(R.id.tvBalance)
    TextView tvBalance;
    @BindView(R.id.tvTotalPrice)
    TextView tvTotalPrice;
    @BindView(R.id.btnLengthen)
    Button btnLengthen;


    EvidBean evidBean;
    String duration; // 文件时长，音视频时有效
    /**
     * Stays 0 until refreshBalance succeeds, so pressing renew before the balance arrives shows
     * the low-balance dialog for any positive price.
     */
    int totalBalance; // 当前用户余额
    List<LengthenYearBean> lengthenYears = new ArrayList<>();
    /**
     * Multiplies every unit price. When the Duration extra is empty it stays 1; otherwise it is
     * parsed from that text, so a duration of "3" (or "00:02:30", 3 started minutes) makes a
     * 10-priced year cost 30.
     */
    int durationYears = 1; // 由文件时长得出的价格倍数
    /**
     * Changed only in showYearPrice, so it always matches the row whose price is on screen.
     */
    int selectedIndex = 0; // 当前选中的续期年限下标

    @OnClick({R.id.tvBalance, R.id.btnLengthen, R.id.layoutChooseYears})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBalance:
                refreshBalance();
                break;
            case R.id.layoutChooseYears:
                // The picker is not opened until the price list has loaded.
                if (lengthenYears.size() == 0) return;
                NotaryPickerDialog dialog = new NotaryPickerDialog();
                dialog.setData(lengthenYears)
                        .setListeners(null, null)
                        .setSelectedIndex(selectedIndex)
                        .setOnItemClickListener(this::onYearItemSelected)
                        .show(this);
                break;
            case R.id.btnLengthen:
                // The size check guards the get; with no rows or a stale index the balance test is
                // skipped and submitLengthen returns on its own guard. Example: balance 25,
                // durationYears 3, unit price 10 gives 25 < 30, so the recharge dialog shows
                // instead.
                if (lengthenYears.size() > selectedIndex
                        && totalBalance < durationYears * lengthenYears.get(selectedIndex).getPrices()) {
                    new MessageDialog()
                            .setTitle("提示")
                            .setMessage("当前可用余额不足")
                            .setCancelable(true)
                            .setPositiveButton("前往充值", this::goToRecharge)
                            .show(getActivity());
                } else {
                    submitLengthen();
                }
                break;
        }
    }

    private void goToRecharge(DialogInterface dialog, int which) {
        ActivityUtils.startForResult(getActivity(), RechargeActivity.class, REQUEST_RECHARGE);
    }

    /**
     * The picker's position goes straight to showYearPrice, which updates the selection and both
     * price labels.
     */
    private void onYearItemSelected(AdapterView parent, View view, int position, long id) {
        showYearPrice(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_lengthen_life_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        evidBean = (EvidBean) getIntent().getSerializableExtra("EvidBean");
        duration = getIntent().getStringExtra("Duration");
        // The format of the extra picks the parser: empty gives 1, text with a colon is read as a
        // clock time by DateUtils.parseMinutes, and anything else as a plain integer by
        // FileUtil.parseInt.
        durationYears = TextUtils.isEmpty(duration) ? 1 : duration.contains(":") ? DateUtils.parseMinutes(duration) : FileUtil.parseInt(duration);
        // A picture's empty duration ("00:00:00") still counts one unit.
        durationYears = Math.max(1, durationYears);
        String filePath = getIntent().getStringExtra("DownloadUrl");
        showEvidInfo(filePath);
        // The balance and price requests run side by side, and either reply may arrive first; the
        // renew check reads whatever has arrived by the time of the click.
        refreshBalance();
        loadPriceList();
    }

    private void loadPriceList() {
        ApiService2 apiService2 = ApiClient.create(ApiService2.class);
        // Prices are queried for this item's type and ratio, so different evidence types can get
        // different rows.
        apiService2.queryPriceList(evidBean.evidType, "1", "2", evidBean.ratio)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The TypeToken keeps the generic list type, which Gson needs to build
                        // LengthenYearBean items rather than plain maps.
                        Type type = new TypeToken<ArrayList<LengthenYearBean>>() {
                        }.getType();
                        List<LengthenYearBean> list = new Gson().fromJson(data.get("priceList"), type);
                        // The same list object is refilled rather than replaced, keeping the one
                        // reference the picker and the click checks use.
                        lengthenYears.clear();
                        lengthenYears.addAll(list);
                        // After each load the selection resets to the first row; an empty list
                        // leaves the labels and selectedIndex untouched.
                        if (lengthenYears.size() >= 1) {
                            showYearPrice(0);
                        }
                    }
                });
    }

    private void submitLengthen() {
        // Nothing is sent without an item or a valid selected row.
        if (evidBean == null || lengthenYears.size() <= selectedIndex)
            return;
        ApiClient.create(ApiService2.class)
                .renewEvid(evidBean.evidId, lengthenYears.get(selectedIndex).year)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        String msg = EvidLengthenLifeActivity.this.getString(R.string.lengthen_success);
                        new MessageDialog()
                                .setTitle("提示").setMessage(msg).setCancelable(true).setCanceledOnTouchOutside(false)
                                .setPositiveButton("我知道了", (dialog, which) -> {
                                    // Tells the activity that called start, under its request
                                    // code, that the renewal went through.
                                    setResult(RESULT_OK);
                                    finish();
                                }).show(getActivity());
                    }
                });

    }


    private void refreshBalance() {
        // This placeholder stays until the reply arrives, then becomes the formatted balance or
        // "未刷新" on error.
        tvBalance.setText("刷新中...");
        ApiClient.create(ApiService3.class)
                .queryBalance(1).compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // Each value is cast to int. totalBalance drives the renew check, while
                        // the label shows only present and token.
                        totalBalance = (int) getNumber(data, "total");
                        int present = (int) getNumber(data, "present");
                        int token = (int) getNumber(data, "token");
                        tvBalance.setText(String.format(EvidLengthenLifeActivity.this.getString(R.string.balance), present, token));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // super.onError keeps the base observer's error handling before the label
                        // is reset.
                        super.onError(code, msg);
                        tvBalance.setText("未刷新");
                    }
                });
    }

    private void showYearPrice(int index) {
        // The index is stored first, so a later renew uses the row that is on screen.
        selectedIndex = index;
        LengthenYearBean lengthenYear = lengthenYears.get(index);
        // Example: durationYears 2 and a row price of 15 give a total of 30, which is the figure
        // compared in onClick.
        int totalPrice = (int) (durationYears * lengthenYear.getPrices());
        tvTotalPrice.setText(String.format(getString(R.string.letter_total_price), String.valueOf(totalPrice)));
        tvLengthenYear.setText(String.format("%s %s", lengthenYear.getYears(), lengthenYear.getUnitPrices()));
    }

    private void showEvidInfo(String cloudFilePath) {
        // This duration-bearing text is used only for the recording, video and live-record types;
        // the picture types use a template without duration.
        String basic = String.format(getString(R.string.evid_lengthen_life_info),
                evidBean.getName(), duration, evidBean.getTime(), evidBean.getOrgName());
        // Types 1, 5 and 89 load the item's picture from the cloud path, and the other listed
        // types show a fixed icon. An unlisted type leaves the image and info text as they are.
        switch (evidBean.evidType) {
            case 1:
            case 5:
                ImageLoader.load(getActivity(), ivEvidence, cloudFilePath);
                tvEvidInfo.setText(String.format(getString(R.string.evid_lengthen_life_info_jpg),
                        evidBean.getName(), evidBean.getTime(), evidBean.getOrgName()));
                break;
            case 4:
                ivEvidence.setImageResource(R.mipmap.icon_evid_call_recording);
                tvEvidInfo.setText(basic);
                break;
            case 6:
                ivEvidence.setImageResource(R.mipmap.icon_evid_detail_video);
                tvEvidInfo.setText(basic);
                break;
            case 14:
                ivEvidence.setImageResource(R.mipmap.icon_evid_detail_video);
                tvEvidInfo.setText(basic);
                break;
            case 8:
                ivEvidence.setImageResource(R.mipmap.icon_evid_detail_live_record);
                tvEvidInfo.setText(basic);
                break;
            case 89:
                ImageLoader.load(getActivity(), ivEvidence, cloudFilePath);
                tvEvidInfo.setText(String.format(getString(R.string.evid_lengthen_life_info_jpg),
                        evidBean.getName(), evidBean.getTime(), evidBean.getOrgName()));
                break;
        }
        tvSaveStatus.setText(String.format(getString(R.string.evid_save_info),
                evidBean.storageTerm, evidBean.storageRange));
        // The storage-ended text replaces the remaining-term count once isStorageEnd reports true.
        String remainTerm = evidBean.isStorageEnd()
                ? getString(R.string.evid_storage_end)
                : String.format(getString(R.string.evid_lear_tips), String.valueOf(evidBean.storageRemain));
        tvSaveTermNearEnd.setText(remainTerm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a recharge that comes back OK reloads the balance; a cancelled one keeps the old
        // figure.
        if (resultCode == RESULT_OK && requestCode == REQUEST_RECHARGE) {
            refreshBalance();
        }
    }

    /**
     * The extra keys written here must match the ones initView reads; the caller gets this
     * screen's result under requestCode.
     */
    public static void start(Activity activity, EvidBean evidBean, String cloudFilePath, String duration, int requestCode) {
        Intent it = new Intent(activity, EvidLengthenLifeActivity.class);
        it.putExtra("EvidBean", evidBean);
        it.putExtra("DownloadUrl", cloudFilePath);
        it.putExtra("Duration", duration);
        activity.startActivityForResult(it, requestCode);
    }

}
