// Stand-in for Play services' com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth-base is
// not served). GoogleAccountCredential's request handler names it, so it must be there; the GoogleAuthUtil stand-in
// asks no consent and never throws it.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    UserRecoverableAuthException(String message) {
        super(message);
    }
}
