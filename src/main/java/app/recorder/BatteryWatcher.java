/*
 * Tracks battery level and charging status from the system battery broadcast and turns them into
 * warnings around a capture. The constructor registers the instance for ACTION_BATTERY_CHANGED,
 * onReceive stores the latest percent and status, and getBatteryState classifies them. guardAction
 * checks before an action and warnIfLowBattery checks while it runs. Both show their messages
 * through showDialog, which keeps at most one dialog of this instance open in the dialog field.
 */
package app.recorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

import com.telrevex.cloud.dialog.MessageDialog;

public class BatteryWatcher extends BroadcastReceiver {
    public int batteryPercent;
    public int batteryStatus;
    public MessageDialog dialog;
    /**
     * Time of the last low-battery toast in milliseconds; warnIfLowBattery throttles the toast
     * with it and resets it to 0 once the level recovers.
     */
    public long lastToastTime;

    public BatteryWatcher(Context context) {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // the fields are filled before the first change.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void clearDialog(DialogInterface dialog) {
        this.dialog = null;
    }

    /**
     * The three run helpers adapt dialog button callbacks to a Runnable, ignore the dialog and
     * button index, and skip a null runnable.
     */
    public static void runPositive(Runnable runnable, DialogInterface dialog, int which) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void runNegative(Runnable runnable, DialogInterface dialog, int which) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void runNeutral(Runnable runnable, DialogInterface dialog, int which) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * State 2 shows a toast at most once per 5000 ms: with lastToastTime 10000, a check at 14000
     * shows nothing and one at 15001 shows it again. State 3 runs runnable first, then a
     * one-button dialog whose button runs stop; with a null context the runnable still runs but no
     * dialog appears.
     */
    public void warnIfLowBattery(Context context, Runnable runnable, Runnable stop) {
        int state = getBatteryState();
        switch (state) {
            case 2:
                if (context == null) {
                    return;
                }
                long time = System.currentTimeMillis();
                if (time - lastToastTime > 5000) {
                    Toast.makeText(context, "当前电量不足20%，为防止您的证据丢失，" +
                            "电量达到5%时将自动停止当前取证，请及时充电", Toast.LENGTH_SHORT).show();
                    lastToastTime = time;
                }
                break;
            case 3:
                if (runnable != null) {
                    runnable.run();
                }
                showSimpleDialog(context, "电量不足", "当前电量不足5%，" +
                        "为防止您的证据丢失，本次取证已自动停止，请充电后取证", stop);
                break;
            case 1:
                lastToastTime = 0;
        }
    }

    /**
     * Gate before an action: when charging or above 20%, runnable runs at once without a null
     * check; at state 2 the user picks continue (runnable) or end (stop); at state 3 only a dialog
     * whose button runs stop is shown.
     */
    public void guardAction(Context context, Runnable runnable, Runnable stop) {
        int state = getBatteryState();
        switch (state) {
            case 2:
                showDialog(context, "电量不足", "当前电量不足20%，" +
                        "为防止您的证据丢失，电量达到5%时将自动停止当前取证，请及时充电", "继续取证",
                        runnable, "结束取证", stop);
                break;
            case 3:
                showSimpleDialog(context, "电量不足", "当前电量不足5%，" +
                        "为防止您的证据丢失，请充电后取证", stop);
                break;
            default:
                runnable.run();
        }
    }

    // 1: charging or above 20%, 2: at most 20%, 3: at most 5%
    public int getBatteryState() {
        // Example: not charging at 20% gives 2, at 5% gives 3, at 21% gives 1; charging at 3%
        // gives 1.
        if (!isCharging() && batteryPercent <= 20) {
            if (batteryPercent > 5) {
                return 2;
            }
            return 3;
        }
        return 1;
    }

    public final boolean isCharging() {
        return batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Any dialog still held is dismissed first. A non-null text2 gives two buttons (text2/run2
     * negative, text1/run1 positive), otherwise one button with text1/run1. Outside an Activity
     * the window type comes from AppUtil and is applied only when non-zero.
     */
    public final void showDialog(Context context, CharSequence title, CharSequence message,
                            String text1, Runnable run1, String text2, Runnable run2) {
        if (context == null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new MessageDialog();
        dialog.setTitle(title)
                .setOnDismissListener(this::clearDialog)
                .setMessage(message);
        if (text2 != null) {
            dialog.setNegativeButton(text2, (dialog, which) -> runNegative(run2, dialog, which))
                    .setPositiveButton(text1, (dialog, which) -> runPositive(run1, dialog, which));
        } else {
            dialog.setSingleButton(text1, (dialog, which) -> runNeutral(run1, dialog, which));
        }
        int type = 0;
        if (!(context instanceof Activity)) {
            type = AppUtil.getWindowType();
        }
        if (type != 0) {
            dialog.setWindowType(type);
        }
        dialog.show(context);
    }

    public final void showSimpleDialog(Context context, CharSequence title,
                                  CharSequence message, Runnable run1) {
        showDialog(context, title, message, "我知道了", run1, null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        batteryStatus = intent.getIntExtra("status", -1);
        // Integer percent, e.g. level 37 of scale 50 gives 74; missing extras give level 0 and
        // status -1, which counts as not charging.
        batteryPercent = level * 100 / scale;
    }
}
