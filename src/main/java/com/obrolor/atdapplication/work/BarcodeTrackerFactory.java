package com.obrolor.atdapplication.work;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.obrolor.atdapplication.camera.GraphicOverlay;

/**
 * Makes a tracker with its own graphic on the overlay for each new barcode in view. The scanning
 * screen passed in gets the detections through BarcodeGraphicTracker.mBarcodeDetectorListener.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, Context context) {
        mGraphicOverlay = graphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker(mGraphicOverlay, new BarcodeGraphic(mGraphicOverlay));
    }
}
