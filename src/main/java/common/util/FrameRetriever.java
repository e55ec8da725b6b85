/*
 * Wraps a MediaMetadataRetriever so frames can be taken by whole second and the retriever released
 * through try-with-resources. setDataSource must come first; getFrameAtTime is then called any
 * number of times, and close ends the use.
 */
package common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Pictures of a video file at given seconds. */
public class FrameRetriever implements AutoCloseable {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    /** The frame shown at that second (the nearest key frame), or null. */
    public Bitmap getFrameAtTime(int second) {
        // The second is converted to the microseconds the retriever expects, so 3 becomes
        // 3,000,000; a long multiply avoids int overflow.
        return retriever.getFrameAtTime(second * 1000000L);
    }

    @Override
    public void close() {
        try {
            // A failure while releasing is ignored so that closing never throws.
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
