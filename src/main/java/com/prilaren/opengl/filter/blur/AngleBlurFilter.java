/*
 * Averages 17 samples, from −8 to +8 steps along uAngle, and uSize must be the texture size in
 * pixels. Example: uIndensity 16, uSize 1000×1000 and uAngle 0 give a step of 0.002, so the
 * samples span ±0.016, that is ±16 pixels.
 */
package com.prilaren.opengl.filter.blur;

import com.prilaren.opengl.filter.base.GlFilter;

/** Directional blur of unit 0 along uAngle (radians) over uIndensity pixels; alpha is kept. */
public class AngleBlurFilter extends GlFilter {
    public AngleBlurFilter() {
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform vec2 uSize;\n"
                + "uniform float uIndensity;\n"
                + "uniform float uAngle;\n"
                + "void main() {\n"
                + "    vec2 step = vec2(cos(uAngle), sin(uAngle)) * uIndensity / (8.0 * uSize);\n"
                + "    vec3 sum = vec3(0.0);\n"
                + "    for (int i = -8; i <= 8; i++) {\n"
                + "        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * step).rgb;\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum / 17.0, texture2D(inputImageTexture, textureCoordinate).a);\n"
                + "}");
    }
}
