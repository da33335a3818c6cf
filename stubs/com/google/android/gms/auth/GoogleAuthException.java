// Stand-in for Play services' com.google.android.gms.auth.GoogleAuthException (play-services-auth-base is not
// served): what GoogleAuthUtil throws when it has no token for the account; GoogleAccountCredential turns it into
// the GoogleAuthIOException that the Drive tasks catch.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
