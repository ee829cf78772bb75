package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/** Base64 for images sent to and received from the matting service. */
public class ImageCodec {

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The image in the Base64 text, or null when it is not one. */
    public static Bitmap decodeBitmap(String base64) {
        byte[] data;
        try {
            data = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
