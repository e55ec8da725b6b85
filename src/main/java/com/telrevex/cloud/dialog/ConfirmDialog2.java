/*
 * Lets the message of a MessageDialog take its own gravity, applied to the message view right
 * after the base class has built and shown the dialog.
 */
package com.telrevex.cloud.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.telrevex.cloud.R;

/** A MessageDialog whose message takes a gravity of its own; -1 sets it to the start, as a long text reads. */
public class ConfirmDialog2 extends MessageDialog {
    private int messageGravity = Gravity.CENTER;

    @Override
    public ConfirmDialog2 setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    public ConfirmDialog2 setMessageGravity(int gravity) {
        // Any negative value, such as -1, becomes START | CENTER_VERTICAL; other values are used
        // as given, CENTER being the default.
        messageGravity = gravity < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : gravity;
        return this;
    }

    @Override
    public MessageDialog show(Context context) {
        super.show(context);
        ((TextView) dialog.findViewById(R.id.tv_message)).setGravity(messageGravity);
        return this;
    }
}
