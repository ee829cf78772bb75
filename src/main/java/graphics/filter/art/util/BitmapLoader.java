package graphics.filter.art.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a drawable resource at its stored size (no density scaling); null when it cannot. */
public class BitmapLoader {
    public static Bitmap load(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
