// Stand-in for the lib_zxing library's CodeUtils: makes a QR code bitmap with com.google.zxing:core,
// with a logo drawn in its centre (error correction H, so the code still reads under the logo).
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {
    /** The QR code of text, width x height pixels, logo (may be null) a fifth of the width; null if text cannot be encoded. */
    public static Bitmap createImage(String text, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            float scale = width / 5f / logo.getWidth();
            int logoWidth = Math.round(logo.getWidth() * scale);
            int logoHeight = Math.round(logo.getHeight() * scale);
            Bitmap scaled = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
            new Canvas(bitmap).drawBitmap(scaled, (width - logoWidth) / 2f, (height - logoHeight) / 2f, null);
        }
        return bitmap;
    }
}
