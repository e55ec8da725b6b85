/*
 * Android activity that connects a NavigatorPlugin to the Flutter engine's Dart executor when it
 * is created and detaches the plugin when it is destroyed. onCreate calls Signature.init before
 * initPlugin, and activity results are forwarded to the plugin while one exists. The flutterPlugin
 * field is the shared state: null means nothing is attached.
 */
package com.telrevex.cloud;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.zenvatro.Signature;

import app.device.KeyEventPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Objects;

import messenger.EngineMessenger;

import app.navigator.NavigatorPlugin;

public class MainActivity extends KeyEventPlugin {

    public final void initPlugin() {
        // Returns early once a plugin exists, so repeated calls never set up the channel twice or
        // create a second NavigatorPlugin.
        if (this.flutterPlugin != null) return;
        FlutterEngine flutterEngine = getEngine();
        // Throws NullPointerException right away if getEngine has no engine yet.
        Objects.requireNonNull(flutterEngine);
        EngineMessenger binaryMessenger = flutterEngine.getDartExecutor();
        setupChannel(binaryMessenger);
        this.flutterPlugin = new NavigatorPlugin(binaryMessenger);
        flutterPlugin.attachActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterPlugin != null) {
            flutterPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Signature.init(this);
        initPlugin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (flutterPlugin != null) {
            flutterPlugin.detachActivity();
        }
        // Clearing the field makes later onActivityResult calls skip the plugin, and lets a later
        // initPlugin attach a fresh one.
        flutterPlugin = null;
    }

    public NavigatorPlugin flutterPlugin;

    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        // API 33 and up uses the builder, and API 28 to 32 uses the label-and-bitmap constructor.
        // Both replace the incoming description with the app name and launcher icon. Below 28 the
        // caller's description passes through unchanged.
        if (Build.VERSION.SDK_INT >= 33) {
            taskDescription = new ActivityManager.TaskDescription.Builder()
                    .setLabel(getString(R.string.app_name))
                    .setIcon(R.mipmap.ic_launcher).build();
        } else if (Build.VERSION.SDK_INT >= 28) {
            taskDescription = new ActivityManager.TaskDescription(
                    getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }
        super.setTaskDescription(taskDescription);
    }
}
