package app.recorder;

/**
 * Style resource id holder.
 */
public final class StyleResources {
    /**
     * Holds a fixed style resource id, read through this class.
     */
    public static final int styleResId;

    static {
        styleResId = 2131755171;
    }
}
