/*
 * Turns a list of beans into text labels, then shows them in a single-choice ListView inside a
 * plain Dialog. The checked row is selectedIndex, 0 unless set. A tap closes the picker and
 * forwards the position, so the caller maps it back to its own list. Labels are fixed when setData
 * runs, so later changes to the list are not shown.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrevex.cloud.bean.LengthenYearBean;
import com.telrevex.cloud.bean.NotaryUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one entry of a list (renewal years with their prices, or notaries) with the current one checked;
 * a tap reports the entry to the listener and closes the picker.
 */
public class NotaryPickerDialog {
    private final List<String> labels = new ArrayList<>();
    private int selectedIndex;
    private AdapterView.OnItemClickListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /** The entries: LengthenYearBean shows its years and price, NotaryUser its name. */
    public NotaryPickerDialog setData(List<?> items) {
        // Clearing first lets setData be called again without keeping the labels of an earlier
        // list.
        labels.clear();
        for (Object item : items) {
            // Anything that is not a LengthenYearBean is read as a NotaryUser; a renewal entry
            // shows its years and its price joined by one space.
            labels.add(item instanceof LengthenYearBean
                    ? ((LengthenYearBean) item).getYears() + " " + ((LengthenYearBean) item).getUnitPrices()
                    : ((NotaryUser) item).name);
        }
        return this;
    }

    public NotaryPickerDialog setListeners(DialogInterface.OnCancelListener cancel, DialogInterface.OnDismissListener dismiss) {
        cancelListener = cancel;
        dismissListener = dismiss;
        return this;
    }

    public NotaryPickerDialog setSelectedIndex(int index) {
        selectedIndex = index;
        return this;
    }

    public NotaryPickerDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog show(Activity activity) {
        Dialog dialog = new Dialog(activity);
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(selectedIndex, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The picker closes before the tap is forwarded, so the item listener does not have to
            // dismiss it.
            dialog.dismiss();
            if (listener != null) listener.onItemClick(parent, view, position, id);
        });
        dialog.setContentView(list);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }
}
