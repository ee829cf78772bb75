/*
 * Tone, abstraction and a fabric-canvas overlay run in sequence; only abstractness is adjustable,
 * since there is no outline filter.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.RenderConfig;

/** Canvas: softened colours painted on canvas. */
public class CanvasEffect extends ChainEffect {
    public CanvasEffect(Context context, RenderConfig settings) {
        super(context, settings);
        // Intensity 0.6 gives abstractness 0.06 and 12 − 2.4 = 9.6 levels.
        chain(new ToneFilter(context, settings, 1.1f, 1.1f, 0.0f), new AbstractionFilter(context, settings, 0.6f),
                texture(R.drawable.fabriccanvas));
    }
}
