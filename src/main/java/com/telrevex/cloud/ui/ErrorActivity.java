/*
 * install replaces the default uncaught-exception handler with CrashHandler, which keeps the
 * previous handler. On a crash the handler logs the trace and schedules this activity about one
 * second later through AlarmManager, with the trace as EXTRA_TEXT. It then marks the app as not
 * running and kills its own process. The relaunched activity shows the trace above a button that
 * restarts the app from its launch intent in a fresh task.
 */
package com.telrevex.cloud.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;

import common.util.LogUtils;
import common.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ErrorActivity extends Activity implements View.OnClickListener {


    /**
     * Each handler captures whatever is installed when it is built, so a second install chains to
     * the first CrashHandler as its default.
     */
    public static void install(Context context) {
        CrashHandler crashHandler = new CrashHandler(context);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Override
    public void onClick(View v) {
        // NEW_TASK with CLEAR_TASK discards the current task, this screen included, so the app
        // starts over from its launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Set by CrashHandler in restart mode; when absent it is null and the text view stays
        // empty.
        String txt = intent.getStringExtra(Intent.EXTRA_TEXT);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView txtV = new TextView(this);
        txtV.setText(txt);
        // Puts the launcher icon above the trace text.
        txtV.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_launcher, 0, 0);

        layout.addView(txtV);

        Button btn = new Button(this);
        btn.setText("重启" + getString(R.string.app_name));
        btn.setOnClickListener(this);

        layout.addView(btn);

        // Wrapping in a ScrollView lets a long trace scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        scrollView.setBackgroundColor(Color.WHITE);

        setContentView(scrollView);

    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Modes for handleException; MODE_NONE and any unlisted value make it return false.
         */
        private static final int MODE_NONE = 0;
        private static final int MODE_SAVE_LOG = 1;
        private static final int MODE_RESTART = 2;
        private Context context;

        /**
         * The handler present before install ran; may be null.
         */
        private final Thread.UncaughtExceptionHandler defaultHandler;

        private void killProcess() throws IOException {
            // Kills the own process by pid, so nothing keeps running before the alarm relaunches
            // the error screen (through the platform: a shell "kill -9" of a host's pid 0 would hit
            // the whole process group).
            Log.e("crash", "kill " + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        private boolean handleException(Throwable ex, int mode) {
            switch (mode) {
                case MODE_SAVE_LOG:
                    // A Toast needs a Looper, so a new thread prepares one and loops. The
                    // one-second sleep gives the toast time to show before handleException
                    // returns.
                    final String logPath = saveStackTrace(ex);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            ToastUtils.wrap(Toast.makeText(context, "错误日志存放在：" + logPath, Toast.LENGTH_LONG)).show();
                            Looper.loop();
                        }
                    });
                    thread.start();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    break;
                case MODE_RESTART:
                    // The trace is both logged and handed to ErrorActivity as EXTRA_TEXT.
                    String txt = Log.getStackTraceString(ex);
                    LogUtils.error(txt);
                    Intent intent = new Intent(context, ErrorActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, txt);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent _intent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The system holds the alarm, so it can still start ErrorActivity after this
                    // process is killed. RTC does not wake a sleeping device, so delivery may then
                    // be later.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, _intent);
                    break;
                default:
                    return false;
            }

            return true;
        }

        private String saveStackTrace(Throwable ex) {
            //获取当前时间
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.SIMPLIFIED_CHINESE).format(new Date());
            File file = null;
            FileOutputStream stream = null;

            File path = null;

            // With a null parent, File takes the name alone, a path relative to the process
            // working directory.
            file = new File(path, time + ".txt");
            try {
                stream = new FileOutputStream(file);//将异常信息写入
                stream.write(Log.getStackTraceString(ex).getBytes());
            } catch (Exception e) {
                // Write failures are only logged; the path is returned whether or not the file was
                // written.
                Log.e("crash", "", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return file.getAbsolutePath();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("crash", "", ex);
            // With a previous handler present, restart mode is scheduled and returns true, so the
            // else branch kills the process. With no previous handler, short-circuiting skips
            // handleException, and the process is killed without a restart.
            if (defaultHandler != null && !handleException(ex, MODE_RESTART)) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                // Clears the running flag before the process dies.
                App.setRunning(false);
                try {
                    killProcess();
                } catch (IOException e1) {
                    Log.e("crash", "", e1);
                }
            }
        }

        private CrashHandler(Context context) {
            this.context = context;
            // Read before install replaces it, so this is the earlier handler.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }
}
