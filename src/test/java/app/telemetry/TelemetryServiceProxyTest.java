package app.telemetry;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.internal.TelemetryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelemetryServiceProxyTest {
    /** A local telemetry service that keeps the call code and the api id it was sent. */
    public static final class Service extends Binder {
        public int code;
        public int flags;
        public int apiId = -1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(TelemetryServiceProxy.DESCRIPTOR);
            this.code = code;
            this.flags = flags;
            if (data.readInt() != 0) {
                apiId = TelemetryData.CREATOR.createFromParcel(data).zaa();
            }
            return true;
        }
    }

    @Test
    public void logTelemetryDataSendsTheDataOneWay() throws Exception {
        Service service = new Service();
        new TelemetryServiceProxy(service).logTelemetryData(new TelemetryData(7, null));
        assertEquals(1, service.code);
        assertEquals(Binder.FLAG_ONEWAY, service.flags);
        assertEquals(7, service.apiId);
    }
}
