package graphics.filter.art.render;

/**
 * Sizes an art effect renders with: the input size and the output size. Every pass of the graph
 * draws at the output size (the input size when no output size is set).
 */
public class RenderConfig {
    public int width;
    public int height;
    public int outputWidth;
    public int outputHeight;

    public RenderConfig() {
    }

    public RenderConfig(int width, int height, int outputWidth, int outputHeight) {
        this.width = width;
        this.height = height;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }
}
