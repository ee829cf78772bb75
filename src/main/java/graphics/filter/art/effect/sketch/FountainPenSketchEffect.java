package graphics.filter.art.effect.sketch;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Fountain pen: strong pen-ink lines over faded colours on cotton paper. */
public class FountainPenSketchEffect extends HatchSketchEffect {
    public FountainPenSketchEffect(Context context, RenderConfig settings) {
        super(context, settings, new ToneFilter(context, settings, 0.2f, 1.5f, 0.0f),
                1.5f, 1.0f, 1, 0.09f, R.drawable.mtr_penink3, R.drawable.cottonpaper);
    }
}
