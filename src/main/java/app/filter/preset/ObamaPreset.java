/*
 * Feeds the source through a single soften step and forks it into a levels path (blend slot 0) and
 * an edge, sharpen, glow path (slot 1). After the blend, a vintage node built with a loaded
 * resource is the graph output. Both paths start from the same softened image, since nothing runs
 * ahead of the fork.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.graph.node.BlendNode;
import app.filter.graph.node.EdgeNode;
import app.filter.graph.node.FilterGraph;
import app.filter.graph.node.GlowNode;
import app.filter.graph.node.LevelsNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.node.VintageNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class ObamaPreset implements Preset {
    private FilterGraph pipeline;

    public ObamaPreset(Context ctx, RenderContext renderContext, Bitmap src) {
        pipeline = new FilterGraph(src);
        // The soften is the only source, and
        // both branches fork from it.
        SoftenNode soften0 = new SoftenNode(ctx, renderContext,
            0.5f, 0.03f, 2);
        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, renderContext);
        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, renderContext,
            2.0f);

        VintageNode vintage0 =
            new VintageNode(ctx, renderContext, 1.0f, 1.0f, 0.06f,
                ResourceLoader.getInstance().load(ctx, R.drawable.var_hono));

        // addSource is called with no chained then; the later from(soften0) calls attach the two
        // branches to it.
        pipeline.addSource(soften0);
        pipeline.from(soften0).then(levels0).thenInput(blend0, 0);
        pipeline.from(soften0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        // The vintage step follows the blend, so its resource acts on the combined image rather
        // than on one branch.
        pipeline.from(blend0).then(vintage0);
        pipeline.setOutput(vintage0);
    }

    @Override
    public void apply() {
        pipeline.render();
    }
}
