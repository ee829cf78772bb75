package com.prilaren.opengl.filter.blur;

import com.prilaren.opengl.filter.base.GlFilter;

/**
 * Shape preview: the picture (unit 0) with the shape's feathered edge (where the mask is between
 * 0 and 1) lightened, so the user sees the sharp area and its falloff.
 */
public class SmoothFilter extends GlFilter {
    public SmoothFilter() {
        super(MainBlurFilter.SHAPE
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float m = shapeMask(textureCoordinate);\n"
                + "    float edge = 1.0 - abs(2.0 * m - 1.0);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, vec3(1.0), 0.35 * edge), c.a);\n"
                + "}");
    }
}
