/*
 * Base for client-side binder proxies: createParcel starts a request with the interface token, and
 * transact sends it and waits for the reply. The receiving stub checks that token with
 * enforceInterface.
 */
package credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for IBinder interface proxies
 */
public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel createParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Flags 0 makes the call wait for the reply; readException rethrows any exception sent back.
     * Both parcels are recycled, so requestData must not be reused, and reply contents are
     * discarded.
     */
    protected final void transact(int transactionCode, Parcel requestData) throws RemoteException {
        Parcel replyData = Parcel.obtain();
        try {
            binder.transact(transactionCode, requestData, replyData, 0);
            replyData.readException();
        } finally {
            requestData.recycle();
            replyData.recycle();
        }
    }

}
