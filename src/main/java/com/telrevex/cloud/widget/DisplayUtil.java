/*
 * Turns a ratio code into an aspect ratio expressed as the long side over the short side.
 */
package com.telrevex.cloud.widget;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Preview ratios of the camera views. */
public class DisplayUtil {

    /** Long side over short side for a ratio code: 1 is 4:3, 2 is 16:9, any other (3) the screen's own. */
    public static float getAspectRatio(int rateCode, Resources resources) {
        switch (rateCode) {
            case 1:
                return 4f / 3f;
            case 2:
                return 16f / 9f;
            default:
                DisplayMetrics dm = resources.getDisplayMetrics();
                // Dividing max by min makes the result the same in either orientation: a 1080×2340
                // screen gives 2340/1080 ≈ 2.17 in portrait or landscape.
                return (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
        }
    }
}
