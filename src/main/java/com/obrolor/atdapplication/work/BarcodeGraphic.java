package com.obrolor.atdapplication.work;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.google.android.gms.vision.barcode.Barcode;
import com.obrolor.atdapplication.camera.GraphicOverlay;

/**
 * Graphic instance for rendering the barcode position as a blinking scan line within an
 * associated graphic overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    /**
     * Static, so each new instance overwrites it with its own overlay width / 30; a
     * 1080-pixel-wide overlay gives 36 pixels added beyond each end of the line.
     */
    private static int AREA_EXTEND;

    private boolean blink;
    private int mId;

    /**
     * volatile so a barcode stored by updateItem on another thread is seen by draw.
     */
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        int width = overlay.getWidth();
        int height = overlay.getHeight();
        // The width is read only here; later overlay size changes do not update AREA_EXTEND.
        AREA_EXTEND = width / 30;
        Paint scanLinePaint = new Paint();
        scanLinePaint.setColor(0xaaff0000);
        blink = false;
        scanLinePaint.setShader(new LinearGradient((float) width / 2, (float) height / 2, (float) width, (float) height / 2, new int[]{0xaaff0000, 0x00ffffff}, null, Shader.TileMode.MIRROR));
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    /**
     * Draws the barcode annotations for position on the scan line using the annotation
     * data.
     */
    @Override
    public void draw(Canvas canvas) {
        // Read once into a local so a concurrent updateItem cannot swap the barcode partway
        // through drawing.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }
        // Translates the bounding box of the barcode into view coordinates.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);

        // The line runs horizontally through the vertical middle of the box.
        float draw_center_Y = (rect.bottom + rect.top) / 2;
        float draw_left = rect.left;
        float draw_right = rect.right;
        // blink flips on every draw, so redraws alternate between the cyan gradient line and a
        // paint whose alpha byte is 00, which draws nothing visible.
        if (!blink) {
            blink = true;
            Paint mLineFillPaint = new Paint();
            mLineFillPaint.setColor(0xff18ffff);
            mLineFillPaint.setStyle(Paint.Style.FILL);
            mLineFillPaint.setStrokeWidth(8.0f);
            // Centred on the box with radius half its width plus AREA_EXTEND; a box from 100 to
            // 300 with AREA_EXTEND 36 gives centre 200 and radius 136, so the line from 64 to 336
            // fades to transparent at both ends.
            mLineFillPaint.setShader(new RadialGradient((draw_left + draw_right) / 2, draw_center_Y, Math.abs(draw_right - draw_left) / 2 + AREA_EXTEND, new int[]{0xff18ffff, 0x18ffff}, null, Shader.TileMode.CLAMP));
            canvas.drawLine(draw_left - AREA_EXTEND, draw_center_Y, draw_right + AREA_EXTEND, draw_center_Y, mLineFillPaint);
        } else {
            //interlace color between blue and no color to create a blink effect
            Paint mLineFillPaint = new Paint();
            mLineFillPaint.setColor(0x18ffff);
            blink = false;
            canvas.drawLine(draw_left - AREA_EXTEND, draw_center_Y, draw_right + AREA_EXTEND, draw_center_Y, mLineFillPaint);
        }
    }
}
