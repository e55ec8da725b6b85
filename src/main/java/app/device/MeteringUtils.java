package app.device;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.util.Size;

import j6.i_2;

import java.util.Arrays;

public final class MeteringUtils 
{
    /**
     * Builds a metering rectangle around a point given as fractions (0..1) of the image. The point
     * is turned to match the rotation, and the rectangle is a tenth of the bounds on each side,
     * kept inside the bounds.
     */
    public static MeteringRectangle createMeteringRectangle(Size bounds, double x, double y, i_2.f_2 rotation) 
    {
        // Flip accordingly
        double focusX = x;
        double focusY = y;
        switch (rotation) 
        {
            case PORTRAIT_UP:
            {
                focusX = y;
                focusY = 1.0 - x;
                break;
            }

            case PORTRAIT_DOWN:
            {
                focusX = 1.0 - y;
                focusY = x;
                break;
            }

            case LANDSCAPE_RIGHT:
            {
                focusX = 1.0 - x;
                focusY = 1.0 - y;
                break;
            }

            // Any other rotation keeps x and y as given.
            default:
            {
                break;
            }
        }

        // map from image coordinates to metering region
        int meteringX = (int) Math.round(focusX * (bounds.getWidth() - 1));
        int meteringY = (int) Math.round(focusY * (bounds.getHeight() - 1));

        // make it have a size
        int meteringWidth = (int) Math.round(bounds.getWidth() / 10.0);
        int meteringHeight = (int) Math.round(bounds.getHeight() / 10.0);

        // center the selected area
        meteringX -= meteringWidth / 2;
        meteringY -= meteringHeight / 2;

        // make sure the ROI is inside the image with minimum size like expected
        if (meteringX < 0) 
        {
            meteringX = 0;
        }

        if (meteringY < 0) 
        {
            meteringY = 0;
        }
        
        // Largest origin that keeps the rectangle within the last pixel. With width 4000 this is
        // 4000 - 1 - 400 = 3599.
        int tempWidth = bounds.getWidth() - 1 - meteringWidth;
        int tempHeight = bounds.getHeight() - 1 - meteringHeight;
        
        if (meteringX > tempWidth) 
        {
            meteringX = tempWidth;
        }

        if (meteringY > tempHeight) 
        {
            meteringY = tempHeight;
        }

        return MeteringRectangleFactory.create(meteringX, meteringY, meteringWidth, meteringHeight, 1);
    }

    /**
     * Gets the generic Preview/still specific Size from CameraInfo.
     *
     * <p>The size that can be entered into the Camera API is depending on the lens distortion
     * correction enablement. If the lens distortion correction is enabled we should use the active
     * size if the lens distortion correction is disabled we should use the pre correction active
     * array size.
     *
     * <p>For SDK 28, there is additional check to verify if lens distortion correction is supported
     * in the first place. If it is not supported the default size is returned.
     *
     * @param cameraInfo camera information used to retrieve size.
     * @param builder supported capture request
     * @return size of camera specific for a type
     */
    public static Size computeSize(CameraInfo cameraInfo, CaptureRequest.Builder builder) 
    {
        // Below SDK 28, or without distortion correction support, the default size is returned.
        if (Build.VERSION.SDK_INT >= 28 && supportsDistortionCorrection(cameraInfo)) 
        {
            Integer mode = builder.get(CaptureRequest.DISTORTION_CORRECTION_MODE);
            // A null mode counts as correction off, which selects the pixel array.
            boolean enabled = mode != null && mode != CaptureRequest.DISTORTION_CORRECTION_MODE_OFF;
            Rect size = enabled ? cameraInfo.getActiveArray() : cameraInfo.getPixelArray();
            return SizeFactory.create(size.width(), size.height());
        } 

        return cameraInfo.getDefaultSize();
    }

    @TargetApi(28)
    public static boolean supportsDistortionCorrection(CameraInfo cameraInfo) 
    {
        int[] capabilities = cameraInfo.getCapabilities();
        // Null capabilities count as none, so the result is false.
        if (capabilities == null) 
        {
            capabilities = new int[0];
        }

        // Any non-zero entry counts as support.
        return Arrays.stream(capabilities).filter(MeteringUtils::isNonZero).count() > 0;
    }

    public static boolean isNonZero(int capability) 
    {
        return capability != 0;
    }

    public static class MeteringRectangleFactory 
    {
        public static MeteringRectangle create(int x, int y, int width, int height, int meteringWeight) 
        {
            return new MeteringRectangle(x, y, width, height, meteringWeight);
        }
    }

    public static class SizeFactory 
    {
        public static Size create(int width, int height) 
        {
            return new Size(width, height);
        }
    }
}
