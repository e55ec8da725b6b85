/*
 * Gives plain names to the recorder's layout resources: the control overlay, the toast, the check
 * dialog and its row, and the screenshot manager.
 */
package app.recorder;

import com.telrevex.cloud.R;

/** The recorder's layouts. */
public final class LayoutIds {
    public static final int controlView = R.layout.recorder_control;
    public static final int toastView = R.layout.recorder_toast;
    public static final int checkDialog = R.layout.recorder_check_dialog;
    public static final int checkItem = R.layout.check_dialog_item;
    public static final int shotManager = R.layout.recorder_shot_manager;
}
