/*
 * Builds credentials clients on the main looper with default client settings and listeners that do
 * nothing, then checks the extras each client sends when asking for its service. The extras carry
 * a 22-character session token that differs per client, with force_save_dialog off. The test also
 * checks that wrapping a binder gives null for null and otherwise returns the same binder.
 */
package credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialsClientTest {
    /** A credentials client with no-op connection listeners. */
    public static CredentialsClient newClient(Application app) {
        // The listeners do nothing because callers only read extras and wrap binders; none of them
        // connects.
        ConnectionCallbacks callbacks = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        OnConnectionFailedListener failed = (ConnectionResult result) -> { };
        return new CredentialsClient(app, Looper.getMainLooper(), ClientSettings.createDefault(app), null, callbacks, failed);
    }

    /** The session token the client sends in its connection extras. */
    public static String sessionToken(CredentialsClient client) {
        // Reads log_session_id from the extras bundle the client puts in its service request.
        return client.getGetServiceRequestExtraArgs().getString("log_session_id");
    }

    @Test
    public void eachClientSendsItsOwnSessionToken() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = newClient(app).getGetServiceRequestExtraArgs();
        String token = extras.getString("log_session_id");
        assertEquals(22, token.length());
        assertFalse(extras.getBoolean("force_save_dialog"));
        // A second client gets a different token, so the token belongs to each client and is not
        // shared.
        assertNotEquals(token, newClient(app).getGetServiceRequestExtraArgs().getString("log_session_id"));

        CredentialsClient client = newClient(app);
        assertNull(client.createServiceInterface(null));
        Binder remote = new Binder();
        // The service interface built on the binder hands back that same binder object.
        assertSame(remote, client.createServiceInterface(remote).asBinder());
    }
}
