/*
 * Binder interface whose client-side Proxy sends requestStatus as a one-way transaction with code
 * 1. The request parcel carries the interface token and then the callback binder, and no reply
 * parcel is used.
 */
package restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestrictionsBackportService extends IInterface {
    void requestStatus(RestrictionsCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements RestrictionsBackportService {
        public static final int DEFAULT_RESULT;

        static {
            DEFAULT_RESULT = 0;
        }

        public static class Proxy implements RestrictionsBackportService {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void requestStatus(RestrictionsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    // The cast requires a RestrictionsCallback.Stub; any other implementation
                    // throws ClassCastException.
                    data.writeStrongBinder((RestrictionsCallback.Stub) callback);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the
                    // remote side and passes no reply parcel.
                    if (!this.mRemote.transact(1, data, null, 1)) {
                        int defaultResult = Stub.DEFAULT_RESULT;
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
