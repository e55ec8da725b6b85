/*
 * close() releases the retriever and swallows any exception, so closing never throws.
 */
package app.media;

import android.media.MediaMetadataRetriever;

/**
 * A MediaMetadataRetriever that closes quietly.
 */
public class MetadataRetriever extends MediaMetadataRetriever {
    @Override
    public void close() {
        try {
            release();
        } catch (Exception ignored) {
        }
    }
}
