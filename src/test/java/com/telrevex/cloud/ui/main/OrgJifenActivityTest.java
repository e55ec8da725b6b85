/*
 * Checks an organisation partner's points screen. The test logs in an organisation and creates
 * three linked accounts with points on the server: one sub-account by parentId, one partner the
 * organisation invited, and one friend the sub-account invited. It then opens the screen from the
 * personal centre's points area. The screen must show the organisation's own points and the totals
 * for partners and sub-accounts, and must list only the sub-account. Tapping that row opens the
 * sub-account's invited friends. laidOut and text are helpers that other screen tests reuse.
 */
package com.telrevex.cloud.ui.main;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import backend.Backend;

/** An organisation partner's points (from the personal centre), its sub-accounts' points and whom they invited. */
@RunWith(RobolectricTestRunner.class)
public class OrgJifenActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    /**
     * Adds an active organisation account to the fake server and sets one extra field, turned into
     * JSON by the backend's Gson. This lets a test link the account to a parent or inviter by id.
     */
    private JsonObject account(String name, String key, Object value) {
        JsonObject account = backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.ORG, name, "", "", "x", "1001",
                AccountRoutes.ACTIVE);
        account.add(key, Backend.GSON.toJsonTree(value));
        return account;
    }

    public static RecyclerView laidOut(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // A height of 4000 pixels leaves room for every row a test expects, since rows exist as
        // child views only once laid out. Call it again after the data changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static String text(View row, int id) {
        // Fails with a cast error if the id is not a TextView, or a NullPointerException if the
        // row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsOfTheOrganisationAndItsStaff() {
        JsonObject org = backend.logIn(AccountRoutes.ORG, "orgmain", "");
        org.addProperty("points", 120);
        String orgId = Backend.str(org, "userId");
        JsonObject staff = account("staff1", "parentId", orgId);
        staff.addProperty("points", 30);
        account("partner1", "invitedBy", orgId).addProperty("points", 7);
        account("friend1", "invitedBy", Backend.str(staff, "userId"));

        // The partner flag is set on both the server record and the local account, since no new
        // login copies it over.
        org.getAsJsonObject("infoBean").addProperty("isDistributor", true);
        App.getAccount().infoBean.isDistributor = true;
        OrgJifenActivity screen = MainActivityTest.openFrom(MainActivityTest.tab(MainActivityTest.open(), R.id.tab_center, 3).findViewById(R.id.layout_jifen));
        // Waits for both the row and the own points, as either may be filled in after the other.
        await(() -> laidOut(screen).getChildCount() == 1 && "120".contentEquals(((TextView) screen.findViewById(R.id.my_jifen)).getText()));
        // The partner total is 7, from partner1 alone. The sub-account total is staff1's 30.
        // friend1 has no points set.
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_parter_number)).getText().toString());
        assertEquals("30", ((TextView) screen.findViewById(R.id.tv_child_number)).getText().toString());
        View row = laidOut(screen).getChildAt(0);
        assertEquals("staff1", text(row, R.id.name));
        assertEquals("30", text(row, R.id.number));

        row.performClick();
        // The tap starts the invited friends screen with the sub-account's id. Its list shows only
        // whom staff1 invited, not partner1.
        InvitedFriendsActivity friends = BackendRule.next();
        assertEquals(Backend.str(staff, "userId"), friends.getIntent().getStringExtra("userId"));
        await(() -> laidOut(friends).getChildCount() == 1);
        assertEquals("friend1", text(laidOut(friends).getChildAt(0), R.id.name));
    }
}
