/*
 * Holds dialogs of the capture screens, built in code from plain views rather than from a layout.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Dialogs of the capture screens. */
public class EvidDialogs {

    /** Tells that a recording was saved as evidence and goes on uploading; the screen closes with it. */
    public static class SavedDialog extends Dialog {
        public SavedDialog(Activity activity) {
            super(activity);
            setTitle("存证成功");
            // The message is padded 48 on three sides but only 24 at the bottom, so the button
            // sits close beneath it.
            TextView message = new TextView(activity);
            message.setText("录像证据已保存，正在上传存证，请保持网络通畅");
            message.setPadding(48, 48, 48, 24);
            Button button = new Button(activity);
            button.setText("我知道了");
            // The button only dismisses the dialog and runs nothing else.
            button.setOnClickListener(v -> dismiss());
            // Message and button are stacked vertically and centred horizontally in one
            // LinearLayout that becomes the whole content.
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            content.addView(message);
            content.addView(button);
            setContentView(content);
        }
    }
}
