/*
 * Checks the bill list's paging and row expansion. It seeds 25 consumptions for a logged-in user,
 * then expects the list to load 20 rows, load the other 5 when pulled up, report that everything
 * is loaded on a third pull, and expand a tapped row's detail.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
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

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Pulls the list up by 400 pixels, as a finger does to load more. */
    private static void pullUp(TwinklingRefreshLayout layout) {
        long now = SystemClock.uptimeMillis();
        // All three events share x = 100; the finger goes down at y = 600, moves to y = 200 after
        // 50 ms and lifts there after 100 ms.
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void billsPageLoadMoreAndExpand() {
        JsonObject account = Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        String userId = Backend.str(account, "userId");
        // Consumption i is named "证据保管i" with amount i, so the rows run 1 to 25.
        for (int i = 1; i <= 25; i++) {
            backend.server.area(AccountCenterRoutes.class).consume(userId, "证据保管" + i, i);
        }
        BillActivity activity = Centre.fromCentre(R.id.text_view_bill);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first page holds 20 of the 25 records.
        await(() -> list.getAdapter().getItemCount() == 20);
        Centre.layOut(list);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvType);
        // Newest first: row 0 is the 25th consumption.
        assertEquals("消费/证据保管25", first.getText().toString());

        pullUp(activity.findViewById(R.id.refresh_layout));
        // The second pull appends the remaining 5 records, 20 + 5 = 25.
        await(() -> list.getAdapter().getItemCount() == 25);
        pullUp(activity.findViewById(R.id.refresh_layout));
        // A third pull finds nothing more; the toast appears and the count stays at 25.
        await(() -> "已全部加载完！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, list.getAdapter().getItemCount());

        // Row 24 is the oldest record, consumption 1, so its expanded detail shows an amount of
        // -1.
        Centre.tap(list, 24);
        View detail = list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.tvDetail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(true, ((TextView) detail).getText().toString().contains("交易公证币：  -1"));
    }
}
