// Stand-in for Google Play services' vision Barcode (com.google.android.gms.vision.barcode),
// which no public registry serves. One decoded code: its text and where it lies in the frame.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {
    public String rawValue;
    public String displayValue;
    private final Rect mBoundingBox;

    Barcode(String rawValue, String displayValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        mBoundingBox = boundingBox;
    }

    /**
     * Box around the code in the upright frame's pixels.
     */
    public Rect getBoundingBox() {
        return mBoundingBox;
    }
}
