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

/**
 * The graph is wired once in the constructor, and the LUT and overlay texture are loaded then.
 * apply only renders it.
 */
public class LuxPreset implements Preset {
    private FilterGraph pipeline;
    public LuxPreset(Context ctx, RenderContext rc, Bitmap src) {
        pipeline = new FilterGraph(src);
        LutNode ln0 = new LutNode(ctx, rc, 1.0f, 1.4f, 0.0f, ResourceLoader.getInstance().load(ctx, R.drawable.lut_marco));
        SoftenNode sn0 = new SoftenNode(ctx, rc, 2.0f, 0.04f, 2);
        OpacityOverlayNode on0 =  new OpacityOverlayNode(ctx, rc, ResourceLoader.getInstance().load(ctx, R.drawable.mtr_opaco));
        EdgeNode en0 = new EdgeNode(ctx, rc);
        SharpenNode sn1 = new SharpenNode(ctx, rc, 2.0f);
        GlowNode gn0 = new GlowNode(ctx, rc);
        LevelsNode ln1 = new LevelsNode(ctx, rc, -4.0f, 1.0f);
        // bn0 is the blend and bn1 the blur. The graph output is the blur, not the blend.
        BlendNode bn0 = new BlendNode(ctx, rc,
            2.0f);
        ClarityNode cn0 = new ClarityNode(ctx, rc, 1.0f, 2.f);
        BlurNode bn1 = new BlurNode(ctx, rc,
            20.0f, 0.02f, 1);

        pipeline.addSource(ln0).then(sn0).then(on0);
        pipeline.from(on0).then(ln1).thenInput(bn0, 0);
        pipeline.from(on0).then(en0).then(sn1).then(gn0).thenInput(bn0, 1);
        // Clarity and then blur run on the blended result, after both branches merge.
        pipeline.from(bn0).then(cn0).then(bn1);
        pipeline.setOutput(bn1);
    }

    @Override
    public void apply() { pipeline.render(); }
}
