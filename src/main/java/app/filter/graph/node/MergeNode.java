package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.adjust.OverlayBlendFilter;

/** Merges slot 1 onto slot 0 by an overlay blend. */
public class MergeNode extends OverlayBlendFilter {
    public MergeNode(Context context, RenderContext rc) {
        super(context, rc);
    }
}
