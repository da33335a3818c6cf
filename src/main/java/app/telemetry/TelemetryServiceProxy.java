package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Binder proxy of Play services' IClientTelemetryService: logTelemetryData is one-way call 1,
 * carrying the interface token, a 1 (data present) and the TelemetryData parcel.
 */
public final class TelemetryServiceProxy implements IInterface {
	static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

	private final IBinder binder;

	public TelemetryServiceProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	public void logTelemetryData(TelemetryData data) throws RemoteException {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeInterfaceToken(DESCRIPTOR);
			parcel.writeInt(1);
			data.writeToParcel(parcel, 0);
			binder.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
		} finally {
			parcel.recycle();
		}
	}
}
