/*
 * Shows the notice raised when asked permissions are refused. It uses a single shared instance,
 * and the screen that requested the permissions can register what happens when the notice is
 * closed. The listener is a one-time value: it is set before the request and used up by the next
 * show.
 */
package common.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.telrevex.cloud.App;
import com.telrevex.cloud.dialog.MessageDialog;

/**
 * The notice FileUtil shows when asked permissions are refused; the screen that asked sets what closing
 * it does.
 */
public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();
    private DialogInterface.OnDismissListener onDismissListener;

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** What closing the next notice does. */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Shows the notice on the top screen (a toast without one). */
    public void show(String message) {
        // The listener is taken and cleared before anything else, so it applies to one notice
        // only. When no screen is on top, the toast path drops it and it is never called.
        DialogInterface.OnDismissListener listener = onDismissListener;
        onDismissListener = null;
        Activity top = App.getTopActivity();
        if (top == null) {
            ToastUtils.show(message);
            return;
        }
        new MessageDialog().setMessage(message).setSingleButton(null, null).setOnDismissListener(listener).show(top);
    }
}
