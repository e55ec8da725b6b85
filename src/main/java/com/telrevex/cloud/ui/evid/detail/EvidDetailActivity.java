/*
 * Shows one piece of stored evidence and its actions. It fetches the detail from the address
 * passed in the intent and hands the result to an EvidDetailHelper, which displays the media and
 * plays it. The current bean, id, formatted duration and helper are shared by the click, event and
 * result handlers, and nothing reacts until the first successful load sets the bean. Each reload
 * replaces and releases the previous helper. Returning from the certificate or lengthening
 * screens, a reset, or an id change from event 19 reloads the detail. Delete finishes the screen
 * with the list position so the caller can update its list.
 */
package com.telrevex.cloud.ui.evid.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.EvidLengthenLifeActivity;
import com.telrevex.cloud.ui.evid.EvidRemarkActivity;
import com.telrevex.cloud.ui.evid.EvidTrackActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.ProgressWheel;
import com.zenvatro.log.Logger;

import common.util.ToastUtils;

/**
 * 证据详情页面
 */
public class EvidDetailActivity extends BaseActivity {

    @BindView(R.id.image_view_pic)
    ImageView mIvPic;
    @BindView(R.id.progress_bar)
    ProgressWheel mDownProgressBar;
    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;

    @BindView(R.id.tvEnd)
    TextView tvEnd;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.evid_name)
    TextView mEvidName;
    @BindView(R.id.evid_no)
    TextView tvStorageNo;
    @BindView(R.id.evid_duration_name)
    TextView mTvDurationName;
    @BindView(R.id.evid_duration_value)
    TextView mTvDurationValue;

    @BindView(R.id.evid_video_duration_value)
    TextView mTvVideoDuration;

    @BindView(R.id.evid_url_value)
    TextView mTvWebUrl;

    @BindView(R.id.save_term)
    TextView mTvSaveTerm;
    @BindView(R.id.save_time)
    TextView mSaveTime;

    @BindView(R.id.remark)
    TextView mRemark;

    @BindView(R.id.btn_apply)
    TextView tvButton;
    @BindView(R.id.tv_content_tips)
    TextView mTvTips;
    @BindView(R.id.save_term_near_end)
    TextView mTvTermNearEnd;
    @BindView(R.id.layoutCallRecord)
    View layoutCallRecord;
    @BindView(R.id.layoutCall)
    View layoutCall;
    @BindView(R.id.call_phone)
    TextView tvCallPhone;
    @BindView(R.id.layoutCalled)
    View layoutCalled;
    @BindView(R.id.called_phone)
    TextView tvCalledPhone;
    @BindView(R.id.org_name)
    TextView mOrgName;

    @BindView(R.id.btn_location)
    View mLocation;

    /**
     * Sent back unchanged in finishWithPosition. Defaults to 0 when the intent has no "pos" extra.
     */
    private int position;//列表中的位置
    private EvidBean evidBean;
    /**
     * Replaced on every successful load. Null until then, so handlers that use it check for null.
     */
    private EvidDetailHelper player;//负责证据的显示和加载
    /**
     * 证据的原始下载地址
     */
    private String downloadUrl;
    /**
     * 存证时长
     */
    private String duration;

    /**
     * Read from the intent at start and overwritten by each loaded bean or by an id change from
     * event 19.
     */
    private String evidId;//可能为外部传入

    private static final int REQUEST_UNUSED_2 = 2;
    private static final int REQUEST_UNUSED_3 = 3;
    private static final int REQUEST_UNUSED_4 = 4;

    private static final int REQUEST_REMARK = 1;

    /**
     * Result code from CertifyLauncher. A successful return makes onActivityResult reload the
     * detail.
     */
    private static final int REQUEST_APPLY = 4;

    public static void start(Activity activity, int pos, String detailUrl, String downloadUrl, int requestCode) {
        // Passes an empty duration, so the loaded bean's own duration is used unless it is also
        // empty.
        startWithDuration(activity, pos, detailUrl, downloadUrl, "", requestCode);
    }

    public static void startWithDuration(Activity activity, int pos, String detailUrl, String downloadUrl, String duration, int requestCode) {
        Intent intent = new Intent(activity, EvidDetailActivity.class);
        intent.putExtra("detailUrl", detailUrl);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("pos", pos);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, int pos, String detailUrl, String downloadUrl, String duration, int requestCode) {
        // Same extras as startWithDuration, but the result returns to the fragment.
        Intent intent = new Intent(fragment.getContext(), EvidDetailActivity.class);
        intent.putExtra("detailUrl", detailUrl);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("pos", pos);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void loadDetail() {
        // The tip stays visible while loading and is hidden only on success. On error it shows a
        // failure message instead.
        mTvTips.setVisibility(View.VISIBLE);
        String detailUrl = getIntent().getStringExtra("detailUrl");
        ApiClient.create(ApiService2.class)
                .getEvidDetail(detailUrl)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<EvidBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mTvTips.setText("加载失败!");
                    }

                    @Override
                    public void onSuccess(EvidBean evidInfoBean) {
                        mTvTips.setVisibility(View.GONE);
                        bindDetail(evidInfoBean);
                    }
                });
    }

    private void bindDetail(EvidBean evidBean) {
        // A null body counts as a failure, so the earlier bean and helper stay in place.
        if (evidBean == null) {
            mTvTips.setVisibility(View.VISIBLE);
            mTvTips.setText("加载失败!");
            return;
        }
        /*补全详情地址*/
        String detailUrl = getIntent().getStringExtra("detailUrl");
        // When the screen was opened without a detail address, one is built from the evidence id,
        // so the bean always has a detail address.
        if (detailUrl == null)
            detailUrl = "https://api.evidstore.example/evid/detail.action?evidId=" + evidBean.evidId;
        evidBean.detailUrl = detailUrl;

        // The intent's duration is used only when the server gave none. On a reload, this.duration
        // already holds the formatted value from the previous load, so that is what gets copied
        // in.
        if (TextUtils.isEmpty(evidBean.duration)) {
            evidBean.duration = duration;
            Logger.debug("----detail duration", duration, duration);
        }
        this.evidBean = evidBean;
        this.evidId = evidBean.evidId;
        this.duration = evidBean.getFormatterDuration();
        // A new player is created on each reload, so the earlier one is released first.
        if (player != null)
            player.release();
        // attach and load must follow of, in this order, before togglePlay, delete or the
        // permission callback are sent to the helper.
        player = EvidDetailHelper.of(evidBean);
        player.attach(this);
        player.load();
    }

    @OnClick({
            R.id.remark_layout,
            R.id.receipt_layout,
            R.id.btn_apply,
            R.id.save_term_near_end,
            R.id.btn_location,
            R.id.image_view_pic,
            R.id.ivPlayPause,
    })
    void onCLick(View v) {
        // Every action needs a loaded bean with an id, so taps during the first load do nothing.
        if (evidBean == null || evidBean.evidId == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_apply:
                if (AccountUtil.isLimitedVersion()) {
                    ToastUtils.show("该版本不支持出证操作，请在PC上申请出证");
                    return;
                }
                //防止用户多次点击
                v.setEnabled(false);
                // A tap at 0 ms disables the button, and it becomes usable again at 2000 ms. A
                // bean past its storage term asks for lengthening instead of opening the
                // certificate flow.
                v.postDelayed(() -> v.setEnabled(true), 2000);
                if (evidBean.isStorageEnd()) {
                    new MessageDialog()
                            .setTitle("提示")
                            .setMessage(getString(R.string.save_term_end))
                            .setNegativeButton(null, null)
                            .setPositiveButton("立即延长", (di, w) -> onLengthenConfirmed(di, w))
                            .show(getActivity());
                } else {
                    CertifyLauncher.start(
                            getActivity(),
                            evidBean,
                            downloadUrl,
                            duration,
                            REQUEST_APPLY
                    );
                }
                break;
            case R.id.btn_location:
                Intent intent = new Intent(this, EvidTrackActivity.class);
                intent.putExtra("index", evidId);
                startActivity(intent);
                break;
            case R.id.image_view_pic:
            case R.id.ivPlayPause:
                // The picture and the play button both toggle playback and are ignored until a
                // helper exists.
                if (player == null)
                    return;
                player.togglePlay();
                break;
            case R.id.save_term_near_end:
                // Uses request code 126, which onActivityResult treats like REQUEST_APPLY and
                // answers by reloading.
                EvidLengthenLifeActivity.start(getActivity(), evidBean, downloadUrl, duration, 126);
                break;
            case R.id.remark_layout:
                intent = new Intent(this, EvidRemarkActivity.class);
                intent.putExtra("index", evidId);
                intent.putExtra("text", mRemark.getText().toString());
                // The current remark text is handed over, and onActivityResult writes back
                // whatever text is returned.
                startActivityForResult(intent, REQUEST_REMARK);
                break;
            case R.id.receipt_layout:
                String getReceiptUrl = "https://www.evidstore.example/evidence/goReceipt.action";
                new WebActivity.Build(getReceiptUrl, "回执单")
                        .fixUrlTitle(true).addPart("evidId", evidId).addToken().show(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        /*界面初始化*/
        getTitleBar().setRightImage(R.mipmap.delete);
        Intent intent = getIntent();
        downloadUrl = intent.getStringExtra("downloadUrl");
        duration = intent.getStringExtra("duration");
        position = intent.getIntExtra("pos", 0);
        evidId = intent.getStringExtra("evidId");
        loadDetail();

        enableResetAction();
        registerEvent();

    }

    @Override
    protected void onResetClick(View v) {
        // A reset is offered only when the loaded evidence has status 2. Confirming it clears the
        // local cache through EvidActions and reloads.
        if (evidBean != null && evidBean.getStatus() == 2) {
            new MessageDialog()
                    .setTitle("温馨提示")
                    .setMessage("重置本地缓存数据？")
                    .setPositiveButton("重置", (di, w) -> onResetConfirmed(di, w))
                    .show(this);
        }
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        EvidActions.resetLocalCache(evidBean);
        loadDetail();
    }

    @Override
    public void onEvent(int code, Object arg) {
        switch (code) {
            case 19:
                // Event 19 (the upload service's) carries a pair of (old id, new id); only the
                // evidence currently shown follows the new id and reloads.
                if (arg instanceof Pair) {
                    Pair pair = (Pair) arg;
                    if (!TextUtils.equals(evidId, (CharSequence) pair.first))
                        return;
                    // If the old id is "a1" and the new one "b2", a detail address ending in "a1"
                    // becomes one ending in "b2". Every occurrence of the old id in the address is
                    // replaced.
                    evidId = (String) pair.second;
                    // The detail URL carries the id, so it is pointed at the new one.
                    getIntent().putExtra("detailUrl", getIntent().getStringExtra("detailUrl").replace((String) pair.first, evidId));
                    loadDetail();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so only screens that finished with RESULT_OK change the
        // remark or trigger a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REMARK:
                    if (data != null) {
                        String result = data.getStringExtra("text");
                        mRemark.setText(result);
                    }
                    break;
                case REQUEST_APPLY:
                case 126:
                    loadDetail();//重新加载详情
                    break;
                default:
                    break;
            }
        }
    }

    private void onLengthenConfirmed(DialogInterface dialog, int which) {
        /*跳转到延长时间的地方*/
        EvidLengthenLifeActivity.start(getActivity(), evidBean, downloadUrl, duration, 126);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper from the latest load is released. Earlier helpers were already released in
        // bindDetail.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper made the permission request, so it receives the result.
        if (player != null)
            player.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.evid_detail_activity;
    }

    @Override
    protected void onRightClick(View v) {
        // The helper carries out the delete and calls back, and only then does the screen finish
        // with its position.
        if (evidBean != null && player != null)
            player.delete(() -> finishWithPosition());
    }

    private void finishWithPosition() {
        Intent intent = new Intent();
        // The same position goes under both "position" and "index" so callers reading either key
        // get it.
        intent.putExtra("position", position);
        intent.putExtra("index", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
