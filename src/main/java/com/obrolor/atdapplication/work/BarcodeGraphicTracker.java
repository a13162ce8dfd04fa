package com.obrolor.atdapplication.work;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.obrolor.atdapplication.camera.GraphicOverlay;

/**
 * Follows one detected barcode: keeps its graphic on the overlay while it is in view and tells
 * the scanning screen about it on every frame. The calls come from the detector's thread.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
    /**
     * The scanning screen shown now; each QR screen sets itself here in onCreate.
     */
    static BarcodeDetectorListener mBarcodeDetectorListener;

    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeGraphic mGraphic;

    public interface BarcodeDetectorListener {
        void onObjectDetected(Barcode barcode);
    }

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mGraphic.setId(id);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
        BarcodeDetectorListener listener = mBarcodeDetectorListener;
        if (listener != null) {
            listener.onObjectDetected(item);
        }
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
