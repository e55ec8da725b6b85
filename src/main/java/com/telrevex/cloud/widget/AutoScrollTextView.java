/*
 * Draws the widget's text by hand as a marquee that enters at the right edge and moves left two
 * pixels per frame, looping. calculateLayout must run before drawing, because it sets the paint,
 * the text and the geometry. While scrolling is true, onDraw redraws the text and requests another
 * draw. Clicks toggle scrolling, and the offset and the flag are saved and restored through
 * SavedState.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/**
 * 带自动滚动的 TextView
 */
public class AutoScrollTextView extends androidx.appcompat.widget.AppCompatTextView implements View.OnClickListener {

	private float textWidth = 0; // TextView上的文本宽度
	private float viewWidth = 0; // TextView宽度
	private float scrollOffset = 0; // 滚动距离
	private float baseY = 0; // Y坐标
	private float startX = 0; // 进入时的X坐标
	private float loopWidth = 0; // 单个循环的总宽度
	public boolean scrolling = false; // 是否滚动

	private Paint paint = null;
	private String text = ""; //显示的文字

	private void initListener() {
		this.setOnClickListener(this);
	}

	public AutoScrollTextView(Context context) {
		super(context);
		initListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener();
	}

	/**
	 * Example: a view 300 wide and text 100 wide give offset 100, startX 400 and loopWidth 500, so
	 * the first draw puts the text's left edge at 300, the right edge of the view. If the view has
	 * no width yet, the display width is used instead.
	 */
	public void calculateLayout(WindowManager windowManager) {
		paint = this.getPaint();
		text = this.getText().toString();
		textWidth = this.paint.measureText(text);
		viewWidth = this.getWidth();
		if (viewWidth == 0 && windowManager != null) {
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		}
		scrollOffset = textWidth;
		startX = viewWidth + textWidth; // 进入口
		loopWidth = viewWidth + textWidth * 2;
		baseY = getTextSize() + this.getPaddingTop();
	}

	/**
	 * 开始滚动
	 */
	public void startScrolling() {
		scrolling = true;
		this.invalidate();
	}

	/**
	 * 停止滚动
	 */
	public void stopScrolling() {
		scrolling = false;
		this.invalidate();
	}

	/**
	 * 暂停/开始滚动
	 */
	@Override
	public void onClick(View v) {
		if (scrolling) {
			stopScrolling();
		} else {
			startScrolling();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Blanks the widget's own text so the framework stops drawing it; the copy kept in the
		// text field is the one drawn at the moving x.
		this.setText("");
		canvas.drawText(text, startX - scrollOffset, baseY, paint);
		if (!scrolling) {
			return;
		}
		scrollOffset += 2;
		// Past 500 the x is 400-500=-100, fully off the left side, so the offset resets and the
		// text enters again from the right; one loop takes 200 frames.
		if (scrollOffset > loopWidth) {
			scrollOffset = textWidth;
		}
		// Requesting a draw from inside onDraw drives the animation; stopping only skips this
		// step.
		invalidate();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.scrollOffset = savedState.scrollOffset;
		this.scrolling = savedState.scrolling;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollOffset = this.scrollOffset;
		ss.scrolling = this.scrolling;
		return ss;
	}

	public static class SavedState extends BaseSavedState {
		boolean scrolling = false;
		float scrollOffset = 0;

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The Parcel constructor reads the values in this same order, the boolean array first
			// and then the float.
			out.writeBooleanArray(new boolean[] { scrolling });
			out.writeFloat(scrollOffset);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			super(in);
			boolean[] b = new boolean[1];
			in.readBooleanArray(b);
			scrolling = b[0];
			scrollOffset = in.readFloat();
		}
	}

}
