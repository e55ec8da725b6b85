package app.device;

import android.media.ExifInterface;
import android.media.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Saves an {@link Image} into the specified {@link File}.
 */
public class ImageSaver implements Runnable 
{
    /** The image to save */
    public Image image;

    /** The file we save the image into. */
    public File file;

    /** The orientation of the image in degrees. We'll store this in the EXIF tag. */
    public int orientation;

    /** Used to report the status of the save action. */
    public SaveCallback callback;

    /**
     * Leaves the references null and orientation 0. Set image, file and callback before run.
     */
    public ImageSaver() 
    {
    }

    /**
     * Creates a new {@link ImageSaver}.
     *
     * @param image the image we want to save
     * @param file the file we want to save into
     * @param orientation the orientation of the image
     * @param callback interface for reporting save completion or error
     */
    public ImageSaver(Image image, File file, int orientation, SaveCallback callback) 
    {
        this.image = image;
        this.file = file;
        this.orientation = orientation;
        this.callback = callback;
    }

    /**
     * Converts a device orientation in degrees to an EXIF orientation value.
     */
    public final int toExifOrientation(int deviceOrientation) 
    {
        switch (deviceOrientation) 
        {
            case 90 :
                return 6;
            case 180 :
                return 3;
            case 270 :
                return 8;
            case 0 :
                // fall through
            default :
                return 1;
        }
    }

    /**
     * IO failures are only printed. The file then keeps no orientation tag, and no callback is
     * told.
     */
    public void writeExifOrientation(String pathName, int orientation) 
    {
        try 
        {
            ExifInterface exif = new ExifInterface(pathName);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(orientation)));
            exif.saveAttributes();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run() 
    {
        // Only the first plane is copied, which suits single-plane formats such as JPEG.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        // Copying consumes the buffer, leaving its position at the end.
        buffer.get(bytes);
        FileOutputStream output = null;
        try 
        {
            output = StreamOpener.open(file);
            output.write(bytes);
            String pathName = file.getAbsolutePath();
            writeExifOrientation(pathName, orientation);
            // Reached only after the bytes and the EXIF step. A failed EXIF write still counts as
            // success here.
            callback.onSaved(pathName);
        } 
        catch (IOException e) 
        {
            // Covers failure to open or write. onSaved is then never called.
            callback.onError("IOError", "Failed saving image");
        } 
        finally 
        {
            // The image is closed on every path so its buffer returns to its source.
            image.close();
            if (null != output) 
            {
                try 
                {
                    output.close();
                } 
                catch (IOException e) 
                {
                    // A close failure can report an error even after onSaved has already fired.
                    callback.onError("cameraAccess", e.getMessage());
                }
            }
        }
    }

    public interface SaveCallback 
    {
        /** Callback for when an image as successfully saved to disk. */
        void onSaved(String path);

        /** Callback for when an image failed to be saved to disk. */
        void onError(String errorCode, String errorMessage);
    }

    /** Helper for opening the output file stream. */
    public static class StreamOpener 
    {
        /**
         * Opens a {@link FileOutputStream} on the provided {@link File}.
         *
         * @param file the file to open
         * @return the {@link FileOutputStream} on the file
         * @throws FileNotFoundException when file can not be opened as an output stream
         */
        public static FileOutputStream open(File file) throws FileNotFoundException 
        {
            return new FileOutputStream(file);
        }
    }
}
