/*
 * Declares the calls a screen recorder service makes back into its client over Binder, reporting
 * how a recording goes from start to its final JSON result. Stub is the base a client extends. Its
 * constructor attaches the object under this interface's class name, so a lookup in the same
 * process with that name returns the object itself.
 */
package remote.screen.record.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The screen recorder service's calls back to its client, as a Binder interface.
 */
public interface ScreenCallback extends ScreenCallbackHolder {
    /** A client that binds again to a running recording: its shot count and elapsed time. */
    void onProgress(int shots, int seconds, String text) throws RemoteException;

    /** Capture began (the check passed). */
    void onStart(String text) throws RemoteException;

    /** Once a second: the elapsed seconds and their text. */
    void onTick(int seconds, String text) throws RemoteException;

    /** The recording ended: its result as JSON, and why it ended. */
    void onFinish(String json, int code) throws RemoteException;

    void onError(int code) throws RemoteException;

    void onPause(String text) throws RemoteException;

    void onResume() throws RemoteException;

    /** The number of screenshots changed. */
    void onStatus(int shots) throws RemoteException;

    abstract class Stub extends Binder implements ScreenCallback {
        public Stub() {
            // Attaching under ScreenCallback's class name is what lets queryLocalInterface with
            // that same name find this object in-process.
            attachInterface(this, ScreenCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
