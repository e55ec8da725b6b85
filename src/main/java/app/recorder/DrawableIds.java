/*
 * Names the mipmap icons for the four states of a check-list row, so callers use these names
 * instead of R.
 */
package app.recorder;

import com.telrevex.cloud.R;

/** The state icons of the check list's rows. */
public final class DrawableIds {
    public static final int iconPending = R.mipmap.check_wait;
    public static final int iconRunning = R.mipmap.check_running;
    public static final int iconFailure = R.mipmap.check_error;
    public static final int iconSuccess = R.mipmap.check_finish;
}
