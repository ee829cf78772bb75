/*
 * Builds a fixed ink-sketch graph. A tone filter feeds an outline and then ink painting; that
 * result splits into a Gaussian branch and a wave, abstraction and emboss branch, which become
 * inputs 0 and 1 of a hatch filter. Shading, a frame and a paper-texture blend follow. Constructor
 * strengths are read by position from the static defaults. Only the outline, abstraction and hatch
 * filters are kept as fields, so applyParams can retune those three later.
 */
package app.effect.sketch;

import android.content.Context;

import app.effect.ParamSet;
import graphics.filter.art.effect.style.BaseEffect;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.EmbossFilter;
import graphics.filter.art.render.Filter;
import graphics.filter.art.render.GaussianFilter;
import graphics.filter.art.render.HatchFilter;
import graphics.filter.art.render.InkPaintFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.adjust.ShadeFilter;
import graphics.filter.art.render.adjust.TextureBlendFilter;
import graphics.filter.art.render.frame.FrameFilter;
import graphics.filter.art.util.BitmapLoader;

import com.cerdillac.phototoom.R;

public class InkSketchEffect extends BaseEffect {

    private OutlineFilter outlineEffect;
    private AbstractionFilter abstractnessEffect;
    private HatchFilter hatchEffect;

    /**
     * Seven entries at positions 1 to 7 in this order. Static initializers run in textual order,
     * so this block finishes before defaultValues is built from it.
     */
    public static final ParamSet defaultParams = new ParamSet();
    static {
        defaultParams.put("轮廓", 0.85f);
        defaultParams.put("细节", 0.85f);
        defaultParams.put("抽象度", 0.09f);
        defaultParams.put("饱和度", 0.38f);
        defaultParams.put("对比度", 2.0f);
        defaultParams.put("亮度", 1.13f);
        defaultParams.put("轮廓粗细", 0.0f);
    }


    // indexed in insertion order, starting at 1
    private static float[] defaultValues = defaultParams.toArray();
    public InkSketchEffect(Context context, RenderConfig settings) {
        super(context, settings);
        // With the defaults this is ToneFilter(0.38, 2.0, about 0.13); the last value is entry 6
        // minus 1.
        ToneFilter basicEffect = new ToneFilter(context, settings,  1.0f * defaultValues[4], 1.0f * defaultValues[5], 0 + (defaultValues[6] - 1.0f));
        // Defaults give strength 2 × 0.85 = 1.7, second value 0.1 × 0.15 + 0.03 = 0.045 and width
        // 1 + (int)(4 × 0.0) = 1. The cast truncates, so entry 7 must reach 0.25 before the width
        // grows.
        outlineEffect = new OutlineFilter(context, settings, 2.0f * defaultValues[1], 0.1f * (1.0f - defaultValues[2]) + 0.03f, 1 + (int)(4.0f * defaultValues[7]));
        InkPaintFilter inkPaintEffect = new InkPaintFilter(context, settings, 3.0f, BitmapLoader.load(context, R.drawable.mtr_penink3));
        WaveFilter boLang = new WaveFilter(context, settings);
        // Both this and the hatch filter scale entry 3: 10 × 0.09 = 0.9 here and 15 × 0.09 = 1.35
        // below.
        abstractnessEffect = new AbstractionFilter(context, settings, 10.0f * defaultValues[3]);
        EmbossFilter emboss = new EmbossFilter(context, settings);
        GaussianFilter gaussianEffect = new GaussianFilter(context, settings, -4.0f, 1.0f);
        hatchEffect = new HatchFilter(context, settings, 15.0f * defaultValues[3]);
        ShadeFilter shadeEffect = new ShadeFilter(context, settings);
        FrameFilter frame = new FrameFilter(context, settings);
        frame.setParams(new float[]{8, 8, 224});
        Filter add = new TextureBlendFilter(context, settings);
        add.setInputBitmap(1, BitmapLoader.load(context, R.drawable.cottonpaper));


        renderer.addInput(basicEffect).next(outlineEffect).next(inkPaintEffect);
        renderer.from(inkPaintEffect).next(gaussianEffect).connectTo(hatchEffect, 0);
        renderer.from(inkPaintEffect).next(boLang).next(abstractnessEffect).next(emboss).connectTo(hatchEffect, 1);
        renderer.from(hatchEffect).next(shadeEffect).next(frame).next(add);
        renderer.setOutput(add);
    }

    /**
     * Uses the same values as entries 1 and 3, so applying this set unchanged gives back the
     * constructor's 1.7, 0.9 and 1.35.
     */
    @Override
    public ParamSet getDefaultParams() {
        ParamSet defaultParams = new ParamSet();
        defaultParams.put("outline", 0.85f);
        defaultParams.put("abstractness", 0.09f);
        return defaultParams;
    }

    /**
     * The "abstractness" value drives two filters, with factors 10 and 15 as in the constructor. A
     * key missing from newParams reads as -1.0, giving -2.0 for the outline.
     */
    @Override
    public void applyParams(ParamSet newParams) {
        if (outlineEffect != null) {
            outlineEffect.setIntensity(2.0f * newParams.getValue("outline"));
        }
        if (abstractnessEffect != null) {
            abstractnessEffect.setIntensity(10.0f * newParams.getValue("abstractness"));
        }
        if (hatchEffect != null) {
            hatchEffect.setIntensity(15.0f * newParams.getValue("abstractness"));
        }
    }
}
