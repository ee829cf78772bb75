/*
 * Tone, wave, abstraction, outline and a cotton-paper overlay run in sequence. The overlay is
 * last, so it lies over the outlines. Outline and abstractness are adjustable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;

/** Child: a child's crayon drawing, bright and wobbly on paper. */
public class ChildEffect extends ChainEffect {
    public ChildEffect(Context context, RenderConfig settings) {
        super(context, settings);
        // Abstraction 1.2 gives a default abstractness of 0.12 and 12 − 4.8 = 7.2 levels.
        chain(new ToneFilter(context, settings, 1.5f, 1.2f, 0.1f), new WaveFilter(context, settings), new AbstractionFilter(context, settings, 1.2f),
                new OutlineFilter(context, settings, 1.0f, 0.05f, 2), texture(R.drawable.cottonpaper));
    }
}
