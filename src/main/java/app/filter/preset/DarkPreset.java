/*
 * Chains levels, blur, tone adjust and a texture overlay from the source. It then forks the
 * overlay result into a levels path for blend slot 0 and an edge, sharpen, glow path for slot 1.
 * Unlike ComicsPreset, the blend itself is the output, with no node after it. The texture is
 * loaded through ResourceLoader while the constructor runs, so apply only renders.
 */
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

public class DarkPreset implements Preset {
    private FilterGraph pipeline;
    public DarkPreset(Context ctx, RenderContext rc, Bitmap src) {
        pipeline = new FilterGraph(src);
        LevelsNode levels0 = new LevelsNode(ctx, rc, -1.0f, 1.0f);
        BlurNode blur0 = new BlurNode(ctx, rc, 13.0f, 0.03f, 1);
        ToneAdjustNode toneAdjust0 = new ToneAdjustNode(ctx, rc, 1.0f, 1.6f, 0.0f);
        // Both branches below fork from the texture overlay.
        TextureOverlayNode textureOverlay0 =  new TextureOverlayNode(ctx, rc,
            ResourceLoader.getInstance().load(ctx, R.drawable.mtr_tessuto));
        EdgeNode edge0 = new EdgeNode(ctx, rc);
        SharpenNode sharpen0 = new SharpenNode(ctx, rc, 2.0f);
        GlowNode glow0 = new GlowNode(ctx, rc);
        LevelsNode levels1 = new LevelsNode(ctx, rc, -4.0f, 1.0f);
        BlendNode blend0 = new BlendNode(ctx, rc, 2.0f);

        // Order in this chain matters: the tone adjust works on the blurred result, and the
        // overlay comes after both.
        pipeline.addSource(levels0).then(blur0).then(toneAdjust0).then(textureOverlay0);
        pipeline.from(textureOverlay0).then(levels1).thenInput(blend0, 0);
        pipeline.from(textureOverlay0).then(edge0).then(sharpen0).then(glow0).thenInput(blend0, 1);
        pipeline.setOutput(blend0);
    }

    @Override
    public void apply() { pipeline.render(); }
}
