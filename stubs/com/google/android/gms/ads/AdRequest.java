// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads is not served).
// Carries nothing; it only marks a load.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }
}
