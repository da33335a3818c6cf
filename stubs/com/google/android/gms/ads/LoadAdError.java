// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (play-services-ads is not served).
// The ad stand-ins always load, so none is ever made; the listeners' onAdFailedToLoad only names the type.
package com.google.android.gms.ads;

public class LoadAdError {
}
