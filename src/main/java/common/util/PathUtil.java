package common.util;

import java.io.File;

public class PathUtil {

    /** Where downloaded evidence files go. */
    public static File getDownloadDir() {
        File dir = new File(FileUtils.getRootDir(), "download");
        dir.mkdirs();
        return dir;
    }
}
