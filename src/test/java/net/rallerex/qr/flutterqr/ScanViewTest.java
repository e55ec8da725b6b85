/*
 * Opens CaptureActivity with the camera permission granted and one back camera mounted at 90
 * degrees. It then spins the main looper until the ScanView reports its preview region, and checks
 * that the square on-screen frame maps to a near-square region. It then raises the frame with
 * setScanAreaOffset(50) and checks that the preview region moves by the same distance, scaled.
 */
package net.rallerex.qr.flutterqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.telrevex.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/** The QR scanner's view: the region it decodes is its frame in the camera picture's pixels. */
@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {

    @Test
    public void theDecodeRegionIsTheFrameInThePreviewsPixels() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The camera is registered as id 0 so that opening the first camera finds it.
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The ScanView is the first child of the activity's content frame.
        ScanView view = (ScanView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The preview region appears only once the camera has started. Each pass runs the main
        // looper's pending work, and the test fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10_000; view.getPreviewFramingRect() == null; Thread.sleep(10)) {
            assertTrue("the camera did not start", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        // The frame is a square on the screen, so it is one in the picture too (both scale alike).
        Rect frame = view.getFramingRect(), region = view.getPreviewFramingRect();
        assertEquals(frame.width(), frame.height());
        // Integer scaling can round each side differently, so up to 2 pixels of difference are
        // allowed.
        assertTrue(region + " is no square", Math.abs(region.width() - region.height()) <= 2);

        view.setScanAreaOffset(50);
        assertEquals(frame.top - 50, view.getFramingRect().top);
        // The preview moves by 50 times the preview-to-screen height ratio, multiplied first and
        // then divided. For example, with a frame height of 600 and a region height of 300, the
        // preview moves 50 × 300 / 600 = 25.
        assertEquals(region.top - 50 * region.height() / frame.height(), view.getPreviewFramingRect().top);
    }
}
