package com.telrevex.cloud.dialog;

import android.app.Activity;

/**
 * The web address dialog: the address to take, or the negative button "扫码" to scan one instead.
 */
public class InputDialog2 extends InputDialog {

    public InputDialog2(Activity activity) {
        super(activity, "请输入网址");
        setInput("", "http://");
        // The null listener keeps the negative button closing the dialog until
        // setNegativeButton(listener) gives it the scan action; a null text there keeps this
        // label.
        setNegativeButton("扫码", null);
    }

    public InputDialog2 setDefaultText(String text) {
        setInput(text, "http://");
        return this;
    }

    @Override
    public InputDialog2 setPositiveButton(String text, OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    public InputDialog2 setNegativeButton(OnClickListener listener) {
        super.setNegativeButton(null, listener);
        return this;
    }
}
