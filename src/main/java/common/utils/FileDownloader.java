package common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import common.util.FileUtils;

/** Saves a picture that Glide loads into a file. */
public class FileDownloader {

    public interface Callback {
        void onFailure();

        void onSuccess(File file);
    }

    /** A Glide target that writes the loaded picture to its file as JPEG, then tells the callback. */
    public static class FileTarget extends CustomTarget<Drawable> {
        private final File file;
        private Callback callback;

        public FileTarget(File file) {
            this.file = file;
        }

        public FileTarget setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            Bitmap bitmap;
            if (resource instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) resource).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(Math.max(1, resource.getIntrinsicWidth()), Math.max(1, resource.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                resource.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                resource.draw(new Canvas(bitmap));
            }
            boolean saved = FileUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 100);
            if (callback != null) {
                if (saved) callback.onSuccess(file);
                else callback.onFailure();
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (callback != null) callback.onFailure();
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
