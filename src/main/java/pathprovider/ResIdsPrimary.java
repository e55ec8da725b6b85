/*
 * Holds one int constant, resourceId, assigned once in a static initializer.
 */
package pathprovider;

public final class ResIdsPrimary {
    public static final int resourceId;

    static {
        resourceId = 2131427372;
    }
}
