/*
 * Holds one int constant, resourceId, assigned once in a static initializer.
 */
package pathprovider;

public final class ResIdsSecondary {
    public static final int resourceId;

    static {
        resourceId = 2131755171;
    }
}
