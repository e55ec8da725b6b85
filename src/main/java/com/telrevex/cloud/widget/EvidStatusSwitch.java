/*
 * Draws a two-tab header, built in code, that switches between not-saved and saved items, with a
 * divider between the tabs and another along the bottom. Tapping a tab selects it and reports
 * STATUS_NOT_SAVED or STATUS_ALL_SAVED to the OnStatusListener. While the saved tab is selected,
 * an arrow opens a full-screen popup list of four sub-statuses whose counts come from the same
 * listener. A red dot in the saved tab and on the last popup row is set through setTipsVisible and
 * cleared when that row is chosen; statusToCode and expiringToCode map status constants to string
 * codes.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telrevex.cloud.R;

import common.util.FileUtil;
import common.util.ActivityUtils;

public class EvidStatusSwitch extends FrameLayout implements View.OnClickListener {

    public static final int STATUS_NOT_SAVED = 1;

    public static final int STATUS_ALL_SAVED = 2;

    public static final int STATUS_NOT_ISSUED = 3;

    public static final int STATUS_ISSUED = 4;

    public static final int STATUS_EXPIRING = 5;

    private Paint linePaint;

    /**
     * 1dp in pixels, the thickness of both divider lines drawn in draw.
     */
    private int dividerWidth;

    private OnStatusListener listener;

    private TextView tvNotSaved, tvSaved;

    /**
     * Built on the first arrow tap and reused afterwards.
     */
    private PopupWindow pwTip;

    private ImageView ivArrow;

    /**
     * Turns the arrow 180 degrees and holds it there until the popup closes.
     */
    private RotateAnimation arrowToRotateD;

    private View viewRedPoint;

    private StatusAdapter adapter;

    /**
     * Drives both red dots; false until setTipsVisible is called.
     */
    private boolean hasNotaryExpire;

    public interface OnStatusListener {

        void onStatusChanged(int state);

        int getStatusCount(int state);

    }

    /**
     * Returns "1" for STATUS_EXPIRING and null for any other status.
     */
    public static String expiringToCode(int state) {
        switch (state) {
            case STATUS_EXPIRING:
                return "1";
        }
        return null;
    }

    /**
     * Only the two issue statuses have codes; any other status, including both tab statuses, gives
     * null.
     */
    public static String statusToCode(int state) {
        switch (state) {
            case STATUS_NOT_ISSUED:
                return "0"; //未出证
            case STATUS_ISSUED:
                return "2"; //已出证
        }
        return null;
    }

    private class StatusAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        /**
         * Four fixed rows; getView and the popup's click handler both map positions to statuses,
         * so the two switches must keep the same order.
         */
        @Override public int getCount() {
            return 4;
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        /**
         * Each row asks the listener for its count, so the listener must be set before the popup
         * opens.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.status_switch_item, parent, false);

            TextView tvTitle = ActivityUtils.findView(convertView, R.id.title);
            TextView tvCount = ActivityUtils.findView(convertView, R.id.number);
            ActivityUtils.findView(convertView, R.id.redPoint).setVisibility(
                    position == 3 && hasNotaryExpire ? VISIBLE : INVISIBLE);

            int evidCount = 0;
            switch (position) {
                case 0:
                    tvTitle.setText("全部已存证");
                    evidCount = listener.getStatusCount(STATUS_ALL_SAVED);
                    break;
                case 1:
                    tvTitle.setText("已出证");
                    evidCount = listener.getStatusCount(STATUS_ISSUED);
                    break;
                case 2:
                    tvTitle.setText("未出证");
                    evidCount = listener.getStatusCount(STATUS_NOT_ISSUED);
                    break;
                case 3:
                    tvTitle.setText("即将到期证据");
                    evidCount = listener.getStatusCount(STATUS_EXPIRING);
                    break;
            }
            tvCount.setText(evidCount + " 个证据");
            return convertView;
        }

    }

    /**
     * Returns the other tab's status: STATUS_NOT_SAVED gives STATUS_ALL_SAVED, and any other value
     * gives STATUS_NOT_SAVED.
     */
    public static int flipTabIndex(int savedStatus) {
        return savedStatus == STATUS_NOT_SAVED ? STATUS_ALL_SAVED : STATUS_NOT_SAVED;
    }

    public EvidStatusSwitch(Context context) {
        super(context);
        init(context, null);
    }

    private void showPopupMenu() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        int[] location = new int[2];
        getLocationOnScreen(location);
        // The transparent spacer runs from the top of the screen to 24dp below this view's top, so
        // the list starts there.
        int invisibleBottom = location[1] + FileUtil.dp2px(getContext(), 2 * 12);
        View topTransparent = new View(getContext());
        layout.addView(topTransparent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, invisibleBottom));

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = new ListView(getContext());
        // Stored in the field so that setTipsVisible can refresh the rows once the popup exists.
        adapter = new StatusAdapter();
        listView.setAdapter(adapter);
        listView.setBackgroundColor(0x00000000);
        listView.setLayoutParams(listParams);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        listener.onStatusChanged(STATUS_ALL_SAVED);
                        break;
                    case 1:
                        listener.onStatusChanged(STATUS_ISSUED);
                        break;
                    case 2:
                        listener.onStatusChanged(STATUS_NOT_ISSUED);
                        break;
                    case 3:
                        listener.onStatusChanged(STATUS_EXPIRING);
                        // Choosing the expiring row clears both red dots.
                        setTipsVisible(false);
                        break;
                }
                pwTip.dismiss();
            }
        });
        layout.addView(listView);

        // The spacers have no click handling of their own, so taps on them reach this layout and
        // close the popup.
        layout.setOnClickListener(this::dismissPopup);

        View bottomTransparent = new View(getContext());
        bottomTransparent.setBackgroundColor(0x7F000000);
        layout.addView(bottomTransparent);

        pwTip = new PopupWindow(layout);
        pwTip.setTouchable(true);
        pwTip.setOutsideTouchable(true);
        pwTip.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pwTip.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pwTip.setBackgroundDrawable(new ColorDrawable(0));
        // However the popup is dismissed, the arrow is reset.
        pwTip.setOnDismissListener(this::clearArrowAnimation);
    }

    private Drawable createTabBackground() {
        // The state order matters: selected is matched first, so a selected tab stays white even
        // while it is pressed.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.WHITE));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFF6F9FB));
        drawable.addState(new int[]{}, new ColorDrawable(0xFFF6F9FB));
        return drawable;
    }

    private void init(Context context, AttributeSet attrs) {
        linePaint = new Paint();
        linePaint.setColor(0xFFECEFF0);

        dividerWidth = FileUtil.dp2px(context, 1);
        int tabHeight = FileUtil.dp2px(context, 48);
        // Each tab is half the screen width, not half of this view's width.
        int halfWidth = context.getResources().getDisplayMetrics().widthPixels / 2;

        tvNotSaved = new TextView(context);
        tvNotSaved.setText("未存证");
        tvNotSaved.setBackground(createTabBackground());
        tvNotSaved.setSelected(true);
        tvNotSaved.setGravity(Gravity.CENTER);
        tvNotSaved.setOnClickListener(this);
        LayoutParams lParams1 = new LayoutParams(halfWidth, tabHeight);
        addView(tvNotSaved, lParams1);

        tvSaved = new TextView(context);
        tvSaved.setText("已存证");
        tvSaved.setBackground(createTabBackground());
        tvSaved.setSelected(false);
        tvSaved.setGravity(Gravity.CENTER);
        tvSaved.setOnClickListener(this);
        LayoutParams lParams2 = new LayoutParams(halfWidth, tabHeight);
        lParams2.leftMargin = halfWidth;
        addView(tvSaved, lParams2);

        viewRedPoint = new View(context);
        viewRedPoint.setVisibility(hasNotaryExpire ? VISIBLE : INVISIBLE);
        viewRedPoint.setBackgroundResource(R.drawable.red_point_shape);
        int pxPointSize = FileUtil.dp2px(context, 6);
        LayoutParams pointParam = new LayoutParams(pxPointSize, pxPointSize);
        // Places the dot at 0.82 of the full screen width, inside the saved tab; the top margin of
        // 35 is in raw pixels.
        pointParam.leftMargin = (int) (halfWidth * 0.82 * 2);
        pointParam.topMargin = 35;
        addView(viewRedPoint, pointParam);

        ivArrow = new ImageView(context);
        ivArrow.setImageResource(R.mipmap.folder_arrow);
        ivArrow.setOnClickListener(this);
        // Padding of 2/5 on each side leaves one fifth of the tab height for the image.
        int padding = tabHeight * 2 / 5;
        ivArrow.setPadding(padding, padding, padding, padding);
        LayoutParams lParams3 = new LayoutParams(tabHeight, tabHeight);
        lParams3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(ivArrow, lParams3);

        // Starts on the not-saved tab, which hides the arrow.
        selectTab(true);
        // Without this, draw would not run for this FrameLayout and the divider lines would not
        // appear.
        setWillNotDraw(false);
        {/** init arrow animation */
            arrowToRotateD = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowToRotateD.setInterpolator(new LinearInterpolator());
            arrowToRotateD.setDuration(200);
            arrowToRotateD.setFillAfter(true);
            arrowToRotateD.setStartOffset(10);
        }
    }

    private void dismissPopup(View view) {
        pwTip.dismiss();
    }

    private void clearArrowAnimation() {
        ivArrow.clearAnimation();
    }

    /**
     * true selects the not-saved tab and false the saved tab; the selected tab is disabled, so
     * tapping it again does nothing, and it gets the darker text.
     */
    private void selectTab(boolean saved) {
        tvNotSaved.setEnabled(!saved);
        tvNotSaved.setSelected(saved);
        tvNotSaved.setTextColor(saved ? 0xFF606060 : 0xFFBCBCBC);

        // Inverting the flag lets the same three steps give the saved tab the opposite state; the
        // arrow shows only while the saved tab is selected.
        saved = !saved;
        tvSaved.setEnabled(!saved);
        tvSaved.setSelected(saved);
        tvSaved.setTextColor(saved ? 0xFF606060 : 0xFFBCBCBC);

        ivArrow.setVisibility(saved ? VISIBLE : GONE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Draws a vertical divider centred between the tabs, then a line along the bottom edge.
        int startLeft = (getWidth() - dividerWidth) / 2;
        canvas.drawRect(startLeft, 0, startLeft + dividerWidth, getHeight(), linePaint);
        canvas.drawRect(0, getHeight() - dividerWidth, getWidth(), getHeight(), linePaint);
    }

    /**
     * Disabling turns off both tabs and the arrow without changing the selection; enabling
     * reselects the tab from status.
     */
    public void setStatusEnabled(boolean enable, int status) {
        if (enable) {
            ivArrow.setEnabled(true);
            if (status == STATUS_NOT_SAVED) selectTab(true);
            else selectTab(false);
        } else {
            tvNotSaved.setEnabled(false);
            tvSaved.setEnabled(false);
            ivArrow.setEnabled(false);
        }
    }

    /**
     * Any status other than STATUS_NOT_SAVED selects the saved tab, and the exact value, e.g.
     * STATUS_ISSUED, goes to the listener.
     */
    public void setStatus(int status) {
        if (status == STATUS_NOT_SAVED) selectTab(true);
        else selectTab(false);
        if (listener != null) listener.onStatusChanged(status);
    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, since each branch reports to it or needs its
        // counts.
        if (listener == null) return;
        if (v == tvNotSaved) {
            selectTab(true);
            listener.onStatusChanged(STATUS_NOT_SAVED);
        } else if (v == tvSaved) {
            selectTab(false);
            listener.onStatusChanged(STATUS_ALL_SAVED);
        } else if (v == ivArrow) {
            if (pwTip == null) showPopupMenu();
            // The popup fills the screen from the bottom of the root view, and the top spacer
            // decides where the list appears.
            pwTip.showAtLocation(getRootView(), android.view.Gravity.BOTTOM, 0, 0);
            ivArrow.startAnimation(arrowToRotateD);
        }
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.listener = onStatusListener;
    }

    public void setTipsVisible(boolean hasNotaryExpire) {
        this.hasNotaryExpire = hasNotaryExpire;
        viewRedPoint.setVisibility(hasNotaryExpire ? VISIBLE: INVISIBLE);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public EvidStatusSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvidStatusSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

}
