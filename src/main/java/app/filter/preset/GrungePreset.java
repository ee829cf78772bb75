/*
 * Runs tone adjust, levels and soften from the source. The soften result forks into a levels path
 * (blend slot 0) and an edge, sharpen, glow path (slot 1). The blend then goes through a material
 * overlay, which is the graph output. The overlay texture is loaded by ResourceLoader when the
 * preset is constructed.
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
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.node.ToneAdjustNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class GrungePreset implements Preset {
    private FilterGraph pipeline;

    public GrungePreset(Context ctx, RenderContext renderContext, Bitmap src) {
        pipeline = new FilterGraph(src);

        ToneAdjustNode toneAdjust0 = new ToneAdjustNode(ctx, renderContext, 1.0f, 1.0f, 0.0f);
        LevelsNode levels0 = new LevelsNode(ctx, renderContext, -1.0f, 1.0f);
        // soften0 is the fork point: both later from calls start here.
        SoftenNode soften0 = new SoftenNode(ctx, renderContext, 2.0f, 0.03f, 1);
        EdgeNode edge0 = new EdgeNode(ctx, renderContext);
        SharpenNode sharpen0 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, renderContext);
        LevelsNode levels1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, renderContext, 2.0f);
        // Created last but wired after blend0, so the texture goes over the merged result rather
        // than over either branch alone.
        MaterialOverlayNode materialOverlay0 = new MaterialOverlayNode(ctx, renderContext, 1.0f, ResourceLoader.getInstance().load(ctx, R.drawable.mtr_sporco));

        pipeline.addSource(toneAdjust0).then(levels0).then(soften0);
        pipeline.from(soften0).then(levels1).thenInput(blend0, 0);
        pipeline.from(soften0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.from(blend0).then(materialOverlay0);
        pipeline.setOutput(materialOverlay0);
    }

    @Override
    public void apply() {
        pipeline.render();
    }

}
