/*
 * Decodes a Base64 string into a Bitmap. BitmapFactory returns null when the bytes are not a
 * decodable image, and Base64.decode throws IllegalArgumentException on malformed input.
 */
package fr.valretro.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Image helpers.
 */
public class ImageUtils {

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
