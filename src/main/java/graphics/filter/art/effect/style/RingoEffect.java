/*
 * A marco LUT grade, outline and a woven material overlay run in sequence. Only outline is
 * adjustable. The overlay is last, so it covers the outlines too.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.LutFilter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.util.BitmapLoader;
import graphics.filter.art.render.RenderConfig;

/** Ringo: marco colours with outlines on a woven material. */
public class RingoEffect extends ChainEffect {
    public RingoEffect(Context context, RenderConfig settings) {
        super(context, settings);
        chain(new LutFilter(context, settings, 1.0f, 1.2f, 0.0f, BitmapLoader.load(context, R.drawable.lut_marco)),
                new OutlineFilter(context, settings, 1.0f, 0.05f, 2), texture(R.drawable.mtr_tessuto));
    }
}
