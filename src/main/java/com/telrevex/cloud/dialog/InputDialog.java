/*
 * Inflates input_dialog with the transparent dialog style, keeps its edit field and two buttons,
 * and lets callers relabel and rewire the buttons through chained setters.
 */
package com.telrevex.cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.R;

/**
 * A dialog with a title, one line of input and two buttons. The positive button leaves the dialog open, so its
 * listener can check the input and dismiss it; the negative one dismisses it when it has no listener.
 */
public class InputDialog extends Dialog {
    private final EditText input;
    private final TextView negative;
    private final TextView positive;

    public InputDialog(Context context, String title) {
        super(context, R.style.DialogTransparent);
        setContentView(R.layout.input_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        input = findViewById(R.id.et_input);
        negative = findViewById(R.id.btn_negative);
        positive = findViewById(R.id.btn_positive);
        // By default the negative button just closes the dialog; setNegativeButton replaces this
        // handler.
        negative.setOnClickListener(v -> dismiss());
    }

    public InputDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public InputDialog setInput(String text, String hint) {
        input.setText(text);
        input.setHint(hint);
        if (text != null) {
            // A preset text of 5 characters leaves the cursor at position 5, after the text; a
            // null text skips this.
            input.setSelection(text.length());
        }
        return this;
    }

    /** A null text keeps the button's label; a null listener dismisses. */
    public InputDialog setNegativeButton(String text, OnClickListener listener) {
        if (text != null) {
            negative.setText(text);
        }
        negative.setOnClickListener(v -> {
            // With a listener the dismissal is left to it; without one the button closes the
            // dialog.
            if (listener == null) dismiss();
            else listener.onClick(this, BUTTON_NEGATIVE);
        });
        return this;
    }

    /** A null text keeps the button's label. */
    public InputDialog setPositiveButton(String text, OnClickListener listener) {
        if (text != null) {
            positive.setText(text);
        }
        // No dismiss here, unlike the negative button, so the listener decides whether the input
        // is accepted and when the dialog closes.
        positive.setOnClickListener(v -> listener.onClick(this, BUTTON_POSITIVE));
        return this;
    }

    public String getInputText() {
        // Leading and trailing spaces are removed, so "  abc " reads as "abc" and blank input as
        // an empty string.
        return input.getText().toString().trim();
    }
}
