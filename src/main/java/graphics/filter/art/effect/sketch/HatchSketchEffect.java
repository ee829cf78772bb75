/*
 * The constructor wires a fixed filter graph on the inherited renderer, branching on the optional
 * textures, and marks the final node as output; afterwards only the outline, abstraction and hatch
 * filters are retuned. getDefaultParams reports the constructor's own values and applyParams
 * scales them the same way, so applying the defaults reproduces the starting intensities.
 */
package graphics.filter.art.effect.sketch;

import android.content.Context;

import app.effect.ParamSet;
import graphics.filter.art.effect.style.BaseEffect;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.EmbossFilter;
import graphics.filter.art.render.Filter;
import graphics.filter.art.render.GaussianFilter;
import graphics.filter.art.render.HatchFilter;
import graphics.filter.art.render.InkTextureFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.adjust.ShadeFilter;
import graphics.filter.art.render.adjust.TextureBlendFilter;
import graphics.filter.art.render.frame.FrameFilter;
import graphics.filter.art.util.BitmapLoader;

/**
 * The hatched sketch of app.effect.sketch (InkSketchEffect, LutSketchEffect) with its settings
 * passed in: the first filter (tones or LUT), then outline and an optional ink texture; that splits
 * into the two hatch inputs (blurred, and wave/abstraction/emboss), followed by shading, a frame and
 * an optional paper texture. "outline" drives the outline intensity, "abstractness" the abstraction
 * and hatch (both x10). A drawable id of 0 leaves that texture out.
 */
public abstract class HatchSketchEffect extends BaseEffect {
    private final OutlineFilter outlineEffect;
    private final AbstractionFilter abstractnessEffect;
    private final HatchFilter hatchEffect;
    /**
     * Unscaled constructor values, kept only for getDefaultParams; applyParams does not update
     * them.
     */
    private final float outline, abstractness;

    protected HatchSketchEffect(Context context, RenderConfig settings, Filter first, float outline, float detail,
                                int lineWidth, float abstractness, int inkId, int paperId) {
        super(context, settings);
        this.outline = outline;
        this.abstractness = abstractness;
        // Detail only sets the outline filter's second argument as 0.05 × (2 − detail): 1.0 gives
        // 0.05 and 1.5 gives 0.025; applyParams never changes it.
        outlineEffect = new OutlineFilter(context, settings, outline, 0.05f * (2.0f - detail), lineWidth);
        abstractnessEffect = new AbstractionFilter(context, settings, 10.0f * abstractness);
        hatchEffect = new HatchFilter(context, settings, 10.0f * abstractness);
        // lines marks the end of the line stage, so both hatch branches attach after the ink
        // texture when inkId is non-zero and straight after the outline otherwise.
        Filter lines = outlineEffect;
        renderer.addInput(first).next(outlineEffect);
        if (inkId != 0) {
            lines = new InkTextureFilter(context, settings, BitmapLoader.load(context, inkId));
            renderer.from(outlineEffect).next(lines);
        }
        // The blurred branch feeds hatch input 0 and the wave, abstraction and emboss branch feeds
        // input 1; swapping the indices swaps the hatch filter's inputs.
        renderer.from(lines).next(new GaussianFilter(context, settings, -4.0f, 1.0f)).connectTo(hatchEffect, 0);
        renderer.from(lines).next(new WaveFilter(context, settings)).next(abstractnessEffect)
                .next(new EmbossFilter(context, settings)).connectTo(hatchEffect, 1);
        FrameFilter frame = new FrameFilter(context, settings);
        frame.setParams(new float[]{8, 8, 224});
        Filter last = frame;
        renderer.from(hatchEffect).next(new ShadeFilter(context, settings)).next(frame);
        if (paperId != 0) {
            last = new TextureBlendFilter(context, settings);
            last.setInputBitmap(1, BitmapLoader.load(context, paperId));
            renderer.from(frame).next(last);
        }
        // Using last rather than frame is what puts the paper texture into the result.
        renderer.setOutput(last);
    }

    @Override
    public ParamSet getDefaultParams() {
        ParamSet defaultParams = new ParamSet();
        defaultParams.put("outline", outline);
        defaultParams.put("abstractness", abstractness);
        return defaultParams;
    }

    @Override
    public void applyParams(ParamSet newParams) {
        outlineEffect.setIntensity(newParams.getValue("outline"));
        // Both filters get ten times the value, as in the constructor; abstractness 0.1 gives each
        // an intensity of 1.0.
        abstractnessEffect.setIntensity(10.0f * newParams.getValue("abstractness"));
        hatchEffect.setIntensity(10.0f * newParams.getValue("abstractness"));
    }
}
