package com.prilaren.opengl.filter.blur;

import com.prilaren.opengl.filter.base.GlFilter;

/**
 * Averages the angle blur (unit 0) with the main blur (unit 1) along the same direction, for a
 * rounder blur; the mask alpha of the main blur is kept.
 */
public class BlendFilter extends GlFilter {
    public BlendFilter() {
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform vec2 uSize;\n"
                + "uniform float uIndensity;\n"
                + "uniform float uAngle;\n"
                + "void main() {\n"
                + "    vec2 step = vec2(-sin(uAngle), cos(uAngle)) * uIndensity / (8.0 * uSize);\n"
                + "    vec3 sum = vec3(0.0);\n"
                + "    for (int i = -8; i <= 8; i++) {\n"
                + "        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * step).rgb;\n"
                + "    }\n"
                + "    vec4 main = texture2D(inputImageTexture2, textureCoordinate);\n"
                + "    gl_FragColor = vec4(mix(main.rgb, sum / 17.0, 0.5), main.a);\n"
                + "}");
    }
}
