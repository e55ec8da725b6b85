/*
 * Chooses a preview frame rate from the list a camera reports.
 */
package com.telrevex.cloud.widget;

import java.util.List;

/** Picks the preview frame rate of the camera views. */
public class FrameRateUtil {

    /** The highest supported rate up to 30 fps; 20 when the camera names none. */
    public static int chooseFrameRate(List<Integer> rates) {
        int best = 0;
        if (rates != null) {
            for (int rate : rates) {
                // Example: [15, 24, 60] gives 24, because 60 is over the cap. A null or empty
                // list, or one with only rates above 30, leaves best at 0 and so gives 20.
                if (rate <= 30 && rate > best) best = rate;
            }
        }
        return best > 0 ? best : 20;
    }
}
