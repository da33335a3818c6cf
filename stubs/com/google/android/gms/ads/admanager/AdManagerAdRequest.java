// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdRequest and its Builder
// (play-services-ads is not served). The code's obfuscated s1.a_2.a_3 is the Builder, c() its build().
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
