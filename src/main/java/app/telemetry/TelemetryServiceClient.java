package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import v2.h_2;

import w2.g_2;
import w2.v_2;

public final class TelemetryServiceClient extends g_2 {
	private final v_2 options;

	public TelemetryServiceClient(Context context, Looper looper, w2.d_2 settings, v_2 options, v2.c_2 connectionCallbacks, h_2 connectionFailedListener) {
		super(context, looper, 270, settings, connectionCallbacks, connectionFailedListener);
		this.options = options;
	}

	@Override
	protected final Bundle A() {
		// The connection bundle comes from the options passed at construction.
		return this.options.b();
	}

	@Override
	protected final String E() {
		// This descriptor must equal the one passed to queryLocalInterface in s(), or a
		// same-process implementation is never found.
		return "com.google.android.gms.common.internal.service.IClientTelemetryService";
	}

	@Override
	protected final String F() {
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	protected final boolean I() {
		return true;
	}

	@Override
	public final int h() {
		return 203400000;
	}

	@Override
	protected final IInterface s(IBinder binder) {
		Object service;
		// A null binder yields null rather than a proxy.
		if (binder == null) {
			service = null;
		} else {
			// In the same process the binder returns the local object and it is used directly.
			// Otherwise calls go through a TelemetryServiceProxy wrapping the remote binder.
			IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
			if (localInterface instanceof TelemetryServiceProxy) {
				service = (TelemetryServiceProxy) localInterface;
			} else {
				service = new TelemetryServiceProxy(binder);
			}
		}
		return (TelemetryServiceProxy) service;
	}

	@Override
	public final t2.e_2[] v() {
		return i3.d_2.b;
	}
}
