package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.adjust.SaturationFilter;

/** Splits off the luminance: amount 1 gives grey, 0 leaves the colours. */
public class SplitNode extends SaturationFilter {
    public SplitNode(Context context, RenderContext rc, float amount) {
        super(context, rc);
        setIntensity(1.0f - amount);
    }
}
