/*
 * Shared setup and steps for the capture tests in this package. logInWithCamera puts location,
 * permissions and a back camera in place before logging in. The other helpers tap views and drain
 * the main looper, raise a camera preview's surface callbacks, and find, build and answer the
 * screens and upload service that the app started. They read these from Robolectric's record of
 * started activities and services. openTile goes from the main screen through a home tile and
 * keeps that main screen in the static main field.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.main.MainActivity;
import com.telrevex.cloud.ui.main.MainActivityTest;
import com.telrevex.cloud.ui.login.NotarySelectActivityTest;
import com.telrevex.cloud.widget.CameraPreviewView;
import com.telrevex.cloud.widget.EvidStatusSwitch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.AccountRoutes;

/**
 * Where the capture tests start: a logged-in user whose phone has a back camera, allows the camera,
 * microphone, storage and location, and is located (as the notary picker's test locates it).
 */
class Capture {

    static void logInWithCamera(BackendRule backend) {
        // Location, permissions and a camera are all in place before the login, so screens opened
        // after it find them.
        new NotarySelectActivityTest().locateInHangzhou();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back camera, and it is the only camera registered.
        ShadowCamera.addCameraInfo(0, back);
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
    }

    /** A tap, after which the main looper runs (ButterKnife lets the next tap through only then). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The camera view's surface comes up, as the device shows it: the camera opens and previews. */
    static void showPreview(CameraPreviewView camera) {
        SurfaceView surface = (SurfaceView) camera.getChildAt(0);
        // Robolectric's fake surface never calls back on its own, so each registered callback is
        // handed surfaceCreated here.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /**
     * The intent of the screen the app started last of that class, passing over the others (such as the
     * permission request, Android's own screen); null when there is none.
     */
    static Intent started(Class<? extends Activity> screen) {
        // getNextStartedActivity removes each intent it returns, so screens passed over here can
        // no longer be found by a later call.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    /** The screen of that class that the app started, created and resumed as Android would. */
    static <A extends Activity> A next(Class<A> screen) {
        // Takes its intent through started, so it consumes the same queue; setup runs create,
        // start and resume.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The screen's answer goes back to the screen that opened it for a result. */
    static void answer(Activity caller, Activity screen) {
        // Hands the result code and intent that the screen set to the caller's onActivityResult,
        // matched by the screen's own intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The upload service that the start asked for on its way to the main screen, started as the system starts it. */
    static ServiceController<UploadFileService> startUploads() {
        // Takes the next started service intent, whichever it is, so the upload service must be
        // the next one queued.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(UploadFileService.class, start).create().startCommand(0, 1);
    }

    /** Opens a capture screen directly. */
    static <A extends Activity> A open(Class<A> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The main screen that openTile went through. */
    static MainActivity main;

    /** From the start to the main screen, taps the home tile with that icon; answers the screen it opens. */
    static <A extends Activity> A openTile(int icon, Class<A> screen) {
        main = MainActivityTest.open();
        // 300 ms of looper time lets the main screen's delayed work run before the tiles are read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView tiles = laidOut(main);
        // Tile positions in the RecyclerView are taken to match FUNCTION_ICONS indices; every tile
        // whose icon matches is clicked.
        for (int i = 0; i < AccountUtil.FUNCTION_ICONS.length; i++) {
            if (AccountUtil.FUNCTION_ICONS[i] == icon) tiles.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
        return next(screen);
    }

    /** Taps the tab of the status switch that shows the text, once a list load lets it be tapped. */
    static void tapTab(EvidStatusSwitch tabs, String text) {
        View tab = tab(tabs, text);
        // Tabs stay disabled until a list load finishes, so the tap waits for the tab to be
        // enabled.
        BackendRule.await(tab::isEnabled);
        tab.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The tab of the status switch that shows the text. */
    static View tab(EvidStatusSwitch tabs, String text) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Only TextView children count, and contentEquals matches styled text as well as plain
            // text.
            if (tab instanceof TextView && text.contentEquals(((TextView) tab).getText())) return tab;
        }
        throw new AssertionError("no tab " + text);
    }
}
