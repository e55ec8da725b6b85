/*
 * Loads thumbnails of files into ImageViews on a pool of five threads, caching each 300x300
 * thumbnail as a JPEG in the Activity's cache directory. load tags the view with the file path and
 * queues a LoadTask. The task builds or reuses the cached thumbnail, decodes it, and posts it to
 * the UI thread only if the Activity is still alive and the view still carries that path.
 */
package app.recorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import pathprovider.PathProviderPlugin;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Held weakly so queued tasks do not keep a closed Activity alive; each task rechecks it
     * before and after decoding.
     */
    public WeakReference<Activity> activityRef;
    public ExecutorService executor = Executors.newFixedThreadPool(5);
    public PathProviderPlugin cache = new PathProviderPlugin();

    public ImageLoader(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void load(ImageView view, File file) {
        String path = file.getAbsolutePath();
        executor.execute(new LoadTask(view, path));
    }

    public class LoadTask implements Runnable {
        public ImageView view;
        public String path;

        public LoadTask(ImageView view, String path) {
            this.view = view;
            view.setTag(ViewIds.galleryButton, path);
            this.path = path;
        }

        private void showBitmap(Bitmap bitmap) {
            // the view may have been reused for another file meanwhile
            if (path.equals(view.getTag(ViewIds.galleryButton))) {
                view.setImageBitmap(bitmap);
            }
        }

        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The cache file is named after the path's hashCode, so the same path maps to the same
            // thumbnail on later loads.
            File file = new File(activity.getCacheDir(), path.hashCode() + ".jpg");
            String tag = file.getAbsolutePath();
            if (!file.exists()) {
                cache.createThumbnail(path, tag, 300, 300);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(tag);
            activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> showBitmap(bitmap));
        }
    }
}
