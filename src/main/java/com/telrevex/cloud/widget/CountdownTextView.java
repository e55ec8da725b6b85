/*
 * Disables itself and counts down once a second from 60 using a Runnable posted to the view,
 * showing the remaining seconds. When the count reaches resendThreshold (0), it enables itself and
 * shows the resend label instead of posting another tick.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class CountdownTextView extends AppCompatTextView {
    private int remainingSeconds;

    private int resendThreshold;

    public CountdownTextView(Context context) {
        super(context);
    }

    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            remainingSeconds--;
            String txt = String.format(Locale.CHINESE, "重新发送 %d ", remainingSeconds);
            setText(txt);

            //倒数完毕
            if (remainingSeconds <= resendThreshold) {
                setEnabled(true);
                setText("重新发送");

            } else {
                // Each tick posts the next one, so only one timer step is ever pending per started
                // countdown.
                postDelayed(this, 1000);
            }
        }
    };

    public void startCountdown() {
        setEnabled(false);

        remainingSeconds = 60;
        resendThreshold = 0;

        postDelayed(countdownTask, 1000);
    }

    public void cancelCountdown() {
        // Doesn't remove the pending tick: the next tick decrements the count to -1, which is at
        // or below the threshold, so the view is enabled and shows the resend label about a second
        // later.
        remainingSeconds = 0;
    }

    /**
     * Stops the countdown at once and enables the view with the resend label.
     */
    public void reset() {
        removeCallbacks(countdownTask);
        setEnabled(true);
        setText("重新发送");
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
