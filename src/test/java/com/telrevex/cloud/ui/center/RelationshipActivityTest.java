/*
 * Walks related persons through add, edit and delete on the relationship list. Adding goes through
 * the add screen and its ID-type picker. An invalid ID number is refused without a call to the add
 * route, and a valid one returns to the list with one row. Editing that row changes the name.
 * Deleting through the action-bar button and the confirmation dialog empties the list, while the
 * server's relations table stays non-empty.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class RelationshipActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void addEditDeleteRelatedPerson() {
        Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        // The centre lists no tile for it (its tile case has no entry): the screen is opened as its manifest entry allows.
        RelationshipActivity list = Centre.open(RelationshipActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // A new account shows the empty hint once the first load has come back.
        await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);

        Centre.click(list, R.id.btn_relationship_add);
        RelationshipAddActivity add = BackendRule.next();
        ((EditText) add.findViewById(R.id.et_personal_name)).setText("李四");
        Centre.click(add, R.id.tv_id_type);
        IdTypeSelectedActivity idType = BackendRule.next();
        // Row 0 of the type list is the type the row text later shows.
        Centre.tap(idType.findViewById(R.id.recycler_view_id_type), 0);
        Centre.back(add, idType);
        ((EditText) add.findViewById(R.id.et_id_num)).setText("110105194912310021");
        Centre.click(add, R.id.button_save);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // No call to the add route shows that the ID number is checked on the client.
        assertEquals(0, backend.server.calls("relation/add"));

        ((EditText) add.findViewById(R.id.et_id_num)).setText("11010519491231002X");
        Centre.click(add, R.id.button_save);
        await(add::isFinishing);
        Centre.back(list, add);
        // One row after returning shows that the list was fetched again and holds the new person.
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("姓名：李四\n证件类型：身份证\n证件号码：11010519491231002X", Centre.text(rows, 0, R.id.tv_content));

        // A row opens the same add screen for editing, already filled, so changing only the name
        // is enough to save.
        Centre.tap(rows, 0);
        RelationshipAddActivity edit = BackendRule.next();
        ((EditText) edit.findViewById(R.id.et_personal_name)).setText("李小四");
        Centre.click(edit, R.id.button_save);
        await(edit::isFinishing);
        Centre.back(list, edit);
        await(() -> Centre.text(rows, 0, R.id.tv_content).startsWith("姓名：李小四"));

        Centre.tap(rows, 0);
        edit = BackendRule.next();
        Centre.click(edit, R.id.btn_right_actionBar);
        // Deletion takes effect only after the dialog's delete button is pressed.
        Centre.dialogButton("删除");
        await(edit::isFinishing);
        Centre.back(list, edit);
        await(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_hint_view).getVisibility());
        // The relations table is still non-empty after the delete, so the empty list, not a
        // cleared table, is what shows the row gone.
        assertFalse(backend.server.table("relations").isEmpty());
    }
}
