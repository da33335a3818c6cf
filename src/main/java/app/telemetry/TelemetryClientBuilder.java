package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * Builds the telemetry service client when Play services' API manager connects
 * ClientTelemetryClient.API.
 */
final class TelemetryClientBuilder extends Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> {
	@Override
	public TelemetryServiceClient buildClient(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options,
			ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		return new TelemetryServiceClient(context, looper, settings, options, connectionCallbacks, connectionFailedListener);
	}
}
