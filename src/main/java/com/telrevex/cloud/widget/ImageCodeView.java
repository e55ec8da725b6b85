/*
 * Shows a captcha-style row with a fixed label, a six-character text field and an image fetched
 * from the server. getCode requests a key and an image path through ApiService3, stores the key in
 * codeKey and loads the image, and tapping the image calls getCode again. Nothing is fetched at
 * construction, so callers must call getCode once. Read getImageCode and getImageCodeKey together,
 * since each fetch replaces the key the typed text has to match.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;

import common.util.FileUtil;
import common.util.ImageLoader;

public class ImageCodeView extends FrameLayout {

    private EditText codeInput;
    private ImageView codeImage;

    /**
     * Null until the first successful fetch and replaced by each later one; hasCodeKey treats null
     * and empty alike.
     */
    private String codeKey;

    public boolean hasCodeKey() {
        return this.codeKey != null && this.codeKey.length() != 0;
    }

    public void getCode() {
        // Disabling the image blocks repeat taps while a request is in flight; onFinish enables it
        // again.
        codeImage.setEnabled(false);
        ApiClient.create(ApiService3.class)
                .imageCode()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        codeImage.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        // The key is stored before the image loads, so it already belongs to the
                        // new image even if loading that image fails.
                        codeKey = ApiObserver.getString(data, "key");
                        String imgPath = ApiObserver.getString(data, "imgUrl");
                        // The cast requires the view's context to be a BaseActivity; any other
                        // context throws ClassCastException. imgPath is appended to the server the
                        // app is set to, so it is expected to be a path.
                        String server = System.getProperty(ApiClient.BASE_URL_PROPERTY, ApiClient.DEFAULT_BASE_URL).replaceAll("/$", "");
                        ImageLoader.load((BaseActivity) ImageCodeView.this.getContext(), codeImage, server + imgPath);

                    }
                });
    }

    public String getImageCode() {
        // codeInput is only null before initView runs, so such early callers get an empty string
        // rather than an exception.
        if (codeInput == null) return "";
        return codeInput.getText().toString();
    }

    public String getImageCodeKey() {
        return codeKey;
    }

    public ImageCodeView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ImageCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The widths fit together: the label takes 100dp on the left, and the image takes 100dp on
        // the right (90dp plus 5dp margins on each side). The input fills the middle with a 95dp
        // left margin and a 100dp right margin, so it overlaps the label by 5dp.
        int leftWidth = FileUtil.dp2px(context, 100.0F);
        int height = FileUtil.dp2px(context, 48.0F);

        setBackgroundColor(Color.WHITE);
        TextView tv = new TextView(context);
        tv.setText("图形码");
        tv.setTextSize(14);
        tv.setTextColor(0xff404040);
        tv.setPadding(FileUtil.dp2px(context, 20.0F), 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(leftWidth, height);
        addView(tv, lp);

        codeInput = new EditText(context);

        codeInput.setBackground(null);
        codeInput.setHint("请输入图形码");
        codeInput.setTextColor(0xff404040);
        codeInput.setGravity(Gravity.CENTER_VERTICAL);
        codeInput.setTextSize(14);
        // Input longer than six characters is rejected, whether typed or pasted.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeInput.setSingleLine(true);
        lp = new LayoutParams(-1, height);
        lp.setMargins(FileUtil.dp2px(context, 95.0F), 0, leftWidth, 0);
        lp.gravity = Gravity.START;
        addView(codeInput, lp);

        int padding = FileUtil.dp2px(context, 5.0F);
        // 38dp plus the 5dp top and bottom margins equals the 48dp row height.
        int imageHeight = FileUtil.dp2px(context, 38.0F);
        int imageWidth = FileUtil.dp2px(context, 90.0F);
        codeImage = new ImageView(context);
        lp = new LayoutParams(imageWidth, imageHeight);
        lp.setMargins(padding, padding, padding, padding);
        lp.gravity = Gravity.END;
        codeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(codeImage, lp);

        codeImage.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View view) {
        getCode();
    }
}
