package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.SharpenFilter;

/** Unsharp mask of the given amount over a 1-pixel blur. */
public class SharpenNode extends SharpenFilter {
    public SharpenNode(Context context, RenderContext rc, float amount) {
        super(context, rc, amount, 1.0f);
    }
}
