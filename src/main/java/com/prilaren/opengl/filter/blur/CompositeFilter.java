package com.prilaren.opengl.filter.blur;

import com.prilaren.opengl.filter.base.GlFilter;

/**
 * The blurred picture: the source (unit 0) where the mask is 0, the blend result (unit 2) where it
 * is 1, the mask being the blend result's alpha. Unit 1 (the angle blur) takes the blend's place
 * when the radius is under a pixel.
 */
public class CompositeFilter extends GlFilter {
    public CompositeFilter() {
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform sampler2D inputImageTexture3;\n"
                + "uniform float uIndensity;\n"
                + "void main() {\n"
                + "    vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec4 blurred = uIndensity < 1.0 ? texture2D(inputImageTexture2, textureCoordinate)\n"
                + "            : texture2D(inputImageTexture3, textureCoordinate);\n"
                + "    gl_FragColor = vec4(mix(source.rgb, blurred.rgb, blurred.a), source.a);\n"
                + "}");
    }
}
