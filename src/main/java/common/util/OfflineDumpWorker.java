package common.util;

import android.app.Activity;
import android.content.Context;

import com.telrevex.cloud.dialog.MessageDialog;

/**
 * Guards a recording that is kept on the device until it is uploaded: it starts only with room for it,
 * and ends by itself when the room runs out.
 */
public class OfflineDumpWorker {
    /** Free bytes a recording needs to start, and below which it is ended. */
    static final long START_BYTES = 500L << 20, STOP_BYTES = 100L << 20;

    private final Context context;
    private boolean stopped;

    public OfflineDumpWorker(Context context) {
        this.context = context;
    }

    public void checkBeforeStart(Activity activity, Runnable start) {
        if (FileUtils.getAvailableSize() >= START_BYTES) {
            stopped = false;
            start.run();
        } else {
            new MessageDialog().setTitle("存储空间不足").setMessage("请清理手机存储空间后再录制")
                    .setPositiveButton(null, null).show(activity);
        }
    }

    /** Called each second of the recording. */
    public void checkDuringRecord(Activity activity, Runnable stop) {
        if (stopped || FileUtils.getAvailableSize() >= STOP_BYTES) return;
        stopped = true;
        ToastUtils.show("存储空间不足，已自动结束录制");
        stop.run();
    }
}
