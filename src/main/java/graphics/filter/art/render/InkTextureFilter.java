/*
 * Fixes strength at 1, so each pixel's ink amount equals one minus its luma.
 */
package graphics.filter.art.render;

import android.content.Context;
import android.graphics.Bitmap;

/** The ink tint at strength 1. */
public class InkTextureFilter extends InkPaintFilter {
    public InkTextureFilter(Context context, RenderConfig config, Bitmap ink) {
        super(context, config, 1.0f, ink);
    }
}
