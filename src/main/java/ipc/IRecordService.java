package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The screen recorder service's Binder interface; its name is also the action a client binds with.
 */
public interface IRecordService extends IInterface {
    String DESCRIPTOR = "ipc.IRecordService";

    boolean isRecording(String packageName) throws RemoteException;

    void registerCallback(String packageName, IRecordCallback callback) throws RemoteException;

    int startRecord(String packageName, String recordPath, int duration, long baseTime, boolean audioEnabled,
                    boolean addMic, int micStatus, String reportInfo) throws RemoteException;

    void stopRecord(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IRecordService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process; null for another's. */
        public static IRecordService asInterface(IBinder binder) {
            return binder == null ? null : (IRecordService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
