/*
 * Wraps the source bitmap in a graph with a single pass node that is both its source and its
 * output; PresetFactory returns this preset for any name it does not match.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.graph.node.FilterGraph;
import app.filter.graph.node.PassNode;
import app.filter.graph.node.RenderContext;

public class DefaultPreset implements Preset {
    private FilterGraph pipeline;

    public DefaultPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);
        PassNode passNode = new PassNode(ctx, renderContext);
        pipeline.addSource(passNode);
        pipeline.setOutput(passNode);
    }

    @Override
    public void apply() {
        pipeline.render();
    }
}
