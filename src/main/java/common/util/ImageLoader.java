package common.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.http.ApiClient;

/** Shows an image of a url or a file path in an ImageView (Glide). */
public class ImageLoader {

    public static void load(Context context, ImageView view, Object url) {
        Glide.with(context).load(url).into(view);
    }

    public static void load(Fragment fragment, ImageView view, Object url) {
        Glide.with(fragment).load(url).into(view);
    }

    public static void loadAvatar(Context context, ImageView view, String userId, String photoUploadTime, String token) {
        load(context, view, avatarUrl(userId, photoUploadTime, token));
    }

    public static void loadAvatar(Fragment fragment, ImageView view, String userId, String photoUploadTime, String token) {
        load(fragment, view, avatarUrl(userId, photoUploadTime, token));
    }

    /** The server's picture of the user; the upload time makes a new picture a new address. */
    private static String avatarUrl(String userId, String photoUploadTime, String token) {
        return System.getProperty(ApiClient.BASE_URL_PROPERTY, ApiClient.DEFAULT_BASE_URL).replaceFirst("/?$", "/")
                + "user/avatar?userId=" + userId + "&t=" + photoUploadTime + "&token=" + token;
    }
}
