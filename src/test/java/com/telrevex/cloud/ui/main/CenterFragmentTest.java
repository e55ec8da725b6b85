/*
 * Checks the personal centre tab shows the logged-in user's balance and given amount from the
 * server, and that pulling the page down fetches the balance again. The test edits the user's
 * stored JsonObject directly, so the next server reply carries the new values.
 */
package com.telrevex.cloud.ui.main;

import static com.telrevex.cloud.http.BackendRule.await;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;

/** The personal centre tab: the user's balance, reloaded by pulling the page down. */
@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Closes the main activity after each test through the shared helper, so it does not carry
     * into the next test.
     */
    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    private static String text(View centre, int id) {
        return ((TextView) centre.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBalanceAndAPullReloadsIt() {
        JsonObject user = backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        // Set on the server's user object before the tab opens, so the first load already reports
        // 88 and 5.
        user.addProperty("balance", 88);
        user.addProperty("present", 5);
        // The third argument, 3, is passed with the tab id to the shared helper, which returns the
        // tab's view.
        View centre = MainActivityTest.tab(MainActivityTest.open(), R.id.tab_center, 3);
        await(() -> "88".equals(text(centre, R.id.text_view_money)) && "(5水晶币)".equals(text(centre, R.id.tvGiven)));

        user.addProperty("balance", 100);
        // Only the pull can show 100, since the tab loaded before the balance changed.
        MainActivityTest.pullDown(centre.findViewById(R.id.refresh_layout));
        await(() -> "100".equals(text(centre, R.id.text_view_money)));
    }
}
