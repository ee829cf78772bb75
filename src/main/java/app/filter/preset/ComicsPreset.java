/*
 * Builds a fixed node graph over the source bitmap in the constructor and renders it on each apply
 * call. The source chain runs tone adjust, levels and blur. Two paths leave the blur and meet in
 * the blend's slots 0 and 1. The blend then feeds an output node, and that node is marked as the
 * graph output.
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
import app.filter.graph.node.OutputNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.ToneAdjustNode;

public class ComicsPreset implements Preset {
    /**
     * Assigned once in the constructor and only read by apply, so this class never rewires the
     * graph after construction.
     */
    private FilterGraph pipeline;

    public ComicsPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);
        ToneAdjustNode toneAdjust0 = new ToneAdjustNode(ctx, renderContext, 1.0f, 1.3f, 0.0f);
        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -2.0f, 1.0f);
        BlurNode blur0 = new BlurNode(ctx, renderContext,
            20.0f, 0.02f, 1);
        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, renderContext);
        LevelsNode levels1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, renderContext,
            2.0f);
        OutputNode outNode = new OutputNode(ctx, renderContext);

        // Two branches from the blur are blended: darkened base (slot 0) and edge lines (slot 1).
        pipeline.addSource(toneAdjust0).then(levels0).then(blur0);
        pipeline.from(blur0).then(levels1).thenInput(blend0, 0);
        pipeline.from(blur0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.from(blend0).then(outNode);
        // The output is outNode rather than blend0, so the result passes through one more node
        // after the blend.
        pipeline.setOutput(outNode);
    }

    @Override
    public void apply() {
        pipeline.render();
    }
}
