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
import app.filter.graph.node.SketchNode;
import app.filter.graph.node.SoftenNode;
import app.filter.graph.node.SplitNode;
import app.filter.graph.node.ToneAdjustNode;
import app.filter.graph.resource.ResourceLoader;

import com.cerdillac.phototoom.R;

/**
 * The graph is wired once in the constructor, and the material texture is loaded then. apply only
 * renders it.
 */
public class LivelyPreset implements Preset {
    private FilterGraph pipeline;

    public LivelyPreset(Context ctx, RenderContext renderContext, Bitmap src) {
        pipeline = new FilterGraph(src);

        ToneAdjustNode tn0 = new ToneAdjustNode(ctx, renderContext, 1.0f, 1.0f, 0.0f);
        // spn0 is added only as a separate source for sketch slot 1, so it never sees the blend
        // result.
        SplitNode spn0 = new SplitNode(ctx, renderContext, 1.0f);
        SoftenNode sfn0 = new SoftenNode(ctx, renderContext, 14.0f, 0.03f, 1);
        MaterialOverlayNode mn0 = new MaterialOverlayNode(ctx, renderContext, 3.0f, ResourceLoader.getInstance().load(ctx, R.drawable.mtr_gesso));
        // sn0 is the sketch node and sn1 the sharpen. The sketch is the graph output.
        SketchNode sn0 = new SketchNode(ctx, renderContext);
        EdgeNode en0 = new EdgeNode(ctx, renderContext);
        SharpenNode sn1 = new SharpenNode(ctx, renderContext, 2.0f);
        GlowNode gn0 = new GlowNode(ctx, renderContext);
        LevelsNode ln0 = new LevelsNode(ctx, renderContext, -4.0f, 1.0f);
        BlendNode bln0 = new BlendNode(ctx, renderContext, 2.0f);

        pipeline.addSource(tn0).then(sfn0);
        pipeline.from(sfn0).then(ln0).thenInput(bln0, 0);
        pipeline.from(sfn0).then(en0).then(sn1).then(gn0).thenInput(bln0, 1);
        // The blended result passes through the material overlay into sketch slot 0.
        pipeline.from(bln0).then(mn0).thenInput(sn0, 0);
        pipeline.addSource(spn0).thenInput(sn0, 1);
        pipeline.setOutput(sn0);
    }

    @Override
    public void apply() {
        pipeline.render();
    }
}
