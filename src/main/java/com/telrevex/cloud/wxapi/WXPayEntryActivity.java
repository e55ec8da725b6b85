/*
 * Starts a WeChat Pay request through the OpenSDK from parameters the caller passes in, and
 * returns the payment outcome with setResult. onPostCreate finishes with code 0 when WeChat is
 * missing or the EXTRA_TEXT HashMap is absent. Otherwise it hands the map to sendPayRequest, which
 * builds a PayReq. The payment result comes back through onNewIntent and api.handleIntent to
 * onResp, which reports 1 for success, 2 for cancel and 0 for anything else.
 */
package com.telrevex.cloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    /**
     * The result code is always RESULT_OK. The outcome is in the int extra "code" and the message
     * is under EXTRA_TEXT.
     */
    public final void finishWithResult(int code, String desc) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void sendPayRequest(HashMap<String, String> info) {
        PayReq req = new PayReq();
        // Fields are copied by their lowercase keys, and a missing key leaves that PayReq field
        // null.
        req.appId = info.get("appid");
        req.partnerId = info.get("partnerid");
        req.prepayId = info.get("prepayid");
        req.packageValue = info.get("package");
        req.nonceStr = info.get("noncestr");
        // Unlike the other fields, a missing timestamp becomes the text "null" rather than null,
        // because String.valueOf is applied to the map value.
        req.timeStamp = String.valueOf(info.get("timestamp"));
        req.sign = info.get("sign");

        // A false return from sendReq finishes with code 0. Otherwise the outcome arrives later in
        // onResp.
        if(!api.sendReq(req)) {
            finishWithResult(0, "支付异常");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            finishWithResult(0, "微信未安装");
            return;
        }

        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra(Intent.EXTRA_TEXT);
        if (serializable == null) {
            finishWithResult(0, "请求参数缺失");
            return;
        }

        // This cast is unchecked, so an extra of another Serializable type throws
        // ClassCastException here.
        HashMap<String, String> info = (HashMap<String, String>) serializable;
        sendPayRequest(info);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses have their error code decoded. Any other command type finishes as
        // code 0 with the SDK's error string.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finishWithResult(0, baseResp.errStr);
        } else {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    finishWithResult(1, "支付成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finishWithResult(2, "取消支付");
                    break;
                default:
                    finishWithResult(0, baseResp.errStr);
                    break;
            }
        }
    }
}
