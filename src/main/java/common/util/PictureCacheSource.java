package common.util;

import java.io.File;

/** Photos taken as evidence. */
public class PictureCacheSource extends CacheSource {

    @Override
    protected File getDir() {
        return FileUtils.getPictureDir();
    }

    @Override
    protected boolean accept(File file) {
        return file.getName().endsWith(".jpg");
    }
}
