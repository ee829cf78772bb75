/*
 * Runs tone, abstraction and outline in sequence; chain registers both the outline and
 * abstractness parameters.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;

/** Bold: punchy colours, flat areas and heavy outlines. */
public class BoldEffect extends ChainEffect {
    public BoldEffect(Context context, RenderConfig settings) {
        super(context, settings);
        // Abstraction intensity 0.8 gives an abstractness default of 0.08 and max(2, 12 − 3.2) =
        // 8.8 posterize levels.
        chain(new ToneFilter(context, settings, 1.3f, 1.4f, 0.0f), new AbstractionFilter(context, settings, 0.8f),
                new OutlineFilter(context, settings, 2.0f, 0.02f, 3));
    }
}
