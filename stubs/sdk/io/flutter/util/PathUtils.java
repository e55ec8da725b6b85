// Stand-in for the Flutter engine's io.flutter.util.PathUtils.
package io.flutter.util;

import android.content.Context;

public final class PathUtils {
    public static String getFilesDir(Context context) {
        return context.getFilesDir().getPath();
    }

    public static String getDataDirectory(Context context) {
        return context.getDir("flutter", Context.MODE_PRIVATE).getPath();
    }
}
