// Stand-in for Play services' token call com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base is
// not served), which GoogleAccountCredential (google-api-client-android) makes for the Drive client's bearer token.
// Part of the sign-in stand-in: it gives a token only for the account signed in through GoogleSignIn, and none
// otherwise (GoogleAuthException). The Drive server stand-in (LocalDriveServer) accepts only the tokens given here
// and not cleared since.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    /** Token of each account and scope given so far. */
    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Not signed in: " + accountName);
        }
        String key = accountName + " " + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, UUID.randomUUID().toString());
        }
        return tokens.get(key);
    }

    /** Called by GoogleAccountCredential when the server refuses the token; the next getToken gives a new one. */
    public static synchronized void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }

    /** Stand-in only, asked by LocalDriveServer: whether getToken gave the token and it was not cleared since. */
    public static synchronized boolean isValid(String token) {
        return tokens.containsValue(token);
    }
}
