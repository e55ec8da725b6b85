/*
 * Exercises the delivery-address screens against the fake backend's "addresses" table. The add
 * helper walks the list's add row, the form and the area picker, then saves. The tests then read
 * the table directly to check which address is default, which one was deleted, and what pick mode
 * returns.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.AccountRoutes;

/** Delivery addresses: the list, the add form with its area picker, the default, deleting, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Server table of addresses, read after each step to check what the UI really saved.
     */
    private Map<String, JsonObject> addresses;

    @Before
    public void logIn() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        addresses = backend.server.table("addresses");
    }

    /**
     * Waits until the adapter holds exactly the given number of rows, then returns the list.
     */
    private static RecyclerView list(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Adds an address through the add row, its form, and the area picker going down the given names. */
    private void add(AddressManageActivity screen, String name, String... area) {
        // The list always has one more row than there are addresses, the "新增地址" add row; with none
        // saved yet the helper waits for 1 row.
        Screens.tapRow(list(screen, addresses.size() + 1), "新增地址");
        Screens.<NewAddressActivity>pick(screen, form -> {
            ((EditText) form.findViewById(R.id.tv_name)).setText(name);
            ((EditText) form.findViewById(R.id.tv_phone)).setText("13800000001");
            ((EditText) form.findViewById(R.id.tv_address)).setText("人民路1号");
            form.findViewById(R.id.tv_area).performClick();
            Screens.<AreaSelectedActivity>pick(form, picker -> {
                // Taps one picker row per level in order, so ("浙江省", "杭州市", "西湖区") goes three
                // levels deep and ("香港特别行政区") only one.
                for (String level : area) Screens.tapRow(Screens.areaList(picker), level);
            });
            // Runs pending main-looper work, such as the picker's result reaching the form, before
            // saving.
            ShadowLooper.idleMainLooper();
            form.findViewById(R.id.btn_right_actionBar).performClick();
            // The form finishes only after the save succeeds, so waiting for it means the address
            // is stored.
            await(form::isFinishing);
        });
    }

    /**
     * Addressee names of every row whose isDefault is 1, in table order.
     */
    private List<String> defaults() {
        List<String> names = new ArrayList<>();
        for (JsonObject row : addresses.values()) {
            if (row.get("isDefault").getAsInt() == 1) names.add(row.get("addressee").getAsString());
        }
        return names;
    }

    @Test
    public void addsMakesDefaultAndDeletes() {
        AddressManageActivity screen = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        add(screen, "张三", "浙江省", "杭州市", "西湖区");
        add(screen, "李四", "香港特别行政区");
        // Three rows: the two saved addresses plus the add row.
        RecyclerView list = list(screen, 3);
        // Takes the table's values in iteration order; the test expects the second address added
        // at index 1.
        JsonObject second = addresses.values().toArray(new JsonObject[0])[1];
        assertEquals("香港特别行政区", second.get("province").getAsString());
        // A one-level area (Hong Kong) is saved with an empty city, not a missing one.
        assertEquals("", second.get("city").getAsString());
        // The first address added becomes the default; the second does not.
        assertEquals(List.of("张三"), defaults());

        // Outside pick mode, tapping an address row makes it the default, moving the flag from 张三
        // to 李四.
        Screens.tapRow(list, "李四");
        await(() -> defaults().equals(List.of("李四")));

        ShadowLooper.idleMainLooper();
        // Deletes the first row, 张三's address, and the dialog's positive button confirms it.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        list(screen, 2);
        // With 张三 gone, the only address left in the table is 李四's.
        assertEquals("李四", addresses.values().iterator().next().get("addressee").getAsString());
    }

    @Test
    public void pickModeAnswersTheAddress() {
        // Saves an address straight through the API, without the UI, so the screen opens onto one
        // existing address.
        ApiClient.create(ApiService2.class).saveAddress("王五", "13800000001", "北京市", "北京市", "海淀区", "中关村1号", null).blockingFirst();
        // The "choiceItem" extra opens the screen in pick mode, where a tap returns the address
        // instead of making it default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtra("choiceItem", true);
        AddressManageActivity screen = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
        // Two rows: the saved address plus the add row.
        Screens.tapRow(list(screen, 2), "王五");
        assertTrue(screen.isFinishing());
        VoucherDetailBean picked = (VoucherDetailBean) shadowOf(screen).getResultIntent().getSerializableExtra("AddressBean");
        assertEquals("中关村1号", picked.detail);
        // Picking neither adds nor removes an address.
        assertEquals(1, addresses.size());
    }
}
