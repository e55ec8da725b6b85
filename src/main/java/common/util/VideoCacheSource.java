package common.util;

import java.io.File;

/** Videos taken as evidence. */
public class VideoCacheSource extends CacheSource {

    @Override
    protected File getDir() {
        return FileUtils.getVideoDir();
    }

    @Override
    protected boolean accept(File file) {
        return file.getName().endsWith(".mp4");
    }
}
