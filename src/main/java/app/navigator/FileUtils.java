package app.navigator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.media.MetadataRetriever;

import com.tencent.log.FlutterLogPlugin;

public class FileUtils {
    static public String tag = "logger";

    static public void log(String msg) {
        try {
            // Any exception from the log plugin is swallowed, so logging cannot break the caller.
            FlutterLogPlugin.w(msg, Log.DEBUG);
        } catch (Exception e) {
        }
    }

    public static String getMimeType(String path) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        // A missing file gets the wildcard type even when its name has a known extension.
        if (file == null || !file.exists())
            return "*/*";
        String type = file.getName().split("\\.")[file.getName().split("\\.").length - 1].toLowerCase();
        switch (type) {
            case "mp3":
            case "m4a":
            case "flac":
            case "wav":
            case "awb":
                return "audio/*";
            case "mp4":
            case "avi":
            case "rmvb":
            case "flv":
            case "webm":
            case "mov":
                return "video/*";
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
                return "image/*";
            case "doc":
            case "docx":
                return "application/*";
            case "pdf":
                return "application/pdf";
            default:
                return "*/*";
        }
    }

    public static double parseGpsCoordinate(String coordinate) {
        double du = 0;
        // Null or empty input yields 0.0 instead of an error.
        if (coordinate == null || coordinate.length() == 0)
            return du;
        String[] coor_split = coordinate.split(",");
        // Parses an EXIF rational triple of degrees, minutes and seconds, dividing each term by 60
        // to the power of its position: "30/1,15/1,3000/100" gives 30 + 15/60 + 30/3600 = 30.2583.
        for (int i = 0; i < coor_split.length; i++) {
            String[] split2 = coor_split[i].split("/");
            double item = Double.parseDouble(split2[0]) / Double.parseDouble(split2[1]);
            du += item / Math.pow(60, i);
        }
        return du;
    }

    public static int getVersionCode(Context context, String packet) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packet, 0);
            // Returns the package's integer version code; 0 means the package is not installed.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.log("NameNotFoundException: " + e.getMessage());
        }
        return 0;
    }

    public static int getCloudAppVersion(Context context) {
        // For this one device brand the lookup is skipped and 0 is returned.
        if ("Sinfone".equals(Build.BRAND)) {
            return 0;
        }
        return getVersionCode(context, "com.telrevex.mobile");
    }

    public static Map<String, Object> readExifLocation(Context context, String path) {
        Map<String, Object> location = new HashMap<>();
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            String latValue = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lngValue = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String timeValue = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // Rewrites only the first two colons, so the date part uses hyphens while the time
            // part keeps its colons; a null or empty time passes through unchanged.
            String time = TextUtils.isEmpty(timeValue) ? timeValue : timeValue.replaceFirst(":", "-").replaceFirst(":", "-");
            // Absent GPS tags come back null and so are stored as 0.0.
            location.put("latitude", parseGpsCoordinate(latValue));
            location.put("longitude", parseGpsCoordinate(lngValue));
            location.put("time", time);
            return location;
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be read yields null rather than an empty map.
            return null;
        }
    }

    public static String getMediaMimeType(String path) {
        String mime = "*/*";
        if (TextUtils.isEmpty(path)) {
            return mime;
        }
        MetadataRetriever retriever = new MetadataRetriever();
        try {
            retriever.setDataSource(path);
            // On any exception the extension table is used instead and the stack trace is logged.
            mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception ex) {
            mime = FileUtils.getMimeType(path);
            FileUtils.log(FileUtils.tag + " " + Log.getStackTraceString(ex));
        } finally {
            // Runs whether or not extraction succeeded, so the retriever is always released.
            retriever.close();
        }
        return mime;
    }

    static public boolean isMainThread() {
        // True only when called on the thread that owns the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }


    public static boolean shareFile(Context context, String path) {
        File fileObj = new File(path);
        if (!fileObj.exists()) {
            return false;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileObj);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(fileObj);
        }
        shareIntent.setDataAndType(fileUri, getMediaMimeType(fileObj.getPath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // NEW_TASK is set on both intents because the context may not be an activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startChooser(context, chooserIntent);
    }

    public static boolean startChooser(Context context, Intent chooserIntent) {
        if (chooserIntent == null) {
            return false;
        }
        try {
            // Any failure, such as no app being able to handle the intent, is logged and reported
            // as false.
            context.startActivity(chooserIntent);
            return true;
        } catch (Exception e) {
            FileUtils.log("start activity " + chooserIntent.getAction() + " error " + e.getMessage());
            return false;
        }
    }
}
