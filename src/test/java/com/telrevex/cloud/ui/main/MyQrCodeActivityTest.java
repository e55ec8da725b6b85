/*
 * Checks that a partner's QR code really encodes its promotion address. The recommend code and
 * promotion URL are set on both the server's login record and the local account, and the personal
 * centre must show the code. The bitmap in the QR screen is then decoded with ZXing and compared
 * with the URL.
 */
package com.telrevex.cloud.ui.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;

/** The partner's QR code of its promotion address, opened from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    @Test
    public void theCodeHoldsThePromotionAddress() throws Exception {
        JsonObject info = backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003").getAsJsonObject("infoBean");
        // The server's copy of infoBean gets both values, so later replies carry the same code and
        // address.
        for (String[] field : new String[][]{{"recommendCode", "QW12ER"}, {"distributionPromotionUrl", "https://h5.portal.example/H5/invite.htm?code=QW12ER"}}) {
            info.addProperty(field[0], field[1]);
        }
        // The local account is set as well, because no new login follows that would copy the
        // server's values into it.
        App.getAccount().infoBean.recommendCode = "QW12ER";
        App.getAccount().infoBean.distributionPromotionUrl = "https://h5.portal.example/H5/invite.htm?code=QW12ER";

        View centre = MainActivityTest.tab(MainActivityTest.open(), R.id.tab_center, 3);
        assertEquals("推荐码:QW12ER", ((TextView) centre.findViewById(R.id.invite_code)).getText().toString());
        // The centre's qr_code view opens the QR screen, which shows its code in a view with the
        // same id.
        MyQrCodeActivity screen = MainActivityTest.openFrom(centre.findViewById(R.id.qr_code));
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with ARGB ints, using the width as stride, which is
        // the layout RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white. decode throws NotFoundException
        // when it finds no code, which fails the test.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("https://h5.portal.example/H5/invite.htm?code=QW12ER", new MultiFormatReader().decode(image).getText());
    }
}
