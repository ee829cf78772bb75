/*
 * Passes saturation, contrast, brightness and the lookup bitmap straight to LutFilter, adding no
 * behaviour of its own.
 */
package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

import graphics.filter.art.render.LutFilter;

/** Tone and colour lookup (LutFilter). */
public class LutNode extends LutFilter {
    public LutNode(Context context, RenderContext rc, float saturation, float contrast, float brightness, Bitmap lut) {
        super(context, rc, saturation, contrast, brightness, lut);
    }
}
