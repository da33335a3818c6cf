// Stand-in for Play services' com.google.android.gms.auth.GooglePlayServicesAvailabilityException
// (play-services-auth-base is not served). GoogleAccountCredential's request handler names it, so it must be there;
// the GoogleAuthUtil stand-in never throws it.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }
}
