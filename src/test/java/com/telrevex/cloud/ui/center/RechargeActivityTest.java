/*
 * Covers the recharge screen reached from the account centre. In the first test an organisation
 * picks an option and pays, and the payment answer is a failure. The order is left waiting and the
 * balance stays untouched until the backend confirms the order; a tap on the balance then reloads
 * it. The second test marks the login as a child account and expects the tip text in place of the
 * button layout.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountCenterRoutes;
import backend.AccountRoutes;
import backend.Backend;
import common.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Alipay answers "not paid" here: the order waits and the balance stays till the payment is confirmed. */
    @Test
    public void unpaidRechargeLeavesTheBalance() {
        // The returned object is the server's account record, read later to see whether a balance
        // was credited.
        JsonObject account = Centre.login(backend, AccountRoutes.ORG, "org001");
        RechargeActivity activity = Centre.fromCentre(R.id.text_view_recharge);
        RecyclerView list = activity.findViewById(R.id.recycler_view_recharge);
        TextView balance = activity.findViewById(R.id.tv_balance);
        // The four options and the balance text must both be present, whichever arrives first.
        await(() -> list.getAdapter().getItemCount() == 4 && balance.getText().toString().contains("公证币"));
        assertEquals("0 个公证币/ 0 个水晶币", balance.getText().toString());

        Centre.tap(list, 1);
        Centre.tap(list, 3);
        // Row 1 must still be selected after row 3 is tapped.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_recharge_select).isSelected());
        Centre.click(activity, R.id.button_add_money);
        // Any toast at all means the payment flow has answered.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JsonObject order = backend.server.table("rechargeOrders").values().iterator().next();
        assertEquals("R50", Backend.str(order, "itemId"));
        assertEquals("WAIT_PAY", Backend.str(order, "status"));
        // The server account has no balance key, so nothing was credited.
        assertFalse(account.has("balance"));
        assertFalse(activity.isFinishing());

        // The order is confirmed on the backend directly, and the balance tap makes the screen
        // fetch the balance again.
        backend.server.area(AccountCenterRoutes.class).confirmPayment(Backend.str(order, "orderId"));
        Centre.click(activity, R.id.tv_balance);
        await(() -> "55 个公证币/ 0 个水晶币".equals(balance.getText().toString()));
    }

    /** A child account can't recharge: in place of the options it is told to ask its main account. */
    @Test
    public void aChildAccountIsToldToAskItsMainAccount() {
        JsonObject child = Centre.login(backend, AccountRoutes.ORG, "staff1@org001");
        // The server's account record is marked as a child too, so it agrees with the stored
        // preference below.
        child.addProperty("accountType", 1);
        PrefUtils.putInt("file_user", "accountType", 1); // as the login screen keeps a sub-account's kind
        RechargeActivity activity = Centre.fromCentre(R.id.text_view_recharge);
        TextView tips = activity.findViewById(R.id.tv_tips);
        assertTrue(tips.isShown());
        assertEquals("子账号无法进行充值，如果公证币不足，\n请联系主账号进行充值", tips.getText().toString());
        // With the tip shown, the layout holding the recharge button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_button).getVisibility());
    }
}
