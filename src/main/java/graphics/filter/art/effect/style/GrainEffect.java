/*
 * Tone, then a material overlay whose drawable sits in slot 1 of the blend filter and is uploaded
 * on its first draw. Nothing is adjustable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Grain: muted colours under a grainy material. */
public class GrainEffect extends ChainEffect {
    public GrainEffect(Context context, RenderConfig settings) {
        super(context, settings);
        chain(new ToneFilter(context, settings, 0.9f, 1.1f, 0.0f), texture(R.drawable.mtr_sporco));
    }
}
