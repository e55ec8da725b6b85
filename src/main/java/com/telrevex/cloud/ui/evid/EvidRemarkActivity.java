/*
 * Edits the remark of one evidence item or of a batch. In single mode, submitRemark checks the
 * network and that the remark is non-empty and changed, sends one update for evidIds, and returns
 * the trimmed remark under "text" with RESULT_OK. In batch mode, startBatchSave first writes the
 * remark into the local comments column for every id. updateNextBatch and updateEvidRemark then
 * send one request per item, with at most MAX_CONCURRENT_UPDATES in flight, and remove each item
 * from evidList when its request finishes. checkCompletion ends the screen once evidList is empty,
 * first listing any failed items in a dialog.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.google.gson.JsonObject;

import com.zenvatro.table.TableDao;

import common.util.FileUtil;
import common.util.ToastUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EvidRemarkActivity extends BaseActivity {
    @BindView(R.id.et_remark)
    EditText mEtRemark;
    @BindView(R.id.btnChange)
    View mBtnChange;

    /**
     * The id string sent for a single update; in batch mode it is split on commas for the local
     * writes.
     */
    private String evidIds;
    private String originalRemark;/*原始备注*/

    private boolean batchMode = false; //是否批量修改

    private static final int STATUS_UNSTORED = 7;//已发起修改请求的证据标记
    private LinkedList<EvidBean> evidList;//剩余的证据（批量模式）
    private static final int MAX_CONCURRENT_UPDATES = 5; //批量模式最大并发请求数
    private AtomicInteger pendingCount= new AtomicInteger(0); //当前未完成的请求数量

    private Map<String, EvidBean> failedEvids = new ConcurrentHashMap<>();//失败的证据列表

    @Override
    protected int getLayoutId() {
        return R.layout.evid_remark_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        originalRemark = intent.getStringExtra("text");
        evidIds = intent.getStringExtra("index");
        ArrayList<EvidBean> evids= (ArrayList<EvidBean>) intent.getSerializableExtra("title");
        batchMode = intent.getBooleanExtra("type", false);
        mEtRemark.setText(originalRemark);
        // Puts the cursor before the last character; for example, a 3-character remark leaves it
        // at index 2. The length check avoids a negative index on empty text.
        if (mEtRemark.length() > 0) {
            mEtRemark.setSelection(mEtRemark.length() - 1);
        }

        evidList = new LinkedList<>();
        // Without an evidence list, evidList stays empty, so a batch save finishes right after the
        // local writes.
        if (evids == null){
            return;
        }

        for (EvidBean it: evids ) {
            evidList.addLast(it);
        }
    }

    @OnClick({R.id.btnChange})
    void onClick(View view) {
        if (view.getId() == R.id.btnChange) {
            if (batchMode) {
                startBatchSave();
            } else {
                submitRemark(view);
            }
        }
    }

    private void submitRemark(View v) {
        if (!FileUtil.isNetworkConnected(this)) {
            ToastUtils.show("网络出现问题,请检查网络！");
            return;
        }

        String remark = mEtRemark.getText().toString().trim();
        if (remark.equals("")) {
            ToastUtils.show("请检查输入内容!");
            return;
        }

        // Only single mode rejects an unchanged remark; batch mode saves whatever is entered.
        if (remark.equals(originalRemark)) {
            ToastUtils.show("未修改");
            return;
        }

        ApiClient.create(ApiService2.class).updateRemark(evidIds, remark)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onStart() {
                        // The button stays disabled while the request is in flight, so repeated
                        // taps cannot send duplicates.
                        v.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        v.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        Intent intent = new Intent();
                        intent.putExtra("text", remark);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }

    private void startBatchSave() {
        String remark = mEtRemark.getText().toString().trim();
        if (remark.length() == 0) {
            ToastUtils.show("请检查输入内容!");
            return;
        }
        showLoading(getString(R.string.loading));
        mBtnChange.setEnabled(false);
        // The local database is written first, in one job. The trimmed text is used only for the
        // empty check; the stored value is the raw field text.
        Observable.create((emitter) -> {
            String[] array = evidIds.split(",");
            TableDao tableDao = App.getDb();
            // With no database the local writes are skipped, yet the job still emits, so the
            // server updates go ahead.
            if (tableDao == null) {
                emitter.onNext("");
                emitter.onComplete();
                return;
            }
            ContentValues values = new ContentValues();
            values.put("comments", mEtRemark.getText().toString());
            for (String s:array) {
                // Blank entries from doubled commas are skipped; for example, "a,,b" updates rows
                // a and b only.
                if (s == null || s.length() ==0) {
                    continue;
                }
                tableDao.update(EvidBean.class, values, "evid_id=?", new String[]{s});
            }

           emitter.onNext("");
           emitter.onComplete();

        }).compose(ApiClient.applySchedulers()).subscribe((nothing) -> {
            // An empty list leaves nothing to send, so the screen closes as a success.
            if (evidList == null || evidList.size() == 0) {
                finishRemarkEditing(true);
                return;
            }

            updateNextBatch();
        });
    }

    private void finishRemarkEditing(boolean success) {
        // Event 14 is posted whether or not some updates failed; only the toast depends on
        // success.
        EventCenter.getInstance().post(14);
        hideLoading();
        mBtnChange.setEnabled(true);
        if (success) {
            ToastUtils.show("备注设置成功");
        }
        finish();
    }

    /**
     * 更新下一批证据，同时进行的请求不超过MAX_CONCURRENT_UPDATES个
     */
    private void updateNextBatch() {
        // Scans the whole list on every call because items stay in it until their request
        // finishes; items already sent carry STATUS_UNSTORED and are skipped. For example, with 12
        // items the first call sends 5, and each completion removes one item and sends the next
        // unsent one.
        for (EvidBean e:evidList) {
            if (pendingCount.intValue() >= MAX_CONCURRENT_UPDATES) { //未完成请求数量
                return;
            }

            if (e == null || e.evidStatus == STATUS_UNSTORED) {
                continue;
            }

            e.evidStatus = STATUS_UNSTORED;
            updateEvidRemark(e);
        }
    }

    private void updateEvidRemark(EvidBean evid) {
        // Counted before the request starts, so the cap check in updateNextBatch sees it at once.
        pendingCount.incrementAndGet();


        ApiClient.create(ApiService2.class).updateRemark(evid.evidId,  mEtRemark.getText().toString())
                .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {

            }

            @Override
            public void onFinish() {
                // Removing the item and then refilling keeps up to five requests running.
                // checkCompletion sees an empty list only after the last request ends.
                evidList.remove(evid);
                pendingCount.decrementAndGet();
                updateNextBatch();
                checkCompletion();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Keyed by evidId, so repeated failures for the same id are listed once.
                failedEvids.put(evid.evidId, evid);
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void checkCompletion() {
        // Pending or unsent items mean the batch is not done yet.
        if (evidList.size()!=0) {
            return;
        }

        // Any failure keeps the screen open with a dialog naming each failed item. Closing the
        // dialog finishes without the success toast.
        if (failedEvids.size() > 0) {
            hideLoading();
            mBtnChange.setEnabled(true);
            StringBuilder builder =  new StringBuilder();
            builder.append("以下未存证的证据，备注修改失败：");
            for (EvidBean e: failedEvids.values()) {
                builder.append("\n");
                builder.append(e.evidName);
            }
            new MessageDialog().setMessage(builder.toString())
                    .setTitle("提示").setPositiveButton("知道了", null)
                    .setOnDismissListener(this::onFailureDismissed).show(getContext());
            return;
        }

        finishRemarkEditing(true);
    }

    private void onFailureDismissed(DialogInterface dialog) {
        finishRemarkEditing(false);
    }
}
