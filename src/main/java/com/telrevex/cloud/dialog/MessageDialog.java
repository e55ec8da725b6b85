/*
 * Collects its settings in fields and builds a new Dialog from them on each show, so most setters
 * called after show affect only the next show; setCancelable alone also updates a dialog already
 * built. show inflates the layout, fills title and message, binds both buttons through bindButton
 * and keeps the Dialog in the protected field used by subclasses and dismiss. A button with no
 * text is hidden, so the negative button appears only after setNegativeButton gave it a label.
 */
package com.telrevex.cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;

/**
 * A message box set up fluently: title, message, a positive and an optional negative button, then
 * {@link #show(Context)}. A button runs its listener and closes the box. {@link #setLayout} gives another
 * layout holding the same views.
 */
public class MessageDialog {
    /**
     * A replacement layout must hold tv_title, tv_message, btn_positive and btn_negative, since
     * show looks up all four.
     */
    private int layoutId = R.layout.message_dialog;
    private CharSequence title;
    private CharSequence message;
    private boolean linksClickable;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * 0 keeps the dialog's default window type.
     */
    private int windowType;
    /**
     * Null until the first show; each later show replaces it with a new Dialog.
     */
    protected Dialog dialog;

    public MessageDialog setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public MessageDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Lets the links of the message be tapped. */
    public MessageDialog setLinksClickable(boolean linksClickable) {
        this.linksClickable = linksClickable;
        return this;
    }

    /** A null text gives "确定"; a null listener only closes the box. */
    public MessageDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text == null ? "确定" : text;
        positiveListener = listener;
        return this;
    }

    /** A null text gives "取消". */
    public MessageDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text == null ? "取消" : text;
        negativeListener = listener;
        return this;
    }

    /** One button only; a null text gives "确定". */
    public MessageDialog setSingleButton(String text, DialogInterface.OnClickListener listener) {
        // Clearing the negative text hides the negative button on show, even if setNegativeButton
        // was called earlier.
        negativeText = null;
        return setPositiveButton(text, listener);
    }

    /** The window type of a box shown from a service: over other apps. */
    public MessageDialog setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public MessageDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public MessageDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public MessageDialog show(Context context) {
        dialog = new Dialog(context, R.style.DialogTransparent);
        if (windowType != 0) {
            // The type is set on the window before the content is attached; with windowType 0 this
            // step is skipped.
            dialog.getWindow().setType(windowType);
        }
        dialog.setContentView(layoutId);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnDismissListener(dismissListener);
        TextView titleView = dialog.findViewById(R.id.tv_title);
        titleView.setText(title);
        // An empty or null title hides the title view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView messageView = dialog.findViewById(R.id.tv_message);
        messageView.setText(message);
        if (linksClickable) {
            // Without LinkMovementMethod, link spans in the message would be drawn but would not
            // react to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A positive button that was never set still shows with the default label, so every box
        // has at least one button.
        bindButton(dialog.findViewById(R.id.btn_positive), positiveText == null ? "确定" : positiveText,
                positiveListener, DialogInterface.BUTTON_POSITIVE);
        // negativeText stays null unless setNegativeButton was called, and a null text hides the
        // negative button.
        bindButton(dialog.findViewById(R.id.btn_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        dialog.show();
        return this;
    }

    private void bindButton(TextView button, String text, DialogInterface.OnClickListener listener, int which) {
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            // The box closes after the listener returns, whatever the listener did, so a listener
            // cannot keep it open.
            dialog.dismiss();
        });
    }

    public void dismiss() {
        if (dialog != null) {
            // Does nothing before the first show.
            dialog.dismiss();
        }
    }
}
