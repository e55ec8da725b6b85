/*
 * Opens the main screen the way the start screen does after a login, and exercises its tabs, back
 * navigation, home tiles and a scanned address. It also serves the other screen tests as a
 * toolkit: open builds the screen, tab and tile reach into its fragments and lists, openFrom
 * follows a tap to the next screen, and centreEntry finds a personal centre item. The built screen
 * lives in one static field that all these tests share. Each test class therefore calls closeMain
 * after every test, so the screen is torn down before another one opens.
 */
package com.telrevex.cloud.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.evid.TakePhotoListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.AccountRoutes;
import backend.Backend;

/** The main screen as the start opens it after a login: its tabs, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set by open and cleared by closeMain; null means no main screen is live.
     */
    private static ActivityController<MainActivity> screen;

    /** The start's route 1 (what a login asks for) up to the main screen. */
    public static MainActivity open() {
        // The start screen reads the index extra to pick its route; route 1 leads straight on to
        // the main screen.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("android.intent.extra.INDEX", 1);
        Robolectric.buildActivity(RootActivity.class, route).setup();
        // getNextStartedActivity consumes the intent the start screen queued. The check fails the
        // test if that route went anywhere but the main screen.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from that very intent, so it sees the extras the start screen
        // passed on.
        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        return screen.get();
    }

    /** Ends the main screen, as leaving the app does: its tabs stop listening to the app's events. */
    @After
    public void close() {
        closeMain();
    }

    public static void closeMain() {
        // The lifecycle steps run in this order. The null guard makes a second call, or a call
        // after a test that never opened the screen, do nothing.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Idling the main looper runs the fragment transaction that the click posted, so the tab
        // is shown by the time this returns.
        ShadowLooper.idleMainLooper();
    }

    /** The view of a tab (0 home .. 3 personal centre) once shown. */
    static View tab(MainActivity main, int tab, int index) {
        tap(main, tab);
        // Fragments are tagged "tab" plus their position, so the index must match the tab id
        // passed in, as R.id.tab_center does with 3.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    /** The home tab's function tile (0 web, 1 photo, 2 call, 3 video, 4 live audio, 5 screen), laid out. */
    public static View tile(MainActivity main, int index) {
        // Lets posts delayed by up to 300 ms run on the main looper, so the tile list has its data
        // before it is laid out.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView tiles = main.findViewById(R.id.recycler_view);
        // Under Robolectric nothing is measured or laid out on its own, and a RecyclerView creates
        // no child views until layout. The list is therefore given a fixed 1080 by 2000 pixel
        // size, and getChildAt returns null for any tile beyond what fits.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 2000);
        return tiles.getChildAt(index);
    }

    /** Taps a view of the screen the main screen shows and opens the screen that this starts. */
    static <A extends Activity> A openFrom(View view) {
        view.performClick();
        // peek leaves the started intent in place for BackendRule.next to take. The wait covers
        // screens that are started only after a backend reply.
        BackendRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return BackendRule.next();
    }

    /** A finger pulls the page down by 400 pixels and lets go. */
    static void pullDown(View page) {
        long down = SystemClock.uptimeMillis();
        // From the down at y 100, the finger moves to 140 and then to 500, where it lifts. That
        // makes a pull of 400 pixels at x 200.
        float[] ys = {100, 140, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Each event comes 20 ms after the last and shares the same down time, as the events
            // of a real gesture do.
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i], 200, ys[i], 0));
        }
    }

    /** The personal centre's grid entry with this name. */
    static View centreEntry(MainActivity main, String name) {
        RecyclerView grid = tab(main, R.id.tab_center, 3).findViewById(R.id.recycler_view);
        // Uses the same fixed-size layout as tile, with a height of 1500 pixels, so the grid's
        // entries exist as child views to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // contentEquals compares the shown text whatever CharSequence type holds it. The first
            // matching entry wins.
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.text_view)).getText())) return grid.getChildAt(i);
        }
        // Fails the test with the name of the missing entry instead of returning null.
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void landsOnTheHomeTabAndSwitchesTabs() {
        JsonObject user = backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        MainActivity main = open();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(home.isVisible());
        // The home title shows the organisation name from the login's orgInfo.
        assertEquals(Backend.str(user.getAsJsonObject("orgInfo"), "orgName"), home.getTitleBar().getTitleView().getText().toString());

        tap(main, R.id.tab_evid);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
        // The same home fragment object turns visible again below, so switching tabs only hides
        // it.
        assertFalse(home.isVisible());
        tap(main, R.id.tab_center);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab3").isVisible());
        tap(main, R.id.tab_home);
        assertTrue(home.isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab3").isVisible());
    }

    @Test
    public void backExitsThroughTheStart() {
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        MainActivity main = open();
        main.onBackPressed();
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), exit.getComponent().getClassName());
        // Back on the main screen does not just finish. It routes through the start screen with
        // index 2.
        assertEquals(2, exit.getIntExtra("android.intent.extra.INDEX", 0));
    }

    @Test
    public void aFunctionTileOpensItsScreenOnlyWhereTheOfficeOffersIt() {
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        // Camera, storage and location are granted before the screen opens, so the photo tile is
        // tested with that access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open();

        tile(main, 4).performClick(); // 现场录音: not among the office's functions
        // A tile for a function the user's office lacks opens a dialog with this message instead
        // of a screen.
        assertEquals("当前公证处未开通本服务！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        tile(main, 1).performClick(); // 拍照取证
        assertEquals(TakePhotoListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedAddressIsTakenAsWebEvidenceAndTheEvidenceTabShows() {
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        MainActivity main = open();
        String url = "http://127.0.0.1:9/contract.html";
        // Hands the home tab the result a scan would return: request code 102, with the address in
        // the scanResult extra.
        main.getSupportFragmentManager().findFragmentByTag("tab0")
                .onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("scanResult", url));

        Dialog address = ShadowDialog.getLatestDialog();
        // The scanned address is offered prefilled in an input dialog, and confirming that dialog
        // is what records the evidence.
        assertEquals(url, ((EditText) address.findViewById(R.id.et_input)).getText().toString());
        address.findViewById(R.id.btn_positive).performClick();
        // The evidence tab appears only after the backend answers, so the wait covers both its
        // presence and its visibility.
        BackendRule.await(() -> main.getSupportFragmentManager().findFragmentByTag("tab1") != null
                && main.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
        assertTrue(((CompoundButton) main.findViewById(R.id.tab_evid)).isChecked());
        // The first row of the server's evidence table holds the scanned address as its webUrl.
        assertEquals(url, Backend.str(backend.server.table("evidence").values().iterator().next(), "webUrl"));
    }
}
