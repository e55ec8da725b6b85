/*
 * Runs Alipay payments through the PayTask SDK on an RxJava io thread and reports the outcome on
 * the main thread with toasts. aliPay builds and RSA-signs a quoted order string from the bean's
 * partner, seller and key fields. It then passes the raw result to handlePayResult, which parses
 * it with PayResult and checks its signature against RSAPublic. aliPay2 sends an order string as
 * given and reads resultStatus from the SDK's map. In both paths, status 9000 leads to a success
 * toast and a delayed finish with RESULT_OK.
 */
package com.telrevex.cloud.bean;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zenvatro.table.Unproguard;

import common.util.FileUtil;
import app.util.SignUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @Description: 支付宝支付信息
 */
public class AliPayBean implements Unproguard {

    /**
     * PARTNER, SELLER, RSAPrivate and RSAPublic must be non-blank before aliPay runs; otherwise
     * isSupport makes it show a toast and stop.
     */
    public String PARTNER;
    public String SELLER;
    public String alipayBack;
    public String RSAPrivate;
    public String RSAPublic;

    /**
     * 订单名称 用的地方多
     */
    private static final String orderName = "公证云充值事项";

    /**
     * 支付宝请求商品信息，有RSAPrivate+交互
     *
     * @param gzb_order 订单号
     * @param gzb_money 支付金额
     */
    public void aliPay(final Activity activity, String gzb_order, String gzb_money) {
        // Assigned before the isSupport check, so alipayBack never fails that check on this path.
        alipayBack = "https://api.payment-service.example/ajax/apppaynotifyForVoice.action";

        double multy = FileUtil.parseDouble(gzb_money);
        // Each showIf returns true when it shows its message, so the chain stops at the first
        // failing check. For example, an amount of 0.05 is below 0.1 and is refused.
        if (!ToastUtils.showIf(!isSupport(), "公证处尚未开通支付宝功能！")
                && !ToastUtils.showIf(TextUtils.isEmpty(gzb_order), "订单号不存在")
                && !ToastUtils.showIf(TextUtils.isEmpty(gzb_money), "支付价格异常")
                && !ToastUtils.showIf(multy < 0.1 || multy > 100000000, "支付超出界限无法支付")) {

            String gzb_order4Alipay = null;
            try {
                gzb_order4Alipay = URLEncoder.encode(gzb_order, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Values are double-quoted and joined with &. This exact text is signed, so changing
            // the field order or quoting changes the signature.
            final String order = String.format("partner=\"%s\"&seller_id=\"%s\"&out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\"&total_fee=\"%s\"&notify_url=\"%s\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"", PARTNER, SELLER, gzb_order4Alipay, orderName, orderName, gzb_money, alipayBack);

            String sign = SignUtils.sign(order, RSAPrivate);

            try {
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // sign and sign_type are appended after signing. The signature itself is URL-encoded,
            // while the signed text is not.
            final String orderInfo = String.format("%s&sign=\"%s\"&sign_type=\"%s\"", order, sign, "RSA");

            // PayTask.pay blocks until the payment UI returns, so it runs on the io scheduler. The
            // result comes back on the main thread, where the toasts and the new Handler run.
            Observable.create(emitter -> {
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                emitter.onNext(result);
                emitter.onComplete();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(o -> handlePayResult(activity, o));
        }
    }

    /**
     * Verifies the result, with its sign pairs removed, against the returned signature. On 9000
     * the outcome only chooses between the two toasts, and the delayed finish follows either way.
     */
    private void handlePayResult(Activity activity, Object o) throws Exception {
        PayResult payResult = new PayResult((String) o);
        boolean isVerifySuccess = SignUtils.verify(payResult.resultContent, payResult.sign, RSAPublic, "utf-8");
        // 同步返回需要验证的信息
        if (TextUtils.equals("9000", payResult.resultStatus)) {
            ToastUtils.show(isVerifySuccess ? "充值成功" : "充值失败");
            // Finishes 1000 ms later, and is skipped if the activity is already finishing.
            new Handler().postDelayed(() -> {
                if (activity != null && !activity.isFinishing()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }, 1000);
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”表示支付结果确认中
            if (!ToastUtils.showIf(TextUtils.equals("8000", payResult.resultStatus), "支付结果确认中")
                    && !ToastUtils.showIf(TextUtils.equals("4000", payResult.resultStatus), "订单支付失败，请检查您的网络")
                    && !ToastUtils.showIf(TextUtils.equals("6001", payResult.resultStatus), "您已取消支付")
                    && !ToastUtils.showIf(TextUtils.equals("6002", payResult.resultStatus), "网络连接出错，请检查您的网络")) {
                ToastUtils.show("支付失败");
            }
        }
    }

    /**
     * 新支付宝
     */
    public void aliPay2(final Activity activity, String orderInfo) {
        Observable.create(emitter -> {
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Map<String, String> stringStringMap = (Map<String, String>) o;
                    String resultStatus = stringStringMap.get("resultStatus");
                    if (TextUtils.equals("9000", resultStatus)) {
                        ToastUtils.show("充值成功");
                        new Handler().postDelayed(() -> {
                            if (activity != null && !activity.isFinishing()) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }, 1000);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”表示支付结果确认中
                        if (!ToastUtils.showIf(TextUtils.equals("8000", resultStatus), "支付结果确认中")
                                && !ToastUtils.showIf(TextUtils.equals("4000", resultStatus), "订单支付失败，请检查您的网络")
                                && !ToastUtils.showIf(TextUtils.equals("6001", resultStatus), "您已取消支付")
                                && !ToastUtils.showIf(TextUtils.equals("6002", resultStatus), "网络连接出错，请检查您的网络")) {
                            ToastUtils.show("支付失败");
                        }
                    }
                });
    }

    /**
     * Splits a result string shaped like resultStatus={9000};result={...};memo={...} on semicolons
     * and derives the unsigned content and the signature from the result part. Both stay null when
     * that part is missing or empty.
     */
    class PayResult {
        String memo;
        String resultStatus;
        String result;
        String resultContent;
        String sign;

        PayResult(String aliresult) {
            if (aliresult != null && aliresult.length() > 0) {
                String[] resultParams = aliresult.split(";");
                for (String resultParam : resultParams) {
                    if (resultParam == null || resultParam.length() == 0) {
                        continue;
                    }
                    // resultStatus must be tested before result, because a resultStatus entry also
                    // starts with result.
                    if (resultParam.startsWith("resultStatus")) {
                        resultStatus = extractBracedValue(resultParam, "resultStatus");
                    } else if (resultParam.startsWith("result")) {
                        result = extractBracedValue(resultParam, "result");
                    } else if (resultParam.startsWith("memo")) {
                        memo = extractBracedValue(resultParam, "memo");
                    }
                }

                if (result == null || result.isEmpty()) {
                    return;
                }

                resultContent = buildContentWithoutSign(result);
                sign = extractSign(result);
            }
        }

        /**
         * Drops every &-separated pair starting with sign and keeps the rest in order. For
         * example, partner="a"&sign_type="RSA"&sign="x" becomes partner="a".
         */
        private String buildContentWithoutSign(String result) {
            StringBuilder builder = new StringBuilder();
            String[] resultParams = result.split("&");
            String firstProp = "";
            for (String resultParam : resultParams) {
                if (resultParam.isEmpty() || resultParam.startsWith("sign") || resultParam.startsWith("sign_type")) {
                    continue;
                }

                if (firstProp.isEmpty()) {
                    builder.append(resultParam);
                    firstProp = resultParam;
                } else {
                    builder.append("&").append(resultParam);
                }
            }

            return builder.toString();
        }

        /**
         * Returns the first sign= value with double quotes removed, or an empty string. sign_type
         * never matches because the test includes the equals sign.
         */
        private String extractSign(String content) {
            if (content == null || content.length() == 0) {
                return "";
            }

            String[] resultParams = content.split("&");
            for (String resultParam : resultParams) {
                if (resultParam == null || resultParam.length() == 0) {
                    continue;
                }

                if (resultParam.startsWith("sign=")) {
                    return resultParam.substring(5, resultParam.length()).replace("\"", "");
                }
            }
            return "";
        }

        /**
         * 提取key那里的数据
         */
        private String extractBracedValue(String content, String key) {
            String head = key + "={";
            int nPos = content.indexOf(head) + head.length();
            return content.substring(nPos, content.lastIndexOf("}"));
        }
    }

    /**
     * 检查支付宝支付信息是否全
     */
    public boolean isSupport() {
        // All five fields must be non-null and not blank once trimmed.
        return PARTNER != null && SELLER != null
                && RSAPrivate != null && RSAPublic != null && alipayBack != null
                && !PARTNER.trim().isEmpty() && !SELLER.trim().isEmpty()
                && !RSAPrivate.trim().isEmpty() && !RSAPublic.trim().isEmpty() && !alipayBack.trim().isEmpty();
    }
}
