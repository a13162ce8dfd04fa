// Stand-in for Google's ads service (Google Mobile Ads SDK, com.google.android.gms.ads): no ad
// network is reached, so no ad is ever shown.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
