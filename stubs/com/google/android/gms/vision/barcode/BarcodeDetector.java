// Stand-in for Google Play services' vision BarcodeDetector
// (com.google.android.gms.vision.barcode), which no public registry serves. It reads QR codes
// from the frame's luminance plane with the zxing library.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Only QR codes are read, and at most one per frame, whereas the library's detector finds several
 * formats and several codes in one frame.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector() {
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Items are keyed by the hash of their text, so the same code keeps its id from frame to
     * frame.
     */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        Result result;
        try {
            synchronized (mReader) {
                result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
            }
        } catch (ReaderException e) {
            return barcodes;
        }
        String text = result.getText();
        // rawValue and displayValue get the same text here; in the library, displayValue can be a
        // reformatted, friendlier form of the raw value.
        barcodes.put(text.hashCode(), new Barcode(text, text,
                boundingBox(result.getResultPoints(), width, height, frame.getMetadata().getRotation())));
        return barcodes;
    }

    /**
     * Bounds of the finder points, turned by the frame's quarter turns into upright coordinates.
     */
    private static Rect boundingBox(ResultPoint[] points, int width, int height, int rotation) {
        Rect box = null;
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            int x = (int) point.getX();
            int y = (int) point.getY();
            int upX, upY;
            switch (rotation) {
                case 1:
                    upX = height - 1 - y;
                    upY = x;
                    break;
                case 2:
                    upX = width - 1 - x;
                    upY = height - 1 - y;
                    break;
                case 3:
                    upX = y;
                    upY = width - 1 - x;
                    break;
                default:
                    upX = x;
                    upY = y;
            }
            if (box == null) {
                box = new Rect(upX, upY, upX, upY);
            } else {
                box.union(upX, upY);
            }
        }
        return box == null ? new Rect() : box;
    }

    public static class Builder {
        /**
         * The context is ignored, and there is no setBarcodeFormats, which the library's builder
         * offers.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
