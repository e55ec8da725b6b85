/*
 * A single shared instance holding a flag that records whether a permission request is on screen;
 * volatile makes a write on one thread visible on others.
 */
package common.util;

/** The app-wide state screens share: whether a permission request is on screen. */
public class AppState {
    private static final AppState INSTANCE = new AppState();
    private volatile boolean permissionRequesting;

    public static AppState getInstance() {
        return INSTANCE;
    }

    public void setPermissionRequesting(boolean requesting) {
        permissionRequesting = requesting;
    }
}
