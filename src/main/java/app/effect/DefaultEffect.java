/*
 * Fallback effect whose render graph is one BasicFilter serving as both input and output. It
 * offers an empty parameter set and ignores any parameters applied to it.
 */
package app.effect;

import android.content.Context;

import graphics.filter.art.effect.style.BaseEffect;
import graphics.filter.art.render.BasicFilter;
import graphics.filter.art.render.RenderConfig;

public class DefaultEffect extends BaseEffect {

    public DefaultEffect(Context context, RenderConfig settings) {
        super(context, settings);
        BasicFilter basicEffect = new BasicFilter(context, settings);
        renderer.addInput(basicEffect);
        renderer.setOutput(basicEffect);
    }

    @Override
    public ParamSet getDefaultParams() {
        return new ParamSet();
    }

    @Override
    public void applyParams(ParamSet newParams) {

    }
}
