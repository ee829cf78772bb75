/*
 * Builds a two-branch graph. The tone-adjusted image goes to slot 0 of an overlay blend, and a 6.0
 * blur of it goes to slot 1. It never calls chain, so it has no default parameters and applyParams
 * changes nothing.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.adjust.BlurFilter;
import graphics.filter.art.render.adjust.OverlayBlendFilter;

/** Bloom: brightened colours overlaid with their own wide blur. */
public class BloomEffect extends ChainEffect {
    public BloomEffect(Context context, RenderConfig settings) {
        super(context, settings);
        ToneFilter tone = new ToneFilter(context, settings, 1.1f, 1.05f, 0.03f);
        OverlayBlendFilter bloom = new OverlayBlendFilter(context, settings);
        renderer.addInput(tone).connectTo(bloom, 0);
        renderer.from(tone).next(new BlurFilter(context, settings, 6.0f)).connectTo(bloom, 1);
        renderer.setOutput(bloom);
    }
}
