/*
 * Builds a LUT-graded sketch graph. Colour lookup, sharpening and an outline lead to a split into
 * a Gaussian branch and a wave, abstraction and emboss branch, which meet as the hatch filter's
 * inputs 0 and 1. An ink texture, a frame, a tone pass and a fabric-texture blend follow.
 * Strengths are read by position from the static defaults. Three filters are kept as fields so
 * applyParams can retune them.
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
import graphics.filter.art.render.InkTextureFilter;
import graphics.filter.art.render.LutFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.SharpenFilter;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.adjust.TextureBlendFilter;
import graphics.filter.art.render.frame.FrameFilter;
import graphics.filter.art.util.BitmapLoader;

import com.cerdillac.phototoom.R;

public class LutSketchEffect extends BaseEffect {
    private OutlineFilter outlineEffect;
    private AbstractionFilter abstractnessEffect;
    private HatchFilter hatchEffect;
    /**
     * Seven entries, positions 1 to 7 in this order. The block runs before defaultValues below is
     * built, because static initializers run in textual order.
     */
    public static final ParamSet defaultParams = new ParamSet();
    static {
        defaultParams.put("轮廓", 1.0f);
        defaultParams.put("细节", 2.0f);
        defaultParams.put("抽象度", 0.15f);
        defaultParams.put("饱和度", 1.55f);
        defaultParams.put("对比度", 1.0f);
        defaultParams.put("亮度", 0.1f);
        defaultParams.put("轮廓粗细", 0.16f);
    }


    // indexed in insertion order, starting at 1
    private static float[] defaultValues = defaultParams.toArray();

    public LutSketchEffect(Context context, RenderConfig settings) {
        super(context, settings);
        LutFilter basicEffect = new LutFilter(context, settings, 0.0f, 0.8f, 0.15f, BitmapLoader.load(context, R.drawable.lut_vamvaki));

        SharpenFilter sharpenEffect = new SharpenFilter(context, settings, 1.0f, 2.0f);
        // Defaults give strength 1.0, second value 0.05 × (2.0 − 2.0) = 0, and width 2 + (int)(4 ×
        // 0.16) = 2 + 0 = 2. An entry 2 above 2.0 would make the second value negative.
        outlineEffect = new OutlineFilter(context, settings, 1.0f * defaultValues[1], 0.05f * (2.0f - defaultValues[2]), 2+ (int)(4.0f * defaultValues[7]));
        WaveFilter boLang = new WaveFilter(context, settings);
        // Entry 3 is scaled by 10 both here and for the hatch filter, giving 1.5 each.
        abstractnessEffect = new AbstractionFilter(context, settings, 10.0f * defaultValues[3]);
        EmbossFilter emboss = new EmbossFilter(context, settings);
        GaussianFilter gaussianEffect = new GaussianFilter(context, settings, -4.0f, 1.0f);
        hatchEffect = new HatchFilter(context, settings, 10.0f * defaultValues[3]);

        // With the defaults this is ToneFilter(1.55, 1.0, 0.02).
        ToneFilter tones = new ToneFilter(context, settings, 1.0f * defaultValues[4], 1.0f * defaultValues[5], 0.2f * defaultValues[6]);
        InkTextureFilter inkTextureEffect = new InkTextureFilter(context, settings, BitmapLoader.load(context, R.drawable.mtr_blueink));

        FrameFilter frame = new FrameFilter(context, settings);
        frame.setParams(new float[]{8, 8, 224});
        Filter add = new TextureBlendFilter(context, settings);
        add.setInputBitmap(1, BitmapLoader.load(context, R.drawable.fabriccanvas));

        renderer.addInput(basicEffect).next(sharpenEffect);
        renderer.from(sharpenEffect).next(outlineEffect);

        renderer.from(outlineEffect).next(gaussianEffect).connectTo(hatchEffect, 0);
        renderer.from(outlineEffect).next(boLang).next(abstractnessEffect).next(emboss).connectTo(hatchEffect, 1);

        // Tones comes after the frame, so the frame is toned as well before the fabric blend.
        renderer.from(hatchEffect).next(inkTextureEffect).next(frame).next(tones).next(add);
        renderer.setOutput(add);
    }

    /**
     * Matches entries 1 and 3, so applying it unchanged gives back 1.0 and 1.5.
     */
    @Override
    public ParamSet getDefaultParams() {
        ParamSet defaultParams = new ParamSet();
        defaultParams.put("outline", 1.0f);
        defaultParams.put("abstractness", 0.15f);
        return defaultParams;
    }

    /**
     * Both abstraction and hatch take 10 × "abstractness"; a missing key reads as -1.0 and gives
     * -10.0.
     */
    @Override
    public void applyParams(ParamSet newParams) {
        if (outlineEffect != null) {
            outlineEffect.setIntensity(1.0f * newParams.getValue("outline"));
        }
        if (abstractnessEffect != null) {
            abstractnessEffect.setIntensity(10.0f * newParams.getValue("abstractness"));
        }
        if (hatchEffect != null) {
            hatchEffect.setIntensity(10.0f * newParams.getValue("abstractness"));
        }
    }
}
