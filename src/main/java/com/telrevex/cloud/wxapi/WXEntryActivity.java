/*
 * Shares a webpage to WeChat through the OpenSDK and reports the outcome to the caller with
 * setResult. onPostCreate creates the api and checks that WeChat is installed. It then reads a
 * HashMap of url, title, desc and scene from the launch intent's EXTRA_TEXT extra and calls
 * shareWebpage. WeChat's reply arrives in onNewIntent, and api.handleIntent turns it into an
 * onResp call. Failures and responses end in finishWithResult with code 1 for success, 2 for
 * cancel and 0 for failure.
 */
package com.telrevex.cloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    /**
     * The result code is always RESULT_OK. The real outcome is in the int extra "code", with a
     * message under EXTRA_TEXT, which is the same key that carries the request map in.
     */
    public final void finishWithResult(int code, String desc) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void shareWebpage(HashMap<String, String> info) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = info.get("url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = info.get("title");
        msg.description = info.get("desc");
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), 2131558405);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only the exact string "1" picks the timeline scene. A missing key or any other value
        // shares to a chat session.
        req.scene = "1".equals(info.get("scene")) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // If the request cannot be sent, the activity finishes with code 0. Otherwise it stays
        // open and waits for WeChat's response in onResp.
        if (!api.sendReq(req)) {
            finishWithResult(0, "分享操作异常");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent before WeChat's callback intent
        // is handled.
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
        intent.getIntExtra(Intent.EXTRA_CC, 0);
        Serializable serializable = intent.getSerializableExtra(Intent.EXTRA_TEXT);
        if (serializable == null) {
            finishWithResult(0, "请求参数缺失");
            return;
        }

        // This cast is unchecked, so an extra of another Serializable type fails here with
        // ClassCastException.
        HashMap<String, String> info = (HashMap<String, String>) serializable;
        shareWebpage(info);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A response to any command other than send-message is reported as code 0 with the SDK's
        // error string.
        if (baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            finishWithResult(0, baseResp.errStr);
        } else {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    finishWithResult(1, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finishWithResult(2, "取消分享");
                    break;
                default:
                    finishWithResult(0, baseResp.errStr);
                    break;
            }
        }
    }
}
