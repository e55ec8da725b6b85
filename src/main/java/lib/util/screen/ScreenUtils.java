package lib.util.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** The screen's rotation: 0, 1, 2, 3 for 0, 90, 180, 270 degrees. */
public class ScreenUtils {
    private static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};

    public static int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** Keeps the activity at that rotation (0 is upright portrait). */
    public static void setRotation(Activity activity, int rotation) {
        activity.setRequestedOrientation(ORIENTATIONS[rotation & 3]);
    }
}
