/*
 * Builds a sketch graph that first blends the toned source, as input 0, with a second layer, as
 * input 1. It then sharpens and outlines, and splits into a Gaussian branch and a wave,
 * abstraction and emboss branch joined at the hatch filter, which is the output. The second layer
 * is the photo at photoPath, decoded and passed through DrawUtil.xdg. When no path is given or
 * loading throws, a blur-then-shadow chain is wired in its place. Three filters are kept as fields
 * for applyParams.
 */
package app.effect.sketch;

import android.content.Context;
import android.graphics.Bitmap;

import app.effect.ParamSet;
import graphics.filter.art.effect.style.BaseEffect;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.EmbossFilter;
import graphics.filter.art.render.Filter;
import graphics.filter.art.render.GaussianFilter;
import graphics.filter.art.render.HatchFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.SharpenFilter;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.adjust.BlurFilter;
import graphics.filter.art.render.adjust.ContrastFilter;
import graphics.filter.art.render.adjust.OverlayBlendFilter;
import graphics.filter.art.render.adjust.SaturationFilter;
import graphics.filter.art.render.adjust.ShadowFilter;

import com.tjh.drawing.DrawUtil;

import prilaren.com.pack.util.BitmapUtil;

public class PhotoSketchEffect extends BaseEffect {

    /**
     * The order differs from the ink and LUT effects, so the same key sits elsewhere. The key at
     * position 4 there is at 7 here, which is why the tone filter reads defaultValues[7].
     */
    public static final ParamSet defaultParams = new ParamSet();
    static {
        defaultParams.put("轮廓", 0.34f);
        defaultParams.put("细节", 1.24f);
        defaultParams.put("抽象度", 0.15f);
        defaultParams.put("对比度", 1.09f);
        defaultParams.put("亮度", 0.91f);
        defaultParams.put("轮廓粗细", 0.17f);
        defaultParams.put("饱和度", 1.09f);
    }

    // indexed in insertion order, starting at 1
    private static float[] defaultValues = defaultParams.toArray();



    private OutlineFilter outlineEffect;
    private AbstractionFilter abstractnessEffect;
    private HatchFilter hatchEffect;
    public PhotoSketchEffect(Context context, RenderConfig settings, String photoPath) {
        super(context, settings);

        BlurFilter blurEffect = new BlurFilter(context, settings, 2f);
        Filter mirror = new OverlayBlendFilter(context, settings);
        ShadowFilter shadow = new ShadowFilter(context, settings);
        SharpenFilter sharpenEffect = new SharpenFilter(context, settings, 1.0f, 2.0f);
        // Defaults give 0.34, then 0.05 × (2 − 1.24) = 0.038, and width 2 + (int)(4 × 0.17) = 2.
        outlineEffect = new OutlineFilter(context, settings, 1.0f * defaultValues[1], 0.05f * (2.0f - defaultValues[2]), 2 + (int)(4.0f * defaultValues[6]));
        WaveFilter boLang = new WaveFilter(context, settings);
        abstractnessEffect = new AbstractionFilter(context, settings, 10.0f * defaultValues[3]);
        EmbossFilter emboss = new EmbossFilter(context, settings);
        GaussianFilter gaussianEffect = new GaussianFilter(context, settings, -4.0f, 1.0f);
        hatchEffect = new HatchFilter(context, settings, 10.0f * defaultValues[3]);
        // With the defaults this is ToneFilter(1.09, 1.09, 0.2 × 0.91 = 0.182).
        ToneFilter tones = new ToneFilter(context, settings, defaultValues[7], 1.0f * defaultValues[4], 0.2f * defaultValues[5]);
        ContrastFilter contrastEffect = new ContrastFilter(context, settings);
        contrastEffect.setIntensity(3.0f * defaultValues[5]);
        SaturationFilter saturationEffect = new SaturationFilter(context, settings);
        saturationEffect.setIntensity(3.0f * defaultValues[5]);
        // the second input of the blend is the processed photo, or a blurred shadow of the source when no photo is usable
        if (photoPath != null) {
            try {
                Bitmap bitmap = BitmapUtil.decodeFile(photoPath, settings.width, settings.height);
                // Scale is the longer side over 2000. A 3000×2000 bitmap gives 1.5, so xdg gets
                // 1.5 and 2.175. A longest side of 800 gives 0.4, which the floors raise to 0.5
                // and 0.725.
                float scale = (float)Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2000;
                Bitmap scaledBitmap = DrawUtil.xdg(bitmap, Math.max(1.0f * scale, 0.5f), Math.max(1.45f * scale, 0.725f));
                // The decoded bitmap is recycled only when xdg returned a different object, so a
                // bitmap handed straight back stays usable for the blend.
                if (bitmap != scaledBitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                mirror.setInputBitmap(1, scaledBitmap);
            } catch (Throwable e) {
                e.printStackTrace();
                renderer.addInput(blurEffect).next(shadow).connectTo(mirror, 1);
            }

        } else {
            renderer.addInput(blurEffect).next(shadow).connectTo(mirror, 1);
        }


        // Tones becomes input 0 of the blend; in the fallback case the blur filter was added as an
        // input too.
        renderer.addInput(tones).connectTo(mirror, 0);
        renderer.from(mirror).next(sharpenEffect).next(outlineEffect);
        renderer.from(outlineEffect).next(gaussianEffect).connectTo(hatchEffect, 0);
        renderer.from(outlineEffect).next(boLang).next(abstractnessEffect).next(emboss).connectTo(hatchEffect, 1);
        // Unlike the ink and LUT effects, no frame or texture stage follows: the hatch result is
        // the output.
        renderer.setOutput(hatchEffect);
    }

    /**
     * Matches entries 1 and 3, so applying it unchanged gives back 0.34 and 1.5.
     */
    @Override
    public ParamSet getDefaultParams() {
        ParamSet defaultParams = new ParamSet();
        defaultParams.put("outline", 0.34f);
        defaultParams.put("abstractness", 0.15f);
        return defaultParams;
    }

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
