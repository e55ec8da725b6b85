package app.recorder;

/**
 * Dimension resource id holder.
 */
public final class DimenResources {
    /**
     * Holds a fixed dimension resource id, read through this class.
     */
    public static final int dimenResId;

    static {
        dimenResId = 2131165269;
    }
}
