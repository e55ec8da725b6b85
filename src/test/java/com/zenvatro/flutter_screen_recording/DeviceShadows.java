/*
 * Robolectric shadows stand in for the phone's screen capture in the recorder tests, which enable
 * them through @Config. The projection manager hands out a MediaProjection only for RESULT_OK. The
 * projection's virtual display comes from Robolectric's DisplayManager. PixelCopy paints the
 * target bitmap one solid color and reports success through the given handler. MediaRecorder
 * creates an empty output file on prepare and overwrites it with 4096 zero bytes on stop, so a
 * test can check the reported video size.
 */
package com.zenvatro.flutter_screen_recording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;

/** The phone's screen capture for the recorder tests: projection permission, virtual display, encoder. */
public final class DeviceShadows {

    /** The user accepts (RESULT_OK) or refuses the screen capture prompt. */
    @Implements(MediaProjectionManager.class)
    public static class ProjectionManager {
        /**
         * The empty constructor skips the platform one, so no system service has to exist behind
         * the manager.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected Intent createScreenCaptureIntent() {
            // A fixed action is enough, because the test only fetches this started intent and
            // answers it with a result.
            return new Intent("android.media.projection.CAPTURE");
        }

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Any result other than RESULT_OK gives null, as a refused prompt would. Otherwise the
            // projection is built by reflection with a null IMediaProjection.
            return resultCode != Activity.RESULT_OK ? null : ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IMediaProjection.class, null));
        }
    }

    /** A granted capture mirrors the screen on a virtual display. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * This empty constructor keeps the platform constructor from running, so the null
         * IMediaProjection passed above is never used.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            // DisplayManager takes surface before flags, so the two are swapped here. The callback
            // and handler are dropped, so no VirtualDisplay callbacks fire.
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .createVirtualDisplay(name, width, height, dpi, surface, flags);
        }

        @Implementation
        protected void stop() {
        }
    }

    /** Copying the capture surface's pixels gives the screen's picture. */
    @Implements(PixelCopy.class)
    public static class ScreenPixels {
        @Implementation
        protected static void request(Surface source, Rect srcRect, Bitmap dest,
                                      PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
            // A solid non-black color fills the whole destination bitmap, whatever the source
            // rectangle.
            dest.eraseColor(Color.rgb(30, 111, 217));
            // The listener is posted to the handler rather than called inline, so it runs only
            // when that handler's looper is idled.
            handler.post(() -> listener.onPixelCopyFinished(PixelCopy.SUCCESS));
        }
    }

    /** The encoder opens its video file when prepared and has written it when it stops. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            super.prepare();
            // Zero bytes written through a truncating stream leave an empty file at the output
            // path once prepare succeeds.
            write(0);
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The stop write replaces the empty file with 4096 bytes, the fileSize the recording
            // test expects in its report.
            write(4096);
        }

        private void write(int bytes) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[bytes]);
            } catch (IOException e) {
                // Shadow methods cannot throw a checked IOException, so it is rethrown unchecked
                // and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }
}
