/*
 * Sends certificate applications for evidence and opens the custody-letter screens from a voucher
 * link. The array form of start collects ids and asks for confirmation, and only its positive
 * button calls apply, which sends the joined ids and posts event 11 on success. The single-bean
 * form either sends the bean to renewal or feeds it into the array form. openVoucher chains two
 * requests, the evidence detail and then the voucher detail, and the voucher's order status picks
 * the screen to open.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.evid.EvidLengthenLifeActivity;
import com.telrevex.cloud.ui.evid.EvidLetterActivity;
import com.telrevex.cloud.ui.evid.EvidLetterStatusActivity;

import java.util.ArrayList;
import java.util.List;

import common.util.FileUtil;
import common.util.ToastUtils;

/**
 * Applies for the certificates of saved evidence once the user confirms (the lists reload on event 11),
 * and opens the custody letter of an evidence from a voucher link.
 */
public class CertifyLauncher {

    /** The evidence of the array, null slots left out. */
    public static void start(Activity activity, EvidBean[] beans) {
        // Null slots are skipped, so an array {a, null, b} yields two ids and the dialog asks
        // about 2 pieces of evidence.
        List<String> ids = new ArrayList<>();
        for (EvidBean bean : beans) {
            if (bean != null) ids.add(bean.evidId);
        }
        // The early return rests on showIf's result for an empty id list, so no dialog or request
        // follows when no slot held evidence.
        if (ToastUtils.showIf(ids.isEmpty(), "您没有选择证据")) return;
        // The request is made only from the positive button; the negative button has a null
        // listener and just closes the box.
        new MessageDialog().setTitle("申请出证")
                .setMessage("确定为选中的" + ids.size() + "条证据申请出证吗？")
                .setNegativeButton(null, null)
                .setPositiveButton(null, (dialog, which) -> apply(FileUtil.join(ids.toArray(new String[0]))))
                .show(activity);
    }

    /** One evidence; one whose storage has ended is sent to renewal first (for requestCode). */
    public static void start(Activity activity, EvidBean bean, String downloadUrl, String duration, int requestCode) {
        // Evidence whose storage has ended goes to EvidLengthenLifeActivity with the caller's
        // requestCode, and no confirmation is shown here.
        if (bean.isStorageEnd()) {
            EvidLengthenLifeActivity.start(activity, bean, downloadUrl, duration, requestCode);
        } else {
            // Other evidence is wrapped in a one-slot array so it takes the same confirm-and-apply
            // path as a multi-selection.
            start(activity, new EvidBean[]{bean});
        }
    }

    private static void apply(String evidIds) {
        // applySchedulers runs the request off the main thread and delivers the answer on it, so
        // the toast and the event post run on the UI thread.
        ApiClient.create(ApiService2.class).applyCertificate(evidIds)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("出证申请已提交，公证员将尽快处理");
                        // The event is posted only from onSuccess; a failed request posts nothing
                        // here.
                        EventCenter.getInstance().post(11);
                    }
                });
    }

    /**
     * A voucher link's query ("evidId=...", optionally "&custodianType=2" for an online letter): the
     * evidence's letter order, or the form of a new one.
     */
    public static void openVoucher(Activity activity, String query) {
        // A placeholder scheme lets Uri parse the bare query, e.g. "evidId=7&custodianType=2"
        // gives evidId "7" and custodianType "2".
        Uri uri = Uri.parse("voucher://?" + query);
        String evidId = uri.getQueryParameter("evidId");
        if (ToastUtils.showIf(TextUtils.isEmpty(evidId), "证据不存在")) return;
        ApiService2 api = ApiClient.create(ApiService2.class);
        // The voucher is fetched only after the evidence detail succeeds, because both target
        // screens need the EvidBean for its download URL and formatted duration.
        api.getEvidDetail("evid/detail?evidId=" + evidId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<EvidBean>() {
                    @Override
                    public void onSuccess(EvidBean bean) {
                        api.getVoucherDetail(evidId).compose(ApiClient.applySchedulers())
                                .subscribe(new ApiObserver<VoucherDetailBean>() {
                                    @Override
                                    public void onSuccess(VoucherDetailBean voucher) {
                                        String type = uri.getQueryParameter("custodianType");
                                        String duration = bean.getFormatterDuration();
                                        if (voucher.orderStatus == VoucherDetailBean.ORDER_STATUS_NORMAL) {
                                            // Only a normal order opens the letter form, and only
                                            // then does a non-empty custodianType from the link
                                            // override the voucher's current type, "2" becoming 2
                                            // through parseInt.
                                            if (!TextUtils.isEmpty(type)) voucher.curCustodianType = FileUtil.parseInt(type);
                                            EvidLetterActivity.startForResult(activity, bean, voucher, bean.downloadUrl, duration, 126);
                                        } else {
                                            // Any other order status shows the existing letter
                                            // order instead; both screens use request code 126.
                                            EvidLetterStatusActivity.start(activity, bean, voucher, bean.downloadUrl, duration, 126);
                                        }
                                    }
                                });
                    }
                });
    }
}
