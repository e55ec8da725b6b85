/*
 * Covers the notary office picker in both of its modes, chosen by the "IsSwitchNotary" extra. In
 * pick mode the chosen office is returned as an activity result. In switch mode the logged-in
 * user's office changes on the server and in App, and an event is posted through EventCenter. A
 * @Before step gives the device a location fix and the location permission so the list can load.
 * The static tap helper is shared with Screens.pickOffice, which opens the picker with the
 * location denied instead.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.EventCenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.AccountRoutes;
import backend.Backend;
import common.util.PasswordEncoder;

/** The notary office picker, as the register screens (pick) and the settings (switch) open it. */
@RunWith(RobolectricTestRunner.class)
public class NotarySelectActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** The device has a location fix, and the user agreed to the privacy policy. */
    @Before
    public void locateInHangzhou() {
        // The fix must be in place before any test opens the picker, because the last known GPS
        // location is read from the shadow LocationManager.
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted at the shadow level, and setAgreePrivacy(true) is set so the
        // location SDK's client accepts use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationClient.setAgreePrivacy(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // The fix is stamped with the current time so it counts as recent, not as a stale last
        // position.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private NotarySelectActivity open(boolean switchNotary) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotarySelectActivity.class)
                .putExtra("IsSwitchNotary", switchNotary);
        // setup() runs the activity through create, start and resume, so its permission request
        // and first load begin here.
        NotarySelectActivity activity = Robolectric.buildActivity(NotarySelectActivity.class, intent).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The result the system would deliver is fed in directly, because no real dialog answers
        // the request under Robolectric. The grant lets the location path run.
        activity.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /** Taps the office's row once the list is there (laid out tall enough to hold every row). */
    static void tap(NotarySelectActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_search);
        // Rows are bound asynchronously once the server's list arrives, so the adapter must hold
        // items before any layout.
        await(() -> list.getAdapter().getItemCount() > 0);
        // With a 1080 by 20000 exact measure, the RecyclerView lays out every row as a child, so
        // getChildAt can see them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(R.id.tv_notary_name);
            // contentEquals compares against the CharSequence directly, since getText need not be
            // a String.
            if (title != null && name.contentEquals(title.getText())) {
                row.performClick();
                // Idling the main looper lets the click's result run before the caller checks
                // whether the activity is finishing.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row with that name means the server's list for this location lacks the office, and
        // the test fails here.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickAnswersTheOffice() {
        NotarySelectActivity activity = open(false);
        tap(activity, "上海市东方公证处");
        // In pick mode the tap finishes the picker at once, on the main looper already idled by
        // tap.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the office's id and name as string extras; "2001" is the id the
        // server gives this office.
        assertEquals("2001", result.getStringExtra("ResultNotaryID"));
        assertEquals("上海市东方公证处", result.getStringExtra("ResultNotaryName"));
    }

    @Test
    public void switchUpdatesTheUserAndTellsTheApp() {
        // The same encoded string is given to the account and sent to login, so the login call
        // sends the password already hashed.
        String password = PasswordEncoder.encode("abc123");
        backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.PERSON, "gzy13800000001", "13800000001", "",
                password, "1001", AccountRoutes.ACTIVE);
        // Logs in through the API directly and blocks for the reply, so the app holds a real user
        // without walking the login screens.
        UserBean user = ApiClient.create(ApiService3.class).login("13800000001", password, 2).blockingFirst();
        App.getInstance().saveUser(user);
        List<Integer> events = new ArrayList<>();
        // Records every event code posted while the picker is open; it is unregistered right after
        // so later tests are not affected.
        EventCenter.OnEventListener listener = (what, data) -> events.add(what);
        EventCenter.getInstance().register(listener);

        NotarySelectActivity activity = open(true);
        tap(activity, "杭州市钱塘公证处");
        // In switch mode the activity finishes only after the server answers, so the test waits
        // instead of checking at once.
        await(activity::isFinishing);
        EventCenter.getInstance().unregister(listener);

        assertEquals("3002", App.getAccount().orgId);
        assertEquals("杭州市钱塘公证处", App.getAccount().getOrgName());
        // Only the switch is counted: a user-info reload left by an earlier test may post its own event 3.
        assertEquals(1, Collections.frequency(events, 2));
        // The server's account row, looked up by userId, must now hold the new orgId, not only the
        // app's copy.
        assertEquals("3002", Backend.str(backend.server.table("accounts").get(user.userId), "orgId"));
    }
}
