/*
 * Application class holding process-wide state in static fields: the current user, the database,
 * the top activity and a few flags, read through static getters. onCreate must run before any of
 * them is useful. It sets instance, opens the database, reloads the saved user from prefs and
 * starts tracking activities. It also configures crash reporting and analytics, and reports
 * low-memory and termination events to the screen-recording plugin.
 */
package com.telrevex.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.ui.ErrorActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.zenvatro.flutter_screen_recording.FlutterScreenRecordingPlugin;
import com.zenvatro.table.TableDao;

import common.util.PasswordEncoder;
import common.util.PrefUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

public class App extends Application {

    /**
     * Set in onCreate; until then getContext and getInstance answer null.
     */
    public static App instance;
    /**
     * Created along with the class, but usable only after init has run in onCreate.
     */
    private static final TableDao db = new TableDao();
    private static UserBean user;
    /**
     * The most recently created or resumed activity, cleared when that same activity is destroyed.
     */
    private static Activity topActivity;
    private static boolean running;
    private static boolean forceActivityStarting;

    public static Context getContext() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The logged-in user; after a restart the one last saved. Null before any login. (Not getUser:
     * the framework jar this builds against has a hidden ContextWrapper.getUser().)
     */
    public static UserBean getAccount() {
        return user;
    }

    /** Keeps the user for this run and stores it for the next. */
    public void saveUser(UserBean user) {
        // The static field changes at once, and the prefs copy is what onCreate loads on the next
        // start. saveUser(null) stores Gson's "null", which parses back to a null user.
        App.user = user;
        PrefUtils.putString("file_user", "user", new Gson().toJson(user));
    }

    /** The app's database; WelcomeActivity opens it again by init(ctx, AppConstants.DATABASE_NAME). */
    public static TableDao getDb() {
        return db;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    /** The key of the offline evidence records: made once, then kept in the prefs. */
    public static String getSecretKey() {
        // On the first call no key is found, so a random UUID is encoded, saved and returned;
        // later calls return the stored value.
        String key = PrefUtils.getString("file_common", "secret_key");
        if (TextUtils.isEmpty(key)) {
            key = PasswordEncoder.encode(UUID.randomUUID().toString());
            PrefUtils.putString("file_common", "secret_key", key);
        }
        return key;
    }

    public static void setRunning(boolean running) {
        App.running = running;
    }

    public static void setForceActivityStarting(boolean starting) {
        forceActivityStarting = starting;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ErrorActivity.install(this);
        // Must come before anything calls getDb.
        db.init(this, AppConstants.DATABASE_NAME);
        String saved = PrefUtils.getString("file_user", "user");
        // With no saved user, user stays null, so getAccount answers null until a login.
        user = TextUtils.isEmpty(saved) ? null : new Gson().fromJson(saved, UserBean.class);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both created and resumed set the top activity, so it follows whichever screen
                // came to the front last.
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current top, so destroying a
                // background screen leaves the top unchanged.
                if (topActivity == activity) topActivity = null;
            }
        });

        // Crash-report options: Java, native and unexpected-exit logs are on, and the rest are
        // off.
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

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FlutterScreenRecordingPlugin.reportRecordMessage(this, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The level goes both as a number and in the message text; for example, level 15 gives
        // "onTrimMemory:15".
        FlutterScreenRecordingPlugin.reportRecordError(this, level, "onTrimMemory:" + level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FlutterScreenRecordingPlugin.reportRecordMessage(this, "onTerminate");
    }

    /**
     * Closes without throwing: null is ignored and an IOException is only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
