/*
 * Checks the proxy's wire format against a fake Binder that answers transaction code 1, code 2 and
 * any other code, so each proxy call must use the matching code and interface token.
 */
package advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceProxyTest {
    @Test
    public void callsReachTheServiceAndReadItsReply() throws Exception {
        // A one-element array so the anonymous Binder can change a flag that later calls read.
        boolean[] limited = {false};
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Fails the call unless the proxy wrote this interface token first.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The exception header precedes every reply value, so the proxy must read it
                // before the result.
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("ad-id-1");
                } else if (code == 2) {
                    // Code 2 stores the flag sent as an int and answers 1, which
                    // setAdTrackingLimited(true) must report as true.
                    limited[0] = data.readInt() != 0;
                    reply.writeInt(1);
                } else {
                    // Any other code, as used by isAdTrackingLimited, returns the stored flag as 0
                    // or 1.
                    reply.writeInt(limited[0] ? 1 : 0);
                }
                return true;
            }
        };
        AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(service);
        assertEquals("ad-id-1", proxy.getId());
        assertFalse(proxy.isAdTrackingLimited());
        assertTrue(proxy.setAdTrackingLimited(true));
        assertTrue(proxy.isAdTrackingLimited());
        // Sending false and then reading false shows the flag follows each call rather than
        // staying fixed.
        proxy.setAdTrackingLimited(false);
        assertFalse(proxy.isAdTrackingLimited());
    }
}
