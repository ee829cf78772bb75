/*
 * Tone, a 1.5 blur and a parco LUT grade run in sequence, with the LUT last so it grades the
 * blurred image. There are no outline or abstraction filters, so nothing is adjustable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.adjust.BlurFilter;
import graphics.filter.art.render.LutFilter;
import graphics.filter.art.util.BitmapLoader;
import graphics.filter.art.render.RenderConfig;

/** Sweet: soft, light pastel colours. */
public class SweetEffect extends ChainEffect {
    public SweetEffect(Context context, RenderConfig settings) {
        super(context, settings);
        chain(new ToneFilter(context, settings, 1.2f, 0.9f, 0.08f), new BlurFilter(context, settings, 1.5f),
                new LutFilter(context, settings, 1.0f, 1.0f, 0.0f, BitmapLoader.load(context, R.drawable.lut_parco)));
    }
}
