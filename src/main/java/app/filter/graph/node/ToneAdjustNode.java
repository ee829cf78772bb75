/*
 * Passes saturation, contrast and brightness in that order to ToneFilter's constructor, adding no
 * state of its own.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.ToneFilter;

/** Saturation, contrast and brightness (ToneFilter). */
public class ToneAdjustNode extends ToneFilter {
    public ToneAdjustNode(Context context, RenderContext rc, float saturation, float contrast, float brightness) {
        super(context, rc, saturation, contrast, brightness);
    }
}
