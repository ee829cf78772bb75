/*
 * Hands BlurFilter a non-negative tap spacing: radius -2 at scale 1.5 becomes taps 3 pixels apart.
 */
package graphics.filter.art.render;

import android.content.Context;

import graphics.filter.art.render.adjust.BlurFilter;

/** Gaussian blur of |radius| * scale pixels. */
public class GaussianFilter extends BlurFilter {
    public GaussianFilter(Context context, RenderConfig config, float radius, float scale) {
        super(context, config, Math.abs(radius) * scale);
    }
}
