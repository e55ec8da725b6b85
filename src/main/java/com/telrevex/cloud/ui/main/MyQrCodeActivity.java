/*
 * Shows the current user's avatar, display name and a QR code that encodes their promotion URL.
 * initView builds the QR bitmap and makes a long press on it request storage write permission. The
 * save dialog slides in only when onRequestPermissionsResult reports that permission as granted.
 * The dialog's save button snapshots the `layout` view into mQrBitmap, writes it as a JPEG into
 * the public DCIM folder and asks the media scanner to index it. mQrBitmap is cached across saves
 * and recycled in onDestroy.
 */
package com.telrevex.cloud.ui.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ImageLoader;
import common.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码
 */
public class MyQrCodeActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult to pick this request's result out from any others.
     */
    private static final int REQUEST_WRITE_STORAGE = 0x01;

    @BindView(R.id.dialog_pic)
    View mDialogLayout;
    @BindView(R.id.qr_code)
    ImageView mQrImageView;
    @BindView(R.id.img_logo)
    ImageView mIvLogo;
    @BindView(R.id.name)
    TextView mTvName;

    // 需要保存到相册的view
    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.send_pic)
    View sendPic;

    // 二维码图片
    Bitmap mQrBitmap;
    // 二维码文件
    File mQrFile;


    // 截取view的图像，失败时返回null
    private Bitmap createViewBitmap(View layout) {
        // 将布局转换为Bitmap
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache(true);
        Bitmap bitmap = layout.getDrawingCache();
        if (bitmap != null) {
            // The cache bitmap belongs to the view and is released when caching is turned off on
            // the next line, so a copy is returned instead.
            Bitmap b = Bitmap.createBitmap(bitmap);
            layout.setDrawingCacheEnabled(false);
            return b;
        }
        // Callers get null whenever no drawing cache could be built.
        return null;
    }

    /**
     * The snapshot is taken only once and then reused, so later saves write the same image;
     * toAlbum true writes to DCIM and notifies the gallery, while false writes into the app's root
     * folder and keeps the file in mQrFile.
     */
    private void saveQrCode(boolean toAlbum) {
        if (mQrBitmap == null)
            mQrBitmap = createViewBitmap(layout);

        if (toAlbum) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File qrFile = new File(dir, "examplecorp_qrcode.jpg");
            FileUtils.saveBitmap(qrFile, mQrBitmap, Bitmap.CompressFormat.JPEG, 80);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + qrFile)));
            ToastUtils.show("已保存到系统相册");
        } else {
            mQrFile = new File(FileUtils.getRootDir(), "examplecorp_qrcode.jpg");
            FileUtils.saveBitmap(mQrFile, mQrBitmap, Bitmap.CompressFormat.JPEG, 80);
        }
    }

    // 请求存储权限，因为需要保存到相册或者分享
    private boolean requestStoragePermission(View v) {
        // Always returns true so the long press is consumed; the dialog itself is shown later,
        // from onRequestPermissionsResult.
        FileUtil.requestPermissions(this,
                "是否授权存储权限，用于图片二维码保存到相册或者分享",
                REQUEST_WRITE_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return true;
    }

    private void showDialog() {
        mDialogLayout.setVisibility(View.VISIBLE);
        // Shows the dialog with popshow_anim, shortened to 150 ms.
        Animation localAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.popshow_anim);
        localAnimation.setDuration(150L);
        mDialogLayout.startAnimation(localAnimation);
    }

    private void hideDialog() {
        // Hides at once, without the slide-out animation that cancel uses.
        mDialogLayout.setVisibility(View.GONE);
    }

    private void shareQrCode() {
    }


    // 根据URL生成二维码点阵图
    private Bitmap createQrCode() {
        // UTF-8 lets non-ASCII characters in the URL encode correctly; error correction is level M
        // and the quiet zone is two modules wide.
        Map<EncodeHintType, Object> hints = new HashMap();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符集为utf-8
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M); // 设置容错等级
        hints.put(EncodeHintType.MARGIN, 2); // 设置边框宽度

        try {
            String url = App.getAccount().infoBean.distributionPromotionUrl;
            // 250dp converted to pixels, e.g. 750 px at a density of 3.0, requested as a square.
            int size = FileUtil.dp2px(this, 250);
            // Any exception, from encoding or from reading the account, is caught below and yields
            // null, so setImageBitmap then shows no image.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);

            // The writer may return a matrix larger than the requested size, so the pixel buffer
            // is sized from the matrix.
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] data = new int[w * h];

            // Row-major fill: set modules become opaque black and all others opaque white; with
            // w=750, pixel (3,2) lands at index 2*750+3=1503.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        data[y * w + x] = 0xff000000;
                    } else {
                        data[y * w + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @OnClick({R.id.btnCancel, R.id.send_pic, R.id.save_pic, R.id.dialog_pic})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
            // Cancel and a tap on the dialog backdrop both slide the dialog out; it is hidden only
            // when the animation ends, so it stays visible while moving.
            case R.id.dialog_pic: {
                final Animation localAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_to_bottom);
                localAnimation.setDuration(150L);
                localAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation paramAnonymousAnimation) {
                        mDialogLayout.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                    }

                    public void onAnimationStart(Animation paramAnonymousAnimation) {
                    }
                });
                this.mDialogLayout.startAnimation(localAnimation);
                break;
            }
            case R.id.save_pic: {
                // Save always writes to the album and then hides the dialog at once.
                saveQrCode(true);
                hideDialog();
                break;
            }
            case R.id.send_pic: {
                shareQrCode();
                break;
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.my_qrcode_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recycle frees the pixel memory, and nulling the field keeps a recycled bitmap from being
        // used again.
        if (mQrBitmap != null)
            mQrBitmap.recycle();
        mQrBitmap = null;
        mQrFile = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is forwarded to FileUtil before this activity checks it.
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial leaves the dialog hidden.
        if (requestCode == REQUEST_WRITE_STORAGE && FileUtil.isAllGranted(permissions, grantResults)) {
            showDialog();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        UserBean user = App.getAccount();
        // Without an account it returns before anything is built, so createQrCode, which reads the
        // account, never runs.
        if (user == null)
            return;

        ImageLoader.loadAvatar(this,mIvLogo, user.userId, user.photoUploadTime, user.token);

        mQrImageView.setImageBitmap(createQrCode());

        // The real name is preferred, falling back to the account name when it is null or empty.
        mTvName.setText(TextUtils.isEmpty(user.realName) ? user.userAccount : user.realName);


        // 长按图片请求存储权限，授权后弹出保存框
        mQrImageView.setOnLongClickListener(v -> requestStoragePermission(v));
        sendPic.setVisibility(View.GONE); // 隐藏分享按钮

    }
}
