/*
 * A Google Play services API client that sends TelemetryData to the client telemetry service. The
 * static key, builder and Api object tell GoogleApi how to create and find the
 * TelemetryServiceClient connection. log wraps the data in a TelemetryRequestCall and submits it
 * as a best-effort write. The returned Task completes when the remote call has handed the data
 * over.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.base.zaf;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class ClientTelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
	private static final Api.ClientKey<TelemetryServiceClient> CLIENT_KEY = new Api.ClientKey();
	private static final Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> CLIENT_BUILDER = new TelemetryClientBuilder();
	private static final Api<TelemetryLoggingOptions> API = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
	public static final int NO_FLAGS = 0;

	public ClientTelemetryClient(Context context, TelemetryLoggingOptions options) {
		super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
	}

	@Override
	public final Task log(TelemetryData telemetryData) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		// Declares the features listed in zaf.zaa as required for the call. Because
		// auto-resolution is turned off, the library does not try to resolve them when they are
		// missing.
		builder.setFeatures(zaf.zaa);
		builder.setAutoResolveMissingFeatures(false);
		builder.run(new TelemetryRequestCall(telemetryData));
		return this.doBestEffortWrite(builder.build());
	}
}
