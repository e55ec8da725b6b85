/*
 * Declares the screen recorder service's Binder calls, all keyed by a task id. Stub attaches the
 * implementing object under ScreenService's class name, and asInterface looks it up by that name.
 * A service object can therefore be recovered only from a binder of this same process.
 */
package remote.screen.record.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The screen recorder service's Binder interface. A task (the client's package) owns the recording it
 * started; the service answers 10 to another task's start.
 */
public interface ScreenService extends IInterface {
    boolean isRecording(String taskId) throws RemoteException;

    void registerCallback(String taskId, ScreenCallbackHolder callback) throws RemoteException;

    void onRecordStop(String taskId) throws RemoteException;

    int startRecord(String taskId, String dir, int duration, long startTime, boolean landscape, boolean report,
                    int mode, String evidId) throws RemoteException;

    abstract class Stub extends Binder implements ScreenService {
        public Stub() {
            attachInterface(this, ScreenService.class.getName());
        }

        /** The service behind a binder of this process; null for another's. */
        public static ScreenService asInterface(IBinder binder) {
            // queryLocalInterface returns only an object attached in this process, so a proxy
            // binder gives null here. The cast holds because Stub's constructor attaches an object
            // that implements ScreenService.
            return binder == null ? null : (ScreenService) binder.queryLocalInterface(ScreenService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
