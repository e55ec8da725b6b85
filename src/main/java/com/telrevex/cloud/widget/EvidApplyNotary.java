/*
 * Builds, in code, a white bottom bar for a list of selected items: a select-all check box, a
 * count label and two action buttons at the end. The host pushes the count and the selection set
 * through updateCount or updateSelection, which store the set that the buttons read later; the
 * check box only reports its new state to the OnApplyClickListener. The normal button passes the
 * selected ids to EvidActions.applyNotary, and the letter button requests batch info from
 * ApiService2. On the first pre-draw the bar adds a shadow image to its nearest FrameLayout or
 * RelativeLayout ancestor and keeps that shadow's visibility in step with its own.
 */
package com.telrevex.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.ui.EvidActions;
import com.google.gson.JsonObject;

import common.util.ToastUtils;
import common.util.FileUtil;

import java.util.Locale;
import java.util.Set;

@Deprecated
public class EvidApplyNotary extends FrameLayout implements View.OnClickListener {

    /**
     * Created by attachShadow inside an ancestor, so it stays null until the first pre-draw.
     */
    private ImageView shadowView;

    /** Tips view on left */
    private TextView countText;

    private CheckBox checkBox;

    private TextView letterButton;

    private TextView normalButton;

    /**
     * Background for enabled buttons; while it is 0, enabled buttons get the unselected background
     * as well.
     */
    private int rightViewBackground;

    /**
     * Check-box image for the checked state, chosen by setRightViewEnableBackground; 0 means
     * updateSelection leaves the image alone.
     */
    private int selectedDrawable;

    private CharSequence leftViewTips;

    /**
     * The set last passed to updateSelection; it can be null, and its size is read when ids are
     * collected.
     */
    private Set<String> selectedIds;

    private OnApplyClickListener applyClickListener;

    /**
     * Bar height plus its top and bottom margins, used to lift the shadow above the bar.
     */
    private int bottomMargin = 0;

    public interface OnApplyClickListener {
        void onCheckedChanged(boolean checked);
    }

    public EvidApplyNotary(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        int height = FileUtil.dp2px(context, 35);
        int margin = FileUtil.dp2px(context, 8);
        int vMargin = FileUtil.dp2px(context, 6);
        int checkBoxLeft = FileUtil.dp2px(context, 30);

        // With 35dp buttons and 6dp vertical margins this comes to 47dp, the shadow's distance
        // from the ancestor's bottom edge.
        this.bottomMargin = height + 2 * vMargin;

        /** all check box */
        checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(R.mipmap.img_evid_list_unselected);
        checkBox.setOnClickListener(this);
        checkBox.setPadding(margin, margin, margin, margin);
        LayoutParams checkBoxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkBoxParams.leftMargin = 2 * margin;
        checkBoxParams.rightMargin = margin;
        checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
        addView(checkBox, checkBoxParams);

        countText = new TextView(context);
        countText.setTextColor(0xFF999999);
        // Runs before any tips or themed drawable can be set, so it only writes the zero count;
        // the null selection leaves the check box unchecked.
        updateCount(0, null, 0);
        /** count or selection tips */
        LayoutParams countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Starts past the check box (16dp plus 30dp), and the 100dp end margin keeps the text
        // clear of the buttons.
        countParams.leftMargin = 2 * margin + checkBoxLeft;
        countParams.rightMargin = FileUtil.dp2px(context, 100);
        countParams.gravity = Gravity.CENTER_VERTICAL;
        addView(countText, countParams);


        letterButton = new TextView(context);
        letterButton.setText(R.string.apply_notary_letter);
        letterButton.setGravity(Gravity.CENTER);
        letterButton.setOnClickListener(this);
        LayoutParams kParams = new LayoutParams(FileUtil.dp2px(context,90), height); /** 证据信 */
        kParams.setMargins(
                margin, vMargin,
                2 * margin + FileUtil.dp2px(context, 90), vMargin);
        kParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(letterButton, kParams);

        normalButton = new TextView(context);
        normalButton.setText(R.string.apply_notary_normal);
        // Must come after both buttons exist because it styles both; they start disabled.
        setRightViewEnable(false);
        normalButton.setGravity(Gravity.CENTER);
        normalButton.setOnClickListener(this);
        LayoutParams bParams = new LayoutParams(FileUtil.dp2px(context,90), height); /** 普通申请 */
        bParams.setMargins(margin, vMargin, margin, vMargin);
        bParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(normalButton, bParams);

        setBackgroundColor(Color.WHITE);

        /** attach the shadow once this view is placed in its hierarchy */
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                attachShadow();
                // Removed after its first call so the shadow is added only once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void enableNormalButton() {
        normalButton.setEnabled(true);
    }

