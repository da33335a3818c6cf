/*
 * Shared plumbing for binder proxies: it holds the remote binder and builds and sends request
 * parcels on behalf of subclasses.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterfaceBase(IBinder iBinder, String str) {
        this.binder = iBinder;
        // The interface token is fixed; the passed descriptor is not used
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequest() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * Sends the request synchronously (flags 0), rethrows any exception the remote side wrote into
     * the reply, and returns the reply, which the caller then owns and must recycle. The request
     * is always recycled here, so callers must not reuse it; on a RuntimeException the reply is
     * recycled before the exception is rethrown.
     */
    protected final Parcel transactAndReadReply(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
