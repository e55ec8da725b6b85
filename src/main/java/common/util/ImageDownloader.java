/*
 * Lets a Glide request end in a saved copy of its source file instead of a displayed image.
 * SaveListener is attached to the request and Callback is used as its target; when the load
 * succeeds, the listener copies the source file's bytes to the destination and reports the result
 * to the Callback. Loads into any other kind of target pass through unchanged.
 */
package common.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps a copy of a picture Glide loaded from a file and hands the copy to a {@link Callback}. */
public class ImageDownloader {

    /** Once the source has loaded, copies it to dest and gives dest to the target when it is a Callback. */
    public static class SaveListener implements RequestListener<Drawable> {
        /**
         * The copy is made from the source file's bytes, not from the decoded drawable, so the
         * saved file keeps its original format and quality.
         */
        private final File dest;
        private final File src;

        public SaveListener(File dest, File src) {
            this.dest = dest;
            this.src = src;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (target instanceof Callback) ((Callback) target).onFailed();
            // Returning true tells Glide the failure has been handled, so the target's own failure
            // callback is not invoked.
            return true;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false for an ordinary target lets Glide deliver the image to it as usual.
            if (!(target instanceof Callback)) return false;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                ((Callback) target).onSuccess(dest);
            } catch (Exception e) {
                ((Callback) target).onFailed();
            }
            // Returning true keeps Glide from also passing the drawable to the Callback, whose
            // handlers are empty.
            return true;
        }
    }

    /** Told whether the copy was made. */
    public abstract static class Callback extends CustomTarget<Drawable> {
        /**
         * Called when either the load or the copy fails.
         */
        public abstract void onFailed();

        public abstract void onSuccess(File file);

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
