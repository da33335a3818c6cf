package app.telemetry;

import q3.j_2;

import v2.i_2;

import w2.s_2;

public final class TelemetryRequestCall implements i_2 {
	public final s_2 request;

	public TelemetryRequestCall(s_2 request) {
		this.request = request;
	}

	@Override
	public final void a(Object client, Object completionSource) {
		TelemetryServiceClient serviceClient = (TelemetryServiceClient) client;
		j_2 taskCompletionSource = (j_2) completionSource;
		s_2 request = this.request;
		int flags = ClientTelemetryClient.NO_FLAGS;
		((TelemetryServiceProxy) serviceClient.D()).logTelemetryData(request);
		taskCompletionSource.c((Void) null);
	}
}
