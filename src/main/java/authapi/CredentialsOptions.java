package authapi;

import android.os.Bundle;

/**
 * Options of the credentials API client (Play services' Auth.AuthCredentialsOptions, whose
 * library, play-services-auth, is not served here). Only the members CredentialsClient uses.
 */
public final class CredentialsOptions {
    public static final CredentialsOptions DEFAULT = new CredentialsOptions(new CredentialsOptionsBuilder());

    private final boolean forceEnableSaveDialog;
    private final String logSessionId;

    public CredentialsOptions(CredentialsOptionsBuilder builder) {
        this.forceEnableSaveDialog = builder.forceEnableSaveDialog;
        this.logSessionId = builder.logSessionId;
    }

    boolean isForceEnableSaveDialog() {
        return forceEnableSaveDialog;
    }

    String getLogSessionId() {
        return logSessionId;
    }

    /** The extras sent to the credentials service when the client connects. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("force_save_dialog", forceEnableSaveDialog);
        bundle.putString("log_session_id", logSessionId);
        return bundle;
    }
}
