package common.util;

import java.io.File;

/** Live audio recordings. */
public class LiveRecordCacheSource extends CacheSource {

    @Override
    protected File getDir() {
        return FileUtils.getRecordDir();
    }

    @Override
    protected boolean accept(File file) {
        return file.getName().endsWith(".mp3");
    }
}
