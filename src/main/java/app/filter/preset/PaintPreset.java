/*
 * Chains clarity, a LUT step, soften and a paint overlay from the source. The overlay result forks
 * into a levels path (blend slot 0) and an edge, sharpen, glow path (slot 1). The blend is set as
 * output, with no node after it. The LUT image and the overlay image are loaded during
 * construction.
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
import app.filter.graph.node.PaintOverlayNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class PaintPreset implements Preset {
    private FilterGraph pipeline;

    public PaintPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);

        ClarityNode cn =
            new ClarityNode(ctx, renderContext, 2.f, 3.f);

        // Uses the same LUT resource as FlowPreset and LuxPreset, with 1.0f as the first argument
        // where OilPreset passes 0.8f with a different resource.
        LutNode lut0 = new LutNode(ctx, renderContext, 1.0f, 1.f, 0.f,
            ResourceLoader.getInstance().load(ctx, R.drawable.lut_marco));

        SoftenNode soften0 = new SoftenNode(ctx, renderContext,
            2.0f, 0.03f, 1);

        PaintOverlayNode paintOverlay0 = new PaintOverlayNode(ctx, renderContext, 3.0f,
            ResourceLoader.getInstance().load(ctx, R.drawable.mtr_vernice1));

        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);

        GlowNode glow0 = new GlowNode(ctx, renderContext);

        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, renderContext,
            3.0f);

        // The paint overlay ends this four-step chain, so the fork sees all four steps.
        pipeline.addSource(cn).then(lut0).then(soften0).then(paintOverlay0);
        pipeline.from(paintOverlay0).then(levels0).thenInput(blend0, 0);
        pipeline.from(paintOverlay0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.setOutput(blend0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
