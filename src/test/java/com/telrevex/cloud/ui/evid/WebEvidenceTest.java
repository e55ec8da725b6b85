/*
 * Tests web page evidence under Robolectric. An address typed into the list's input dialog or the
 * standalone take screen, or read from a scanned QR code, becomes an evidence row on the fake
 * server, and the tests poll that row's evidStatus. Addresses on the fake server load. The retry
 * test instead points at a free local port with nothing listening, so the capture fails; it then
 * starts a small HttpServer on that port and retries. Helpers wait for the list's first page, for
 * the busy dialog to close and for the list's 10 s check.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.evid.Capture.tap;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.sun.net.httpserver.HttpServer;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.main.MainActivityTest;
import com.telrevex.zxing.CaptureActivity;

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

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Web page evidence from the home tile: a typed or scanned address captured by the server, and a failed capture retried. */
@RunWith(RobolectricTestRunner.class)
public class WebEvidenceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    @Before
    public void logIn() {
        Capture.logInWithCamera(backend);
    }

    private JsonObject evidence() {
        // Takes the first evidence row; each test creates at most one.
        return backend.server.table("evidence").values().iterator().next();
    }

    /** The capture state of the one web evidence, "" before it is submitted. */
    private String status() {
        // An empty table gives "", so polls for "2" or "10" keep waiting instead of failing on a
        // missing row.
        return backend.server.table("evidence").isEmpty() ? "" : Backend.str(evidence(), "evidStatus");
    }

    private static View row(Activity activity, int position) {
        return laidOut(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(Dialog dialog, String url) {
        ((EditText) dialog.findViewById(R.id.et_input)).setText(url);
        // Sets the text and presses OK; idling the looper runs what the press queued, such as the
        // toast for a bad address.
        dialog.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the web list from its home tile; a person's first tap comes after its first page is in. */
    private static WebListActivity openWeb() {
        WebListActivity web = Capture.openTile(R.mipmap.home_ic_websave, WebListActivity.class);
        // Polls the tab's isEnabled, so tests tap only after the list's first page is in.
        await(Capture.tab(web.findViewById(R.id.evid_status_switch), "已存证")::isEnabled);
        return web;
    }

    /** The screen's call to the server has been answered: its busy indicator is gone. */
    private static void settled() {
        // The latest dialog here is the one the screen showed for its request, so this is called
        // right after such an action; once it hides, the answer is back.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTypedAddressIsCapturedAndListedAndAnInvalidOneRefused() {
        WebListActivity web = openWeb();
        tap(web, R.id.btn_web_input);
        Dialog input = ShadowDialog.getLatestDialog();
        type(input, "not an address");
        // A bad address shows the toast, keeps the dialog open and sends nothing to the server.
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertTrue(backend.server.table("evidence").isEmpty());

        // An address on the fake server, so the capture can load it.
        String url = backend.server.url() + "news/today.html";
        type(input, url);
        settled();
        // After status 2 the row appears on the tab labelled 已存证, with apply_notary as its
        // operation.
        await(() -> status().equals("2"));
        Capture.tapTab(web.findViewById(R.id.evid_status_switch), "已存证");
        await(() -> laidOut(web).getAdapter().getItemCount() == 1);
        assertEquals(url, text(row(web, 0), R.id.web_address));
        assertEquals(web.getString(R.string.apply_notary), text(row(web, 0), R.id.btn_operation));
    }


    @Test
    public void aFailedCaptureIsRetried() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; closing the socket leaves it free with
        // nothing listening, so loading the address fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/down.html";
        WebListActivity web = openWeb();
        tap(web, R.id.btn_web_input);
        type(ShadowDialog.getLatestDialog(), url);
        settled();
        await(() -> laidOut(web).getAdapter().getItemCount() == 1 && status().equals("10"));
        // After status 10, tenSecondsLater advances the looper on each poll until the row's button
        // reads 重试.
        await(() -> tenSecondsLater() && laidOut(web).getAdapter().getItemCount() == 1
                && text(row(web, 0), R.id.btn_operation).equals("重试"));

        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        site.createContext("/", exchange -> {
            // The page is 21 bytes (<html> 6, up again 8, </html> 7), the fileSize checked below.
            byte[] page = "<html>up again</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            row(web, 0).findViewById(R.id.btn_operation).performClick();
            settled();
            await(() -> status().equals("2"));
            assertEquals(21, evidence().get("fileSize").getAsInt());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            site.stop(0);
        }
        // After a successful capture the row leaves this list at the next 10 s check, so the count
        // drops to 0.
        await(() -> tenSecondsLater() && laidOut(web).getAdapter().getItemCount() == 0);
    }

    /** The list's 10 s check runs however late the server's answer came. */
    private static boolean tenSecondsLater() {
        // Always returns true so it can sit in an && chain; each call idles the main looper 10 s
        // ahead.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return true;
    }

    /** The camera is allowed, the scanner opens and reads a QR code of the address, and answers the screen. */
    private static void scan(Activity screen, int requestCode, String url) {
        // The request code depends on the screen: 1 for the list, 102 for the take screen.
        screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        CaptureActivity scanner = Capture.next(CaptureActivity.class);
        // The scanner gets a QR_CODE result whose text is the address; it must finish, and its
        // result is then handed to the screen.
        scanner.onScanned(new BarcodeResult(new Result(url, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        Capture.answer(screen, scanner);
    }

    @Test
    public void aScannedAddressComesBackAndIsCaptured() {
        WebListActivity web = openWeb();
        tap(web, R.id.btn_web_scan);
        String url = backend.server.url() + "scanned.html";
        scan(web, 1, url);

        // The scan alone leads to a submission: a row appears without any submit tap.
        await(() -> !backend.server.table("evidence").isEmpty());
        assertEquals(url, Backend.str(evidence(), "webUrl"));
    }

    @Test
    public void theWebTakeScreenSubmitsATypedOrScannedAddress() {
        WebTakeActivity take = Robolectric.buildActivity(WebTakeActivity.class).setup().get();
        EditText input = take.findViewById(R.id.et_input);
        input.setText("not an address");
        tap(take, R.id.btn_submit);
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());

        tap(take, R.id.iv_scan);
        String url = backend.server.url() + "taken.html";
        // On the take screen the scanned address fills the input instead of submitting; the submit
        // tap then sends it and the screen finishes.
        scan(take, 102, url);
        assertEquals(url, input.getText().toString());
        tap(take, R.id.btn_submit);

        await(take::isFinishing);
        assertEquals(url, Backend.str(evidence(), "webUrl"));
    }
}
