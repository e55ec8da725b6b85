package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.EvidActions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubAccountActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static SubAccountAddActivity fill(SubAccountListActivity list, String name, String phone) {
        Centre.click(list, R.id.button_add);
        SubAccountAddActivity add = Centre.next();
        ((EditText) add.findViewById(R.id.et_account)).setText(name);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.edit_text_num)).setText(phone);
        Centre.click(add, R.id.button_save);
        return add;
    }

    @Test
    public void createSubAccountThenFreezeAndDisableIt() {
        JsonObject org = Centre.login(backend, AccountRoutes.ORG, "org001");
        org.add("realNameInfo", Backend.obj("auditState", "9"));
        EvidActions.refreshUserInfo();
        await(() -> App.getAccount().realNameInfo != null);
        SubAccountListActivity list = Centre.open(SubAccountListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_sub);
        await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);

        SubAccountAddActivity add = fill(list, "staff1", "13900000002");
        await(() -> "子账号创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Centre.dialogMessage().contains("账号：staff1@org001\n初始密码：a123456"));
        Centre.dialogButton("完成");
        assertTrue(add.isFinishing());
        Centre.back(list, add);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("未激活", Centre.text(rows, 0, R.id.textViewState));

        fill(list, "staff2", "13900000002");
        await(() -> "手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));

        // The staff member activates the account.
        JsonObject son = backend.server.table("accounts").values().stream()
                .filter(a -> "staff1@org001".equals(Backend.str(a, "userAccount"))).findFirst().get();
        son.addProperty("isDisable", AccountRoutes.ACTIVE);
        list.onActivityResult(SubAccountListActivity.REQUEST_ADD, android.app.Activity.RESULT_OK, null);
        await(() -> "启用".equals(Centre.text(rows, 0, R.id.textViewState)));

        Centre.tap(rows, 0);
        SubAccountDetailActivity detail = Centre.next();
        Centre.click(detail, R.id.layout_un_enabled);
        Centre.click(detail, R.id.button_save);
        await(detail::isFinishing);
        assertEquals(AccountRoutes.FROZEN, son.get("isDisable").getAsInt());

        Centre.back(list, detail);
        await(() -> "冻结".equals(Centre.text(rows, 0, R.id.textViewState)));
        Centre.tap(rows, 0);
        detail = Centre.next();
        Centre.click(detail, R.id.layout_disable);
        Centre.click(detail, R.id.button_save);
        assertEquals(AccountRoutes.FROZEN, son.get("isDisable").getAsInt());
        Centre.dialogButton("确认禁用");
        await(detail::isFinishing);
        assertEquals(AccountRoutes.DISABLED, son.get("isDisable").getAsInt());
    }
}
