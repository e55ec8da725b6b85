package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.evid.Capture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Web page evidence: a typed or scanned address captured by the server. */
@RunWith(RobolectricTestRunner.class)
public class WebEvidenceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        Capture.logInWithCamera(backend);
    }

    private JsonObject evidence() {
        return backend.server.table("evidence").values().iterator().next();
    }

    @Test
    public void theWebTakeScreenSubmitsATypedOrScannedAddress() {
        WebTakeActivity take = Robolectric.buildActivity(WebTakeActivity.class).setup().get();
        EditText input = take.findViewById(R.id.et_input);
        input.setText("not an address");
        tap(take, R.id.btn_submit);
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());

        tap(take, R.id.iv_scan);
        take.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent request = shadowOf(take).peekNextStartedActivityForResult().intent;
        CaptureActivity scanner = BackendRule.next();
        String url = backend.server.url() + "taken.html";
        scanner.onScanned(new BarcodeResult(new Result(url, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        shadowOf(take).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(url, input.getText().toString());
        tap(take, R.id.btn_submit);

        await(take::isFinishing);
        assertEquals(url, Backend.str(evidence(), "webUrl"));
    }
}
