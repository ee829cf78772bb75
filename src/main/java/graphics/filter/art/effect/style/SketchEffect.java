/*
 * A HatchSketchEffect preset; all the rendering happens in the parent.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.effect.sketch.HatchSketchEffect;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Sketch: grey pencil sketch on cotton paper. */
public class SketchEffect extends HatchSketchEffect {
    public SketchEffect(Context context, RenderConfig settings) {
        // Compared with PencilSketchEffect: tone 1.3 instead of 1.2, second float 1.2 instead of
        // 1.5, fourth float 0.1 instead of 0.12.
        super(context, settings, new ToneFilter(context, settings, 0.0f, 1.3f, 0.05f),
                1.0f, 1.2f, 1, 0.1f, 0, R.drawable.cottonpaper);
    }
}
