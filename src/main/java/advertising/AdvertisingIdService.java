/*
 * Contract for reading an advertising identifier and reading or changing its ad-tracking-limited
 * flag over binder.
 */
package advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isAdTrackingLimited() throws RemoteException;

    boolean setAdTrackingLimited(boolean z) throws RemoteException;
}
