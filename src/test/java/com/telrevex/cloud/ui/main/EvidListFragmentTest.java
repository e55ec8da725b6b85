/*
 * Tests the evidence tab of the main screen against evidence seeded on the server for one
 * logged-in person. The tests cover the list and its filter, a row's time text and its detail
 * screen, pull to refresh, reloads from EventCenter events, adding and deleting a group in the
 * dropdown, and merging a local record with the server's copy. Lists are read by laying out the
 * RecyclerView tall enough to bind every row. Dropdown views are found by text, since the popup
 * window is not part of the tab's view tree.
 */
package com.telrevex.cloud.ui.main;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.main.MainActivityTest.open;
import static com.telrevex.cloud.ui.main.MainActivityTest.tap;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.evid.screen.ScreenEvidDetailActivity;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AccountRoutes;
import backend.Backend;
import backend.MainRoutes;

/** The evidence tab: the server's evidence, its filter, pull to refresh and the evidence groups. */
@RunWith(RobolectricTestRunner.class)
public class EvidListFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set before each test; evid seeds rows for this user, and one test changes its orgId.
     */
    private JsonObject user;
    /**
     * Kept for the life of a test so the tab's fragment is looked up in the activity that opened
     * it.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        user = backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
    }

    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    private View evidTab() {
        main = open();
        tap(main, R.id.tab_evid);
        // The evidence fragment is found by its tag "tab1" once tab_evid has been tapped.
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    private JsonObject evid(String name, int type) {
        // Adds an evidence row owned by the logged-in user; the final argument is always 2 here.
        return backend.server.area(MainRoutes.class).addEvid(user, name, type, 2);
    }

    private static List<String> titles(View tab) {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // A fixed 1080 by 6000 layout makes the list bind all its rows as children, so titles sees
        // each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.evid_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Searches depth first and returns the first TextView whose text matches exactly, or null when
     * root is null or nothing matches.
     */
    private static View find(View root, String text) {
        if (root == null) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dropdown on screen, laid out. */
    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null while no dropdown is showing, so an await that uses find keeps retrying.
        if (window == null || !window.isShowing()) return null;
        View content = window.getContentView();
        // A popup's content is never laid out under Robolectric, so it is measured here before
        // finding views in it.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 2000);
        return content;
    }

    @Test
    public void showsTheServersEvidenceAndTheFilterNarrowsIt() {
        evid("网页证据", 1);
        evid("照片证据", 5);
        View tab = evidTab();
        // Both seeded rows must appear before the filter is used.
        await(() -> titles(tab).size() == 2);

        tab.findViewById(R.id.filter).performClick();
        // Tapping filter_web, then OK, is expected to drop the type 1 row and keep only the type 5
        // one.
        popup().findViewById(R.id.filter_web).performClick();
        popup().findViewById(R.id.btn_ok).performClick();
        await(() -> titles(tab).equals(List.of("照片证据")));
        // The filter label shows the filtered state once the narrowed list is in.
        assertEquals("已筛选", ((TextView) tab.findViewById(R.id.tv_filter)).getText().toString());
    }

    @Test
    public void aSavedRowShowsWhenItWasTakenAndSavedAndAScreenRecordingsDetailWhenItStarted() {
        JsonObject row = evid("录屏证据", 15);
        View tab = evidTab();
        await(() -> titles(tab).size() == 1);
        View item = ((RecyclerView) tab.findViewById(R.id.recycler_view)).getChildAt(0);
        String taken = Backend.str(row, "createTime");
        // The row's time text is two labelled lines: the server's createTime, then its
        // storageTime.
        assertEquals("取证时间" + taken + "\n存证时间" + Backend.str(row, "storageTime"), text(item, R.id.evid_time));
        // The detail binds the upload service, as the system binds it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadFileService.class),
                Robolectric.buildService(UploadFileService.class).create().get().onBind(null));
        item.performClick();
        // The row's click opens the detail screen, taken straight off the started-activity queue.
        ScreenEvidDetailActivity detail = BackendRule.next();
        RecyclerView header = detail.findViewById(R.id.recycler_view);
        // The detail's header row shows the time it started, the same createTime as in the list.
        await(() -> header.getChildCount() > 0 && taken.equals(text(header.getChildAt(0), R.id.evid_time)));
    }

    @Test
    public void pullingDownReloads() {
        View tab = evidTab();
        // The first load has come back empty, so the pull is not taken as the same refresh.
        await(() -> backend.server.calls("evid/list") > 0 && tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        evid("新证据", 5);
        // The row added after the first load can appear only through the pull.
        MainActivityTest.pullDown(tab.findViewById(R.id.refresh_layout));
        await(() -> titles(tab).equals(List.of("新证据")));
    }

    @Test
    public void anOfficeSwitchRightAfterAnUploadEventStillReloads() {
        View tab = evidTab();
        await(() -> backend.server.calls("evid/list") > 0 && tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // A finished upload refreshes the list, which holds further refreshes off for 10 s.
        EventCenter.getInstance().post(10);
        // A second evid/list call and the empty view again show the upload refresh has finished.
        await(() -> backend.server.calls("evid/list") > 1 && tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // Moving the user to office 3002 and seeding a row there means only a reload made for
        // event 2 can show it.
        user.addProperty("orgId", "3002");
        evid("新公证处证据", 5);
        EventCenter.getInstance().post(2);
        // Despite the hold from event 10, the switch must still reload the list.
        await(() -> titles(tab).equals(List.of("新公证处证据")));
    }

    @Test
    public void addsAndDeletesAGroup() {
        View tab = evidTab();
        tab.findViewById(R.id.group).performClick();
        // The dropdown loads its groups first, so the add entry is awaited instead of found at
        // once.
        await(() -> find(popup(), "+ 新增分组") != null);
        find(popup(), "+ 新增分组").performClick();
        // The newest dialog is taken as the name input opened by the add entry.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("合同");
        input.findViewById(R.id.btn_positive).performClick();
        await(() -> find(popup(), "合同") != null);
        // The server's groups table must hold the new group under the typed name.
        JsonObject group = backend.server.table("groups").values().iterator().next();
        assertEquals("合同", Backend.str(group, "groupName"));

        // The delete button sits beside the name, so it is searched in the name's parent row.
        View row = (View) find(popup(), "合同").getParent();
        row.findViewById(R.id.delete).performClick();
        // Deleting asks for confirmation first; the newest dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> find(popup(), "合同") == null);
        // The group is removed on the server, not only from the dropdown.
        assertEquals(0, backend.server.table("groups").size());
    }

    @Test
    public void aLocalEvidenceTheServerSavedShowsOnceAsTheServersRow() {
        JsonObject saved = evid("已存证照片", 5);
        // A local record sharing the server row's evidId, user and office, saved to the app's
        // database before the tab opens.
        EvidBean local = new EvidBean();
        local.evidId = Backend.str(saved, "evidId");
        local.evidName = "已存证照片";
        local.evidType = 5;
        local.evidStatus = 2;
        local.startTime = System.currentTimeMillis();
        local.userId = Backend.str(user, "userId");
        local.orgId = Backend.str(user, "orgId");
        App.getDb().save(local);

        View tab = evidTab();
        // The list must show the name once, and the local record must be gone from the database,
        // so the server's row replaced it.
        await(() -> titles(tab).equals(List.of("已存证照片")) && App.getDb().find(EvidBean.class, local.evidId) == null);
    }
}
