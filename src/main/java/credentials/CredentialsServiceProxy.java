package credentials;

import android.os.IBinder;

/**
 * Binder proxy of Play services' ICredentialsService, as CredentialsClient hands it out. No call of
 * the service is made by the app, so it carries only the binder and the interface token.
 */
public final class CredentialsServiceProxy extends RemoteProxy {
    static final String DESCRIPTOR = "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";

    CredentialsServiceProxy(IBinder binder) {
        super(binder, DESCRIPTOR);
    }
}
