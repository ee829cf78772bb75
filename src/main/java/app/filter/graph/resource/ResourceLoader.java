package app.filter.graph.resource;

import android.content.Context;
import android.graphics.Bitmap;

import graphics.filter.art.util.BitmapLoader;

/** Loads the presets' drawables (materials, LUTs); the same loading as the art effects'. */
public class ResourceLoader {
    private static final ResourceLoader INSTANCE = new ResourceLoader();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    public Bitmap load(Context context, int drawableId) {
        return BitmapLoader.load(context, drawableId);
    }
}
