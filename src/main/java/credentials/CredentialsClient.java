/*
 * Connects to the Google Play services credentials service through the GmsClient framework,
 * passing options that carry a fresh random session token. GmsClient starts the service with
 * getStartServiceAction, sends the bundle from getGetServiceRequestExtraArgs with the service
 * request, and turns the returned binder into a CredentialsServiceProxy through
 * createServiceInterface.
 */
package credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CredentialsClient extends GmsClient {

    private final authapi.CredentialsOptions clientSettings;

    public CredentialsClient(Context context, Looper looper, ClientSettings clientSettings, authapi.CredentialsOptions options, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectedListener, connectionFailedListener);
        // Null options fall back to DEFAULT before the token is added.
        authapi.CredentialsOptionsBuilder builder = new authapi.CredentialsOptionsBuilder(options == null ? authapi.CredentialsOptions.DEFAULT : options);
        // Each client instance gets its own new token from TokenGenerator.
        builder.setSessionToken(TokenGenerator.generateToken());
        this.clientSettings = new authapi.CredentialsOptions(builder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return this.clientSettings.toBundle();
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor the proxy writes and the service enforces, or calls are
        // rejected.
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    /**
     * A null binder yields null. queryLocalInterface returns an in-process implementation
     * registered under the descriptor; otherwise the remote binder is wrapped in a new proxy.
     */
    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        CredentialsServiceProxy client;
        if (binder == null) {
            client = null;
        } else {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
            client = iface instanceof CredentialsServiceProxy ? (CredentialsServiceProxy) iface : new CredentialsServiceProxy(binder);
        }
        return client;
    }

}
