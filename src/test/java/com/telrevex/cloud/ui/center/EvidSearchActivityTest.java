/*
 * Drives the evidence search screen against the test backend. A logged-in user gets three evidence
 * records on the server, and the screen is opened for one evidence type. A name search then yields
 * one hit, which is opened, applied for notarization and deleted through confirmation dialogs,
 * each step checked on the server's own data. A search with no hits must show the empty-result
 * tip.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidManageResIdItem;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountRoutes;
import backend.Backend;
import backend.MainRoutes;

/** Searching the photo evidence by name, applying for a found one's notarization and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EvidSearchActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void findsEvidenceOfItsTypeAppliesAndDeletesIt() {
        JsonObject user = backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        MainRoutes main = backend.server.area(MainRoutes.class);
        // Two names hold 合同, but only this .jpg shares the type 5 the screen is opened with, so
        // the search must end with one row, not two.
        JsonObject photo = main.addEvid(user, "合同照片.jpg", 5, 2);
        main.addEvid(user, "合同录音.mp3", 4, 2);
        main.addEvid(user, "发票.jpg", 5, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvidSearchActivity.class)
                .putExtra("EvidManageResIdItem", new EvidManageResIdItem(5, 0, 0, R.mipmap.ic_launcher, ""));
        EvidSearchActivity screen = Robolectric.buildActivity(EvidSearchActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_search);
        ((EditText) screen.findViewById(R.id.et_search)).setText("合同");
        screen.findViewById(R.id.iv_search).performClick();
        // Results arrive asynchronously, so the test polls the adapter instead of checking right
        // after the click.
        await(() -> list.getAdapter().getItemCount() == 1);
        Screens.tapRow(list, "合同照片");
        assertEquals(EvidDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ShadowLooper.idleMainLooper();
        // The first child is the single hit; its operation button and the dialog's positive button
        // send the request, seen as applyNotaryStatus turning "1" in the server's record.
        list.getChildAt(0).findViewById(R.id.tv_operation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> "1".equals(Backend.str(photo, "applyNotaryStatus")));

        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        // Deleting must remove the record from the server's evidence table as well as the row from
        // the list.
        assertFalse(backend.server.table("evidence").containsKey(photo.get("evidId").getAsString()));

        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.et_search)).setText("收据");
        screen.findViewById(R.id.iv_search).performClick();
        TextView tips = screen.findViewById(R.id.tv_search_tips);
        // contentEquals is used because getText returns a CharSequence, which need not be a
        // String.
        await(() -> "没有搜索到证据！".contentEquals(tips.getText()));
    }
}
