/*
 * Wraps a BarcodeDetector so each detect call returns the wrapped detector's results unchanged,
 * while the first frame with a barcode is also turned into a rotated Bitmap held in a static
 * field. A shared flag in Constant gates the capture, so while that flag stays true the stored
 * image is not replaced. Callers read the image through getBitmap_transfer.
 */
package com.obrolor.atdapplication.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obrolor.atdapplication.base.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A wrapper around the barcode detector that keeps a bitmap of the first frame in which a
 * barcode is detected.
 */
public final class CaptureBarcodeDetector extends Detector<Barcode> {

    final static String TAG = "CaptureBarcodeDetector";
    private final BarcodeDetector mDetector;
    /**
     * Static, so the captured image is reachable without an instance; null until the first
     * capture.
     */
    private static Bitmap bitmap_transfer;

    public CaptureBarcodeDetector(BarcodeDetector detector) {
        mDetector = detector;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> myQRcodes = mDetector.detect(frame);
        // Capture happens only when at least one barcode is found and the flag is still false;
        // setting the flag right after keeps later detections from replacing the image.
        if (myQRcodes.size() > 0 && !Constant.saveDetectFrame) {
            setBitmap_transfer(frame);
            Constant.saveDetectFrame = true;
        }
        return myQRcodes;
    }

    public static Bitmap getBitmap_transfer() {
        return bitmap_transfer;
    }

    public static void setBitmap_transfer(Frame frame) {
        int imgWidth = frame.getMetadata().getWidth(), imgHeight = frame.getMetadata().getHeight();
        try {
            // The frame's grayscale buffer is read as NV21 bytes, compressed to a JPEG at quality
            // 100 and decoded back, giving a Bitmap from the raw camera data.
            YuvImage yuvImage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, imgWidth, imgHeight, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 100, byteArrayOutputStream);
            byte[] jpegArray = byteArrayOutputStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegArray, 0, jpegArray.length);
            Matrix matrix = new Matrix();
            // The metadata rotation counts quarter turns, so a value of 1 rotates by 90 degrees
            // and 3 by 270.
            matrix.postRotate(frame.getMetadata().getRotation() * 90);
            bitmap_transfer = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, false);
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * release and isOperational also reach the wrapped mDetector; the other overrides only call
     * the base Detector.
     */
    @Override
    public void release() {
        mDetector.release();
        super.release();
    }

    @Override
    public boolean isOperational() {
        return mDetector.isOperational();
    }

    @Override
    public void setProcessor(Processor<Barcode> processor) {
        super.setProcessor(processor);
    }

    @Override
    public void receiveFrame(Frame frame) {
        super.receiveFrame(frame);
    }

    @Override
    public boolean setFocus(int id) {
        return super.setFocus(id);
    }
}
