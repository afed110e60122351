/*
 * Encodes a bitmap as JPEG at quality 100 into an in-memory byte array; any alpha channel is
 * dropped, since JPEG has none.
 */
package alrino.org.earhospital.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ReadImgToBinary2 {

    /**
     * JPEG bytes of the bitmap, for upload.
     */
    public static byte[] getButyArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
