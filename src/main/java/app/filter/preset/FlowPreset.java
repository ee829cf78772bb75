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

/**
 * The graph is wired once in the constructor, and the LUT and texture are loaded then. apply only
 * renders it.
 */
public class FlowPreset implements Preset {
    private FilterGraph pipeline;

    public FlowPreset(Context ctx, RenderContext renderContext, Bitmap source) {
        pipeline = new FilterGraph(source);

        LutNode lutNode =
            new LutNode(ctx, renderContext, 1.f, 1.f, -0.05f,
                ResourceLoader.getInstance().load(ctx, R.drawable.lut_marco));

        BlurNode blurNode = new BlurNode(ctx, renderContext,
            4.0f, 0.03f, 1);

        PaperOverlayNode pon = new PaperOverlayNode(ctx, renderContext,
            ResourceLoader.getInstance().load(ctx, R.drawable.mtr_tessuto));

        EdgeNode en = new EdgeNode(ctx, renderContext);
        SharpenNode sn = new SharpenNode(ctx, renderContext, 2.0f);

        GlowNode gn = new GlowNode(ctx, renderContext);
        LevelsNode ln = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        // This blend takes 3.0f, where Dark, Comics and Grunge pass 2.0f.
        BlendNode bn = new BlendNode(ctx, renderContext,
            3.0f);

        // Both branches fork from the paper overlay, so it feeds the base and the edge branch
        // alike.
        pipeline.addSource(lutNode).then(blurNode).then(pon);
        pipeline.from(pon).then(ln).thenInput(bn, 0);
        pipeline.from(pon).then(en).then(sn).then(gn).thenInput(bn, 1);
        pipeline.setOutput(bn);
    }

    @Override
    public void apply() { pipeline.render(); }
}
