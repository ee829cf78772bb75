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

/**
 * The graph is wired once in the constructor, and the LUT is loaded then. apply only renders it.
 */
public class OilPreset implements Preset {
    private FilterGraph pipeline;

    public OilPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);

        ClarityNode cn =
            new ClarityNode(ctx, renderContext, 3.f, 2.f);

        // ln is the LUT, ln0 and ln1 are levels nodes, bn is a soften and bln the blend.
        LutNode ln = new LutNode(ctx, renderContext, 0.8f, 1.f, 0.f,
            ResourceLoader.getInstance().load(ctx, R.drawable.lut_parco));

        SoftenNode bn = new SoftenNode(ctx, renderContext,
            2.0f, 0.0f, 1);

        LevelsNode ln0 = new LevelsNode(ctx, renderContext, -1.0f, 1.0f);

        EdgeNode en = new EdgeNode(ctx, renderContext);
        SharpenNode sn = new SharpenNode(ctx, renderContext, 2.0f);

        GlowNode gn = new GlowNode(ctx, renderContext);

        LevelsNode ln1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode bln = new BlendNode(ctx, renderContext,
            3.0f);

        VignetteNode vin = new VignetteNode(ctx, renderContext, 1.5f);

        // Four steps run before the fork at ln0, so both branches see clarity, LUT, soften and
        // levels.
        pipeline.addSource(cn).then(ln).then(bn).then(ln0);
        pipeline.from(ln0).then(ln1).thenInput(bln, 0);
        pipeline.from(ln0).then(en).then(sn).then(gn).thenInput(bln, 1);
        // The vignette follows the blend and is the graph output.
        pipeline.from(bln).then(vin);
        pipeline.setOutput(vin);
    }

    @Override
    public void apply() { pipeline.render(); }
}
