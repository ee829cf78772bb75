/*
 * Starts from a LUT step, then a blur and a paper overlay. The overlay result forks into two paths
 * that meet in a blend: a levels path in slot 0 and an edge, sharpen, glow path in slot 1. The
 * blend is the output. Both resources, the one for the LUT node and the one for the overlay node,
 * are loaded by ResourceLoader during construction, before any render.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.graph.node.BlendNode;
import app.filter.graph.node.BlurNode;
import app.filter.graph.node.EdgeNode;
import app.filter.graph.node.FilterGraph;
import app.filter.graph.node.GlowNode;
import app.filter.graph.node.LevelsNode;
import app.filter.graph.node.LutNode;
import app.filter.graph.node.PaperOverlayNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class FlowPreset implements Preset {
    private FilterGraph pipeline;

    public FlowPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);

        // The LUT node heads the source chain, so every later node sees its result.
        LutNode lutNode =
            new LutNode(ctx, renderContext, 1.f, 1.f, -0.05f,
                ResourceLoader.getInstance().load(ctx, R.drawable.lut_marco));

        BlurNode blurNode = new BlurNode(ctx, renderContext,
            4.0f, 0.03f, 1);

        PaperOverlayNode paperOverlay0 = new PaperOverlayNode(ctx, renderContext,
            ResourceLoader.getInstance().load(ctx, R.drawable.mtr_tessuto));

        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);

        GlowNode glow0 = new GlowNode(ctx, renderContext);
        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        // This blend takes 3.0f, where ComicsPreset, DarkPreset and GrungePreset pass 2.0f.
        BlendNode blend0 = new BlendNode(ctx, renderContext,
            3.0f);

        pipeline.addSource(lutNode).then(blurNode).then(paperOverlay0);
        pipeline.from(paperOverlay0).then(levels0).thenInput(blend0, 0);
        pipeline.from(paperOverlay0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.setOutput(blend0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
