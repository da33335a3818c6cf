/*
 * A remote call that passes its stored TelemetryData to the connected telemetry service and then
 * completes the task with a null result.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryRequestCall implements RemoteCall {
	public final TelemetryData request;

	public TelemetryRequestCall(TelemetryData request) {
		this.request = request;
	}

	@Override
	public final void accept(Object client, Object completionSource) throws RemoteException {
		TelemetryServiceClient serviceClient = (TelemetryServiceClient) client;
		TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
		TelemetryData request = this.request;
		int flags = ClientTelemetryClient.NO_FLAGS;
		((TelemetryServiceProxy) serviceClient.getService()).logTelemetryData(request);
		taskCompletionSource.setResult((Void) null);
	}
}
