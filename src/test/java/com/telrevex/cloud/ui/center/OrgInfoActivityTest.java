/*
 * Exercises the organisation profile screen, which open() reaches from the personal centre after
 * an organisation logs in. One test picks a three-level region, enters a detail address and saves,
 * then waits for the backend's infoBean to gain detailAddr. Another saves an address with no
 * region and expects a prompt and no update call. The third picks a portrait from the album, waits
 * until the upload is recorded against the account's userId, and checks that going back reports
 * RESULT_OK.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.AvatarPickDialog;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.AccountRoutes;

/** The organisation's profile: region and address, and its portrait. */
@RunWith(RobolectricTestRunner.class)
public class OrgInfoActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * The whole login response: its infoBean holds the saved profile, and its userId keys the
     * avatars table.
     */
    private JsonObject account;
    private OrgInfoActivity screen;

    /**
     * Runs before every test, so each test starts from a fresh login and a freshly opened screen.
     */
    @Before
    public void open() {
        account = backend.logIn(AccountRoutes.ORG, "orgtest01", "13900000001");
        screen = Screens.openFromCentre("个人资料");
    }

    @Test
    public void savesRegionAndAddress() {
        assertEquals("orgtest01", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
        screen.findViewById(R.id.layout_area).performClick();
        Screens.<AreaSelectedActivity>pick(screen, picker -> {
            // The same name is tapped on two levels because both the first and second levels list
            // it; the saved address joins all three with slashes.
            Screens.tapRow(Screens.areaList(picker), "北京市");
            Screens.tapRow(Screens.areaList(picker), "北京市");
            Screens.tapRow(Screens.areaList(picker), "海淀区");
        });
        ((EditText) screen.findViewById(R.id.et_address)).setText("中关村1号");
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.button_save).performClick();
        JsonObject info = account.getAsJsonObject("infoBean");
        // detailAddr only appears once the save has reached the backend, so waiting on it puts
        // both assertions after the request.
        await(() -> info.has("detailAddr"));
        assertEquals("北京市/北京市/海淀区", info.get("address").getAsString());
        assertEquals("中关村1号", info.get("detailAddr").getAsString());
    }

    @Test
    public void anAddressWithoutARegionAsksForTheRegionAndSendsNothing() {
        // The organisation has no region yet, so the screen shows the placeholder.
        assertEquals("--", ((TextView) screen.findViewById(R.id.tv_area)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_address)).setText("中关村1号");
        // Runs queued main-thread work before the save click.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.button_save).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        // Zero calls to the update route shows that the missing region is caught before any
        // request is made.
        assertEquals(0, backend.server.calls("org/updateAddress"));
    }

    @Test
    public void uploadedPortraitIsReported() throws Exception {
        screen.findViewById(R.id.layout_portrait).performClick();
        ShadowLooper.idleMainLooper();
        // The portrait click shows the picker as a fragment tagged image, found only after the
        // looper has run.
        AvatarPickDialog dialog = (AvatarPickDialog) screen.getSupportFragmentManager().findFragmentByTag("image");
        dialog.getDialog().findViewById(R.id.tv_album).performClick();
        // getNextStartedActivity takes the album intent off the queue; receiveResult needs that
        // same intent as the request being answered.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picture = File.createTempFile("portrait", ".png");
        // A few header bytes give the upload a non-empty file with a .png name.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app's cached account gets a non-empty photoUploadTime once the upload has finished.
        await(() -> !App.getAccount().photoUploadTime.isEmpty());
        assertTrue(backend.server.table("avatars").containsKey(account.get("userId").getAsString()));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Leaving after a portrait change reports RESULT_OK to the screen that opened this one.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
