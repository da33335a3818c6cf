// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth is
// not served). There is no account until the user signs in through it: GoogleSignInClient.getSignInIntent()
// (or requestPermissions) is started for a result, and the result data that a test or a try supplies,
// carrying EXTRA_EMAIL (optionally EXTRA_DISPLAY_NAME, EXTRA_SCOPES), is turned into the signed-in account
// by getSignedInAccountFromIntent. signOut/revokeAccess clear it. The account lives in memory only.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;

public final class GoogleSignIn {
    /** Action of the sign-in and consent intents this stand-in starts. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result-data extras: the chosen account's e-mail (required), display name, granted scope URIs. */
    public static final String EXTRA_EMAIL = "stub.signin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "stub.signin.DISPLAY_NAME";
    public static final String EXTRA_SCOPES = "stub.signin.SCOPES";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /**
     * Reads the sign-in (or consent) result data. With an e-mail in it, that account becomes the
     * signed-in one (keeping scopes already granted to the same account); without, the task fails
     * as cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
        if (lastSignedInAccount != null && email.equals(lastSignedInAccount.getEmail())) {
            account.getGrantedScopes().addAll(lastSignedInAccount.getGrantedScopes());
        }
        ArrayList<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes != null) {
            for (String scope : scopes) {
                account.getGrantedScopes().add(new Scope(scope));
            }
        }
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /**
     * Starts the consent screen for the scopes; the result comes back to the activity with the
     * request code. Result data carrying the account and EXTRA_SCOPES grants them through
     * getSignedInAccountFromIntent.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          Scope... scopes) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(activity.getPackageName());
        if (account != null) {
            intent.putExtra(EXTRA_EMAIL, account.getEmail());
            intent.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
        }
        ArrayList<String> scopeUris = new ArrayList<String>();
        for (Scope scope : scopes) {
            scopeUris.add(scope.getScopeUri());
        }
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopeUris);
        activity.startActivityForResult(intent, requestCode);
    }

    static void clearSignedInAccount() {
        lastSignedInAccount = null;
    }
}
