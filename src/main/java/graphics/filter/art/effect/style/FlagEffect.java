/*
 * Wave, tone and shade filters run in sequence. None is an outline or abstraction filter, so the
 * effect has no adjustable parameters and applyParams does nothing.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.adjust.ShadeFilter;
import graphics.filter.art.render.RenderConfig;

/** Flag: a waving, shaded picture. */
public class FlagEffect extends ChainEffect {
    public FlagEffect(Context context, RenderConfig settings) {
        super(context, settings);
        chain(new WaveFilter(context, settings), new ToneFilter(context, settings, 1.2f, 1.1f, 0.0f), new ShadeFilter(context, settings));
    }
}
