package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The screen recorder's calls back to its client, as a Binder interface.
 */
public interface IRecordCallback extends IInterface {
    void onRecordingState(int shots, int duration, String text) throws RemoteException;

    void onRecordDir(String dir, boolean keep) throws RemoteException;

    void onStatus(int shots) throws RemoteException;

    void onProgress(int seconds, String text) throws RemoteException;

    void onError(int code) throws RemoteException;

    void onResult(String json, int code) throws RemoteException;

    abstract class Stub extends Binder implements IRecordCallback {
        public Stub() {
            attachInterface(this, IRecordCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
