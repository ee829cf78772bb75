/*
 * Wave, abstraction, blur, outline and a cotton-paper overlay run in sequence, with the overlay
 * last over everything. Outline and abstractness are adjustable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.WaveFilter;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.adjust.BlurFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;

/** Watercolor: wobbly, washed-out colour areas with light outlines on paper. */
public class WatercolorEffect extends ChainEffect {
    public WatercolorEffect(Context context, RenderConfig settings) {
        super(context, settings);
        // Abstraction 0.9 gives a default abstractness of 0.09 and 12 − 3.6 = 8.4 posterize
        // levels.
        chain(new WaveFilter(context, settings), new AbstractionFilter(context, settings, 0.9f), new BlurFilter(context, settings, 2.0f),
                new OutlineFilter(context, settings, 0.5f, 0.08f, 1), texture(R.drawable.cottonpaper));
    }
}
