/*
 * Shows a DatePicker above a 24-hour TimePicker inside a scroll view and reports the picked values
 * through OnDateSetListener. The positive button's click handler is replaced after show, so a
 * click closes the dialog only when it happens in the second step. setTitle also retitles a dialog
 * already showing, which lets the listener change the title between steps.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

/**
 * A date and time picker dialog that can run in two steps: a pick in the first step leaves it open for
 * the second (the listener sets the next title and {@link #setSecondStep}); a pick in the second step
 * closes it. Months are 1-based; seconds are 0.
 */
public class DatePickerBuilder {

    public interface OnDateSetListener {
        void onDateSet(DatePickerBuilder picker, int year, int month, int day, int hour, int minute, int second);
    }

    private String title;
    private boolean secondStep;
    private String positiveText;
    private OnDateSetListener listener;
    private AlertDialog dialog;

    public DatePickerBuilder setTitle(String title) {
        this.title = title;
        if (dialog != null) dialog.setTitle(title);
        return this;
    }

    public DatePickerBuilder setSecondStep(boolean secondStep) {
        this.secondStep = secondStep;
        return this;
    }

    public boolean isSecondStep() {
        return secondStep;
    }

    public DatePickerBuilder setPositiveButton(String text, OnDateSetListener listener) {
        this.positiveText = text;
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        DatePicker datePicker = new DatePicker(activity);
        TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView content = new ScrollView(activity);
        content.addView(layout);
        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Set after show because AlertDialog's own handler would dismiss on every click, and
        // getButton only returns the button once the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The step is read before the listener runs, so a listener calling setSecondStep(true)
            // on the first click moves to step two without this click closing the dialog.
            boolean last = secondStep;
            if (listener != null) {
                // getMonth is 0-based, so January (0) is reported as 1; the hour is in 24-hour
                // form and the seconds are always 0.
                listener.onDateSet(this, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            }
            if (last) dialog.dismiss();
        });
    }
}
