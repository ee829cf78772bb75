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

/**
 * The graph is wired once in the constructor, and the material texture is loaded then. apply only
 * renders it.
 */
public class GrungePreset implements Preset {
    private FilterGraph pipeline;

    public GrungePreset(Context ctx, RenderContext renderContext, Bitmap src) {
        pipeline = new FilterGraph(src);

        ToneAdjustNode tn0 = new ToneAdjustNode(ctx, renderContext, 1.0f, 1.0f, 0.0f);
        LevelsNode ln0 = new LevelsNode(ctx, renderContext, -1.0f, 1.0f);
        // bln0 is a SoftenNode despite its name; bln1 is the blend.
        SoftenNode bln0 = new SoftenNode(ctx, renderContext, 2.0f, 0.03f, 1);
        EdgeNode en0 = new EdgeNode(ctx, renderContext);
        SharpenNode sn0 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode gn0 = new GlowNode(ctx, renderContext);
        LevelsNode ln1 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode bln1 = new BlendNode(ctx, renderContext, 2.0f);
        MaterialOverlayNode mn0 = new MaterialOverlayNode(ctx, renderContext, 1.0f, ResourceLoader.getInstance().load(ctx, R.drawable.mtr_sporco));

        pipeline.addSource(tn0).then(ln0).then(bln0);
        pipeline.from(bln0).then(ln1).thenInput(bln1, 0);
        pipeline.from(bln0).then(en0).then(sn0).then(gn0).thenInput(bln1, 1);
        // The material overlay runs after the blend, so it covers both merged branches and is the
        // graph output.
        pipeline.from(bln1).then(mn0);
        pipeline.setOutput(mn0);
    }

    @Override
    public void apply() {
        pipeline.render();
    }

}