    private void getBatchInfo() {
        String evidIds = this.getEvidIds();
        letterButton.setEnabled(false);
        ApiClient.create(ApiService2.class)
                .getBatchInfo(evidIds)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Re-enabled one second after the request ends, which limits repeated
                        // requests.
                        letterButton.postDelayed(()-> letterButton.setEnabled(true), 1000);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        getString(data, "custodianType");
                        getString(data, "unPaperPay");
                        getString(data, "unElecPay");
                    }
                });
    }

    /**
     * Needs updateSelection to have stored a non-null set; the ids are copied into an array and
     * joined by FileUtil.join.
     */
    private String getEvidIds() {
        int size = selectedIds.size();
        String[] evidIds = new String[size];
        selectedIds.toArray(evidIds);
        return FileUtil.join(evidIds);
    }

    private void setButtonStyle(TextView showNotaryButton, boolean enable) {
        showNotaryButton.setEnabled(enable);
        showNotaryButton.setTextColor(enable ? Color.WHITE : Color.BLACK);
        // Example: enabled with a blue notary image set gives that image; disabled, or enabled
        // with nothing set, gives the unselected image.
        int backResId = enable && rightViewBackground != 0 ?
                rightViewBackground : R.mipmap.img_evid_list_notary_unselected;
        showNotaryButton.setBackgroundResource(backResId);
    }

    /*
     * Adds a bottom shadow to the nearest FrameLayout or RelativeLayout ancestor,
     * placed just above this bar.
     */
    private void attachShadow() {
        // Walks up the parents to the first FrameLayout or RelativeLayout, which can place a child
        // over its siblings at the bottom.
        View parent = (View) getParent();
        while (parent != null) {
            if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
                ViewGroup parentGroup = (ViewGroup) parent;
                shadowView = new ImageView(getContext());
                shadowView.setImageResource(R.drawable.bottom_shadow);
                shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewGroup.MarginLayoutParams lParams = null;
                // The layout params must match the ancestor's type: bottom gravity for a
                // FrameLayout, bottom alignment for a RelativeLayout.
                if (parentGroup instanceof FrameLayout) {
                    lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams) lParams).gravity = Gravity.BOTTOM;
                } else if (parentGroup instanceof RelativeLayout) {
                    lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout.LayoutParams) lParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                lParams.bottomMargin = bottomMargin;
                parentGroup.addView(shadowView, lParams);
                shadowView.setVisibility(getVisibility());
                break;
            }
            if (parent == null || !(parent instanceof View)) break;
            parent = (View) parent.getParent();
        }
    }

    public boolean checkSelectLimit(int count) {
        // Passes the over-50 test and the message to ToastUtils.showIf and returns its result; a
        // count of exactly 50 is within the limit.
        return ToastUtils.showIf(count > 50, "最多选中50个");
    }

    public void updateCount(int count, Set<String> selection, int selectedCount) {
        // Example: a count of 12 formats to the fixed words with 12 between them.
        CharSequence text = String.format(Locale.CHINESE, "共  %d  份 ", count);
        updateSelection(text, selection, selectedCount);
    }

    public void updateSelection(CharSequence countText, Set<String> selection, int selectedCount) {
        this.selectedIds = selection;
        this.countText.setText(countText);
        if (leftViewTips != null) this.countText.append(leftViewTips);
        // Checked only when the count covers the whole set, e.g. selectedCount 3 with a three-item
        // set; a null selection leaves it unchecked.
        checkBox.setChecked(selection != null && selectedCount == selection.size());

        // The image is swapped only once a themed drawable has been chosen; otherwise the image
        // set in init stays.
        if (selectedDrawable != 0) {
            checkBox.setButtonDrawable(
                    checkBox.isChecked() ? selectedDrawable : R.mipmap.img_evid_list_unselected
            );
        }
    }

    @Override
    public void onClick(View v) {
        if (v == normalButton) {
            normalButton.setEnabled(false);
            // Disabled for 100ms so that a quick second tap is swallowed.
            postDelayed(this::enableNormalButton, 100);
            int size = selectedIds.size();
            String[] evidIds = new String[size];
            selectedIds.toArray(evidIds);
            // The cast needs this bar to be created with an Activity context.
            EvidActions.applyNotary((Activity) getContext(), evidIds);
        } else if (v == letterButton) {
            getBatchInfo();
        } else if (v == checkBox) {
            if (applyClickListener != null)
                applyClickListener.onCheckedChanged(checkBox.isChecked());
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (shadowView != null)
            shadowView.setVisibility(getVisibility());
    }

    public void setLeftViewTips(CharSequence tips) {
        this.leftViewTips = tips;
    }

    public void setOnApplyClickListener(OnApplyClickListener applyClickListener) {
        this.applyClickListener = applyClickListener;
    }

    public void setRightViewEnable(boolean enable) {
        setButtonStyle(normalButton, enable);
        setButtonStyle(letterButton, enable);
    }

    public void setRightViewEnableBackground(int enableColor) {
        this.rightViewBackground = enableColor;
        // Any resource other than the five listed still becomes the enabled background but keeps
        // the previous selectedDrawable.
        switch (enableColor) {
            case R.mipmap.img_evid_list_notary_1blue:
                selectedDrawable = R.mipmap.img_evid_list_selected1;
                break;
            case R.mipmap.img_evid_list_notary_2green:
                selectedDrawable = R.mipmap.img_evid_list_selected2;
                break;
            case R.mipmap.img_evid_list_notary_3pink:
                selectedDrawable = R.mipmap.img_evid_list_selected3;
                break;
            case R.mipmap.img_evid_list_notary_4cyan:
                selectedDrawable = R.mipmap.img_evid_list_selected4;
                break;
            case R.mipmap.img_evid_list_notary_5deep_blue:
                selectedDrawable = R.mipmap.img_evid_list_selected5;
                break;
        }
    }


    public EvidApplyNotary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidApplyNotary(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
