// Stand-in for Google's ads service (Google Mobile Ads SDK, com.google.android.gms.ads): no ad
// network is reached, so no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner slot of a layout. It stays empty.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad network answers, so nothing is loaded into the slot.
    }
}
