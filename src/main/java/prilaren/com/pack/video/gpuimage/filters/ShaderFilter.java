package prilaren.com.pack.video.gpuimage.filters;

import prilaren.com.pack.video.gpuimage.GpuFilter;

/**
 * A one-input filter from a fragment shader source, with the standard vertex shader.
 */
public class ShaderFilter extends GpuFilter {

    public ShaderFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }
}
