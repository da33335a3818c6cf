// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions and its Builder
// (play-services-auth is not served; the code's obfuscated GoogleSignInOptions.t = DEFAULT_SIGN_IN and the
// Builder's d()/b()/c() = requestEmail/requestId/requestProfile). Only records what was asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true, true);

    private final boolean email;
    private final boolean id;
    private final boolean profile;

    private GoogleSignInOptions(boolean email, boolean id, boolean profile) {
        this.email = email;
        this.id = id;
        this.profile = profile;
    }

    public static class Builder {
        private boolean email;
        private boolean id;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.id = options.id;
            this.profile = options.profile;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, id, profile);
        }
    }
}
