package app.telemetry;

import android.content.Context;

import q3.i_2;

import u2.a_2;
import u2.d_2;

import w2.s_2;
import w2.u_2;
import w2.v_2;

public final class ClientTelemetryClient extends d_2<v_2> implements u_2 {
	private static final a_2.g_2<TelemetryServiceClient> CLIENT_KEY = new a_2.g_2();
	private static final a_2.a_3<TelemetryServiceClient, v_2> CLIENT_BUILDER = new TelemetryClientBuilder();
	/**
	 * The key and builder are shared statics, so every client instance refers to the same API
	 * object.
	 */
	private static final a_2<v_2> API = new a_2("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
	public static final int NO_FLAGS = 0;

	public ClientTelemetryClient(Context context, v_2 options) {
		super(context, API, options, d_2.a_2.c);
	}

	@Override
	public final i_2 a(s_2 telemetryData) {
		com.google.android.gms.common.api.internal.d_2.a_2 builder = com.google.android.gms.common.api.internal.d_2.a();
		builder.d(i3.d_2.a);
		builder.c(false);
		builder.b(new TelemetryRequestCall(telemetryData));
		return this.f(builder.a());
	}
}
