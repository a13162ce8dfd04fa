// Stand-in for Google's ads service (Google Mobile Ads SDK, com.google.android.gms.ads): no ad
// network is reached, so no ad is ever shown.
package com.google.android.gms.ads;

/**
 * Why an ad could not be loaded.
 */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
