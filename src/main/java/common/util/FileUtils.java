package common.util;

import com.telrevex.cloud.App;

import java.io.File;

/** The app's folders, under its external files folder (or its files folder when there is none). */
public class FileUtils {

    private static File dir(String name) {
        File root = App.getContext().getExternalFilesDir(null);
        File dir = new File(root != null ? root : App.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** Screen recordings: one folder per recording. */
    public static File getScreenDir() {
        return dir("screen");
    }
}
