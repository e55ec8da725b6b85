/*
 * Tests account cancellation from the system settings. With a consumption recorded on the backend,
 * the cancel check shows the money block and a tip that cancellation is unavailable, and the
 * reason screen lists the owed amount. With a clean account, the confirmation dialog leads to the
 * server deleting the account. Confirming afterwards restarts the root screen with index 3 and
 * switches auto-login off.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.RootActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountCenterRoutes;
import backend.AccountRoutes;
import backend.Backend;
import common.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SetAccountCancelActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void arrearsBlockTheCancellation() {
        JsonObject user = Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        // Records a consumption of 30 against the user, which the reason screen's first row later
        // shows as 30币.
        backend.server.area(AccountCenterRoutes.class).consume(Backend.str(user, "userId"), "证据保管", 30);
        SetAccountCancelActivity activity = Centre.fromSettings(R.id.layout_cancel);
        Centre.click(activity, R.id.tv_cancel);
        // The money block appears only after the cancel check has answered.
        await(() -> activity.findViewById(R.id.money_layout).getVisibility() == View.VISIBLE);
        assertEquals("账号暂时无法注销", ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        // Only the money block is shown, not the evidence block.
        assertEquals(View.GONE, activity.findViewById(R.id.evid_layout).getVisibility());

        Centre.click(activity, R.id.money_layout);
        SetCancelReasonActivity reasons = BackendRule.next();
        assertEquals("30币", Centre.text(reasons.findViewById(R.id.recycler_view), 0, R.id.tv_name));
    }

    @Test
    public void cleanAccountIsCancelledThenLoggedOut() {
        JsonObject user = Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        // Set to true first, so a false value later can only come from the cancellation.
        PrefUtils.putBoolean("file_user", "isAutomaticLogin", true);
        SetAccountCancelActivity activity = Centre.fromSettings(R.id.layout_cancel);
        Centre.click(activity, R.id.tv_cancel);
        // A dialog message starting with 注销后 is the final confirmation step.
        await(() -> Centre.dialogMessage().startsWith("注销后"));
        Centre.dialogButton("确认注销");
        await(() -> activity.findViewById(R.id.cancel_success).getVisibility() == View.VISIBLE);
        // The account row is gone from the server's accounts table.
        assertNull(backend.server.table("accounts").get(Backend.str(user, "userId")));

        Centre.click(activity, R.id.tv_confirm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra's default of 0 means a missing extra also fails this check.
        assertEquals(3, started.getIntExtra(Intent.EXTRA_INDEX, 0));
        assertFalse(PrefUtils.getBoolean("file_user", "isAutomaticLogin"));
    }
}
