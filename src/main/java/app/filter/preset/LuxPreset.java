/*
 * Chains a LUT step, soften and an opacity overlay from the source. The overlay result forks into
 * a levels path (blend slot 0) and an edge, sharpen, glow path (slot 1). The blend then runs
 * through clarity and blur. Two resources, the LUT image and the overlay image, are loaded during
 * construction.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.graph.node.BlendNode;
import app.filter.graph.node.BlurNode;
import app.filter.graph.node.ClarityNode;
import app.filter.graph.node.EdgeNode;
import app.filter.graph.node.FilterGraph;
import app.filter.graph.node.GlowNode;
import app.filter.graph.node.LevelsNode;
import app.filter.graph.node.LutNode;
import app.filter.graph.node.OpacityOverlayNode;
import app.filter.graph.node.RenderContext;
import app.filter.graph.node.SharpenNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

public class LuxPreset implements Preset {
    private FilterGraph pipeline;
    public LuxPreset(Context ctx, RenderContext rc, Bitmap src) {
        pipeline = new FilterGraph(src);
        LutNode lut0 = new LutNode(ctx, rc, 1.0f, 1.4f, 0.0f, ResourceLoader.getInstance().load(ctx, R.drawable.lut_marco));
        // The last argument is 2 here; ObamaPreset also passes 2, and the other soften nodes in
        // these presets pass 1.
        SoftenNode soften0 = new SoftenNode(ctx, rc, 2.0f, 0.04f, 2);
        OpacityOverlayNode opacityOverlay0 =  new OpacityOverlayNode(ctx, rc, ResourceLoader.getInstance().load(ctx, R.drawable.mtr_opaco));
        EdgeNode edge0 = new EdgeNode(ctx, rc);
        SharpenNode sharpen0 = new SharpenNode(ctx, rc, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, rc);
        LevelsNode levels0 = new LevelsNode(ctx, rc, -4.0f, 1.0f);
        // The graph output is the blur, not the blend.
        BlendNode blend0 = new BlendNode(ctx, rc,
            2.0f);
        ClarityNode clarity0 = new ClarityNode(ctx, rc, 1.0f, 2.f);
        BlurNode blur0 = new BlurNode(ctx, rc,
            20.0f, 0.02f, 1);

        pipeline.addSource(lut0).then(soften0).then(opacityOverlay0);
        pipeline.from(opacityOverlay0).then(levels0).thenInput(blend0, 0);
        pipeline.from(opacityOverlay0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        // Clarity runs before blur in this tail, so the blur acts on the clarity result;
        // RichPreset and ComicsPreset build a blur with the same three arguments.
        pipeline.from(blend0).then(clarity0).then(blur0);
        pipeline.setOutput(blur0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
