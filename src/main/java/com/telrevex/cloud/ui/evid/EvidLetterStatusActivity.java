/*
 * Shows the review state of a letter order and, once it is approved, the electronic letter itself.
 * start packs the evidence, the order details, a download URL and a duration into the intent.
 * initView reads the first two back, and refreshStatus picks one of three layouts from orderStatus
 * and fills it. The retry and continue buttons reopen EvidLetterActivity with the same extras
 * under REQUEST_CODE. When that child succeeds, onActivityResult closes this screen with
 * RESULT_OK, so the caller sees one result for the whole flow.
 */
package com.telrevex.cloud.ui.evid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.web.MediaActivity;
import com.telrevex.cloud.widget.ScaleImageView;

import common.util.ImageLoader;

public class EvidLetterStatusActivity extends BaseActivity {
    /**
     * The extra keys written here must match the ones read in initView and onClick. DownloadUrl
     * and Duration are never shown here; they are only passed on to EvidLetterActivity.
     */
    public static void start(Activity activity, EvidBean evidBean,
                             VoucherDetailBean addressBean, String downloadUrl,
                             String duration, int requestCode) {
        Intent intent = new Intent(activity, EvidLetterStatusActivity.class);
        intent.putExtra("EvidBean", evidBean);
        intent.putExtra("AddressBean", addressBean);
        intent.putExtra("DownloadUrl", downloadUrl);
        intent.putExtra("Duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.tvStatusTips)
    TextView tvStatusTips;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvOrderInfo)
    TextView tvOrderInfo;
    @BindView(R.id.tvShowVoucher)
    TextView tvShowVoucher;
    @BindView(R.id.tvRefuseContent)
    TextView tvRefuseContent;
    @BindView(R.id.tvLetterTips)
    TextView tvLetterTips;
    @BindView(R.id.ivLetterStatus)
    ImageView ivLetterStatus;
    @BindView(R.id.ivLetter)
    ScaleImageView ivLetter;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnContinue)
    Button btnContinue;
    @BindView(R.id.layoutRefuse)
    View layoutRefuse;
    @BindView(R.id.layoutWaiting)
    View layoutWaiting;
    @BindView(R.id.layoutPass)
    View layoutPass;
    @BindView(R.id.layoutStatus)
    View layoutStatus;

    VoucherDetailBean voucherDetail;
    EvidBean evidBean;

    /**
     * Request code used for EvidLetterActivity; onActivityResult reacts only to this code.
     */
    static final int REQUEST_CODE = 23;

    @Override
    protected int getLayoutId() {
        return R.layout.evid_letter_status_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both beans come back as Serializable under the same keys that start wrote them with.
        evidBean = (EvidBean) getIntent().getSerializableExtra("EvidBean");
        voucherDetail = (VoucherDetailBean) getIntent().getSerializableExtra("AddressBean");
        // Lets a long reject reason scroll inside its TextView instead of being cut off.
        tvRefuseContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        refreshStatus();
    }

