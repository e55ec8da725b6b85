/*
 * Shared helpers for the personal-centre tests. openCentre builds the main screen, switches to the
 * centre tab and drops every activity start the main screen queued. Because of that, the screen
 * under test is the next start when openFromCentre taps a tile and hands over to BackendRule.next.
 * tapRow finds rows by their visible text after forcing a layout. pick joins a caller to the
 * picker it started by passing the picker's result code and intent back through receiveResult.
 */
package com.telrevex.cloud.ui.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.main.CenterFragment;
import com.telrevex.cloud.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

/** Taps of the personal-centre tests: list rows, and pickers whose answer goes back to the screen that opened them. */
class Screens {

    /** Lays the list out and taps the row showing the text. */
    static void tapRow(RecyclerView list, String text) {
        // A RecyclerView has no child rows until it is laid out; a fixed size of 1080 by 20000
        // pixels makes every row of a short list a child, so rows beyond that height are never
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Only attached children are searched, in order, and the first row containing the text
        // wins, so a text that is part of an earlier row matches that row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // A missing row fails the test here, not with a later null.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first: true when this view or any descendant is a TextView whose text contains the
     * given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the screen the caller just started, lets use act on it, and hands its result back to the caller. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A pick(Activity caller, Consumer<A> use) {
        // Peeked, not taken, so the start is still there for BackendRule.next; the same intent is
        // then the request the result answers.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        A screen = BackendRule.next();
        use.accept(screen);
        // Read after use has acted, so the caller gets whatever result code and intent the picker
        // set by then.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** The personal centre's tab of the main screen. */
    static CenterFragment openCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_center).performClick();
        // Runs the tab switch's queued work so the centre fragment is in place.
        ShadowLooper.idleMainLooper();
        // What the main screen started on its own (permission requests) is not what the tests open.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The centre is looked up under the tag tab3; anything else under that tag fails the cast.
        return (CenterFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
    }

    /** The screen that the personal centre's grid item opens. */
    static <A extends Activity> A openFromCentre(String item) {
        tapRow(openCentre().getView().findViewById(R.id.recycler_view), item);
        // The tile's start may happen after the tap, so the helper waits until a start is queued.
        BackendRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return BackendRule.next();
    }

    /** The system settings, as the personal centre opens them. */
    static SystemSettingActivity openSettings() {
        return openFromCentre("系统设置");
    }

    /** The area picker's list, once its data has loaded. */
    static RecyclerView areaList(AreaSelectedActivity picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Rows come from the backend and each tap loads the next level, so callers fetch the list
        // again before every tap.
        BackendRule.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }
}
