package common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** JPEG files of bitmaps. */
public class ImageUtils {

    /**
     * Writes the bitmap as a JPEG and recycles it; with skipIcc, any embedded colour profile (APP2
     * "ICC_PROFILE" segments) is left out, which some viewers misread. Answers whether the file was written.
     */
    public static boolean saveJpeg(File file, Bitmap bitmap, int quality, boolean skipIcc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        byte[] jpeg = out.toByteArray();
        return FileUtils.writeBytes(file, skipIcc ? stripIcc(jpeg) : jpeg);
    }

    /** The JPEG without its APP2 ICC profile segments; other bytes unchanged. */
    static byte[] stripIcc(byte[] jpeg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length);
        int i = 2;
        out.write(jpeg, 0, Math.min(2, jpeg.length));
        // Segments up to the start of the picture data: marker FF xx, then a two-byte length.
        while (i + 4 <= jpeg.length && (jpeg[i] & 0xFF) == 0xFF && (jpeg[i + 1] & 0xFF) != 0xDA) {
            int length = ((jpeg[i + 2] & 0xFF) << 8 | (jpeg[i + 3] & 0xFF)) + 2;
            boolean icc = (jpeg[i + 1] & 0xFF) == 0xE2 && new String(jpeg, i + 4, Math.min(11, jpeg.length - i - 4)).equals("ICC_PROFILE");
            if (!icc) out.write(jpeg, i, Math.min(length, jpeg.length - i));
            i += length;
        }
        if (i < jpeg.length) out.write(jpeg, i, jpeg.length - i);
        return out.toByteArray();
    }
}
