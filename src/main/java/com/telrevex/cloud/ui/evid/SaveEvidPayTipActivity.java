/*
 * Shows a cost summary before evidence is saved or captured: item prices, counts, an optional
 * blockchain certificate fee, the total and the user's balance, then runs the action for the
 * chosen mode. start() fetches the balance for the type, with 371 mapped to 370, and launches this
 * activity for a result with the type, balance and EvidBean array as extras. initView reads them
 * back and calls refreshPriceViews, which checks the price map, fills the price texts, then runs
 * calculateTotalCost and refreshCostViews in that order. Clicks are routed by button text to
 * recharge, close or doMainAction, which branches on mode. The screen shares balance, mode,
 * evidCost, evidBeans and channelCode, and event code 2 reloads the balance and redraws every
 * view.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.BalanceBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.StepBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.dialog.PayTipDialog;
import com.telrevex.cloud.dialog.StepDialogBuilder;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;
import common.util.ActivityUtils;

import common.util.AppState;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.PrefUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SaveEvidPayTipActivity extends BaseActivity {
    // 单价code
    private static final String PRICE_CODE_PHOTO = "002";
    /**
     * Like the photo code above, each constant is a key into the map from
     * BalanceBean.getPriceMap(). A key that is absent means that item has no configured price,
     * which checkPriceConfigured rejects for the items the current mode needs.
     */
    private static final String PRICE_CODE_CALL_RECORD = "001";
    private static final String PRICE_CODE_RECORD = "015";
    private static final String PRICE_CODE_LIVE_RECORD = "005";
    private static final String PRICE_CODE_WEB = "003";
    private static final String PRICE_CODE_NORMAL_LIVE = "016";
    private static final String PRICE_CODE_HIGH_LIVE = "018";
    private static final String PRICE_CODE_SCREEN = "017";

    @BindView(R.id.tv_certificate_standard) TextView mTvCertStandard;
    @BindView(R.id.tv_certificate_number) TextView mTvCertNumber;
    @BindView(R.id.tv_certificate_total) TextView mTvCertTotal;

    // 拍照
    @BindView(R.id.tv_photo_standard) TextView mTvPhotoStandard;
    @BindView(R.id.tv_photo_number) TextView mTvPhotoNumber;
    // 录屏
    @BindView(R.id.tv_screen_standard) TextView mTvScreenStandard;
    @BindView(R.id.tv_screen_number) TextView mTvScreenNumber;

    // 网页取证
    @BindView(R.id.tv_web_standard) TextView mTvWebStandard;
    @BindView(R.id.tv_web_number) TextView mTvWebNumber;

    // 手机录像
    @BindView(R.id.tv_record_standard) TextView mTvRecordStandard;
    @BindView(R.id.tv_record_number) TextView mTvRecordNumber;

    // 现场录音
    @BindView(R.id.tv_live_record_standard) TextView mTvLiveRecordStandard;
    @BindView(R.id.tv_live_record_number) TextView mTvLiveRecordNumber;

    // 通话录音单价
    @BindView(R.id.tv_call_standard) TextView mTvCallRecordStandard;

    // 推流标准
    @BindView(R.id.tv_normal_live_standard) TextView mTvNormalLiveStandard;
    @BindView(R.id.tv_high_live_standard) TextView mTvHighLiveStandard;

    @BindView(R.id.tv_call_record_number) TextView mTvCallRecordNumber;
    // 存证金额
    @BindView(R.id.text_view_evid_cost) TextView mTvEvidCost;

    // 功能按钮（开始拨号、开始录像、立即存证）
    @BindView(R.id.button_function) Button btnFunction;

    // 提示
    @BindView(R.id.text_view_balance_shortage_tip) TextView mTVTips;
    @BindView(R.id.button_add_money) Button mButton;  // 余额不足时，调整该按钮

    @BindView(R.id.tv_evid_cost_tip) TextView mTvEvidCostTip;
    @BindView(R.id.tv_cost_unit) TextView mTvCostUnit;
    @BindView(R.id.tv_total_unit) TextView mTvTotalUnit;
    @BindView(R.id.tv_total) TextView mTvTotal;

    @BindView(R.id.layout_check_certificate) View mLayoutCheckCert;
    @BindView(R.id.iv_check) ImageView mIvCheckCert;  // 区块链存证勾选状态

    /** 标准收费说明*/
    @BindView(R.id.text_view_charge_standard_tip) TextView mTvStandardTip;
    /** 用户余额*/
    @BindView(R.id.text_view_balance_number) TextView mTvBalance;

    /**
     * Price and balance data from getBalance. It is set from the intent in initView and replaced
     * in reloadBalance, and every refresh reads it without a null check.
     */
    private BalanceBean balance;
    /**
     * The type passed by start(). As doMainAction's branches show, 371 only returns OK, 370 saves
     * captured evidence, 300 starts a call recording and 351 opens live push; the default of 0
     * matches no branch.
     */
    private int mode;
    /**
     * Evidence cost without the certificate fee, as returned by calculateTotalCost.
     * refreshCostViews adds the fee to a local copy, so this field keeps the base cost when the
     * checkbox is toggled.
     */
    private int evidCost;

    /**
     * Set in initView to at least one element: a lone EvidBean or any other extra is wrapped into
     * a one-element array, and elements may still be null.
     */
    private EvidBean[] evidBeans;
    // 通道编号 C00华为, C01华阳, C02阿里
    private String channelCode;

    /**
     * Fetches the balance before opening the screen, so initView can rely on a BalanceBean extra.
     * The first argument must be a BaseActivity or BaseFragment; any other object throws before a
     * request is made, and only a null array returns early. The loading indicator shown here is
     * hidden again in onFinish.
     */
    public static void start(Object aObjectContext, final int requestCode, @AppConstants.EvidType final int type, final EvidBean ...evidBeans) {
        if (evidBeans == null) {
            Logger.debug("photo evid is empty....");
            return;
        }
        if(aObjectContext instanceof BaseActivity) {
            ((BaseActivity) aObjectContext).showLoading("\u8bf7\u7a0d\u540e...");
        } else if(aObjectContext instanceof BaseFragment) {
            ((BaseFragment) aObjectContext).showLoading("\u8bf7\u7a0d\u540e...");
        } else {
            throw new IllegalArgumentException("first param isn't BaseFragment or BaseActivity, Class is "+aObjectContext);
        }

        // Type 371 asks for the 370 price list, while the original type still travels in the
        // intent so doMainAction can tell the two apart.
        ApiClient.create(ApiService3.class).getBalance((type == 371 ? 370 : type)).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
            }

            @Override
            public void onSuccess(JsonObject responseJson) {
                EvidBean[] evidBeans1 = evidBeans;

                BalanceBean balance = new Gson().fromJson(responseJson, BalanceBean.class);
                // 更新单价数据
                balance.updatePrice(type);

                Intent intent = new Intent();
                intent.putExtra("type", type);
                // initView reads this back with getSerializableExtra and casts it, so BalanceBean
                // has to travel as a Serializable.
                intent.putExtra("balanceBean", balance);
                // 传递数据，必须为Serializable序列化数据类型
                intent.putExtra("params", evidBeans1);
                // The activity or fragment itself starts the screen for a result, so the result
                // comes back to that caller with requestCode.
                if (aObjectContext instanceof BaseActivity) {
                    ComponentActivity activity = (BaseActivity) aObjectContext;
                    intent.setClass(activity, SaveEvidPayTipActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                } else if (aObjectContext instanceof BaseFragment) {
                    Fragment fragment = (BaseFragment) aObjectContext;
                    intent.setClass(fragment.getContext(), SaveEvidPayTipActivity.class);
                    fragment.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void onFinish() {
                // Hides the indicator shown before the request, choosing the caller with the same
                // type test as above.
                if(aObjectContext instanceof BaseActivity) {
                    ((BaseActivity) aObjectContext).hideLoading();
                } else if(aObjectContext instanceof BaseFragment) {
                    ((BaseFragment) aObjectContext).hideLoading();
                }
            }
        });
    }

    @Override
    public void onEvent(int code, Object obj) {
        // registerEvent in initView subscribes this screen; only code 2 triggers a balance refresh
        // and every other code is ignored.
        if (2 == code) {
            // 刷新余额
            reloadBalance();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.save_evid_pay_tip_activity;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no case in doMainAction or calculateTotalCost, so
        // the main button does nothing and the cost stays 0.
        mode = intent.getIntExtra("type", 0);
        // Not checked for null: refreshPriceViews dereferences balance at once, so callers are
        // expected to come through start().
        balance = (BalanceBean) intent.getSerializableExtra("balanceBean");

        // 该读取方式为数组读取
        Serializable obj = intent.getSerializableExtra("params");
        // start() passes an EvidBean[] through varargs. A single EvidBean is wrapped, and anything
        // else becomes one empty EvidBean, so the loops and evidBeans[0] always find an element.
        if (obj instanceof EvidBean[]) {
            evidBeans = (EvidBean[]) obj;
        } else {
            evidBeans = new EvidBean[]{obj instanceof EvidBean ? (EvidBean) obj : new EvidBean()};
        }

        // refreshPriceViews may call finish() when a needed price is missing; registerEvent still
        // runs afterwards.
        refreshPriceViews();
        // 注册消息回调
        registerEvent();
    }

    @OnClick({R.id.button_add_money, R.id.button_function})
    void onClick(View aBtn) {
        // Routing goes by the visible label, because refreshCostViews reuses mButton as the
        // acknowledge, recharge or proceed button. Any label other than the two compared here,
        // including every label btnFunction gets, runs doMainAction.
        String text = ((TextView)aBtn).getText().toString();
        // This label is set only for a child account whose balance is too low, so the click just
        // closes the screen.
        if ("\u6211\u77e5\u9053\u4e86".equals(text)) {
            finish();
        } else if ("\u7acb\u5373\u5145\u503c".equals(text)) {
            // Accounts whose hiddenPayButton() is true get a toast instead of the recharge screen.
            if (App.getAccount().hiddenPayButton()) {
                ToastUtils.show("\u672c\u8d26\u53f7\u4e0d\u652f\u6301\u5145\u503c\uff0c\u82e5\u6709\u7591\u95ee\u8bf7\u54a8\u8be2\u8d26\u53f7\u6301\u6709\u4eba");
            } else {
                ActivityUtils.start(this, RechargeActivity.class);
            }
        } else {
            doMainAction();
        }
    }

    @OnClick(R.id.layout_check_certificate)
    void onSecondClick(View aView) {
        int id = aView.getId();
        if (id == R.id.layout_check_certificate) {
            // Unchecking is always allowed. Checking needs balance.blockInfoVO to exist and the
            // organisation to have blockchain enabled; otherwise a dialog opens and the box stays
            // unchecked. In both allowed cases refreshCostViews recomputes the certificate fee,
            // the total and the buttons.
            if (mIvCheckCert.isSelected()) {
                mIvCheckCert.setSelected(false);
                // 取消勾选后的处理
                refreshCostViews();
            } else {
                // 机构未开通区块链时，弹窗
                if (null == balance.blockInfoVO || !balance.blockInfoVO.isOrgOpenBlock()) {
                    EvidActions.showOpenBlockDialog(getActivity());
                    return;
                }
                mIvCheckCert.setSelected(true);
                // 重新计算费用后更新
                refreshCostViews();
            }
        }
    }

    /**
     * 刷新余额
     */
    private void reloadBalance() {
        // Mode 370 does not reload: a toast asks the user to start the save again and the screen
        // closes.
        if (370 == mode) {
            ToastUtils.show("\u8bf7\u91cd\u65b0\u53d6\u8bc1\u5b58\u8bc1\uff0c\u53ef\u5207\u6362\u56de\u539f\u6765\u516c\u8bc1\u5904\u8fdb\u884c\u5b58\u8bc1");
            finish();
            return;
        }

        // The balance is requested for the current type, with 371 mapped to 370 as in start().
        // The result replaces the current balance and all price views are redrawn.
        ApiClient.create(ApiService3.class).getBalance((mode == 371 ? 370 : mode)).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject responseJson) {
                // A fresh bean replaces the field only on success. refreshPriceViews then checks
                // prices again, recomputes evidCost and resets the certificate box to its default,
                // so a manual choice is overwritten.
                BalanceBean balance = new Gson().fromJson(responseJson, BalanceBean.class);
                // 更新单价数据
                balance.updatePrice(mode);
                SaveEvidPayTipActivity.this.balance = balance;

                refreshPriceViews();
            }
        });
    }

    /**
     * 确认按钮外部调用地方，统一内部调用处理
     */
    private void doMainAction() {
        // Read once before the switch, so every branch uses the checkbox state at click time: "1"
        // when checked, empty otherwise.
        String certFlag = getCertFlag();
        switch (mode) {
            // 371 only reports RESULT_OK to the caller and leaves; nothing is saved or sent here.
            case 371:
                setResult(Activity.RESULT_OK);
                onBackPressed();
                break;
            case 370:
                // 修改存证区块链标识
                for (EvidBean evidBean : evidBeans) {
                    // openCert is written to every bean before saving, so the stored records and
                    // the later pay dialog carry the blockchain choice.
                    evidBean.openCert = certFlag;
                }

                // 先保存至本地
                if (null != App.getDb()) {
                    App.getDb().save(evidBeans);
                }

                // 延时后弹出支付提示
                Observable.just(evidBeans).delay(800L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(beans -> {
                    Activity att = App.getTopActivity();
                    if (att != null && !att.isFinishing()) {
                        PayTipDialog dialog = new PayTipDialog(att, beans);
                        dialog.show();
                    }
                });

                finish();
                break;
            case 300:
                // 获取通道后申请权限
                ensureChannelThen(this::requestPermissionsByChannel);
                break;
            case 351:
                // Live push receives the balance total, both push prices (null when not
                // configured), the post-pay flag and the certificate flag, and this screen then
                // closes.
                Intent intent = new Intent(SaveEvidPayTipActivity.this, LivePushVideoActivity.class);
                intent.putExtra("balance", balance.total);
                // 传递推流标准
                intent.putExtra("standardMoney", (Serializable) balance.getPriceMap().get(PRICE_CODE_NORMAL_LIVE));
                // 传递蓝光推流的标准
                intent.putExtra("superMoney", (Serializable) balance.getPriceMap().get(PRICE_CODE_HIGH_LIVE));
                // 是否为后付费
                intent.putExtra("payUnderline", balance.isPayUnderline());

                intent.putExtra("applyBlock", certFlag);
                startActivity(intent);
                onBackPressed();
                break;
        }
    }

    /**
     * These request codes tell onRequestPermissionsResult which prompt answered: READ_CALL_LOG
     * alone for C00, and CALL_PHONE plus READ_CALL_LOG for C01 and C02.
     */
    private static final int REQUEST_CODE_READ_CALL_LOG = 24;

    private static final int REQUEST_CODE_HUA_YANG = 23;
    private static final int REQUEST_CODE_ALI = 25;

    // ///////////////////////////// 通话录音状态处理 start /////////////////////////////////
    // 以下为检查是否可以拨打录音

    private void ensureChannelThen(Runnable afterReady) {
        // A cached channel runs afterReady at once. Otherwise the channel is fetched and
        // afterReady runs only in onSuccess. The function button is disabled during the fetch, so
        // a second tap cannot start a parallel request, and it is enabled again in onFinish.
        if (channelCode != null) {
            afterReady.run();
            return;
        }
        btnFunction.setEnabled(false);
        ApiService2 api = ApiClient.create(ApiService2.class);
        ApiObserver<String> observer = new ApiObserver<String>() {
            @Override
            public void onFinish() {
                super.onFinish();
                btnFunction.setEnabled(true);
            }

            @Override
            public void onSuccess(String responseObject) {
                // Cached for the life of this activity, so later taps skip the request.
                channelCode = responseObject;
                afterReady.run();
            }
        };
        api.getCallChannel().compose(ApiClient.applySchedulers()).subscribe(observer);
    }

    private void requestPermissionsByChannel() {
        // Reached only through ensureChannelThen, so channelCode is set here; codes other than
        // C00, C01 and C02 do nothing.
        switch (channelCode) {
            case "C00":
                // When this preference is set the step guide is skipped and READ_CALL_LOG is
                // requested at once. Otherwise the guide shows first and its positive button makes
                // the same request through onReadCallLogGuideConfirmed.
                if (PrefUtils.getBoolean("file_common", "call_no_show_step_dialog")) {
                    FileUtil.requestPermissions(getActivity(), getString(R.string.call_huawei_read_call), REQUEST_CODE_READ_CALL_LOG, Manifest.permission.READ_CALL_LOG);
                } else {
                    List<StepBean> steps = new ArrayList<>();
                    steps.add(new StepBean("\u4e3b\u53eb\u53d1\u8d77\u901a\u8bdd", "\u5373\u5c06\u628a\u60a8\u8981\u547c\u53eb\u7684\u53f7\u7801\uff08\u5373\u5bf9\u65b9\u53f7\u7801\uff09\u63d0\u4ea4\u6211\u5904\u5f55\u97f3\u670d\u52a1\u5668", true));
                    steps.add(new StepBean("\u4e3b\u53eb\u624b\u673a\u63a5\u542c", "\u5f55\u97f3\u670d\u52a1\u5668\u6536\u5230\u8bf7\u6c42\u540e\uff0c\u4f1a\u547c\u53eb\u60a8\u7684\u624b\u673a\uff0c\u8bf7\u63a5\u542c", false));
                    steps.add(new StepBean("\u547c\u53eb\u88ab\u53eb\u53f7\u7801", "\u60a8\u63a5\u542c\u540e\uff0c\u5f55\u97f3\u670d\u52a1\u5668\u4f1a\u4e3a\u60a8\u547c\u53eb\u5bf9\u65b9\u53f7\u7801\uff0c\u8bf7\u6301\u673a\u7b49\u5f85\u5bf9\u65b9\u63a5\u542c", false));
                    steps.add(new StepBean("\u63a5\u542c\u5e76\u5f00\u59cb\u5f55\u97f3", "\u5bf9\u65b9\u63a5\u542c\u540e\uff0c\u5f55\u97f3\u670d\u52a1\u5668\u5f00\u59cb\u5f55\u97f3\u3002", false));
                    new StepDialogBuilder().setTitle("\u7535\u8bdd\u5f55\u97f3\u63a5\u542c\u8bf4\u660e").setSteps(steps).setPositiveButton("\u5f00\u59cb\u5f55\u97f3", (dialog, which) -> onReadCallLogGuideConfirmed(dialog, which)).show(getActivity());
                }
                break;
            case "C01":
                // C01 and C02 both need CALL_PHONE and READ_CALL_LOG. They share one branch in
                // onRequestPermissionsResult and are told apart there by channelCode.
                FileUtil.requestPermissions(getActivity(), getString(R.string.call_hua_yang), REQUEST_CODE_HUA_YANG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
                break;
            case "C02":
                FileUtil.requestPermissions(getActivity(), getString(R.string.call_ali), REQUEST_CODE_ALI, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
                break;
        }
    }

    private void onReadCallLogGuideConfirmed(DialogInterface dialog, int which) {
        // Issues the same READ_CALL_LOG request as the path that skips the guide, so both paths
        // end in bindCallPhoneAndRecord.
        FileUtil.requestPermissions(getActivity(), getString(R.string.call_huawei_read_call), REQUEST_CODE_READ_CALL_LOG, Manifest.permission.READ_CALL_LOG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The shared permission-requesting flag is cleared and FileUtil is given the result before
        // any channel-specific step runs.
        AppState.getInstance().setPermissionRequesting(false);
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_HUA_YANG:
            case REQUEST_CODE_ALI:
                // A denied permission only shows a toast; the call flow goes on regardless.
                if (!FileUtil.isAllGranted(permissions, grantResults)) {
                    ToastUtils.show("\u672a\u5f00\u901a\u62e8\u6253\u7535\u8bdd\uff0c\u6216\u8bfb\u53d6\u901a\u8bdd\u8bb0\u5f55\u6743\u9650");
                }
                // The user's own number on the first bean is required; without it the flow stops
                // with a toast.
                if (evidBeans == null || TextUtils.isEmpty(evidBeans[0].callPhone)) {
                    ToastUtils.show("\u60a8\u6ca1\u6709\u7ed1\u5b9a\u672c\u673a\u53f7\u7801\uff01");
                    break;
                }
                // C02 first gets a relay number and shows a guide before dialling, while C01 asks
                // the server to place the call directly.
                if (channelCode.equals("C02")) {
                    showCallRecordGuide();
                } else {
                    startCallRecordingWithCert();
                }
                break;
            case REQUEST_CODE_READ_CALL_LOG:
                // C00 requests the call whatever the READ_CALL_LOG result is; a denial only adds a
                // toast afterwards.
                bindCallPhoneAndRecord();
                if (!FileUtil.isAllGranted(permissions, grantResults)) {
                    ToastUtils.show("\u65e0\u8bfb\u53d6\u901a\u8bdd\u8bb0\u5f55\u6743\u9650\uff0c\u5c06\u65e0\u6cd5\u5224\u65ad\u901a\u8bdd\u5f55\u97f3\u72b6\u6001");
                }
                break;
        }
    }

    private void showCallRecordGuide() {
        // Sends the user's number, the called number, a fixed "0" and the certificate flag. The
        // response field phoneNoX is the number the user must dial.
        showLoading("\u8bf7\u7a0d\u540e...");
        ApiService2 api = ApiClient.create(ApiService2.class);
        api.requestAliCall(evidBeans[0].callPhone, evidBeans[0].calledNumber, "0", getCertFlag()).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject responseJson) {
                String phoneNo = ApiObserver.getString(responseJson, "phoneNoX");
                // Both numbers are added to the response so that subscribers to event 15 receive
                // them together with the server data.
                responseJson.addProperty("callPhone", evidBeans[0].callPhone);
                responseJson.addProperty("calledNumber", evidBeans[0].calledNumber);

                List<StepBean> steps = new ArrayList<>();
                steps.add(new StepBean("\u4e3b\u53eb\u53d1\u8d77\u901a\u8bdd", "\u5373\u5c06\u628a\u60a8\u8981\u547c\u53eb\u7684\u53f7\u7801\uff08\u5373\u5bf9\u65b9\u53f7\u7801\uff09\u63d0\u4ea4\u6211\u5904\u5f55\u97f3\u670d\u52a1\u5668", true));
                steps.add(new StepBean("\u4f7f\u7528\u4e3b\u53eb\u624b\u673a\u62e8\u6253\u6211\u5904\u5f55\u97f3\u7535\u8bdd", String.format("\u70b9\u51fb\u5f00\u59cb\u547c\u53eb\uff0c\u5c06\u62e8\u6253\u6211\u5904\u4e2d\u8f6c\u53f7\u7801\uff1a%s\uff0c\u8be5\u53f7\u7801\u4f1a\u6709\u6240\u53d8\u5316", phoneNo), true));
                steps.add(new StepBean("\u547c\u53eb\u88ab\u53eb\u53f7\u7801", "\u60a8\u63a5\u542c\u540e\uff0c\u5f55\u97f3\u670d\u52a1\u5668\u4f1a\u4e3a\u60a8\u547c\u53eb\u5bf9\u65b9\u53f7\u7801\uff0c\u8bf7\u6301\u673a\u7b49\u5f85\u5bf9\u65b9\u63a5\u542c", false));
                steps.add(new StepBean("\u63a5\u542c\u5e76\u5f00\u59cb\u5f55\u97f3", "\u5bf9\u65b9\u63a5\u542c\u540e\uff0c\u5f55\u97f3\u670d\u52a1\u5668\u5f00\u59cb\u5f55\u97f3\u3002", false));
                // The guide cannot be cancelled; only its positive button posts event 15 and then
                // dials phoneNoX.
                new StepDialogBuilder().setTitle("\u7535\u8bdd\u5f55\u97f3\u63a5\u542c\u8bf4\u660e").setSteps(steps).setCancelable(false).setPositiveButton("\u5f00\u59cb\u5f55\u97f3", (dialog, which) -> {
                    confirmAndDial(responseJson, phoneNo, dialog, which);
                }).show(getActivity());
            }

            private void confirmAndDial(JsonObject responseJson, String phoneNo, DialogInterface dialog, int which) {
                EventCenter.getInstance().post(15, responseJson);
                dialCallNumber(phoneNo);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onError(int errorCode, String message) {
                // EvidActions.handleError gets the error first with 8001; when it handles the
                // code, the default handling in super is skipped.
                if (EvidActions.handleError(getActivity(), errorCode, 8001)) {
                    return;
                }
                super.onError(errorCode, message);
            }
        });
    }

    private void dialCallNumber(String phoneNo) {
        // With CALL_PHONE granted the number is called directly; without it the dialer opens with
        // the number filled in, and the user must press call. The screen closes in both cases.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo)));
        } else {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo)));
        }
        onBackPressed();
    }

    // 错误码 5 时取 appCallPhone 作为拨打号码，缺省时使用默认号码
    private static ApiResponse useAppCallPhone(ApiResponse error) throws Exception {
        // The data is cast to a JsonObject only for code 5. The rewritten message is what the
        // code-5 branch in startCallRecordingWithCert dials.
        if (error.code == 5) {
            String phone = ApiObserver.getString((JsonObject) error.data, "appCallPhone");
            error.message = TextUtils.isEmpty(phone) ? "01000000000" : phone;
        }
        return error;
    }

    private void startCallRecordingWithCert() {
        // Requests the C01 call, passing each emitted ApiResponse through useAppCallPhone before
        // ApiObserver sees it. Success needs no action on this screen; the branches are in
        // onError.
        showLoading("\u8bf7\u7a0d\u540e...");
        ApiService2 api = ApiClient.create(ApiService2.class);
        api.requestHuaYangCall(evidBeans[0].callPhone, evidBeans[0].calledNumber, getCertFlag()).map(SaveEvidPayTipActivity::useAppCallPhone).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<ApiResponse>() {
            @Override
            public void onError(int errorCode, String message) {
                if (EvidActions.handleError(getActivity(), errorCode, 8001)) {
                    return;
                }
                switch (errorCode) {
                    // Code 5 dials the number carried in the message and returns without the
                    // default handling. Codes 1, 6 and 7 only swap the message text before super
                    // shows it.
                    case 1:
                        message = "\u8bf7\u6c42\u51fa\u9519\uff01";
                        break;
                    case 5:
                        dialCallNumber(message);
                        return;
                    case 6:
                    case 7:
                        message = "\u60a8\u7ed1\u5b9a\u7684\u53f7\u7801\u4e0d\u662f\u672c\u673a\u53f7\u7801\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a\uff01";
                        break;
                }
                super.onError(errorCode, message);
            }

            @Override
            public void onSuccess(ApiResponse responseJson) {

            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    private void bindCallPhoneAndRecord() {
        // The C00 path. It needs the user's own number on the first bean; success posts the
        // response as event 6 and closes this screen.
        if (evidBeans == null || TextUtils.isEmpty(evidBeans[0].callPhone)) {
            ToastUtils.show("\u60a8\u6ca1\u6709\u7ed1\u5b9a\u672c\u673a\u53f7\u7801\uff01");
            return;
        }
        showLoading("\u8bf7\u7a0d\u540e...");
        ApiService2 api = ApiClient.create(ApiService2.class);
        api.requestHuaweiCall(evidBeans[0].callPhone, evidBeans[0].calledNumber, getCertFlag()).compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject responseJson) {
                EventCenter.getInstance().post(6, responseJson);
                SaveEvidPayTipActivity.this.finish();
            }

            @Override
            public void onFinish() {
                hideLoading();
                super.onFinish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Codes 10004 and 10005 show a dialog whose title depends on the code and whose
                // body is the server message, in place of the default handling.
                if (errorCode == 10004 || errorCode == 10005) {
                    new MessageDialog().setTitle(errorCode == 10004 ? "\u7535\u8bdd\u5f55\u97f3\u961f\u5217\u5df2\u6ee1" : "\u62e8\u53f7\u542f\u52a8\u5931\u8d25").setMessage(msg).setPositiveButton(null, null).show(getActivity());
                    return;
                }
                super.onError(errorCode, msg);
            }
        });
    }
    // ///////////////////////////// 通话录音状态处理 end /////////////////////////////////

    // ///////////////////////////// 计算单价及总价处理 start /////////////////////////////////
    /**
     * 检查证据对应的收费项是否已配置，否则不允许进入该界面
     * @param priceMap 收费模板
     */
    private boolean checkPriceConfigured(HashMap<String, Integer> priceMap) {
        // An empty price map fails for every mode. A false return makes refreshPriceViews finish
        // the screen before any price is shown.
        if (priceMap.isEmpty()) {
            ToastUtils.show("\u8be5\u516c\u8bc1\u5904\u672a\u914d\u7f6e\u6536\u8d39\u9879");
            return false;
        }

        switch (mode) {
            case 300:
                // The negated showIf result is returned, so mode 300 passes only when the
                // call-record price code is present.
                return !ToastUtils.showIf(priceMap.get(PRICE_CODE_CALL_RECORD) == null, "\u8be5\u516c\u8bc1\u5904\u672a\u914d\u7f6e\u901a\u8bdd\u5f55\u97f3\u7684\u6536\u8d39\u9879");
            case 370:
                boolean hasPhotoPrice = true;
                boolean hasLiveRecordPrice = true;
                boolean hasRecordPrice = true;
                boolean hasWebPrice = true;

                // Only item types actually in evidBeans are checked. Each flag starts true and
                // turns false when a bean of that type has no price; e.g. two photos and a web
                // page with no web price leave only hasWebPrice false.
                for (EvidBean bean : evidBeans) {
                    if (bean == null) {
                        continue;
                    }

                    switch (bean.evidType) {
                        case 5:
                            hasPhotoPrice = hasPhotoPrice && priceMap.get(PRICE_CODE_PHOTO) != null;
                            break;
                        case 6:
                            hasRecordPrice = hasRecordPrice && priceMap.get(PRICE_CODE_RECORD) != null;
                            break;
                        case 8:
                            hasLiveRecordPrice = hasLiveRecordPrice && priceMap.get(PRICE_CODE_LIVE_RECORD) != null;
                            break;
                        case 1:
                        case 89:
                            hasWebPrice = hasWebPrice && priceMap.get(PRICE_CODE_WEB) != null;
                            break;
                    }
                }

                if (!hasPhotoPrice || !hasLiveRecordPrice || !hasRecordPrice || !hasWebPrice) {
                    // Missing items are joined with a trailing separator, which substring drops.
                    // At least one flag is false here, so desc is never empty.
                    String desc = (hasPhotoPrice ? "" : "\u624b\u673a\u62cd\u7167\u3001") + (hasLiveRecordPrice ? "" : "\u73b0\u573a\u5f55\u97f3\u3001") + (hasRecordPrice ? "" : "\u624b\u673a\u5f55\u50cf\u3001") + (hasWebPrice ? "" : "\u7f51\u9875\u53d6\u8bc1\u3001");
                    ToastUtils.show(String.format("\u8be5\u516c\u8bc1\u5904\u672a\u914d\u7f6e%s\u7684\u6536\u8d39\u9879", desc.substring(0, desc.length() - 1)));
                    return false;
                }
                break;
            case 351:
                // Live push passes when at least one of the normal or high push prices is
                // configured.
                return !ToastUtils.showIf(priceMap.get(PRICE_CODE_NORMAL_LIVE) == null && priceMap.get(PRICE_CODE_HIGH_LIVE) == null, "\u8be5\u516c\u8bc1\u5904\u672a\u914d\u7f6e\u624b\u673a\u5f55\u50cf\u7684\u6536\u8d39\u9879");
        }
        // 371 and any other mode pass once the map is not empty.
        return true;
    }

    private int getPriceOrZero(Map<String, Integer> priceMap, String code) {
        // Missing codes count as 0, so unconfigured items show and cost 0 instead of failing when
        // the value is unboxed.
        Object priceObj = priceMap.get(code);
        return priceObj == null ? 0 : (int) priceObj;
    }

    // 计算相关数据
    private int calculateTotalCost(int photoPrice, int recordPrice, int webPrice, int liveRecordPrice, int screenPrice) {
        // Returns the evidence cost in the price map's units and also writes the cost text and
        // per-item counts. Modes 351 and 300 have no up-front cost: the cost text becomes the
        // placeholder that refreshCostViews checks, the unit label is hidden and per-item price
        // lines are hidden.
        switch (mode) {
            case 351:
                mTvEvidCost.setText("\u5f85\u5b9a");
                // 将公证币、分钟 文字隐藏
                mTvCostUnit.setVisibility(View.GONE);
                ActivityUtils.setVisibility(mTvPhotoStandard, View.GONE);
                ActivityUtils.setVisibility(mTvRecordStandard, View.GONE);
                ActivityUtils.setVisibility(mTvLiveRecordStandard, View.GONE);
                ActivityUtils.setVisibility(mTvWebStandard, View.GONE);
                ActivityUtils.setVisibility(mTvScreenNumber, View.GONE);
                // 隐藏与当前类型无关的单价
                if (mode == 300) {
                    ActivityUtils.setVisibility(mTvNormalLiveStandard, View.GONE);
                    ActivityUtils.setVisibility(mTvHighLiveStandard, View.GONE);
                } else {
                    ActivityUtils.setVisibility(mTvCallRecordStandard, View.GONE);
                }
                return 0;
            case 300:
                mTvEvidCost.setText("\u5f85\u5b9a");
                // 将公证币、分钟 文字隐藏
                mTvCostUnit.setVisibility(View.GONE);
                // 待定阶段，将不显示下面
                ActivityUtils.setVisibility(mTvPhotoStandard, View.GONE);
                ActivityUtils.setVisibility(mTvRecordStandard, View.GONE);
                ActivityUtils.setVisibility(mTvLiveRecordStandard, View.GONE);
                ActivityUtils.setVisibility(mTvWebStandard, View.GONE);
                ActivityUtils.setVisibility(mTvScreenNumber, View.GONE);
                // 隐藏与当前类型无关的单价
                if (mode == 300) {
                    ActivityUtils.setVisibility(mTvNormalLiveStandard, View.GONE);
                    ActivityUtils.setVisibility(mTvHighLiveStandard, View.GONE);
                } else {
                    ActivityUtils.setVisibility(mTvCallRecordStandard, View.GONE);
                }
                return 0;
            case 371:
            case 370:
                int photoCount = 0;
                int recordCount = 0;
                int webCount = 0;
                int liveRecordCount = 0;
                int screenRecordCount = 0;
                int cost = 0;
                // Photos and web pages cost their price per item; recordings cost their price per
                // whole minute from DateUtils.parseMinutes. E.g. two photos at 5 and a 3-minute
                // video at 10 give 2*5 + 3*10 = 40, with counts 2 and 3. Null beans and other
                // types add nothing.
                for (EvidBean bean : evidBeans) {
                    if (bean == null) {
                        continue;
                    }

                    switch (bean.evidType) {
                        case 5:
                            photoCount++;
                            cost += photoPrice;
                            break;
                        case 6:
                            int min = DateUtils.parseMinutes(bean.duration);
                            recordCount += min;
                            cost += min * recordPrice;
                            break;
                        case 8:
                            int lcMin = DateUtils.parseMinutes(bean.duration);
                            liveRecordCount += lcMin;
                            cost += lcMin * liveRecordPrice;
                            break;
                        case 15:
                            int lrMin = DateUtils.parseMinutes(bean.getDuration());
                            screenRecordCount += lrMin;
                            cost += lrMin * screenPrice;
                            break;
                        case 1:
                        case 89:
                            webCount++;
                            cost += webPrice;
                            break;
                    }
                }

                mTvEvidCost.setText(String.valueOf(cost));
                // Types with no items have their count view hidden.
                showCountOrHide(photoCount, mTvPhotoNumber);
                showCountOrHide(recordCount, mTvRecordNumber);
                showCountOrHide(webCount, mTvWebNumber);
                showCountOrHide(liveRecordCount, mTvLiveRecordNumber);
                showCountOrHide(screenRecordCount, mTvScreenNumber);
                // 将通话及推流单价隐藏
                ActivityUtils.setVisibility(mTvCallRecordStandard, View.GONE);
                ActivityUtils.setVisibility(mTvNormalLiveStandard, View.GONE);
                ActivityUtils.setVisibility(mTvHighLiveStandard, View.GONE);
                return cost;
            default:
                // 其他类型不处理
                break;
        }
        return 0;
    }

    private String getCertFlag() {
        // Sent with every call request and stored in openCert: "1" when the certificate box is
        // checked, empty otherwise.
        return mIvCheckCert.isSelected() ? "1" : "";
    }

    private void showCountOrHide(int count, TextView tv) {
        // A zero count hides the view instead of showing 0.
        if (count == 0) {
            ActivityUtils.setVisibility(tv, View.GONE);
        } else {
            tv.setText(String.valueOf(count));
        }
    }

    private void setTipsVisible(boolean visible) {
        if (visible) {
            ActivityUtils.setVisibility(mTVTips, View.VISIBLE);
        } else {
            ActivityUtils.setVisibility(mTVTips, View.GONE);
        }
    }

    private void refreshPriceViews() {
        // Validation comes first, so a missing price closes the screen before any view is filled.
        // Each price line then shows 0 for a missing code.
        HashMap<String, Integer> priceMap = balance.getPriceMap();
        // 检查是否可以存证，不允许存证直接退出该页面
        if (!checkPriceConfigured(priceMap)) {
            finish();
            return;
        }

        int photoPrice = getPriceOrZero(priceMap, PRICE_CODE_PHOTO);
        int callRecordPrice = getPriceOrZero(priceMap, PRICE_CODE_CALL_RECORD);
        int recordPrice = getPriceOrZero(priceMap, PRICE_CODE_RECORD);
        int liveRecordPrice = getPriceOrZero(priceMap, PRICE_CODE_LIVE_RECORD);
        int webPrice = getPriceOrZero(priceMap, PRICE_CODE_WEB);
        int screenPrice = getPriceOrZero(priceMap, PRICE_CODE_SCREEN);

        // 通话录音
        mTvCallRecordStandard.setText(callRecordPrice + "\u516c\u8bc1\u5e01/\u5206\u949f");
        // 现场录音
        mTvLiveRecordStandard.setText(liveRecordPrice + "\u516c\u8bc1\u5e01/\u5206\u949f");
        // 网页取证
        mTvWebStandard.setText(webPrice + "\u516c\u8bc1\u5e01/\u5f20");
        mTvPhotoStandard.setText(photoPrice + "\u516c\u8bc1\u5e01/\u5f20");
        // 手机录像
        mTvRecordStandard.setText(recordPrice + "\u516c\u8bc1\u5e01/\u5206\u949f");
        // 录屏
        mTvScreenStandard.setText(screenPrice + "\u516c\u8bc1\u5e01/\u5206\u949f");
        mTvRecordStandard.setText(recordPrice + "\u516c\u8bc1\u5e01/\u5206\u949f");

        // 普通推流
        mTvNormalLiveStandard.setText(getPriceOrZero(priceMap, PRICE_CODE_NORMAL_LIVE) + "\u516c\u8bc1\u5e01/\u5206\u949f");
        // 蓝光推流
        mTvHighLiveStandard.setText(getPriceOrZero(priceMap, PRICE_CODE_HIGH_LIVE) + "\u516c\u8bc1\u5e01/\u5206\u949f");
        // 未配置的推流单价隐藏
        if (priceMap.get(PRICE_CODE_NORMAL_LIVE) == null) {
            ActivityUtils.setVisibility(mTvNormalLiveStandard, View.GONE);
        } if (priceMap.get(PRICE_CODE_HIGH_LIVE) == null) {
            ActivityUtils.setVisibility(mTvHighLiveStandard, View.GONE);
        }

        // 余额展示
        mTvBalance.setText(String.format(getString(R.string.balance), balance.present, balance.token));
        // 标准说明展示
        mTvStandardTip.setText(balance.consumerDesc);


        // 设置其他的隐藏
        btnFunction.setVisibility(View.GONE);

        // Must run before refreshCostViews, which reads both evidCost and the cost text set inside
        // calculateTotalCost.
        evidCost = calculateTotalCost(photoPrice, recordPrice, webPrice, liveRecordPrice, screenPrice);
        // 是否选中使用默认区块链存证
        mIvCheckCert.setSelected(null != balance.blockInfoVO && balance.blockInfoVO.isDefaultOpenBlock() && balance.blockInfoVO.isOrgOpenBlock());
        refreshCostViews();
    }

    /**
     * 刷新存证金额, 根据区块链是否勾选处理
     */
    private void refreshCostViews() {
        // All amounts are raw ints from BalanceBean. Post-pay accounts always proceed; other
        // accounts need a balance at least getNotBalance and at least the total, certificate fee
        // included.
        int balanceCents = balance.total;
        int criticalCents = balance.getNotBalance();
        int lowBalCents = balance.getLowBalance();
        int evidCents = evidCost;
        String evidCostText = mTvEvidCost.getText().toString();
        // Checked only with blockInfoVO present, so a selected box without it adds no fee.
        boolean hasCert = null != balance.blockInfoVO && mIvCheckCert.isSelected();

        // 优先更新区块链数据
        if (null != balance.blockInfoVO) {
            int price = balance.blockInfoVO.getPrice();
            // 计算证书费用
            int certTotal = evidBeans.length * price;
            // 更新区块链费用
            mTvCertStandard.setText(String.valueOf(price));
            mTvCertNumber.setText(hasCert ? String.valueOf(evidBeans.length) : "0");
            mTvCertTotal.setText(hasCert ? String.valueOf(certTotal) : "0");

            // 重新计算总数量
            evidCents += hasCert ? certTotal : 0;

            // When the evidence cost is the placeholder (modes 300 and 351) the total shows the
            // placeholder too, but evidCents still holds the fee for the balance test below.
            mTvTotal.setText(("\u5f85\u5b9a".equals(evidCostText) ? "\u5f85\u5b9a" : String.valueOf(evidCents)));
        } else {
            // Without blockInfoVO the total copies the evidence cost text and no certificate fee
            // is added.
            mTvTotal.setText(mTvEvidCost.getText().toString());
        }

        // E.g. a balance of 100, threshold 20 and total 46 passes; a balance of 40 against a total
        // of 46 fails and the recharge or acknowledge branch runs.
        if (balance.isPayUnderline()||(balanceCents >= criticalCents && balanceCents >= evidCents)) {
            // 余额充足或后付费
            String tit = null;
            // Only 351 and 300 get a specific start label; other modes fall back to a generic
            // label below.
            switch (mode) {
                case 351:
                    tit = "\u5f00\u59cb\u5f55\u50cf";
                    break;
                case 300:
                    tit = "\u5f00\u59cb\u62e8\u53f7";
                    break;
            }
            // 余额偏低
            if (!balance.isPayUnderline() && balanceCents <= lowBalCents && !OrgBean.isChildAccount()) {
                mTVTips.setText("\u60a8\u7684\u4f59\u989d\u504f\u4f4e\uff0c\u4e3a\u4e86\u4fdd\u8bc1\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u53ca\u65f6\u5145\u503c");
                setTipsVisible(true);

                mButton.setText("\u7acb\u5373\u5145\u503c");
                btnFunction.setVisibility(View.VISIBLE);
                btnFunction.setText(tit==null?"\u7acb\u5373\u5b58\u8bc1":tit);
            } else {
                setTipsVisible(false);
                mButton.setText(tit==null?"\u786e\u5b9a":tit);
            }
        } else {
            // 子账号无法充值
            if (OrgBean.isChildAccount()) {
                mButton.setText("\u6211\u77e5\u9053\u4e86");
                mTVTips.setText(Html.fromHtml("<font color=red>\u516c\u8bc1\u5e01\u4f59\u989d\u4e0d\u8db3\uff0c\u6682\u65f6\u65e0\u6cd5\u5b8c\u6210\u6b64\u6b21\u5b58\u8bc1\uff0c\u8bf7\u8054\u7cfb\u673a\u6784\u4e3b\u8d26\u53f7\u8fdb\u884c\u5145\u503c\u3002</font>"));
                setTipsVisible(true);
            } else {
                mTVTips.setText(Html.fromHtml("\u60a8\u7684\u4f59\u989d\u4e0d\u8db3\uff0c\u8bf7\u7acb\u5373\u5145\u503c"));
                setTipsVisible(true);
                mButton.setText("\u7acb\u5373\u5145\u503c");
            }
        }
    }
    // ///////////////////////////// 计算单价及总价处理 end /////////////////////////////////
}
