package com.telrevex.cloud;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import java.io.Closeable;
import java.io.IOException;

public class App extends Application {

    public static App instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Bundle bundle = new Bundle();
        bundle.putBoolean("enableJavaLog", true);
        bundle.putBoolean("enableNativeLog", true);
        bundle.putBoolean("enableUnexpLog", true);
        bundle.putBoolean("enableANRLog", false);
        bundle.putBoolean("enablePaLog", false);
        bundle.putBoolean("enableLaunchLog", false);
        bundle.putBoolean("enableMemLog", false);
        bundle.putBoolean("enableH5PageLog", false);
        bundle.putBoolean("enablePowerLog", false);
        UMCrash.initConfig(bundle);

        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "website");

        UMConfigure.setLogEnabled(false);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
