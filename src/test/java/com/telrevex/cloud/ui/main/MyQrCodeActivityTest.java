package com.telrevex.cloud.ui.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;

/** The partner's QR code of its promotion address. */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theCodeHoldsThePromotionAddress() throws Exception {
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        App.getAccount().infoBean.distributionPromotionUrl = "https://h5.portal.example/H5/invite.htm?code=QW12ER";

        MyQrCodeActivity screen = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("https://h5.portal.example/H5/invite.htm?code=QW12ER", new MultiFormatReader().decode(image).getText());
    }
}
