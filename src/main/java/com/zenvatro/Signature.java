/*
 * Finishes the given activity with a toast when its package's signature cannot be obtained.
 */
package com.zenvatro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.recorder.AppUtil;

/**
 * The app's signature check: a build that carries no signing certificate (unsigned or stripped)
 * does not open the screen.
 */
public final class Signature {
    public static void init(Activity activity) {
        try {
            // Passes only when AppUtil.getSignature returns non-null for this package's
            // signatures.
            if (AppUtil.getSignature(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES)) != null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Toast.makeText(activity, "应用签名校验失败", Toast.LENGTH_SHORT).show();
        // finish() only asks for the activity to close, so the caller's code after init still
        // runs.
        activity.finish();
    }
}
