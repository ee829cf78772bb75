/*
 * Abstraction, outline and sharpen run in sequence, and both outline and abstractness are
 * adjustable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.SharpenFilter;
import graphics.filter.art.render.RenderConfig;

/** Cartoon: flat posterized colours, outlines, sharpened. */
public class CartoonEffect extends ChainEffect {
    public CartoonEffect(Context context, RenderConfig settings) {
        super(context, settings);
        // Abstraction intensity 1.0 gives abstractness 0.1, 8 posterize levels and a blur stepping
        // one texel per tap.
        chain(new AbstractionFilter(context, settings, 1.0f), new OutlineFilter(context, settings, 1.5f, 0.03f, 2),
                new SharpenFilter(context, settings, 1.0f, 1.0f));
    }
}
