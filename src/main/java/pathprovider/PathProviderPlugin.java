/*
 * Exposes Android storage paths, free-space figures, media metadata, thumbnail creation and a few
 * system screens to Flutter over the "com.example/path_provider" method channel. onMethodCall
 * dispatches each method name to a branch or helper and answers through the supplied Result. The
 * engine callbacks install and clear the handler and the application context, which most branches
 * read. The activity callbacks keep the activity binding, register this object for activity and
 * permission results, and discard the lazily built StorageHelper on detach. Those results are
 * forwarded to the current StorageHelper when one exists.
 */
package pathprovider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.util.PathUtils;

import app.media.MetadataRetriever;
import app.navigator.FileUtils;

public class PathProviderPlugin implements FlutterPlugin, MethodCallHandler,
    ActivityAware, ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {
    public MethodChannel channel;
    /**
     * Application context, set in onAttachedToEngine and cleared in onDetachedFromEngine;
     * onMethodCall branches dereference it without a null check.
     */
    public Context context;
    /**
     * Built on demand by getOrCreateStorageHelper and nulled in onDetachedFromActivity, so the
     * next attached activity gets a new helper; activity and permission results are routed to it.
     */
    public StorageHelper storageHelper;

    /**
     * Non-null only while an activity is attached; getOrCreateStorageHelper treats null here as
     * "no activity" and returns null.
     */
    public ActivityPluginBinding activityBinding;
    /**
     * Used by getExternalSdcardPath to post to the UI thread and handed to EnvironmentChecker;
     * null between activity detach and attach.
     */
    public Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The Dart side must open a channel with this exact name for its calls to reach
        // onMethodCall.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
            "com.example/path_provider");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops later calls from reaching this instance after the engine lets
        // it go.
        channel.setMethodCallHandler(null);
        context = null;
    }

    /**
     * 获取sd卡可用内存百分比
     *
     * @return sd卡可用内存百分比
     */
    public static int getAvailableStoragePercent() {
        // Only a mounted primary external volume is measured; any other state returns 0, the same
        // value a full volume gives.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdcardDir.getPath());
            long blockCountLong = statFs.getBlockCountLong();
            // 可用的Block的数量
            long availCount = statFs.getAvailableBlocksLong();
            // The multiplication by 100 happens before the division, in long arithmetic, so
            // precision is kept until the final truncation: 253,400 available of 1,000,000 blocks
            // gives 25340000 / 1000000 = 25.
            int result = (int) (availCount * 100 / blockCountLong);
            return result;
        }
        return 0;
    }

    /**
     * Picks the reader by extension: video files go through MetadataRetriever, everything else
     * through ExifInterface. Video values stay as strings, or null when a key is absent, while
     * image width and height are ints. Any exception yields null rather than a partial map.
     */
    public static Map<String, Object> getFileMetadata(Context context, String filename) {
        Map<String, Object> exifNativeData = new HashMap<>();
        try {
            // Without a dot, lastIndexOf gives -1 and substring(0) tests the whole name as the
            // extension.
            int index = filename.lastIndexOf('.');
            String ext = filename.substring(index + 1);
            if (MediaUtils.isVideoExtension(ext)) {
                MediaMetadataRetriever retriever = new MetadataRetriever();
                retriever.setDataSource(filename);

                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String dateTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);

                // Released only after every key is extracted; later steps use only the copied
                // strings.
                retriever.release();

                // The returned array is read as [0] latitude and [1] longitude.
                double[] coordinate = MediaUtils.parseLocation(location);
                exifNativeData.put("width", widthStr);
                exifNativeData.put("height", heightStr);
                exifNativeData.put("duration", durationStr);
                exifNativeData.put("time", MediaUtils.formatDate(dateTime));
                exifNativeData.put("latitude", coordinate[0]);
                exifNativeData.put("longitude", coordinate[1]);
            } else {
                ExifInterface exifInterface = new ExifInterface(filename);
                String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                //fix image size to display rotated photo
                int imageWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int imageLength = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                // A missing orientation tag defaults to 1, ORIENTATION_NORMAL, so such images keep
                // their stored width and height.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                boolean transpose = false;
                // Orientations that turn the picture a quarter turn swap the reported size. For
                // example, a stored 4000x3000 image tagged ROTATE_90 is reported as width 3000 and
                // height 4000. Values not listed, such as the plain flips or 0, fall to default
                // and are also swapped.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        transpose = false;
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        transpose = true;
                        break;
                    default:
                        transpose = true;
                }

                // The EXIF form "YYYY:MM:DD HH:MM:SS" becomes "YYYY-MM-DD HH:MM:SS"; exactly two
                // replacements leave the time colons alone. A null or empty value is stored
                // unchanged.
                if (!TextUtils.isEmpty(dateTime)) {
                    //replace first 2 colon with dash
                    dateTime = dateTime.replaceFirst(":", "-");
                    dateTime = dateTime.replaceFirst(":", "-");
                }

                // The raw GPS attribute strings, which are null when the tag is absent, go to
                // FileUtils.parseGpsCoordinate.
                exifNativeData.put("latitude", FileUtils.parseGpsCoordinate(lat));
                exifNativeData.put("longitude", FileUtils.parseGpsCoordinate(lng));
                exifNativeData.put("time", dateTime);
                exifNativeData.put("width", transpose ? imageLength : imageWidth);
                exifNativeData.put("height", transpose ? imageWidth : imageLength);
            }
            return exifNativeData;
        } catch (Exception err) {
            MediaUtils.logError("getExifInfoByFile", err);
            return null;
        }
    }

    /**
     * Returns the duration in milliseconds. An empty path, a missing file, or any failure while
     * reading metadata gives 0, each logged.
     */
    public static int getVideoDuration(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            MediaUtils.logError("VideoDuration: Video path is null", null);
            return 0;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            MediaUtils.logError("VideoDuration: Video path not found", null);
            return 0;
        }
        int videoDurationMs = 0;
        try {
            MediaMetadataRetriever retriever = new MetadataRetriever();
            retriever.setDataSource(videoPath);
            //get duration audio/video
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // An absent duration key makes parseInt throw on null; the catch then leaves 0.
            videoDurationMs = Integer.parseInt(duration);
            retriever.release();
        } catch (Exception e) {
            MediaUtils.logError("VideoDuration", e);
        }

        return videoDurationMs;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Only stores the binding and registers listeners; the StorageHelper is created later, on
        // first use.
        activityBinding = binding;
        activity = binding.getActivity();

        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
    }


    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        // Flutter calls onDetachedFromActivityForConfigChanges first, which removes the listeners,
        // so re-registering here does not add duplicates.
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Guards against a detach without a prior attach.
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
            activityBinding.removeRequestPermissionsResultListener(this);
        }
        activityBinding = null;
        activity = null;
        // Dropping the helper ensures a later activity never receives one bound to the old
        // activity.
        storageHelper = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    //获取文件夹
    public String getStandardDirectoryName(Integer integer) throws IllegalArgumentException {
        if (integer == null) {
            return null;
        } else {
            switch(integer) {
                case 0:
                    return Environment.DIRECTORY_MUSIC;
                case 1:
                    return Environment.DIRECTORY_PODCASTS;
                case 2:
                    return Environment.DIRECTORY_RINGTONES;
                case 3:
                    return Environment.DIRECTORY_ALARMS;
                case 4:
                    return Environment.DIRECTORY_NOTIFICATIONS;
                case 5:
                    return Environment.DIRECTORY_PICTURES;
                case 6:
                    return Environment.DIRECTORY_MOVIES;
                case 7:
                    return Environment.DIRECTORY_DOWNLOADS;
                case 8:
                    return Environment.DIRECTORY_DCIM;
                case 9:
                    return Environment.DIRECTORY_DOCUMENTS;
                default:
                    throw new IllegalArgumentException("Unknown index: " + integer);
            }
        }

    }

    /**
     * Returns false only when no activity is attached. Otherwise it hands the path to
     * StorageHelper.installApk and reports true regardless of what that call does.
     */
    public boolean installApp(String apkPath) {
        StorageHelper helper = getOrCreateStorageHelper();
        if (helper == null) {
            return false;
        }
        helper.installApk(apkPath);
        return true;
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the size, then a subsampled pass loads
     * pixels. The result is rotated by the EXIF angle and written as JPEG at quality 60. Returns
     * false when decoding yields no bitmap or saving fails.
     */
    public boolean createThumbnail(String originPath, String thumbnailPath,
                                   int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        // Equal inDensity and inTargetDensity keep the decoder from rescaling for screen density.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inScreenDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        BitmapFactory.decodeFile(originPath, options);

        final int width = options.outWidth;
        final int height = options.outHeight;
        final int widthSample = width / maxWidth;
        final int heightSample = height / maxHeight;
        int inSampleSize = 1;
        // The larger of the two samples is used.
        if (widthSample >= 1 & heightSample >= widthSample) {
            inSampleSize = heightSample;
        } else if (widthSample > heightSample & heightSample >= 1) {
            inSampleSize = widthSample;
        }

        options.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two, so 10 decodes at 1/8, here
        // 500x375.
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(originPath, options);
        // Only 90, 180 and 270 rotate; flipped or transposed orientations read as 0 and are left
        // as decoded.
        int digree = readPictureDegree(originPath);
        if (digree > 0) {
            bitmap = rotateBitmap(digree, bitmap);
        }
        File thumbnailFile = new File(thumbnailPath);
        return saveBitmap(Bitmap.CompressFormat.JPEG, bitmap, 60, thumbnailFile);
    }

    @SuppressLint("WrongThread")
    public static boolean saveBitmap(Bitmap.CompressFormat format, Bitmap bitmap, int quality, File file) {
        if (bitmap == null) return false;
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, quality, fos);
        } catch (Throwable t) {
            MediaUtils.logError("saveBitmap", t);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
            bitmap.recycle();
        }
        return true;
    }

    /**
     * getVideoDuration catches metadata failures and returns 0, so such failures reach Dart as
     * success(0); "-10003" is sent only for exceptions that escape it.
     */
    public final void replyVideoDuration(String path, MethodChannel.Result result) {
        try {
            int duration = getVideoDuration(path);
            result.success(duration);
        } catch (Exception e) {
            result.error("-10003", e.getMessage(), e);
        }
    }

    /**
     * The Result is answered later, from StorageHelper's callback. On success it reports the
     * primary external storage directory, not a value from the helper; on error it forwards the
     * helper's code and message.
     */
    private void reportExternalSdcardPath(final StorageHelper helper, final MethodChannel.Result result) {
        helper.getExternalSdcardPath(new StorageHelper.StorageCallback() {
            @Override
            public void onSuccess() {
                File extDir = Environment.getExternalStorageDirectory();
                result.success(extDir.getAbsolutePath());
            }

            @Override
            public void onError(String code, String message) {
                result.error(code, message, null);
            }
        });
    }

    /**
     * Lazily creates one StorageHelper bound to the current activity. It returns null when no
     * activity is attached; a new activity gets a new one.
     */
    public final StorageHelper getOrCreateStorageHelper() {
        if (activityBinding == null) {
            return null;
        }
        if (storageHelper != null) {
            return storageHelper;
        }
        Activity activity = activityBinding.getActivity();
        if (storageHelper == null) {
            storageHelper = new StorageHelper(activity);
        }

        return storageHelper;
    }

    /**
     * getExternalCacheDirs can hold null entries for volumes that are not available. These are
     * skipped, so the list may be shorter than the number of volumes.
     */
    public final List<String> getExternalCacheDirectoryPaths() {
        List<String> paths = new ArrayList<>();
        for (File f : context.getExternalCacheDirs()) {
            if (f != null) {
                String path = f.getAbsolutePath();
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Free bytes are block size times available blocks, for example 4096 * 250,000 =
     * 1,024,000,000. Returns 0 when the volume is not mounted.
     */
    public final long getAvailableSizeBytes() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED
            .equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdcardDir.getPath());
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }
        return 0L;
    }

    /**
     * Reads the EXIF orientation as 90, 180 or 270 degrees. Every other tag value, and any
     * IOException while reading, gives 0.
     */
    public final int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface
                .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            MediaUtils.logError("readPictureDegree", e);
        }
        return degree;
    }

    /**
     * Returns a new filtered bitmap. For 90 and 270 degrees its width and height are swapped
     * relative to the input.
     */
    public final Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getTemporaryDirectory": {
                result.success(context.getCacheDir().getPath());
                break;
            }
            case "getApplicationDocumentsDirectory": {
                result.success(PathUtils.getDataDirectory(context));
                break;
            }
            case "getStorageDirectory": {
                // getExternalFilesDir returns null when shared storage is unavailable; Dart then
                // receives null.
                File file = context.getExternalFilesDir(null);
                result.success(file != null ? file.getAbsolutePath() : null);
                break;
            }
            case "getExternalCacheDirectories": {
                result.success(getExternalCacheDirectoryPaths());
                break;
            }
            case "getAvailableStoragePercent": {
                result.success(getAvailableStoragePercent());
                break;
            }
            case "getDownloadsDirectory": {
                File dirs = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                result.success(dirs.toString());
                break;
            }
            case "getExternalStorageDirectories": {
                // The "type" index goes through getStandardDirectoryName, and the one public
                // directory found is wrapped in a single-element list.
                Integer args = call.argument("type");
                String arg = getStandardDirectoryName(args);
                List<String> paths = new ArrayList<>();
                String path = Environment.getExternalStoragePublicDirectory(arg).toString();
                paths.add(path);
                result.success(paths);
                break;
            }
            case "installApp": {
                // The arguments object itself is the APK path. The error message says the activity
                // is not yet initialized.
                String apkPath = call.arguments.toString();
                boolean installed = installApp(apkPath);
                if (installed) {
                    result.success(true);
                } else {
                    result.error("-1", "activity尚未初始化", null);
                }
                break;
            }
            case "getLibraryDirectory": {
                String path = call.argument("name");
                // Only builds a path under the app's databases directory for the given name;
                // nothing is created.
                path = context.getDatabasePath(path).getAbsolutePath();
                result.success(path);
                break;
            }
            case "getAvailableSize": {
                result.success(getAvailableSizeBytes());
                break;
            }
            case "nativeImageCachePath": {
                // Exports a packaged resource looked up by name and type as a PNG file
                // "cache_<name>" in the files directory. When useCache is true, an existing file
                // is returned as is. Otherwise the file is decoded and written again, overwriting
                // any earlier copy.
                String name = call.argument("name");
                String type = call.argument("type");
                boolean useCache = call.argument("useCache");
                File cacheFile = new File(context.getFilesDir(), "cache_" + name);
                if (useCache && cacheFile.exists()) {
                    result.success(cacheFile.getAbsolutePath());
                    break;
                }
                Resources res = context.getResources();
                int resId = res.getIdentifier(name, type, context.getPackageName());
                // getIdentifier returns 0 when no resource matches the name, type and package.
                if (resId == 0) {
                    result.error("-10004", "resource not found: " + name, null);
                    break;
                }
                // decodeResource returns null for resources it cannot decode as a bitmap.
                // saveBitmap then returns false and the "-10004" error below is sent. PNG is
                // lossless, so the quality argument has no effect.
                Bitmap bmp = BitmapFactory.decodeResource(res, resId);
                boolean saved = saveBitmap(Bitmap.CompressFormat.PNG, bmp, 100, cacheFile);
                if (saved) {
                    result.success(cacheFile.getAbsolutePath());
                } else {
                    result.error("-10004", "bitmap保存失败", null);
                }
                break;
            }
            case "getExternalSdcardPath": {
                final StorageHelper helper = getOrCreateStorageHelper();
                if (helper == null) {
                    result.error("-1", "activity尚未初始化", null);
                    break;
                }
                // This branch returns without replying; reportExternalSdcardPath answers once
                // StorageHelper calls back on the UI thread.
                activity.runOnUiThread(() -> reportExternalSdcardPath(helper, result));
                break;
            }
            case "getApplicationSupportDirectory": {
                result.success(PathUtils.getFilesDir(context));
                break;
            }
            case "thumbnailImage": {
                String originPath = call.argument("path");
                String thumbnailPath = call.argument("thumbPath");
                // The width and height arguments are unboxed to int and used as the maximum
                // thumbnail size.
                int width = call.argument("width");
                int height = call.argument("height");
                boolean created = createThumbnail(originPath, thumbnailPath, width, height);
                result.success(created);
                break;
            }
            case "exifInfo": {
                // The arguments object is the file path; a failed read sends null to Dart.
                Map<String, Object> data = getFileMetadata(context, call.arguments.toString());
                result.success(data);
                break;
            }
            case "mediaScanner": {
                // scanFile runs asynchronously with no completion callback, so the reply is sent
                // before the scan finishes.
                MediaScannerConnection.scanFile(context, new String[]{call.arguments.toString()}, null, null);
                result.success(null);
                break;
            }
            case "getVideoDuration": {
                String videoPath = call.argument("path");
                replyVideoDuration(videoPath, result);
                break;
            }
            case "environmentCheck": {
                EnvironmentChecker checker = new EnvironmentChecker();
                // Receives the current activity, which is null when none is attached.
                Map<String, Object> res = checker.check(activity);
                result.success(res);
                break;
            }
            case "openAdbUI": {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                // The activity is started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        StorageHelper helper = this.storageHelper;
        if (helper == null) {
            return false;
        }
        return helper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StorageHelper helper = this.storageHelper;
        if (helper == null) {
            return false;
        }
        return helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
