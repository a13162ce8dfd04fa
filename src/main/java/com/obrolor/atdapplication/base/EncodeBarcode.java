/*
 * Renders text as a barcode Bitmap with ZXing and maps display names to ZXing formats.
 * encodeAsBitmap chooses a character-set hint, has MultiFormatWriter build a BitMatrix, then
 * copies each module into an opaque black or white ARGB pixel. Failures return null instead of
 * throwing.
 */
package com.obrolor.atdapplication.base;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class EncodeBarcode {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public EncodeBarcode() { }


    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height)  {
        if(contents == null) {
            return null;
        }
        // Hints stay null when every character is within 0..0xFF, which leaves ZXing's default
        // charset; a single character above that, such as U+0100, switches the hint to UTF-8.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if(encoding != null)  {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (Exception e)  {
            return null;
        }
        // The matrix's own size is used because it can differ from the requested width and height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Row-major fill: pixel (x, y) goes to index y * width + x, so (3, 2) in a matrix 10 wide
        // lands at 23, which matches setPixels with a stride of width.
        for (int y = 0; y < height; y++)  {
            int offset = y * width;
            for (int x = 0; x < width; x++)  {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    private static String guessAppropriateEncoding(CharSequence contents)  {
        for (int i = 0; i < contents.length(); i++)  {
            if (contents.charAt(i) > 0xFF)  {
                return "UTF-8";
            }
        }
        return null;
    }
    /**
     * Names must match exactly, including case; any name not listed, such as "code 128", falls
     * back to QR_CODE, and a null name throws NullPointerException from the string switch.
     */
    public static BarcodeFormat convertToZXingFormat(String typeName){
        BarcodeFormat barcodeFormat;
        switch (typeName){
            case "EAN 8":
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case "UPC A":
                barcodeFormat = BarcodeFormat.UPC_A;
                break;
            case "UPC E":
                barcodeFormat = BarcodeFormat.UPC_E;
                break;
            case "EAN 13":
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case "ITF":
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case "Code 39":
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case "Code 93":
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case "Code 128":
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            default:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
        }
        return barcodeFormat;
    }
}
