/*
 * Configures HatchSketchEffect with a fixed tone filter and fixed arguments; the parent does all
 * of the rendering.
 */
package graphics.filter.art.effect.sketch;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Pencil: grey tones and fine hatching on cotton paper. */
public class PencilSketchEffect extends HatchSketchEffect {
    public PencilSketchEffect(Context context, RenderConfig settings) {
        // Differs from SketchPencilEffect only in the tone filter's first argument (0.0 vs 0.3)
        // and the first float (1.0 vs 0.8).
        super(context, settings, new ToneFilter(context, settings, 0.0f, 1.2f, 0.05f),
                1.0f, 1.5f, 1, 0.12f, 0, R.drawable.cottonpaper);
    }
}
