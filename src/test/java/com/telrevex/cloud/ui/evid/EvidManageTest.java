/*
 * Covers the screens that manage saved evidence, each opened with the intent its real caller
 * builds. These are rename from the list, the name and remark editors and the location track map.
 * The detail screen is tested for delete, renewal, custody letters and file opening. The batch
 * screen is tested for save, apply, the waiting list and groups. Server state lives in
 * BackendRule's in-memory tables: tests seed them through MainRoutes.addEvid and read them back as
 * JsonObject rows, while local rows go through App.getDb. Helpers open screens, tap and drain the
 * looper, lay lists out at a fixed size so rows exist, and read dialogs and started intents.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.main.EvidListFragment;
import com.zenvatro.widget.BaseRecyclerAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.AccountRoutes;
import backend.Backend;
import backend.MainRoutes;
import backend.UploadRoutes;
import common.util.FileUtils;

/** Managing saved evidence: its name, remark and location, each screen opened as its caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class EvidManageTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Status passed to addEvid for the saved rows that the detail, renewal and batch tests use.
     */
    private static final int SAVED = 2;
    private JsonObject user;

    @Before
    public void logIn() {
        user = backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        // Opens the local database under the app's name before any test saves to it.
        App.getDb().init(RuntimeEnvironment.getApplication(), AppConstants.DATABASE_NAME);
    }

    private JsonObject evid(String name, int type, int status) {
        return backend.server.area(MainRoutes.class).addEvid(user, name, type, status);
    }

    private static <A extends Activity> A open(Class<A> screen, Intent extras) {
        // The given intent is reused with its class set, so the extras the test put on it reach
        // the screen's getIntent.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A tap, after which the main looper runs (ButterKnife lets the next tap through only then). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the screen's result back to the evidence list that opened it. */
    private static void returnToList(EvidListFragment list, Activity screen) {
        // The result goes to the fragment's host activity, matched by the screen's intent, as
        // Android would return it.
        shadowOf(list.requireActivity()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String firstRowName(EvidListFragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // Returns an empty string for an empty list, which the delete test compares against.
        return rows.getAdapter().getItemCount() == 0 ? "" : ((EvidBean) ((BaseRecyclerAdapter<?>) rows.getAdapter()).getItem(0)).getName();
    }

    @Test
    public void renameRefusesAnEmptyNameAndTheListShowsANewOne() {
        JsonObject row = evid("网页1", 1, 1);
        EvidListFragment list = evidenceList();
        EvidRenameActivity screen = openFromList(list, "网页1");
        // The title bar's right button brings up the rename dialog.
        screen.findViewById(R.id.btn_right_actionBar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("请输入证据名称", ShadowToast.getTextOfLatestToast());
        // An empty name only shows a toast and leaves the dialog open.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_input)).setText("合同页面");
        dialog.findViewById(R.id.btn_positive).performClick();
        // The title updates once the server answers, so it is polled; the JsonObject row itself
        // then holds the new name.
        await(() -> "合同页面".contentEquals(screen.getTitleBar().getTitleView().getText()));
        assertEquals("合同页面", Backend.str(row, "evidName"));
        // After back is pressed, its result goes to the list, whose first row then shows the new
        // name.
        screen.onBackPressed();
        returnToList(list, screen);
        assertEquals("合同页面", firstRowName(list));
    }

    @Test
    public void nameScreenSavesTheNameOnTheServerAndLocally() {
        JsonObject row = evid("录屏1", 15, SAVED);
        String id = Backend.str(row, "evidId");
        EvidBean local = new EvidBean();
        // A local copy under the same id, so the name screen's local update has a row to change.
        local.evidId = id;
        local.evidName = "录屏1";
        App.getDb().save(local);
        // The name screen reads the evidence id from title and the shown name from text.
        EvidNameActivity screen = open(EvidNameActivity.class, new Intent().putExtra("title", id).putExtra("text", "录屏1"));
        // Clearing the field leaves an empty name, which the next tap refuses with the toast.
        click(screen, R.id.ivClear);
        click(screen, R.id.btn_opera);
        assertEquals("请输入证据名称", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.etInput)).setText("会议录屏");
        click(screen, R.id.btn_opera);
        await(screen::isFinishing);
        assertEquals("会议录屏", Backend.str(row, "evidName"));
        // The server row, the local row and the returned text all hold the new name.
        assertEquals("会议录屏", App.getDb().find(EvidBean.class, id).evidName);
        assertEquals("会议录屏", shadowOf(screen).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void remarkOfOneEvidenceGoesToTheServer() {
        JsonObject row = evid("网页1", 1, SAVED);
        // As the detail screen opens it: the id and the remark shown.
        EvidRemarkActivity screen = open(EvidRemarkActivity.class,
                new Intent().putExtra("index", Backend.str(row, "evidId")).putExtra("text", ""));
        ((EditText) screen.findViewById(R.id.et_remark)).setText("合同纠纷");
        click(screen, R.id.btnChange);
        await(screen::isFinishing);
        assertEquals("合同纠纷", Backend.str(row, "comments"));
        assertEquals("合同纠纷", shadowOf(screen).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void batchRemarkUpdatesLocalRowsAndServerWebEvidence() {
        // A local-only photo, which the screen finds by its id under index.
        EvidBean photo = new EvidBean();
        photo.evidId = "tmp-photo";
        photo.evidName = "照片";
        App.getDb().save(photo);
        JsonObject web = evid("网页", 1, 1);
        EvidBean webBean = new EvidBean();
        webBean.evidId = Backend.str(web, "evidId");
        webBean.evidName = "网页";
        ArrayList<EvidBean> webs = new ArrayList<>();
        webs.add(webBean);
        List<Integer> events = new ArrayList<>();
        // Records every event code sent, to see that the batch remark sends 14.
        EventCenter.OnEventListener listener = (what, data) -> events.add(what);
        EventCenter.getInstance().register(listener);

        // As the batch page opens it: local ids under "index", server web evidence under "title".
        EvidRemarkActivity screen = open(EvidRemarkActivity.class,
                new Intent().putExtra("index", "tmp-photo").putExtra("title", webs).putExtra("type", true));
        ((EditText) screen.findViewById(R.id.et_remark)).setText("批量备注");
        click(screen, R.id.btnChange);
        await(screen::isFinishing);
        // Removed from the shared EventCenter so that later tests don't add to this list.
        EventCenter.getInstance().unregister(listener);

        assertEquals("批量备注", App.getDb().find(EvidBean.class, "tmp-photo").comments);
        assertEquals("批量备注", Backend.str(web, "comments"));
        assertTrue(events.contains(14));
    }

    /** A saved photo taken at a GPS point, with its address. */
    private JsonObject locatedPhoto() {
        JsonObject row = evid("照片", 5, SAVED);
        // The coordinates are strings on the row; the track screen shows them with six decimals,
        // 30.27 as 30.270000.
        row.addProperty("lat", "30.27");
        row.addProperty("lon", "120.15");
        row.addProperty("address", "杭州市西湖区");
        return row;
    }

    @Test
    public void trackShowsTheEvidenceLocationOnTheMap() {
        JsonObject row = locatedPhoto();
        row.addProperty("mapType", 2);
        EvidTrackActivity screen = open(EvidTrackActivity.class, new Intent().putExtra("index", Backend.str(row, "evidId")));
        View start = screen.findViewById(R.id.fl_start);
        // The start panel turns visible once the row's location has loaded.
        await(() -> start.getVisibility() == View.VISIBLE);
        assertEquals("杭州市西湖区", ((TextView) screen.findViewById(R.id.tv_start_address)).getText().toString());
        assertEquals("30.270000，120.150000", ((TextView) screen.findViewById(R.id.tv_start_latLng)).getText().toString());
        assertEquals(1, ((MapView) screen.findViewById(R.id.map_view)).getMap().getMarkers().size());
    }

    @Test
    public void trackInChinaHasTheServerConvertGpsPoints() {
        // With the China locale and no mapType on the row, the shown marker must equal the map
        // library's CoordinateConverter result for 30.27, 120.15 to within 1e-9.
        Locale.setDefault(Locale.CHINA);
        try {
            JsonObject row = locatedPhoto();
            EvidTrackActivity screen = open(EvidTrackActivity.class, new Intent().putExtra("index", Backend.str(row, "evidId")));
            MapView map = screen.findViewById(R.id.map_view);
            await(() -> map.getMap().getMarkers().size() == 1);
            LatLng shown = map.getMap().getMarkers().get(0).getPosition();
            LatLng expected = new CoordinateConverter().coord(new LatLng(30.27, 120.15)).convert();
            assertEquals(expected.latitude, shown.latitude, 1e-9);
            assertEquals(expected.longitude, shown.longitude, 1e-9);
        } finally {
            // Set back to US so later tests don't run under the China locale.
            Locale.setDefault(Locale.US);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The evidence list (the main screen's tab), once its rows have loaded. */
    private static EvidListFragment evidenceList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EvidListFragment list = new EvidListFragment();
        // commitNow attaches the list at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the list row that shows the name and opens the screen the tap started. */
    private static <A extends Activity> A openFromList(EvidListFragment list, String name) {
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // Robolectric runs no layout pass on its own; measuring and laying out at 1080 by 4000
        // creates the row views, so only rows that fit that height can be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.evid_title)).getText())) {
                tap(rows.getChildAt(i));
                // The screen that the row tap started, built by BackendRule.next.
                return BackendRule.next();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The detail of a saved evidence, opened from its row in the evidence list. */
    private EvidDetailActivity openDetail(JsonObject row) {
        EvidDetailActivity screen = openFromList(evidenceList(), Backend.str(row, "evidName"));
        // The tips view goes away once the detail has loaded, and only then are the fields read.
        await(() -> screen.findViewById(R.id.tv_content_tips).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void detailShowsTheEvidenceFields() {
        JsonObject row = evid("通话录音", 4, SAVED);
        row.addProperty("comments", "欠款");
        // A duration of 150 s shows as 00:02:30.
        row.addProperty("duration", "150");
        row.addProperty("callPhone", "13800000001");
        row.addProperty("calledNumber", "13900000002");
        EvidDetailActivity screen = openDetail(row);
        assertEquals("通话录音", text(screen, R.id.evid_name));
        assertEquals("北京市方正公证处", text(screen, R.id.org_name));
        assertEquals("欠款", text(screen, R.id.remark));
        assertEquals("00:02:30", text(screen, R.id.evid_duration_value));
        assertEquals("13900000002", text(screen, R.id.called_phone));
        assertTrue(text(screen, R.id.save_term).contains(" 至 "));
        assertTrue(text(screen, R.id.evid_no).startsWith("CZ"));
        // Without the location fields, and without the storageRemain and showRemain that
        // openRenewal sets, both the location button and the near-end link stay gone.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_location).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.save_term_near_end).getVisibility());
    }

    @Test
    public void detailDeletesTheEvidenceAfterConfirming() {
        evid("照片", 5, SAVED);
        EvidListFragment list = evidenceList();
        EvidDetailActivity screen = openFromList(list, "照片");
        await(() -> screen.findViewById(R.id.tv_content_tips).getVisibility() == View.GONE);
        // The right image in the title bar is the delete action.
        screen.getTitleBar().findViewById(R.id.image_right_actionBar).performClick();
        assertEquals("删除后证据将无法恢复，确定删除吗？", dialogMessage());
        confirm();
        await(screen::isFinishing);
        // The server table is empty, and the list, once given the result, has no first row.
        assertTrue(backend.server.table("evidence").isEmpty());
        returnToList(list, screen);
        assertEquals("", firstRowName(list));
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty while no dialog is up, so awaits can poll it before the dialog appears.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private static String startedScreen(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // peek leaves the intent queued for a later take.
        return next == null ? "" : next.getComponent().getClassName();
    }

    private EvidLengthenLifeActivity openRenewal(int balance) {
        // The balance is set on the account row, and the screen shows it as the recharged amount,
        // with 0 beside it.
        user.addProperty("balance", balance);
        JsonObject row = evid("照片", 5, SAVED);
        // 10 left in storage and showRemain 1 make the detail offer the near-end renewal link.
        row.addProperty("storageRemain", 10);
        row.addProperty("showRemain", "1");
        EvidDetailActivity detail = openDetail(row);
        click(detail, R.id.save_term_near_end);
        EvidLengthenLifeActivity renewal = BackendRule.next();
        // Waits for both the price and the balance; the price of 10 is what the two renewal tests
        // weigh against balances of 100 and 5.
        await(() -> text(renewal, R.id.tvTotalPrice).equals("合计：10 公证币")
                && text(renewal, R.id.tvBalance).equals("余额：赠送0 公证币，充值" + balance + " 公证币"));
        return renewal;
    }

    @Test
    public void renewalWithEnoughBalanceChargesItAndExtendsTheTerm() {
        EvidLengthenLifeActivity renewal = openRenewal(100);
        click(renewal, R.id.btnLengthen);
        await(() -> dialogMessage().equals("续期成功，保管期限已延长"));
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(renewal).getResultCode());
        JsonObject row = backend.server.table("evidence").values().iterator().next();
        // storageRemain grows from 10 to 375, 365 more, and the balance drops from 100 to 90 by
        // the price of 10.
        assertEquals(375, row.get("storageRemain").getAsInt());
        assertEquals(90, user.get("balance").getAsInt());
    }

    @Test
    public void renewalWithTooLittleBalanceSendsToRecharge() {
        EvidLengthenLifeActivity renewal = openRenewal(5);
        click(renewal, R.id.btnLengthen);
        // 5 is below the price of 10, so the shortage dialog shows; confirming it only opens
        // recharge, leaving the balance at 5 and storageRemain at 10.
        assertEquals("当前可用余额不足", dialogMessage());
        confirm();
        assertEquals(RechargeActivity.class.getName(), startedScreen(renewal));
        assertEquals(5, user.get("balance").getAsInt());
        assertEquals(10, backend.server.table("evidence").values().iterator().next().get("storageRemain").getAsInt());
    }

    @Test
    public void paperCustodyLetterIsAppliedForAndItsStatusShown() {
        user.addProperty("balance", 100);
        // One saved address on the server; the address that the picker returns below matches it.
        backend.server.table("addresses").put("a1", Backend.obj("postId", "a1", "addressee", "张三", "contact", "13800000001",
                "province", "浙江省", "city", "杭州市", "area", "西湖区", "detail", "文三路1号"));
        JsonObject row = evid("网页", 1, SAVED);
        String id = Backend.str(row, "evidId");
        EvidDetailActivity host = openDetail(row);
        // As the certificate pages' voucher link (gzy://voucher?...) does.
        CertifyLauncher.openVoucher(host, "evidId=" + id);
        await(() -> startedScreen(host).endsWith("EvidLetterActivity"));
        EvidLetterActivity letter = BackendRule.next();
        // The letter screen's preference label shows once its data has loaded.
        await(() -> text(letter, R.id.tvPerson).equals("没有偏好"));
        click(letter, R.id.tvAddress);
        // The address tap opens a picker for a result; the test answers it with a
        // VoucherDetailBean under AddressBean instead of running the picker.
        Intent pick = shadowOf(letter).getNextStartedActivityForResult().intent;
        VoucherDetailBean address = new VoucherDetailBean();
        address.postId = "a1";
        address.addressee = "张三";
        address.contact = "13800000001";
        address.setArea("浙江省/杭州市/西湖区");
        address.detail = "文三路1号";
        shadowOf(letter).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("AddressBean", address));
        // ivAdd raises the copy count, which the status screen later shows as 2.
        click(letter, R.id.ivAdd);
        apply(letter, "将从余额中扣除保管函费用，继续申请吗？");
        await(() -> dialogMessage().equals("申请成功，正在等待公证员处理"));
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(letter).getResultCode());
        // The paper letter costs 40 here: 100 down to 60.
        assertEquals(60, user.get("balance").getAsInt());

        // Opened again for the same evidence, the link now leads to the status screen.
        CertifyLauncher.openVoucher(host, "evidId=" + id);
        await(() -> startedScreen(host).endsWith("EvidLetterStatusActivity"));
        EvidLetterStatusActivity status = BackendRule.next();
        assertEquals("保管函申请已提交，正在等待公证员审核", text(status, R.id.tvStatusTips));
        assertTrue(text(status, R.id.tvOrderInfo).contains("份数：2"));
        assertTrue(text(status, R.id.tvAddress).contains("张三"));
    }

    /** Taps apply and confirms its question; the balance arrives with the price call, until then the screen asks for a recharge. */
    private static void apply(EvidLetterActivity letter, String question) {
        await(() -> {
            // Any dialog other than the expected question is dismissed, so that the next round's
            // tap shows a fresh dialog.
            click(letter, R.id.btnApply);
            if (dialogMessage().equals(question)) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        confirm();
    }

    @Test
    public void onlineCustodyLetterIsBoughtAndShownAsAPicture() {
        user.addProperty("balance", 100);
        JsonObject row = evid("网页", 1, SAVED);
        String id = Backend.str(row, "evidId");
        EvidDetailActivity host = openDetail(row);
        // custodianType=2 asks for the online letter, which costs 20 here: 100 down to 80.
        CertifyLauncher.openVoucher(host, "evidId=" + id + "&custodianType=2");
        await(() -> startedScreen(host).endsWith("EvidLetterActivity"));
        EvidLetterActivity letter = BackendRule.next();
        apply(letter, "将从余额中扣除电子保管函费用，确定购买吗？");
        // The purchase opens the status screen with the evidence as the letter screen had it: its letter's address.
        Intent[] bought = new Intent[1];
        // Capture.started consumes the started intents up to the status screen's.
        await(() -> (bought[0] = Capture.started(EvidLetterStatusActivity.class)) != null);
        assertEquals(80, user.get("balance").getAsInt());
        EvidLetterStatusActivity status = Robolectric.buildActivity(EvidLetterStatusActivity.class, bought[0]).setup().get();
        ImageView picture = status.findViewById(R.id.ivLetter);
        await(() -> picture.getDrawable() != null);
        // The letter's page is wider than tall; an answer that is no picture shows as a square here.
        assertTrue(picture.getDrawable().getIntrinsicWidth() > picture.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void detailOpensTheSavedPhotosStoredFile() throws Exception {
        JsonObject row = evid("照片", 5, SAVED);
        String id = Backend.str(row, "evidId");
        byte[] photo = "the photo".getBytes();
        // store returns a digest that is put on the row as md5; the file sits under the user's id
        // and the evidence id.
        row.addProperty("md5", backend.server.area(UploadRoutes.class).store(App.getAccount().userId + "/" + id + "/p.jpg", photo));
        EvidDetailActivity screen = openDetail(row);
        click(screen, R.id.image_view_pic);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).peekNextStartedActivity().getAction());
        EvidBean bean = new EvidBean();
        bean.evidId = id;
        bean.evidName = "照片";
        bean.evidType = 5;
        // The opened file is the one EvidDetailHelper.localFile names for this id, name and type,
        // and it holds the stored bytes.
        assertArrayEquals(photo, Files.readAllBytes(EvidDetailHelper.localFile(bean).toPath()));
    }

    /** Unsaved photos of the user in the local database with their files, as taking them leaves them. */
    private List<EvidBean> localPhotos(int count) throws Exception {
        List<EvidBean> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo file holds its own text, photo0, photo1 and so on, so every MD5 differs.
            File file = new File(FileUtils.getPictureDir(), "photo" + i + ".jpg");
            byte[] bytes = ("photo" + i).getBytes();
            Files.write(file.toPath(), bytes);
            EvidBean photo = new EvidBean();
            photo.localPath = file.getPath();
            photo.fileMd5 = Backend.md5(bytes);
            photo.evidId = "xjpz" + i;
            photo.evidName = "照片" + i;
            photo.evidType = 5;
            photo.userId = App.getAccount().userId;
            photo.orgId = App.getAccount().orgId;
            // startTime 1000 + i gives each photo a distinct time.
            photo.startTime = 1000 + i;
            App.getDb().save(photo);
            photos.add(photo);
        }
        return photos;
    }

    /** The batch screen as the evidence list opens it, and one of its pages once it has loaded. */
    private View batchPage(EvidBatchActivity screen, boolean save) {
        // Only the apply page needs batch_apply tapped first.
        if (!save) click(screen, R.id.batch_apply);
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their boolean type argument, which is true for the save
            // page.
            if (page.getArguments().getBoolean("type") == save) {
                View view = page.getView();
                // The page counts as loaded once the selection count has text and the list has
                // rows.
                await(() -> text(screen, R.id.select_num).length() > 0 && ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
                return view;
            }
        }
        throw new AssertionError("no page");
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private int queued() {
        // Counts local rows with evidstatus 99912; the batch save expects its two selected photos
        // to be among them.
        return App.getDb().query(EvidBean.class, "evidstatus=?", new String[]{"99912"}).size();
    }

    @Test
    public void batchSaveKeepsToTheLimitAndTheGateWithEnoughBalanceQueuesItAndTheSaveChargesTheFeeAndTickedCertificates() throws Exception {
        user.addProperty("balance", 100);
        localPhotos(3);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // 2 is passed as the batch limit, so select-all over three photos keeps the first two.
        EvidBatchActivity.start(list, 2);
        ActivityController<EvidBatchActivity> batch = Robolectric.buildActivity(EvidBatchActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        EvidBatchActivity screen = batch.get();
        View page = batchPage(screen, true);
        tap(page.findViewById(R.id.btn_select_all));
        assertEquals("到达最大数量，已选中前2条", ShadowToast.getTextOfLatestToast());
        assertEquals("已选2/2", ((TextView) page.findViewById(R.id.select_num)).getText().toString());
        tap(page.findViewById(R.id.btn_batch));
        await(() -> startedScreen(screen).endsWith("SaveEvidPayTipActivity"));
        SaveEvidPayTipActivity gate = BackendRule.next();
        // The fee is 10 for two photos, and ticking certificates raises it to 30.
        assertEquals("10", text(gate, R.id.tv_total));
        click(gate, R.id.layout_check_certificate);
        assertEquals("30", text(gate, R.id.tv_total));
        assertEquals("确定", text(gate, R.id.button_add_money));
        click(gate, R.id.button_add_money);
        assertTrue(gate.isFinishing());
        // Pausing and resuming the batch screen lets it react to the gate having closed, after
        // which both photos are queued.
        batch.pause().resume();
        await(() -> queued() == 2);
        assertEquals("存证提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // The gate started the upload service, which saves them.
        Robolectric.buildService(UploadFileService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        await(() -> backend.server.table("evidence").size() == 2);
        // 100 less the 30 the gate showed leaves 70.
        assertEquals(70, user.get("balance").getAsInt());
        RecyclerView rows = evidenceList().getView().findViewById(R.id.recycler_view);
        // The list shows the local rows first and the server's once they have come.
        await(() -> viewable(rows) == 2);
    }

    private static int viewable(RecyclerView rows) {
        // Lays the list out at a fixed size, then counts the rows whose certificate button shows
        // that label.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        int viewable = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("查看存证证明".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.btn_save_certificate)).getText())) viewable++;
        }
        return viewable;
    }

    @Test
    public void payGateRefusesAShortBalance() throws Exception {
        localPhotos(1);
        // No balance is added to the account, so the gate shows the shortage text and a recharge
        // button.
        EvidBatchActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 0);
        EvidBatchActivity screen = BackendRule.next();
        View page = batchPage(screen, true);
        tap(page.findViewById(R.id.btn_select_all));
        tap(page.findViewById(R.id.btn_batch));
        await(() -> startedScreen(screen).endsWith("SaveEvidPayTipActivity"));
        SaveEvidPayTipActivity gate = BackendRule.next();
        assertEquals("您的余额不足，请立即充值", text(gate, R.id.text_view_balance_shortage_tip));
        assertEquals("立即充值", text(gate, R.id.button_add_money));
        click(gate, R.id.button_add_money);
        assertEquals(RechargeActivity.class.getName(), startedScreen(gate));
        // Nothing is queued when the gate sends the user to recharge instead.
        assertEquals(0, queued());
    }

    private EvidBatchActivity openBatch() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        EvidBatchActivity.start(list, 0);
        // Built from the intent that start produced, so the screen gets the same extras as when
        // opened from the list.
        return Robolectric.buildActivity(EvidBatchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Taps the first row of the page's list. */
    private static void tapFirstRow(View page) {
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        tap(rows.getChildAt(0));
    }

    @Test
    public void batchApplyKeepsToTheServerLimitAndApplies() {
        // The server's select limit of 2 on the account caps select-all at two of the three rows.
        user.addProperty("maxTestifySelectCount", 2);
        for (int i = 0; i < 3; i++) evid("网页" + i, 1, SAVED);
        View page = batchPage(openBatch(), false);
        tap(page.findViewById(R.id.btn_select_all));
        assertEquals("到达最大数量，已选中前2条", ShadowToast.getTextOfLatestToast());
        tap(page.findViewById(R.id.btn_batch));
        assertEquals("确定为选中的2条证据申请出证吗？", dialogMessage());
        confirm();
        // Each applied row gets applyNotaryStatus 1; counting the rows that have it shows that
        // both were applied.
        await(() -> backend.server.table("evidence").values().stream().filter(r -> "1".equals(Backend.str(r, "applyNotaryStatus"))).count() == 2);
    }

    @Test
    public void evidenceJoinsAndLeavesTheWaitingList() {
        JsonObject row = evid("网页", 1, SAVED);
        EvidBatchActivity screen = openBatch();
        View page = batchPage(screen, false);
        tapFirstRow(page);
        tap(page.findViewById(R.id.btn_wait_apply));
        // The waitApply key on the server row marks it as waiting, and its removal below marks it
        // as gone from the list.
        await(() -> row.has("waitApply"));

        screen.getTitleBar().findViewById(R.id.image_right_actionBar).performClick();
        EvidWaitApplyActivity waiting = BackendRule.next();
        await(() -> ((RecyclerView) waiting.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        // tapFirstRow searches the screen's whole content view for the list.
        tapFirstRow(waiting.findViewById(android.R.id.content));
        click(waiting, R.id.btn_wait_apply);
        assertEquals("确定要移除吗？可从证据管理重新加入待出证", dialogMessage());
        confirm();
        await(() -> !row.has("waitApply"));
        // With its only row removed, the waiting screen shows its empty view.
        await(() -> waiting.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void evidenceMovesToAGroup() {
        JsonObject row = evid("网页", 1, SAVED);
        // A group of this user on the server, which the popup menu offers.
        backend.server.table("groups").put("g1", Backend.obj("groupId", "g1", "groupName", "合同", "userId", App.getAccount().userId));
        View page = batchPage(openBatch(), false);
        tapFirstRow(page);
        tap(page.findViewById(R.id.btn_group));
        await(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 carries the group's name.
        MenuItem group = menu.getMenu().getItem(1);
        assertEquals("合同", group.getTitle().toString());
        // The menu's listener is called directly instead of tapping a shown popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(group);
        await(() -> "g1".equals(Backend.str(row, "groupId")));
    }
}
