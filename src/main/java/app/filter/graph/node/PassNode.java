/*
 * Adds nothing to BasicFilter; OutputNode subclasses it as a graph's final pass.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.BasicFilter;

/** Passes its input through. */
public class PassNode extends BasicFilter {
    public PassNode(Context context, RenderContext rc) {
        super(context, rc);
    }
}
