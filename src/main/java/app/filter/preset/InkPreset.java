/*
 * Builds a graph with two sources that meet in a merge node: tone adjust then soften in slot 0,
 * and a shadow node in slot 1. The merge feeds a material overlay. The overlay result forks into a
 * levels path for blend slot 0 and an edge, sharpen, glow path for slot 1. The blend is the
 * output.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.graph.node.BlendNode;
import app.filter.graph.node.EdgeNode;
import app.filter.graph.node.FilterGraph;
import app.filter.graph.node.GlowNode;
import app.filter.graph.node.LevelsNode;
import app.filter.graph.node.MaterialOverlayNode;
import app.filter.graph.node.MergeNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.node.ToneAdjustNode;
import app.filter.graph.node.ShadowNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class InkPreset implements Preset {
    private FilterGraph pipeline;

    public InkPreset(Context ctx, RenderContext rc, Bitmap src) {
        pipeline = new FilterGraph(src);
        ToneAdjustNode toneAdjust0 = new ToneAdjustNode(ctx, rc, 1.0f, 1.0f, 0.0f);
        SoftenNode soften0 = new SoftenNode(ctx, rc, 8.0f, 0.01f, 1);
        ShadowNode shadow0 = new ShadowNode(ctx, rc);
        MergeNode merge0 = new MergeNode(ctx, rc);
        MaterialOverlayNode materialOverlay0 = new MaterialOverlayNode(ctx, rc, 1.0f,  ResourceLoader.getInstance().load(ctx, R.drawable.mtr_marrone));
        EdgeNode edge0 = new EdgeNode(ctx, rc);
        SharpenNode sharpen0 = new SharpenNode(ctx, rc, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, rc);
        LevelsNode levels0 = new LevelsNode(ctx, rc, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, rc, 2.0f);

        pipeline.addSource(toneAdjust0).then(soften0).thenInput(merge0, 0);
        // A second addSource call opens a separate chain, so shadow0 does not follow soften0; the
        // two meet only at merge0.
        pipeline.addSource(shadow0).thenInput(merge0, 1);
        // The overlay sits after the merge, so both source chains pass under the texture before
        // the fork.
        pipeline.from(merge0).then(materialOverlay0);
        pipeline.from(materialOverlay0).then(levels0).thenInput(blend0, 0);
        pipeline.from(materialOverlay0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.setOutput(blend0);
    }
    @Override
    public void apply() {
        pipeline.render();
    }
}
