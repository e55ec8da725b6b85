package common.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.telrevex.cloud.App;

/** Short toasts from any thread. */
public class ToastUtils {

    public static void show(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
        else new Handler(Looper.getMainLooper()).post(() -> show(text));
    }

    public static void show(int resId) {
        show(App.getContext().getText(resId));
    }

    /** Shows msg when cond holds; answers cond. */
    public static boolean showIf(boolean cond, String msg) {
        if (cond) show(msg);
        return cond;
    }

    /** Shows msg when value is empty; answers whether it is. */
    public static boolean showIfEmpty(String value, String msg) {
        return showIf(TextUtils.isEmpty(value), msg);
    }

    /** The toast itself, for a caller that shows it on a thread with its own looper. */
    public static Toast wrap(Toast toast) {
        return toast;
    }
}
