/*
 * The Play services connection used by ClientTelemetryClient to reach the client telemetry
 * service. It names the service descriptor, the start action, the minimum version and the API
 * features. It sends the options' extras with the service request. When the service is bound,
 * createServiceInterface turns the binder into a TelemetryServiceProxy that TelemetryRequestCall
 * then calls.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;

public final class TelemetryServiceClient extends GmsClient {
	private final TelemetryLoggingOptions options;

	public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		// The options are kept so that their extras can be attached to each get-service request.
		super(context, looper, 270, settings, connectionCallbacks, connectionFailedListener);
		this.options = options;
	}

	@Override
	protected final Bundle getGetServiceRequestExtraArgs() {
		return this.options.zaa();
	}

	@Override
	protected final String getServiceDescriptor() {
		// This descriptor must equal the one passed to queryLocalInterface in createServiceInterface(), or a
		// same-process implementation is never found.
		return "com.google.android.gms.common.internal.service.IClientTelemetryService";
	}

	@Override
	protected final String getStartServiceAction() {
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	protected final boolean getUseDynamicLookup() {
		return true;
	}

	@Override
	public final int getMinApkVersion() {
		return 203400000;
	}

	@Override
	protected final IInterface createServiceInterface(IBinder binder) {
		Object service;
		// A null binder yields a null service. A local object of type TelemetryServiceProxy, found
		// through the shared descriptor, is reused directly. Any other binder is wrapped in a new
		// proxy.
		if (binder == null) {
			service = null;
		} else {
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
	public final Feature[] getApiFeatures() {
		return zaf.zab;
	}
}
