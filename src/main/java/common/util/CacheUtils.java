/*
 * Frees Glide's in-memory image cache through the app-wide context.
 */
package common.util;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.App;

/** The app's caches held in memory. */
public class CacheUtils {

    /** Drops the images kept in memory; runs on the main thread. */
    public static void clear() {
        Glide.get(App.getContext()).clearMemory();
    }
}
