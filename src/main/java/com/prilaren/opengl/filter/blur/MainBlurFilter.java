package com.prilaren.opengl.filter.blur;

import com.prilaren.opengl.filter.base.GlFilter;

/**
 * First blur pass: a Gaussian blur of the source (unit 0) over uIndensity pixels. Its alpha is the
 * blur mask: 1 everywhere, or, with a shape (uScaleX > 0), 0 inside a circle (uType 0) or band
 * (uType 1) round uCenter, feathered by uSmooth, turned by uRotate and inverted by uReverse.
 */
public class MainBlurFilter extends GlFilter {
    /** The shape mask shared with the preview overlay. */
    static final String SHAPE = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 uSize;\n"
            + "uniform float uIndensity;\n"
            + "uniform vec2 uCenter;\n"
            + "uniform float uScaleX;\n"
            + "uniform float uScaleY;\n"
            + "uniform float uRotate;\n"
            + "uniform float uSmooth;\n"
            + "uniform float uReverse;\n"
            + "uniform float uType;\n"
            + "float shapeMask(vec2 uv) {\n"
            + "    if (uScaleX <= 0.0) return 1.0;\n"
            + "    float a = (uRotate - 0.5) * 6.2831853;\n"
            + "    vec2 p = mat2(cos(a), -sin(a), sin(a), cos(a)) * ((uv - uCenter) * uSize);\n"
            + "    vec2 q = p / (0.25 * min(uSize.x, uSize.y) * vec2(uScaleX, max(uScaleY, 0.001)));\n"
            + "    float d = uType < 0.5 ? length(q) : abs(q.y);\n"
            + "    float m = smoothstep(1.0, 1.0 + max(uSmooth, 0.01), d);\n"
            + "    return mix(m, 1.0 - m, uReverse);\n"
            + "}\n";

    public MainBlurFilter() {
        super(SHAPE
                + "void main() {\n"
                + "    vec3 sum = vec3(0.0);\n"
                + "    float total = 0.0;\n"
                + "    for (int i = -3; i <= 3; i++) {\n"
                + "        for (int j = -3; j <= 3; j++) {\n"
                + "            float w = exp(-float(i * i + j * j) / 8.0);\n"
                + "            sum += w * texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * uIndensity / (3.0 * uSize)).rgb;\n"
                + "            total += w;\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum / total, shapeMask(textureCoordinate));\n"
                + "}");
    }
}
