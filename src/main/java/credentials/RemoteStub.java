/*
 * Base for service-side binder stubs: it registers itself under a descriptor and routes incoming
 * transactions to dispatchTransaction.
 */
package credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for IBinder interface stubs
 */
public abstract class RemoteStub extends Binder implements IInterface {

    /**
     * Attaching lets queryLocalInterface in the same process return this object instead of a
     * proxy.
     */
    protected RemoteStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user transaction are offered to Binder first
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Rejects data whose interface token, written by createParcel, does not match this
            // stub's descriptor.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchTransaction(code, data, reply, flags);
    }

    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

}
