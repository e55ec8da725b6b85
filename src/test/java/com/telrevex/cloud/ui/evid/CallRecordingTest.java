/*
 * Exercises the call-recording screen that opens from the home tile. Each test logs in through
 * Capture with a bound calling number. RxJava's computation scheduler is swapped for a
 * TestScheduler, so status polling moves only when the test advances it. After each test RxJava is
 * reset and the main screen is closed. Past calls are seeded as server evidence rows, and contacts
 * come from a fake ContentProvider. The pay-gate flow is followed from the dial tap through the
 * platform session, the hang-up and the charge to the listed recording.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.evid.Capture.tap;
import static com.telrevex.cloud.ui.evid.LiveRecordingTest.allow;
import static com.telrevex.cloud.ui.evid.LiveRecordingTest.opened;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallRecordedBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.ui.main.MainActivityTest;
import com.zenvatro.widget.BaseRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.MainRoutes;
import backend.RecordRoutes;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** Call recording evidence from its home tile: past calls, a call through the pay gate and the platform, a contact dialled. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /** The clock of the status polling. */
    private final TestScheduler clock = new TestScheduler();
    private JsonObject user;

    @Before
    public void logIn() {
        Capture.logInWithCamera(backend);
        // Takes the first account row; the only login made here is Capture's, so this is the user,
        // and balance changes made on it are what the server routes see.
        user = backend.server.table("accounts").values().iterator().next();
        // Binds the calling number that the screen shows as caller and that the pay gate receives
        // as callPhone.
        CallingNumberListActivity.onNumberBound("13800000001");
        // Every computation scheduler RxJava asks for becomes the test clock, so the polling timer
        // waits for advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void resetClock() {
        // Removes every scheduler handler, including the io handler that one test installs, so
        // later tests get the real schedulers back.
        RxJavaPlugins.reset();
        MainActivityTest.closeMain();
    }

    /** The phone's contacts, as its contacts app keeps them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query answers the same two rows whatever the uri, selection or sort; the
            // values are placed as number then name, which fits a projection asking for those two
            // columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"139 1234-5678", "张三"});
            cursor.addRow(new Object[]{"13800001111", "李四"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pastCall(String number) {
        // Seeds one past call on the server: an evidence row of this user carrying the
        // calledNumber that the list shows.
        backend.server.area(MainRoutes.class).addEvid(user, "thly" + number, 4, 2).addProperty("calledNumber", number);
    }

    private static RecyclerView calls(CallRecordingActivity screen) {
        // Lets queued main-thread updates reach the adapter before the list is read.
        ShadowLooper.idleMainLooper();
        return screen.findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private static String phone(CallRecordingActivity screen, int position) {
        // Reads the bound item at that position rather than a row view, so no layout pass is
        // needed.
        return ((BaseRecyclerAdapter<CallRecordedBean>) calls(screen).getAdapter()).getItem(position).phone;
    }

    @Test
    public void pastCallsAreListedAndTheDialledDigitsFilterThem() {
        pastCall("02155556666");
        pastCall("13912345678");
        pastCall("55500001111");
        CallRecordingActivity screen = LiveRecordingTest.fromHome(2, CallRecordingActivity.class);
        // Polled because the list loads asynchronously; the call seeded last, 55500001111, comes
        // first.
        await(() -> calls(screen).getAdapter().getItemCount() == 3);
        assertEquals("55500001111", phone(screen, 0));
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.main_call_mobile)).getText().toString());

        // Each digit filters the list off the main thread; one thread keeps the answers in their order.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
        RecyclerView keys = screen.findViewById(R.id.recycler_view_key);
        for (int i = 0; i < 3; i++) {
            // Adapter position 4 of the keypad types the digit 5, as the 555 read back below
            // shows.
            keys.findViewHolderForAdapterPosition(4).itemView.performClick();
        }
        assertEquals("555", ((EditText) screen.findViewById(R.id.input_number)).getText().toString());
        // All three answers are in before the list is read.
        Completable.complete().subscribeOn(Schedulers.single()).blockingAwait();
        ShadowLooper.idleMainLooper();
        // The filter 555 keeps 02155556666 and 55500001111 and drops 13912345678.
        assertEquals(2, calls(screen).getAdapter().getItemCount());
        // The later the digits stand in a number, the higher it comes.
        assertEquals("02155556666", phone(screen, 0));
        assertEquals("55500001111", phone(screen, 1));
        ((EditText) screen.findViewById(R.id.input_number)).setText("");
        // Clearing filters off the main thread too.
        await(() -> calls(screen).getAdapter().getItemCount() == 3);
    }

    @Test
    public void callGoesThroughThePayGateAndItsRecordingIsListedOnceItSucceeds() {
        // Enough balance for the gate to offer dialling instead of a recharge; 4 of it is charged
        // by the end.
        user.addProperty("balance", 100);
        CallRecordingActivity screen = LiveRecordingTest.fromHome(2, CallRecordingActivity.class);
        ((EditText) screen.findViewById(R.id.input_number)).setText("13912345678");
        tap(screen, R.id.call_layout);
        SaveEvidPayTipActivity pay = opened(SaveEvidPayTipActivity.class);
        assertEquals("开始拨号", ((TextView) pay.findViewById(R.id.button_add_money)).getText().toString());
        tap(pay, R.id.button_add_money);
        // The confirm dialog shows only once the gate's request answers, hence the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Passes the gate's permission step through allow; the gate then finishes.
        allow(pay);
        await(pay::isFinishing);

        // The platform rings the user's phone; the call is answered and lasts 65 s.
        assertEquals("即将来电", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // Dialling opened one session in the calls table, and its calledNumber is the typed
        // number.
        JsonObject session = backend.server.table("calls").values().iterator().next();
        assertEquals("13912345678", Backend.str(session, "calledNumber"));
        // Ends the session as answered after 65 s; advancing the clock by 5 s then fires the
        // status poll that notices it.
        backend.server.area(RecordRoutes.class).hangUp(Backend.str(session, "sessionId"), 65);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        await(() -> "通话录音成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> calls(screen).getAdapter().getItemCount() == 1);
        assertEquals("13912345678", phone(screen, 0));
        // 100 before the call and 96 after: the recording cost 4.
        assertEquals(96, user.get("balance").getAsInt());
    }

    @Test
    public void aContactPickedFromTheListIsDialledThroughThePayGate() {
        // Registers the fake Contacts provider under the contacts authority, so the contact screen
        // reads its two rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CallRecordingActivity screen = LiveRecordingTest.fromHome(2, CallRecordingActivity.class);
        tap(screen, R.id.btn_right_actionBar);
        allow(screen);
        ReadContactActivity contacts = Capture.next(ReadContactActivity.class);
        assertEquals("主叫号码：13800000001", contacts.getTitleBar().getTitleView().getText().toString());
        RecyclerView list = contacts.findViewById(R.id.recycler_view_address_list);
        await(() -> list.getAdapter().getItemCount() == 2);

        EditText search = contacts.findViewById(R.id.layout_search).findViewById(R.id.et_search);
        // Typing zhangs and pressing search leaves one of the two contacts, synchronously, as the
        // count read right after shows.
        search.setText("zhangs");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        // The row's dial button is tapped, not the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_dial).performClick();
        Intent[] payGate = new Intent[1];
        // Capture.started drains started intents until the pay gate's appears; the one-slot array
        // lets the lambda hand it out.
        await(() -> (payGate[0] = Capture.started(SaveEvidPayTipActivity.class)) != null);
        EvidBean call = (EvidBean) ((Object[]) payGate[0].getSerializableExtra("params"))[0];
        // The contact's number was stored as 139 1234-5678 and reaches the gate as 13912345678,
        // with its space and dash removed; the bound number is the caller.
        assertEquals("13912345678", call.calledNumber);
        assertEquals("13800000001", call.callPhone);
    }
}
