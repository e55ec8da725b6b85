package common.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/** Shows an image of a url or a file path in an ImageView (Glide). */
public class ImageLoader {

    public static void load(Context context, ImageView view, Object url) {
        Glide.with(context).load(url).into(view);
    }

    public static void load(Fragment fragment, ImageView view, Object url) {
        Glide.with(fragment).load(url).into(view);
    }
}
