package app.filter.graph.node;

import graphics.filter.art.render.RenderConfig;

/**
 * Sizes a preset graph renders with: the source size (inputWidth/inputHeight) and the output
 * size, which every node draws at. The graph a preset wires on this context is kept in graph, so
 * an art effect can run the preset's graph itself.
 */
public class RenderContext extends RenderConfig {
    public int inputWidth;
    public int inputHeight;
    public FilterGraph graph;
}
