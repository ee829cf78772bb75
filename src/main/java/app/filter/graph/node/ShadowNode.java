package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.adjust.ShadowFilter;

/** Grey shadow map of the source (ShadowFilter). */
public class ShadowNode extends ShadowFilter {
    public ShadowNode(Context context, RenderContext rc) {
        super(context, rc);
    }
}
