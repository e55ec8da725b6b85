package common.util;

import java.io.File;

/** Screen recordings: a folder each, holding {@code name/name.mp4}. */
public class ScreenCacheSource extends CacheSource {

    @Override
    protected File getDir() {
        return FileUtils.getScreenDir();
    }

    @Override
    protected boolean accept(File file) {
        return file.isDirectory();
    }
}
