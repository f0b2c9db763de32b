// Stand-in for net.glxn.qrgen.android.QRCode (QRGen), written for this project: encodes text as a
// QR code Bitmap with zxing core.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;
import java.util.Map;

/**
 * Encodes the text as a black-on-white QR code bitmap through zxing at a fixed requested 250-pixel
 * square, whereas QRGen defaults to 125 pixels and offers size options.
 */
public class QRCode {

    private static final int SIZE = 250;

    private final String text;

    private QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    /**
     * Black modules on white, SIZE pixels square.
     */
    public Bitmap bitmap() {
        Map<EncodeHintType, Object> hints = Collections.<EncodeHintType, Object>singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Cannot encode as QR code: " + text, e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
