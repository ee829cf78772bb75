/*
 * A HatchSketchEffect preset, the only one here with the integer argument 3 and the fabric canvas
 * drawable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.effect.sketch.HatchSketchEffect;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Coal: charcoal, very hard contrast and wide lines on canvas. */
public class CoalEffect extends HatchSketchEffect {
    public CoalEffect(Context context, RenderConfig settings) {
        // Tone arguments 1.8 and −0.1 are the largest second and smallest third of all hatch
        // presets.
        super(context, settings, new ToneFilter(context, settings, 0.0f, 1.8f, -0.1f),
                1.5f, 0.5f, 3, 0.2f, 0, R.drawable.fabriccanvas);
    }
}
