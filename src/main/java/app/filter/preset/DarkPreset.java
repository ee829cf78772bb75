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
import app.filter.graph.node.TextureOverlayNode;
import app.filter.graph.node.ToneAdjustNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

/**
 * The graph is wired once in the constructor, and the texture is loaded then. apply only renders
 * it.
 */
public class DarkPreset implements Preset {
    private FilterGraph pipeline;
    public DarkPreset(Context ctx, RenderContext rc, Bitmap src) {
        pipeline = new FilterGraph(src);
        LevelsNode ln0 = new LevelsNode(ctx, rc, -1.0f, 1.0f);
        BlurNode bln0 = new BlurNode(ctx, rc, 13.0f, 0.03f, 1);
        ToneAdjustNode tn0 = new ToneAdjustNode(ctx, rc, 1.0f, 1.6f, 0.0f);
        // tn1 is the texture overlay, not a tone node, and both branches below fork from it.
        TextureOverlayNode tn1 =  new TextureOverlayNode(ctx, rc,
            ResourceLoader.getInstance().load(ctx, R.drawable.mtr_tessuto));
        EdgeNode en0 = new EdgeNode(ctx, rc);
        SharpenNode sn0 = new SharpenNode(ctx, rc, 2.0f);
        GlowNode gn0 = new GlowNode(ctx, rc);
        LevelsNode ln1 = new LevelsNode(ctx, rc, -4.0f, 1.0f);
        BlendNode bln1 = new BlendNode(ctx, rc, 2.0f);

        pipeline.addSource(ln0).then(bln0).then(tn0).then(tn1);
        pipeline.from(tn1).then(ln1).thenInput(bln1, 0);
        pipeline.from(tn1).then(en0).then(sn0).then(gn0).thenInput(bln1, 1);
        // No node follows the blend, so it is the graph output.
        pipeline.setOutput(bln1);
    }

    @Override
    public void apply() { pipeline.render(); }
}
