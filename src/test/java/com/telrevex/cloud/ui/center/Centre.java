/*
 * Shared helpers for the centre-screen tests. They log in through BackendRule and save the user's
 * kind to preferences, open screens from the centre tab or the settings, and hand a finished
 * child's result back to its parent. They also tap views, list rows and dialog buttons. Lists are
 * laid out at a fixed large size before rows are read or tapped, so every row has a bound view
 * holder.
 */
package com.telrevex.cloud.ui.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.BackendRule;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import common.util.PrefUtils;

/** Test helper of the centre screens: a logged-in account, screens opened from the centre tab and the settings, taps on views, rows and dialogs. */
final class Centre {
    private Centre() {
    }

    /** Registers and logs in an account (BackendRule.logIn), keeping its kind as the login screen does. */
    static JsonObject login(BackendRule backend, int type, String name) {
        // The account's phone is always "13800000001"; only the login name and account type vary.
        JsonObject account = backend.logIn(type, name, "13800000001");
        UserBean user = App.getAccount();
        // Saves the logged-in user's userType and accountType under "file_user", so screens that
        // read the kind from preferences see it.
        PrefUtils.putMixed("file_user", Pair.create("userType", user.userType), Pair.create("accountType", user.accountType));
        return account;
    }

    static <A extends Activity> A open(Class<A> screen) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen that a view of the personal centre's tab (MainActivity) opens. */
    static <A extends Activity> A fromCentre(int viewId) {
        Screens.openCentre().getView().findViewById(viewId).performClick();
        // BackendRule.next returns the activity the tap started.
        return BackendRule.next();
    }

    /** The screen that a row of the system settings (opened from the personal centre) opens. */
    static <A extends Activity> A fromSettings(int rowId) {
        click(Screens.openSettings(), rowId);
        return BackendRule.next();
    }

    /** The child screen finished: its result reaches the parent that started it for one. */
    static void back(Activity parent, Activity child) {
        // Delivers the child's result code and Intent to the parent's onActivityResult, keyed by
        // the child's starting Intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps a view of the screen; the main looper then runs (ButterKnife ignores a second tap until it has). */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the latest dialog; "" while that is one without a message (such as the busy indicator). */
    static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        // Dialogs without a tv_message view, such as the busy indicator, yield "" instead of
        // throwing.
        return message == null ? "" : message.getText().toString();
    }

    static void dialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the positive button and then the negative one, and taps the first whose text
        // matches exactly.
        for (int id : new int[]{R.id.btn_positive, R.id.btn_negative}) {
            TextView button = dialog.findViewById(id);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // Neither button carried the text, so the test fails here instead of silently tapping
        // nothing.
        throw new AssertionError("no button " + text);
    }

    /** Lays the list out tall enough for every row, taps the row, and lays it out again. */
    static void tap(RecyclerView list, int position) {
        // Laying out first makes sure the row has a view holder; laying out again afterwards shows
        // any change the tap made, such as an expanded detail.
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        layOut(list);
    }

    /** The text of a view in a row, the list laid out first. */
    static String text(RecyclerView list, int position, int id) {
        layOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static void layOut(RecyclerView list) {
        // An exact 1080 by 20000 pixel size, tall enough that the lists in these tests bind every
        // row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }
}
