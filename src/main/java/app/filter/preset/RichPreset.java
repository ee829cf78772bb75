/*
 * Uses levels as its only source step and forks that result into a second levels path (blend slot
 * 0) and an edge, sharpen, glow path (slot 1). The blend then runs through blur, tone adjust and
 * grain, and grain is the output. It loads no resource, unlike most presets here.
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
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.ToneAdjustNode;
import app.filter.graph.node.GrainNode;

public class RichPreset implements Preset {
    private FilterGraph pipeline;

    public RichPreset(Context ctx, RenderContext renderContext, Bitmap src) {
        pipeline = new FilterGraph(src);

        // levels0 is the only source and the fork
        // point.
        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -1.5f, 1.0f);

        EdgeNode edgeNode = new EdgeNode(ctx, renderContext);
        SharpenNode sharpenNode0 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode glowNode0 = new GlowNode(ctx, renderContext);
        LevelsNode levels1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blendNode0 = new BlendNode(ctx, renderContext,
            2.0f);


        BlurNode blurNode = new BlurNode(ctx, renderContext,
            20.0f, 0.02f, 1);
        ToneAdjustNode toneNode0 =
            new ToneAdjustNode(ctx, renderContext, 1.6f, 1.5f, 0.1f);
        GrainNode grainNode0 = new GrainNode(ctx, renderContext);

        pipeline.addSource(levels0);
        pipeline.from(levels0).then(levels1).thenInput(blendNode0, 0);
        pipeline.from(levels0).then(edgeNode).then(sharpenNode0).then(glowNode0).thenInput(blendNode0, 1);
        pipeline.from(blendNode0).then(blurNode).then(toneNode0).then(grainNode0);
        // The output is the end of the tail chain, three steps past the blend.
        pipeline.setOutput(grainNode0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
