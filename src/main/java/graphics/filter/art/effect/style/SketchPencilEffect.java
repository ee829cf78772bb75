/*
 * A HatchSketchEffect preset.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.effect.sketch.HatchSketchEffect;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Sketch pencil: a lightly coloured pencil sketch on cotton paper. */
public class SketchPencilEffect extends HatchSketchEffect {
    public SketchPencilEffect(Context context, RenderConfig settings) {
        // The tone filter's first argument is 0.3 where PencilSketchEffect passes 0.0, and the
        // first float is 0.8 instead of 1.0.
        super(context, settings, new ToneFilter(context, settings, 0.3f, 1.2f, 0.05f),
                0.8f, 1.5f, 1, 0.12f, 0, R.drawable.cottonpaper);
    }
}
