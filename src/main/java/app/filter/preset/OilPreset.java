/*
 * Chains clarity, a LUT step, soften and levels from the source. The levels result forks into a
 * second levels path (blend slot 0) and an edge, sharpen, glow path (slot 1). A vignette after the
 * blend is the output. The LUT resource is loaded during construction, and apply only renders the
 * graph.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.graph.node.BlendNode;
import app.filter.graph.node.ClarityNode;
import app.filter.graph.node.EdgeNode;
import app.filter.graph.node.FilterGraph;
import app.filter.graph.node.GlowNode;
import app.filter.graph.node.LevelsNode;
import app.filter.graph.node.LutNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.node.VignetteNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class OilPreset implements Preset {
    private FilterGraph pipeline;

    public OilPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);

        ClarityNode clarity0 =
            new ClarityNode(ctx, renderContext, 3.f, 2.f);

        LutNode lut0 = new LutNode(ctx, renderContext, 0.8f, 1.f, 0.f,
            ResourceLoader.getInstance().load(ctx, R.drawable.lut_parco));

        // Its second argument is 0.0f, whereas every other SoftenNode built in these presets
        // passes a nonzero value there.
        SoftenNode soften0 = new SoftenNode(ctx, renderContext,
            2.0f, 0.0f, 1);

        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -1.0f, 1.0f);

        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);

        GlowNode glow0 = new GlowNode(ctx, renderContext);

        LevelsNode levels1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, renderContext,
            3.0f);

        VignetteNode vignette0 = new VignetteNode(ctx, renderContext, 1.5f);

        // Four steps run before the fork at levels0, so both branches see clarity, LUT, soften and
        // levels.
        pipeline.addSource(clarity0).then(lut0).then(soften0).then(levels0);
        // Two LevelsNode instances sit in series on this path: levels0 with -1.0f, then levels1
        // with -4.0f, both with 1.0f as the second argument.
        pipeline.from(levels0).then(levels1).thenInput(blend0, 0);
        pipeline.from(levels0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.from(blend0).then(vignette0);
        pipeline.setOutput(vignette0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
