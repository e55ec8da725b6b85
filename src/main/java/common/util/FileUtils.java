/*
 * Lays out the app's storage folders and handles the files that screen-recording evidence goes
 * through. It builds upload records in the app database, hands finished evidence to
 * UploadFileService, moves leftover recordings into their evidence folders and clears cache
 * copies. Every folder getter goes through dir, which recreates the folder, so callers can write
 * into it right away. syncEvid first saves the records through queueEvid and only then wakes the
 * service on the main thread, so the service always finds the records it is handed.
 */
package common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/** The app's folders, under its external files folder (or its files folder when there is none), and file chores. */
public class FileUtils {

    private static File dir(String name) {
        File dir = new File(getRootDir(), name);
        // mkdirs runs on every call, so a folder deleted in the meantime comes back before it is
        // returned. A failure is ignored here and only shows up when writing.
        dir.mkdirs();
        return dir;
    }

    public static File getRootDir() {
        File root = App.getContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, in which case the
        // internal files folder is used.
        return root != null ? root : App.getContext().getFilesDir();
    }

    /** Makes the app's folders. */
    public static void init() {
        for (String name : new String[]{"screen", "record", "video", "picture", "cache", "temp", "media", "export"}) dir(name);
    }

    /** Screen recordings: one folder per recording. */
    public static File getScreenDir() {
        return dir("screen");
    }

    public static File getRecordDir() {
        return dir("record");
    }

    public static File getVideoDir() {
        return dir("video");
    }

    public static File getPictureDir() {
        return dir("picture");
    }

    public static File getCacheDir() {
        return dir("cache");
    }

    public static File getTempDir() {
        return dir("temp");
    }

    public static File getMediaDir() {
        return dir("media");
    }

    public static File getExportDir() {
        return dir("export");
    }

    /** Bytes free where the app keeps its files. */
    public static long getAvailableSize() {
        return getRootDir().getUsableSpace();
    }

    /** Bytes in a file, or in everything under a folder. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // The sum is taken recursively over the folder's entries. An unreadable folder lists as
        // empty through listFiles and adds 0.
        for (File f : listFiles(file, null)) size += getSize(f);
        return size;
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static String formatFileSize(Context context, File file) {
        return formatSize(context, getSize(file));
    }

    /** Deletes what is under dir, and dir itself when deleteSelf is set (a file is simply deleted). */
    public static void deleteDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) return;
        if (dir.isDirectory()) {
            // Children are always deleted with deleteSelf set, so only the top folder can survive,
            // and only when deleteSelf is false.
            for (File f : listFiles(dir, null)) deleteDir(f, true);
        }
        if (deleteSelf || dir.isFile()) dir.delete();
    }

    /** Never null. */
    public static File[] listFiles(File dir, FilenameFilter filter) {
        File[] files = dir.listFiles(filter);
        // File.listFiles returns null when the path is not a folder or cannot be read; the empty
        // array lets callers loop without a null check.
        return files == null ? new File[0] : files;
    }

    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Returns whatever compress reports. A file that opened but failed to compress can be
            // left behind partly written.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBytes(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hands a stored evidence's file to the upload service: the file's upload record (by path, so a new
     * evidence id replaces the old), and the evidence marked waiting for upload (99912). A registered
     * evidence is handed on at once, the service started or its scan restarted; an offline one waits for
     * its record's dump.
     */
    public static void syncEvid(EvidBean evid) {
        queueEvid(evid);
        if (evid.isOfflineEvid()) return;
        // The service instance is read and called on the main thread. If no instance exists yet,
        // starting the service is enough, because its own scan picks up the records saved just
        // above.
        new Handler(Looper.getMainLooper()).post(() -> {
            UploadFileService service = UploadFileService.instance;
            if (service == null) App.getContext().startService(new Intent(App.getContext(), UploadFileService.class));
            else service.onEvidsAdded(Collections.singletonList(evid));
        });
    }

    /** The upload record and the mark alone, for the upload service's own workers, whose scan runs. */
    public static void queueEvid(EvidBean evid) {
        File file = new File(evid.localPath);
        FileInfoBean info = new FileInfoBean();
        info.evidId = evid.evidId;
        info.name = file.getName();
        info.path = file.getPath();
        // length() is 0 when the local file is missing, so the record then shows an empty total.
        info.total = file.length();
        evid.evidStatus = 99912;
        ContentValues values = new ContentValues();
        values.put(EvidBean.EVID_STATUS, evid.evidStatus);
        // The upload record is saved before the status update, so the evidence is never marked for
        // upload without a record for its file.
        App.getDb().save(info);
        App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{evid.evidId});
    }

    /** Records each file of a screen recording evidence (its video and screenshots) for the upload, none of it sent yet. */
    public static void saveEvidInfo(EvidBean evid) {
        // Only the .mp4 video and the .jpg screenshots in the recording's own folder are recorded;
        // other files there are skipped.
        for (File file : listFiles(evid.getScreenAbsolutePath().getParentFile(), (dir, name) -> name.endsWith(".mp4") || name.endsWith(".jpg"))) {
            FileInfoBean info = new FileInfoBean();
            info.evidId = evid.evidId;
            info.name = file.getName();
            info.path = file.getPath();
            info.total = file.length();
            App.getDb().save(info);
        }
    }

    /**
     * Moves recordings left in the app's files folder (name.mp4, still being processed) into their
     * evidence folder under the screen folder (name/name.mp4); one already there is dropped.
     */
    public static void processCacheFiles(File[] files) throws IOException {
        for (File file : files) {
            // The last four characters are removed, on the assumption of a ".mp4"-style extension.
            // For example, "abc.mp4" goes to screen/abc/abc.mp4.
            String name = file.getName().substring(0, file.getName().length() - 4);
            File target = new File(new File(getScreenDir(), name), file.getName());
            target.getParentFile().mkdirs();
            // Renaming is tried first. Copying is the fallback, since renameTo fails when the two
            // folders lie on different storage.
            if (!target.exists() && !file.renameTo(target)) {
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, target);
                }
            }
            // The source is deleted in every case, including when the target already existed and
            // nothing was moved.
            file.delete();
        }
    }

    /** Writes what the stream holds to the file. */
    public static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream. The caller owns the input
            // stream and closes it.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    /** Drops the files-folder copy of a screen recording once its evidence folder holds it. */
    public static void removeScreenCache(EvidBean evid) {
        // The cache copy is deleted only once the evidence folder holds the recording, so the only
        // existing copy is never lost.
        if (evid.getScreenAbsolutePath().exists()) new File(App.getContext().getFilesDir(), evid.getScreenName()).delete();
    }
}
