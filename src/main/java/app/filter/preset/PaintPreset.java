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

/**
 * The graph is wired once in the constructor, and the LUT and paint texture are loaded then. apply
 * only renders it.
 */
public class PaintPreset implements Preset {
    private FilterGraph pipeline;

    public PaintPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);

        ClarityNode cn =
            new ClarityNode(ctx, renderContext, 2.f, 3.f);

        // ln is the LUT, ln0 the levels node on slot 0, bn the soften and bln the blend.
        LutNode ln = new LutNode(ctx, renderContext, 1.0f, 1.f, 0.f,
            ResourceLoader.getInstance().load(ctx, R.drawable.lut_marco));

        SoftenNode bn = new SoftenNode(ctx, renderContext,
            2.0f, 0.03f, 1);

        PaintOverlayNode pon = new PaintOverlayNode(ctx, renderContext, 3.0f,
            ResourceLoader.getInstance().load(ctx, R.drawable.mtr_vernice1));

        EdgeNode en = new EdgeNode(ctx, renderContext);
        SharpenNode sn = new SharpenNode(ctx, renderContext, 2.0f);

        GlowNode gn = new GlowNode(ctx, renderContext);

        LevelsNode ln0 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode bln = new BlendNode(ctx, renderContext,
            3.0f);

        // Both branches fork from the paint overlay, after clarity, LUT and soften.
        pipeline.addSource(cn).then(ln).then(bn).then(pon);
        pipeline.from(pon).then(ln0).thenInput(bln, 0);
        pipeline.from(pon).then(en).then(sn).then(gn).thenInput(bln, 1);
        // Nothing follows the blend, so it is the graph output.
        pipeline.setOutput(bln);
    }

    @Override
    public void apply() { pipeline.render(); }
}
