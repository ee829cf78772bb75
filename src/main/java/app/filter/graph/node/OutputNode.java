package app.filter.graph.node;

import android.content.Context;

/** The pass a graph ends in; passes its input through. */
public class OutputNode extends PassNode {
    public OutputNode(Context context, RenderContext rc) {
        super(context, rc);
    }
}
