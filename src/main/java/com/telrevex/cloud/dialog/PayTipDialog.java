/*
 * Marks each given evidence row in the database with status 99912, makes sure UploadFileService is
 * running, posts event 14 and shows a notice with the evidence count. The rows are marked before
 * the service is started or asked to restart, and the notice is shown last.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;

import java.util.Locale;

/**
 * After the pay screen saved evidence locally: queues it for saving (the upload service takes the rows
 * marked 99912), refreshes the lists (event 14) and tells the user when the fee is charged.
 */
public class PayTipDialog {
    private final Activity activity;
    private final EvidBean[] beans;

    public PayTipDialog(Activity activity, EvidBean[] beans) {
        this.activity = activity;
        this.beans = beans;
    }

    public void show() {
        ContentValues values = new ContentValues();
        values.put(EvidBean.EVID_STATUS, 99912);
        for (EvidBean bean : beans) {
            App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{bean.evidId});
        }
        // A null static instance means the service is not running, so it is started; otherwise the
        // running instance is asked to restart its upload.
        if (UploadFileService.instance == null) {
            activity.startService(new Intent(activity, UploadFileService.class));
        } else {
            UploadFileService.instance.restartUpload();
        }
        EventCenter.getInstance().post(14);
        // The count in the notice is the array's length, so 3 beans give "已提交3条".
        new MessageDialog().setTitle("存证提示")
                .setMessage(String.format(Locale.CHINESE, "已提交%d条证据存证，存证费用将在证据保存成功后从余额中扣除，存证进度可在证据管理中查看", beans.length))
                .setPositiveButton("我知道了", null)
                .show(activity);
    }
}
