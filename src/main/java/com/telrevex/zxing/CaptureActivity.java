/*
 * Shows a ScanView that reads only QR codes. The first decode returns its text and closes the
 * activity. The camera follows the activity's resume and pause.
 */
package com.telrevex.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import net.rallerex.qr.flutterqr.ScanView;

import java.util.Collections;

/** Scans one QR code with the camera and returns its text as the extra "scanResult". */
public class CaptureActivity extends Activity {
    private BarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new ScanView(this);
        // Only QR codes are decoded, so other barcode types are never reported.
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        setContentView(barcodeView);
        // decodeSingle stops after one result, so onScanned runs at most once per scan.
        barcodeView.decodeSingle(this::onScanned);
    }

    public void onScanned(BarcodeResult result) {
        // The result goes back to the caller that started this activity for a result; leaving with
        // back keeps the default RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra("scanResult", result.getText()));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the activity is resumed; onPause stops it again.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
