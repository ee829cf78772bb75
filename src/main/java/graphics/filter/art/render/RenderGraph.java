package graphics.filter.art.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A graph of filters. addInput marks a filter that receives the graph input in slot 0; next links
 * a filter into slot 0 of the following one, connectTo into any slot. process runs the filters the
 * output depends on, each after its inputs, and returns the output filter's texture.
 */
public class RenderGraph {
    private final List<Filter> inputs = new ArrayList<>();
    /** Every filter of the graph, with the filter feeding each of its slots. */
    private final Map<Filter, Filter[]> sources = new LinkedHashMap<>();
    private Filter output;

    public class Chain {
        private final Filter filter;

        protected Chain(Filter filter) {
            this.filter = filter;
        }

        public Chain next(Filter target) {
            connectTo(target, 0);
            return new Chain(target);
        }

        public void connectTo(Filter target, int slot) {
            slotsOf(target)[slot] = filter;
        }
    }

    public Chain addInput(Filter filter) {
        slotsOf(filter);
        inputs.add(filter);
        return new Chain(filter);
    }

    public Chain from(Filter filter) {
        slotsOf(filter);
        return new Chain(filter);
    }

    public void setOutput(Filter filter) {
        slotsOf(filter);
        output = filter;
    }

    private Filter[] slotsOf(Filter filter) {
        Filter[] slots = sources.get(filter);
        if (slots == null) {
            slots = new Filter[3];
            sources.put(filter, slots);
        }
        return slots;
    }

    /** The filters the output depends on, each after the filters feeding it. */
    public List<Filter> order() {
        List<Filter> order = new ArrayList<>();
        if (output != null) {
            visit(output, new HashSet<Filter>(), order);
        }
        return order;
    }

    private void visit(Filter filter, Set<Filter> seen, List<Filter> order) {
        if (!seen.add(filter)) {
            return;
        }
        for (Filter source : sources.get(filter)) {
            if (source != null) {
                visit(source, seen, order);
            }
        }
        order.add(filter);
    }

    /** Renders the graph on the input texture; returns the output texture (the input when there is no output). */
    public int process(int inputTexture) {
        Map<Filter, Integer> results = new HashMap<>();
        for (Filter filter : order()) {
            Filter[] slots = sources.get(filter);
            int[] textures = {-1, -1, -1};
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    textures[i] = results.get(slots[i]);
                }
            }
            if (slots[0] == null && inputs.contains(filter)) {
                textures[0] = inputTexture;
            }
            results.put(filter, filter.render(textures));
        }
        return output == null ? inputTexture : results.get(output);
    }

    public void setConfig(RenderConfig config) {
        for (Filter filter : sources.keySet()) {
            filter.setConfig(config);
        }
    }

    public void release() {
        for (Filter filter : sources.keySet()) {
            filter.release();
        }
    }
}
