package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Largest width or height of a picture sent to the child, the size the gallery pictures are
     * scaled to.
     */
    private static final int MAX_SIZE = 150;

    public static String bitmapToBase64(Bitmap bitmap) {
        return Base64.encodeToString(toJpeg(bitmap), Base64.DEFAULT);
    }

    /**
     * Scales the encoded image down, keeping its aspect ratio, until it fits in MAX_SIZE, and
     * returns it encoded as JPEG. Bytes that are no image are returned as they are.
     */
    public static byte[] resizeImage(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return image;
        }
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return toJpeg(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }
}
