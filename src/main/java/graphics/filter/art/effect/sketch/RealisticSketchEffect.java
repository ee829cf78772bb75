/*
 * Replaces PhotoSketchEffect's default parameters and applies them as soon as the effect is built.
 */
package graphics.filter.art.effect.sketch;

import android.content.Context;

import app.effect.ParamSet;
import app.effect.sketch.PhotoSketchEffect;
import graphics.filter.art.render.RenderConfig;

/** Realistic sketch: the photo sketch with less abstraction and stronger outlines. */
public class RealisticSketchEffect extends PhotoSketchEffect {
    public RealisticSketchEffect(Context context, RenderConfig settings, String photoPath) {
        super(context, settings, photoPath);
        // Pushes these defaults (outline 0.5, abstractness 0.05) into the filters right after the
        // parent constructor has run.
        applyParams(getDefaultParams());
    }

    @Override
    public ParamSet getDefaultParams() {
        // A new set on each call, so a caller may change it without altering later defaults.
        ParamSet defaultParams = new ParamSet();
        defaultParams.put("outline", 0.5f);
        defaultParams.put("abstractness", 0.05f);
        return defaultParams;
    }
}
