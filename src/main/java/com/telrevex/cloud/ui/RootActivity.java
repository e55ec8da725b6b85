/*
 * A routing activity whose INDEX extra chooses the next step. 1 starts the upload service and the
 * main screen, 3 stops the service and opens login, 2 stops it and shuts down, and any other
 * value, a missing extra included, opens the welcome screen. launch uses CLEAR_TOP so an existing
 * instance receives the index in onNewIntent. onPause sets index to 2 so the next onResume
 * finishes this activity after it has handed off.
 */
package com.telrevex.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.telrevex.cloud.App;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.login.LoginRegisterActivity;
import com.telrevex.cloud.ui.login.WelcomeActivity;
import com.telrevex.cloud.ui.main.MainActivity;

import common.util.ActivityUtils;
import common.util.FileUtil;

public class RootActivity extends Activity {

    private int index;

    private void startCompatService(Intent intent) {
        // On API 26 and up, a service started with startForegroundService must call
        // startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    public static void launch(Context context, int index) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra("android.intent.extra.INDEX", index);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        FileUtil.initWindow(this);
        super.onCreate(savedInstanceState);
        App.setRunning(true);
        // Overwritten at once by onNewIntent, which reads the extra with a default of 0.
        index = 2;
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra gives 0 and takes the default branch.
        index = intent.getIntExtra("android.intent.extra.INDEX", 0);
        switch (index) {
            case 1:
                startCompatService(new Intent(this, UploadFileService.class));
                ActivityUtils.start(this, MainActivity.class);
                break;
            case 3:
                stopService(new Intent(this, UploadFileService.class));
                ActivityUtils.start(this, LoginRegisterActivity.class);
                break;

            case 2:
                stopService(new Intent(this, UploadFileService.class));
                App.setRunning(false);
                finish();
                return;
            default:
                ActivityUtils.start(this, WelcomeActivity.class);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // After any pause, the next resume finishes this activity, so returning to it never leaves
        // a blank screen.
        index = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (index == 2) {
            finish();
        }
    }


}
