/*
 * A parco LUT grade followed by sharpening; SweetEffect uses the same table. No outline or
 * abstraction filter is present, so the parameter set is empty.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.LutFilter;
import graphics.filter.art.render.SharpenFilter;
import graphics.filter.art.util.BitmapLoader;
import graphics.filter.art.render.RenderConfig;

/** Pixy: bright parco colours, crisp. */
public class PixyEffect extends ChainEffect {
    public PixyEffect(Context context, RenderConfig settings) {
        super(context, settings);
        chain(new LutFilter(context, settings, 1.2f, 1.0f, 0.05f, BitmapLoader.load(context, R.drawable.lut_parco)),
                new SharpenFilter(context, settings, 1.5f, 1.0f));
    }
}
