/*
 * Chains tone adjust, levels, soften and an overlay built from a loaded resource. The overlay
 * result then forks into a levels path (blend slot 0) and an edge, sharpen, glow path (slot 1),
 * and the blend is the output.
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
import app.filter.graph.node.SchizzoOverlayNode;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.node.ToneAdjustNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class StampPreset implements Preset {
    private FilterGraph pipeline;

    public StampPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);
        // The third argument is -0.2f, the only negative value passed in that position among the
        // tone adjust nodes in these presets.
        ToneAdjustNode toneAdjust0 = new ToneAdjustNode(ctx, renderContext, 1.0f, 1.0f, -0.2f);
        // The second argument is 2.0f, where every other LevelsNode in these presets passes 1.0f.
        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -1.0f, 2.0f);
        SoftenNode soften0 = new SoftenNode(ctx, renderContext,
            8.0f, 0.01f, 1);
        SchizzoOverlayNode schizzo0 =
            new SchizzoOverlayNode(ctx, renderContext,
                ResourceLoader.getInstance().load(ctx, R.drawable.mat_schizzo1));
        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, renderContext);
        LevelsNode levels1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, renderContext,
            2.0f);

        // Four steps come before the fork, so both branches see the overlay result.
        pipeline.addSource(toneAdjust0).then(levels0).then(soften0).then(schizzo0);
        pipeline.from(schizzo0).then(levels1).thenInput(blend0, 0);
        pipeline.from(schizzo0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.setOutput(blend0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
