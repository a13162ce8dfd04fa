// Stand-in for Google's ads service (Google Mobile Ads SDK, com.google.android.gms.ads): no ad
// network is reached, so no ad is ever shown.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
