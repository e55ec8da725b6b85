/*
 * Covers an organisation's sub-accounts from the personal centre. openList logs in, marks the
 * organisation real-named on the server and waits until the app has read that state. fill opens
 * the add screen and saves an account name, a person's name and a phone. The first test creates an
 * account, sees a duplicate phone refused, activates the account on the server, then freezes and
 * disables it from the detail screen. The second ticks real-name verification and uploads both ID
 * photos before the account is made.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import backend.AccountRoutes;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubAccountActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Returns without waiting, so callers wait on the toast the save produces.
     */
    private static SubAccountAddActivity fill(SubAccountListActivity list, String name, String phone) {
        Centre.click(list, R.id.button_add);
        SubAccountAddActivity add = BackendRule.next();
        ((EditText) add.findViewById(R.id.et_account)).setText(name);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.edit_text_num)).setText(phone);
        Centre.click(add, R.id.button_save);
        return add;
    }

    /** A real-named organisation logged in: its sub-accounts, from the personal centre once it read that state. */
    private SubAccountListActivity openList() {
        JsonObject org = Centre.login(backend, AccountRoutes.ORG, "org001");
        // Set on the server record before the centre is opened, so the centre reads the
        // organisation as real-named.
        org.add("realNameInfo", Backend.obj("auditState", "9"));
        SubAccountListActivity list = Screens.openFromCentre("子账号管理");
        // The list can open before the app has loaded realNameInfo; the wait makes the tests start
        // after it.
        await(() -> App.getAccount().realNameInfo != null);
        return list;
    }

    @Test
    public void createSubAccountThenFreezeAndDisableIt() {
        SubAccountListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recycler_view_sub);
        // A new organisation has no sub-accounts, so the empty hint shows once the list has
        // loaded.
        await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);

        SubAccountAddActivity add = fill(list, "staff1", "13900000002");
        await(() -> "子账号创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog reports the new login, the typed name joined to the organisation's login with
        // @, together with its initial password.
        assertTrue(Centre.dialogMessage().contains("账号：staff1@org001\n初始密码：a123456"));
        Centre.dialogButton("完成");
        assertTrue(add.isFinishing());
        Centre.back(list, add);
        await(() -> rows.getAdapter().getItemCount() == 1);
        // A new sub-account starts inactive.
        assertEquals("未激活", Centre.text(rows, 0, R.id.textViewState));

        // The phone of the first account is reused, so the backend refuses it.
        fill(list, "staff2", "13900000002");
        await(() -> "手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));

        // The staff member activates the account.
        JsonObject son = backend.server.table("accounts").values().stream()
                .filter(a -> "staff1@org001".equals(Backend.str(a, "userAccount"))).findFirst().get();
        // Activation is done on the server record, with the isDisable states taken from
        // AccountRoutes.
        son.addProperty("isDisable", AccountRoutes.ACTIVE);
        // Delivering the add request's result makes the list reload, so the activated state shows
        // in the row.
        list.onActivityResult(SubAccountListActivity.REQUEST_ADD, Activity.RESULT_OK, null);
        await(() -> "启用".equals(Centre.text(rows, 0, R.id.textViewState)));

        Centre.tap(rows, 0);
        SubAccountDetailActivity detail = BackendRule.next();
        // This option freezes the account; the server holds FROZEN once the save finishes.
        Centre.click(detail, R.id.layout_un_enabled);
        Centre.click(detail, R.id.button_save);
        await(detail::isFinishing);
        assertEquals(AccountRoutes.FROZEN, son.get("isDisable").getAsInt());

        Centre.back(list, detail);
        await(() -> "冻结".equals(Centre.text(rows, 0, R.id.textViewState)));
        Centre.tap(rows, 0);
        detail = BackendRule.next();
        Centre.click(detail, R.id.layout_disable);
        Centre.click(detail, R.id.button_save);
        // Disabling waits for a dialog, so right after the save click the state is still FROZEN.
        assertEquals(AccountRoutes.FROZEN, son.get("isDisable").getAsInt());
        Centre.dialogButton("确认禁用");
        await(detail::isFinishing);
        assertEquals(AccountRoutes.DISABLED, son.get("isDisable").getAsInt());
    }

    /** With real-name verification ticked, both ID card photos are picked and uploaded before the account is made. */
    @Test
    public void realNameBlockUploadsBothPhotos() {
        Centre.click(openList(), R.id.button_add);
        SubAccountAddActivity add = BackendRule.next();
        ((EditText) add.findViewById(R.id.et_account)).setText("staff1");
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.edit_text_num)).setText("13900000002");
        // Ticking verification needs a name and an ID number plus both photos before a save can
        // succeed.
        Centre.click(add, R.id.ivRealNameState);
        ((EditText) add.findViewById(R.id.etName)).setText("张三");
        ((EditText) add.findViewById(R.id.etIdNum)).setText("11010519491231002X");
        Centre.click(add, R.id.button_save);
        // A save without photos asks for the portrait page first, so the photos are checked on the
        // client.
        assertEquals("请上传人像页照片", ShadowToast.getTextOfLatestToast());
        // Each photo view opens the chooser. The album intent is taken from the queue and answered
        // with a content URI, whose three-byte stream is registered with the shadow resolver so
        // the app can read it.
        for (int id : new int[]{R.id.ivPortrait, R.id.ivEmblem}) {
            Centre.click(add, id);
            Centre.dialogButton("从相册选择");
            Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The view id in the URI keeps the two pictures apart.
            Uri picture = Uri.parse("content://media/external/images/" + id);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        }
        Centre.click(add, R.id.button_save);
        await(() -> "子账号创建成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject apply = backend.server.table("accounts").values().stream()
                .filter(a -> a.has("realNameApply")).findFirst().get().getAsJsonObject("realNameApply");
        assertEquals("11010519491231002X", Backend.str(apply, "idNum"));
        // One stored file per photo, two in all.
        assertEquals(2, backend.server.table("files").size());
        // The emblem URL must end with the second key of the files table, the photo picked second.
        assertTrue(Backend.str(apply, "emblemUrl").endsWith(backend.server.table("files").keySet().toArray()[1].toString()));
    }
}
