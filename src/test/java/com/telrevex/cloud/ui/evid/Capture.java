package com.telrevex.cloud.ui.evid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.login.NotarySelectActivityTest;
import com.telrevex.cloud.widget.CameraPreviewView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountRoutes;

/**
 * Where the capture tests start: a logged-in user whose phone has a back camera, allows the camera,
 * microphone, storage and location, and is located (as the notary picker's test locates it).
 */
class Capture {

    static void logInWithCamera(BackendRule backend) {
        new NotarySelectActivityTest().locateInHangzhou();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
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
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }
}
