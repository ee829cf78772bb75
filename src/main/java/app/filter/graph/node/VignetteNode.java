/*
 * Wraps ShadeFilter, scaling the given amount before setStrength.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.adjust.ShadeFilter;

/** Darkens the corners, by 0.3 * amount. */
public class VignetteNode extends ShadeFilter {
    public VignetteNode(Context context, RenderContext rc, float amount) {
        super(context, rc);
        // For example, amount 2 gives strength 0.6.
        setStrength(0.3f * amount);
    }
}
