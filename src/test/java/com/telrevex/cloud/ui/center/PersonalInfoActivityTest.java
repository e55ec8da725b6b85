/*
 * Checks the personal profile screen against the test backend. Each test logs in a user who is not
 * yet real-named and reaches the screen from the personal centre through its confirmation dialog.
 * Saving must write name, ID type, number and area into the user's info on the server. A number
 * with a wrong last character must be refused on the spot. The area picker must accept a path of
 * three, two or one level.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;

/** The personal profile with its ID type and area pickers. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private JsonObject info;
    private PersonalInfoActivity screen;

    @Before
    public void open() {
        // The asserts read this object after saving and find the saved values in it, so it shows
        // what the server stored rather than what the screen displays.
        info = backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001").getAsJsonObject("infoBean");
        // Not yet real-named: the centre asks first whether to fill in the profile.
        Screens.tapRow(Screens.openCentre().getView().findViewById(R.id.recycler_view), "个人资料");
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The dialog's positive button starts the profile screen; the test waits until that start
        // is queued before taking it as the screen.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        screen = BackendRule.next();
    }

    private void fill(String idNumber) {
        ((EditText) screen.findViewById(R.id.et_personal_name)).setText("张三");
        screen.findViewById(R.id.tv_id_type).performClick();
        // The ID type comes from the picker screen, by tapping its 身份证 row; the screen then shows
        // that name.
        Screens.<IdTypeSelectedActivity>pick(screen, picker -> Screens.tapRow(picker.findViewById(R.id.recycler_view_id_type), "身份证"));
        ((EditText) screen.findViewById(R.id.et_id_num)).setText(idNumber);
        screen.findViewById(R.id.button_save).performClick();
    }

    @Test
    public void savesTheProfile() {
        screen.findViewById(R.id.tv_area).performClick();
        Screens.<AreaSelectedActivity>pick(screen, picker -> Screens.tapRow(Screens.areaList(picker), "香港特别行政区"));
        ((EditText) screen.findViewById(R.id.et_address)).setText("皇后大道中1号");
        // A one-level area is stored as the bare name, with no slashes.
        fill("11010519491231002X");
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("身份证", ((TextView) screen.findViewById(R.id.tv_id_type)).getText().toString());
        assertEquals("张三", info.get("realName").getAsString());
        // Picking 身份证 must store ID type 111 on the server.
        assertEquals(111, info.get("userIdType").getAsInt());
        assertEquals("11010519491231002X", info.get("IDcard").getAsString());
        assertEquals("香港特别行政区", info.get("address").getAsString());
        assertEquals("皇后大道中1号", info.get("detailAddr").getAsString());
        // Once the profile is saved, the ID number can no longer be edited on the screen.
        assertFalse(screen.findViewById(R.id.et_id_num).isEnabled());
    }

    @Test
    public void refusesAWrongIdNumber() {
        // Differs from the accepted number only in its last character; the screen refuses it at
        // once with a toast, so there is no await and the server's info gains no IDcard.
        fill("110105194912310021");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(info.has("IDcard"));
    }

    @Test
    public void areaPickerAnswersEachLevel() {
        TextView area = screen.findViewById(R.id.tv_area);
        area.performClick();
        Screens.<AreaSelectedActivity>pick(screen, picker -> {
            Screens.tapRow(Screens.areaList(picker), "浙江省");
            Screens.tapRow(Screens.areaList(picker), "杭州市");
            Screens.tapRow(Screens.areaList(picker), "西湖区");
        });
        // Levels are joined with slashes in the "P/C/D" form; a two-level pick ends at the city,
        // and a region with no lower level stands alone.
        assertEquals("浙江省/杭州市/西湖区", area.getText().toString());
        area.performClick();
        Screens.<AreaSelectedActivity>pick(screen, picker -> {
            Screens.tapRow(Screens.areaList(picker), "四川省");
            Screens.tapRow(Screens.areaList(picker), "成都市");
        });
        assertEquals("四川省/成都市", area.getText().toString());
        area.performClick();
        Screens.<AreaSelectedActivity>pick(screen, picker -> Screens.tapRow(Screens.areaList(picker), "香港特别行政区"));
        assertEquals("香港特别行政区", area.getText().toString());
    }
}
