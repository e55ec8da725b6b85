/*
 * Counts elapsed whole seconds from start and delivers them to onTick on the main thread until the
 * set duration is reached. The constructor builds one Timer and one TimerTask; start schedules
 * that task at a fixed rate, and the task calls stop itself when time is up.
 */
package app.recorder;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    public int durationSeconds;
    public long startTime;
    public final Handler handler;
    public TimerTask task;
    public Timer timer;

    public CountdownTimer() {
        handler = new Handler(Looper.getMainLooper());
        timer = new Timer();
        // Elapsed time is measured from startTime rather than counted per run, so a late run still
        // reports the true second; the tick equal to durationSeconds is posted before the timer
        // stops.
        task = new TimerTask() {
            private void postTick(int time) {
                onTick(time);
            }

            @Override
            public void run() {
                int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
                handler.post(() -> postTick(second));
                if (second >= durationSeconds) {
                    stop();
                }
            }
        };
    }

    /**
     * Example: 3725 gives 01:02:05, 125 gives 02:05.
     */
    public static String formatTime(int seconds) {
        if (seconds >= 3600) {
            return formatHourTime(seconds);
        } else {
            return formatMinuteTime(seconds);
        }
    }

    public static String formatHourTime(int seconds) {
        int remainder = seconds % 3600;
        int hour = seconds / 3600;
        int minute = remainder / 60;
        int second = remainder % 60;
        Locale locale = Locale.CHINESE;
        return String.format(locale, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String formatMinuteTime(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        return String.format(Locale.CHINESE, "%02d:%02d", minute, second);
    }

    /**
     * A cancelled Timer and an already scheduled TimerTask cannot be scheduled again, so each
     * instance starts once; the first tick runs immediately with 0.
     */
    public void start(int durationSeconds, int intervalSeconds) {
        this.durationSeconds = durationSeconds;
        startTime = System.currentTimeMillis();
        timer.scheduleAtFixedRate(task, 0, intervalSeconds * 1000L);
    }

    public void stop() {
        timer.cancel();
        task.cancel();
    }

    public void onTick(int seconds) {
        throw null;
    }
}
