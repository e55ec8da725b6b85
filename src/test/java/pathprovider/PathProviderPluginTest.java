/*
 * Tests the path_provider channel. The directory methods answer the app's cache folder, files
 * folder, private folder flutter and a database path. exifInfo reads size, time and GPS from a
 * JPEG the test writes and tags, and the same fields from video metadata seeded through
 * ShadowMediaMetadataRetriever. getVideoDuration answers 0 for a path with no metadata, and
 * exifInfo answers null for a file it cannot read.
 */
package pathprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.telrevex.cloud.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The path_provider channel: directories, and the metadata of files the test made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathProviderPluginTest {
    private static final String PATHS = "com.example/path_provider";

    @Test
    public void answersTheAppDirectories() {
        Dart dart = new Dart();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getCacheDir().getPath(), dart.call(PATHS, "getTemporaryDirectory", null));
        assertEquals(app.getFilesDir().getPath(), dart.call(PATHS, "getApplicationSupportDirectory", null));
        assertEquals(app.getDir("flutter", Context.MODE_PRIVATE).getPath(), dart.call(PATHS, "getApplicationDocumentsDirectory", null));
        // The name argument picks the database file whose absolute path is returned.
        assertEquals(app.getDatabasePath("evid.db").getAbsolutePath(), dart.call(PATHS, "getLibraryDirectory", Map.of("name", "evid.db")));
    }

    @Test
    public void exifInfoReadsAPhotosSizeTimeAndPlace() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is 40 pixels wide and 30 high.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Degrees, minutes and seconds as rationals: 30 + 15/60 = 30.25.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "30/1,15/1,0/1");
        // 120 + 30/60 = 120.5.
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "120/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:01:02 10:11:12");
        // With a 90° rotation the plugin swaps the sides, so the 40×30 image is reported as 30
        // wide and 40 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Map<?, ?> info = (Map<?, ?>) new Dart().call(PATHS, "exifInfo", photo.getPath());
        assertEquals(30.25, info.get("latitude"));
        assertEquals(120.5, info.get("longitude"));
        // The EXIF colons in the date are answered as dashes.
        assertEquals("2024-01-02 10:11:12", info.get("time"));
        assertEquals(30, info.get("width"));
        assertEquals(40, info.get("height"));
    }

    @Test
    public void videoDurationAndExifComeFromTheVideosMetadata() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The file is left empty, and all its metadata comes from the shadow, keyed by this path.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DATE, "20240102T101112.000Z");
        // An ISO 6709 location string that the plugin reads as latitude 30.25 and longitude 120.5.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION, "+30.2500+120.5000/");
        Dart dart = new Dart();
        assertEquals(65000, dart.call(PATHS, "getVideoDuration", Map.of("path", video.getPath())));
        // A path with no seeded metadata gives a duration of 0.
        assertEquals(0, dart.call(PATHS, "getVideoDuration", Map.of("path", video.getPath() + ".missing")));
        Map<?, ?> info = (Map<?, ?>) dart.call(PATHS, "exifInfo", video.getPath());
        // Width and duration come back as strings here, while getVideoDuration answers a number.
        assertEquals("1080", info.get("width"));
        assertEquals("65000", info.get("duration"));
        assertEquals(30.25, info.get("latitude"));
        assertEquals(120.5, info.get("longitude"));
        // The expected time goes through MediaUtils.formatDate, so it follows that method's
        // format.
        assertEquals(MediaUtils.formatDate("20240102T101112.000Z"), info.get("time"));
    }

    @Test
    public void exifInfoOfAnUnreadableFileIsNull() {
        assertNull(new Dart().call(PATHS, "exifInfo", "/no/such/photo.jpg"));
    }
}
