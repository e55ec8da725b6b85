/*
 * Builds a Spannable message from StepBean entries and hands everything else to one MessageDialog
 * it owns; the title is applied only when show runs.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.telrevex.cloud.bean.StepBean;

import java.util.List;

/** A message box that lists numbered steps, the highlighted ones in the app's colour. */
public class StepDialogBuilder {
    private final MessageDialog dialog = new MessageDialog();
    private String title;

    public StepDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public StepDialogBuilder setSteps(List<StepBean> steps) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < steps.size(); i++) {
            StepBean step = steps.get(i);
            // start marks where this step begins, so both the bold span and the highlight span
            // cover only this step.
            int start = text.length();
            text.append(String.valueOf(i + 1)).append(". ").append(step.title).append('\n');
            // Bold covers the number, the title and its line break, but not the description.
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Steps are separated by a blank line, with none after the last, e.g. two steps give
            // "1. A\nda\n\n2. B\ndb".
            text.append(step.desc).append(i + 1 < steps.size() ? "\n\n" : "");
            if (step.highlighted) {
                // A highlighted step gets the colour over all of its text, title and description,
                // from start to the current end.
                text.setSpan(new ForegroundColorSpan(0xFF1E6FD9), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        dialog.setMessage(text);
        return this;
    }

    public StepDialogBuilder setCancelable(boolean cancelable) {
        // One flag sets both cancelling by the back button and cancelling by a touch outside.
        dialog.setCancelable(cancelable).setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public StepDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        dialog.setPositiveButton(text, listener);
        return this;
    }

    public MessageDialog show(Activity activity) {
        return dialog.setTitle(title).show(activity);
    }
}
