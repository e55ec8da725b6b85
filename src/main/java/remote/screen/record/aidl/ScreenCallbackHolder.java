package remote.screen.record.aidl;

import android.os.IInterface;

/**
 * What a client registers with the screen recorder service to hear from it; the service talks to it as a
 * {@link ScreenCallback}.
 */
public interface ScreenCallbackHolder extends IInterface {
}
