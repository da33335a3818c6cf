package authapi;

/**
 * Builder of {@link CredentialsOptions} (Auth.AuthCredentialsOptions.Builder); starts from a copy
 * of the given options.
 */
public final class CredentialsOptionsBuilder {
    boolean forceEnableSaveDialog;
    String logSessionId;

    public CredentialsOptionsBuilder() {
    }

    public CredentialsOptionsBuilder(CredentialsOptions options) {
        this.forceEnableSaveDialog = options.isForceEnableSaveDialog();
        this.logSessionId = options.getLogSessionId();
    }

    /** Sets the session id that the service logs this client's requests under. */
    public CredentialsOptionsBuilder setSessionToken(String sessionToken) {
        this.logSessionId = sessionToken;
        return this;
    }
}