    @SuppressLint("StringFormatInvalid")
    private void refreshStatus() {
        // With no order details, every layout keeps its XML visibility and no text is filled in.
        if (voucherDetail == null) return;
        tvShowVoucher.setVisibility(voucherDetail.isAllowVoucher() ? View.VISIBLE : View.GONE);
        //按订单状态显示对应布局
        layoutWaiting.setVisibility(voucherDetail.orderStatus == 1 ? View.VISIBLE : View.GONE);
        layoutRefuse.setVisibility(voucherDetail.orderStatus == 3 ? View.VISIBLE : View.GONE);
        layoutPass.setVisibility(voucherDetail.orderStatus == 2 ? View.VISIBLE : View.GONE);

        // A status other than 1, 2 or 3 matches no case, so no text is set and the lines above
        // leave all three layouts hidden.
        switch (voucherDetail.orderStatus) {
            case 1://待审核
                tvStatusTips.setText(R.string.letter_status_waiting);
                showAddress();
                showOrderInfo();
                break;
            case 2://通过
                //标题改为电子保管函
                getTitleBar().setTitle("电子保管函");
                //隐藏状态区域
                layoutStatus.setVisibility(View.GONE);
                //显示保管函图片与有效期
                ImageLoader.load(getContext(), ivLetter, evidBean.letterOfCreditUrl);
                // The expiry tip is hidden when isShowRemain is false. Otherwise it shows the
                // expired text, or the near-expiry template filled with storageRemain; for
                // example, 5 puts "5" into the template's slot.
                if (!evidBean.isShowRemain()) {
                    tvLetterTips.setVisibility(View.GONE);
                } else {
                    String text = evidBean.isStorageEnd() ? getString(R.string.evid_term_end) : String.format(getString(R.string.evid_term_near_end), String.valueOf(evidBean.storageRemain));
                    tvLetterTips.setText(text);
                }

                //保管方类型为2时的到期提醒
                if (voucherDetail.curCustodianType == 2) {
                    String text = evidBean.isStorageEnd() ? "提示：您的存证已到期，建议延长证据存证年限" : String.format("提示：您的存证还有 %s 天将到期，建议延长证据存证年限", String.valueOf(evidBean.storageRemain));
                    tvLetterTips.setText(text);

                    btnContinue.setVisibility(View.GONE);

                    View tvPaperTips = findViewById(R.id.tv_paper_pass_tips);
                    tvPaperTips.setVisibility(View.GONE);
                }
                break;
            case 3://拒绝
                String statusTip = getString(R.string.letter_status_refuse);
                SpannableString spannableString = new SpannableString(statusTip);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.80f);
                // Characters from index 14 to the end of the string are drawn at 80% size. The
                // string resource must be at least 14 characters long, or setSpan throws.
                spannableString.setSpan(sizeSpan, 14, statusTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatusTips.setText(spannableString);
                ivLetterStatus.setImageResource(R.mipmap.letter_status_refuse);
                showRejectReason();
                break;
        }
    }

    private void showRejectReason() {
        tvRefuseContent.setText(voucherDetail.rejectReason);
    }

    @SuppressLint("StringFormatInvalid")
    private void showOrderInfo() {
        // Fills the template with order number, unit price, copies, the computed total and
        // creation time, in that order. For example, unitPrice 10 and copies 3 put 30 in the total
        // slot. This argument order must match the placeholders in letter_status_info.
        tvOrderInfo.setText(String.format(getString(R.string.letter_status_info), voucherDetail.orderNum, String.valueOf(voucherDetail.unitPrice), voucherDetail.copies, String.valueOf(voucherDetail.unitPrice * voucherDetail.copies), voucherDetail.createTime));
    }

    @SuppressLint("StringFormatInvalid")
    private void showAddress() {
        // A non-empty postAddress replaces both the area slot and the detail slot: it goes in the
        // third slot and the fourth gets an empty string. Otherwise getAreas() and detail fill
        // those two slots.
        boolean showPostAddress = !TextUtils.isEmpty(voucherDetail.postAddress);
        tvAddress.setText(String.format(getString(R.string.letter_status_address),
                voucherDetail.addressee, voucherDetail.contact, showPostAddress ? voucherDetail.postAddress : voucherDetail.getAreas(), showPostAddress ? "" : voucherDetail.detail));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful EvidLetterActivity ends this screen too and passes RESULT_OK up to whoever
        // started it.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnClick({R.id.btnRetry, R.id.btnContinue, R.id.tvShowVoucher})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
            // Both buttons reopen the letter form. The evidence, download URL and duration are
            // read fresh from this activity's intent, while the order details come from the field.
            case R.id.btnContinue: {
                Intent intent = getIntent();
                EvidBean evidBean = (EvidBean) intent.getSerializableExtra("EvidBean");
                String downloadUrl = intent.getStringExtra("DownloadUrl");
                String durationStr = intent.getStringExtra("Duration");
                EvidLetterActivity.startForResult(this, evidBean, voucherDetail, downloadUrl, durationStr, REQUEST_CODE);
                break;
            }
            case R.id.tvShowVoucher:
                // Opens the letter image URL in the media viewer.
                MediaActivity.start(this, evidBean.letterOfCreditUrl);
                break;
            default:
                break;
        }
    }
}
