/*
 * Client-side binder proxy that turns each AdvertisingIdService call into one synchronous
 * transaction: build a request carrying the interface token, send it with a fixed code, then read
 * the reply. The base class recycles request parcels, and each method here recycles its own reply
 * after reading it.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends RemoteInterfaceBase implements AdvertisingIdService {
    AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // advertising.AdvertisingIdService
    public final String getId() throws RemoteException {
        Parcel request = obtainRequest();
        Parcel reply = transactAndReadReply(1, request);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override // advertising.AdvertisingIdService
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel request = obtainRequest();
        Parcel reply = transactAndReadReply(6, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override // advertising.AdvertisingIdService
    public final boolean setAdTrackingLimited(boolean z) throws RemoteException {
        Parcel request = obtainRequest();
        // The flag must be written after obtainRequest has put the interface token first, since
        // the remote side reads the token before the arguments.
        ParcelHelper.writeBoolean(request, z);
        Parcel reply = transactAndReadReply(2, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
