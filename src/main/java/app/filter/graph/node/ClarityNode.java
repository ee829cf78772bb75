package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.SharpenFilter;

/** Local contrast: an unsharp mask with a wide radius (4 * radius pixels) at 0.3 * amount. */
public class ClarityNode extends SharpenFilter {
    public ClarityNode(Context context, RenderContext rc, float amount, float radius) {
        super(context, rc, 0.3f * amount, 4.0f * radius);
    }
}
