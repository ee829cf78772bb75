package graphics.filter.art.effect.style;

import android.content.Context;

import app.effect.ParamSet;
import graphics.filter.art.render.AbstractionFilter;
import graphics.filter.art.render.Filter;
import graphics.filter.art.render.OutlineFilter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.RenderGraph;
import graphics.filter.art.render.adjust.TextureBlendFilter;
import graphics.filter.art.util.BitmapLoader;

/**
 * A style effect made of filters run one after another. Its parameters are "outline" (the outline
 * filter's intensity) and "abstractness" (a tenth of the abstraction filter's), for the filters it
 * has; the defaults are the values it was wired with.
 */
public abstract class ChainEffect extends BaseEffect {
    private OutlineFilter outline;
    private AbstractionFilter abstraction;
    private final ParamSet defaults = new ParamSet();

    protected ChainEffect(Context context, RenderConfig settings) {
        super(context, settings);
    }

    protected void chain(Filter... filters) {
        RenderGraph.Chain chain = renderer.addInput(filters[0]);
        for (int i = 1; i < filters.length; i++) {
            chain = chain.next(filters[i]);
        }
        renderer.setOutput(filters[filters.length - 1]);
        for (Filter filter : filters) {
            if (filter instanceof OutlineFilter) {
                outline = (OutlineFilter) filter;
                defaults.put("outline", outline.getIntensity());
            } else if (filter instanceof AbstractionFilter) {
                abstraction = (AbstractionFilter) filter;
                defaults.put("abstractness", abstraction.getIntensity() / 10.0f);
            }
        }
    }

    /** A texture overlay of the drawable (paper, canvas, material). */
    protected Filter texture(int drawableId) {
        Filter filter = new TextureBlendFilter(context, settings);
        filter.setInputBitmap(1, BitmapLoader.load(context, drawableId));
        return filter;
    }

    @Override
    public ParamSet getDefaultParams() {
        return defaults;
    }

    @Override
    public void applyParams(ParamSet newParams) {
        if (outline != null) {
            outline.setIntensity(newParams.getValue("outline"));
        }
        if (abstraction != null) {
            abstraction.setIntensity(10.0f * newParams.getValue("abstractness"));
        }
    }
}
