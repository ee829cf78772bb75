package app.filter.graph.node;

import android.content.Context;

/** The presets' blur is the edge-keeping surface blur (radius, threshold, passes). */
public class BlurNode extends SoftenNode {
    public BlurNode(Context context, RenderContext rc, float radius, float threshold, int passes) {
        super(context, rc, radius, threshold, passes);
    }
}
