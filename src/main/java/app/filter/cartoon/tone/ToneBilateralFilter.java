/*
 * A bilateral tone-smoothing pass whose shader is written in code, not loaded from an asset.
 * setSize, setSigmaS and setSigmaR store values that setUniforms sends on every render, so they
 * must be called before rendering.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

/**
 * Bilateral smoothing of tones: a 9 x 9 window weighted by distance (sigmaS, in pixels) and by
 * colour difference (sigmaR), so flat areas are smoothed and edges kept.
 */
public class ToneBilateralFilter extends ShaderFilter {
    /**
     * Image size in pixels; the shader steps by 1/size per texel, with size clamped to at least 1.
     */
    private int width;
    private int height;
    /**
     * Both sigmas start at 0 and must be set to positive values, because the weight divides by
     * 2σ².
     */
    private float sigmaS;
    private float sigmaR;

    public ToneBilateralFilter() {
        vertexShader = VERTEX_SHADER;
        // The window is always 9 x 9 whatever sigmaS is. With sigmaS 2, the spatial term at offset
        // (1,1) is 2/8 = 0.25. The centre pixel has weight 1, so dividing by total keeps
        // brightness. Alpha comes from the centre pixel only.
        fragmentShader = ""
                + "precision highp float;\n"
                + "varying highp vec2 st;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform ivec2 size;\n"
                + "uniform float sigmaS;\n"
                + "uniform float sigmaR;\n"
                + "void main() {\n"
                + "    vec2 px = 1.0 / max(vec2(size), vec2(1.0));\n"
                + "    vec4 center = texture2D(inputImageTexture, st);\n"
                + "    vec3 sum = vec3(0.0);\n"
                + "    float total = 0.0;\n"
                + "    for (int x = -4; x <= 4; x++) {\n"
                + "        for (int y = -4; y <= 4; y++) {\n"
                + "            vec3 c = texture2D(inputImageTexture, st + vec2(float(x), float(y)) * px).rgb;\n"
                + "            vec3 d = c - center.rgb;\n"
                + "            float w = exp(-float(x * x + y * y) / (2.0 * sigmaS * sigmaS) - dot(d, d) / (2.0 * sigmaR * sigmaR));\n"
                + "            sum += c * w;\n"
                + "            total += w;\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum / total, center.a);\n"
                + "}";
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // The value goes through setUniform2 because the shader declares size as an ivec2.
        setUniform2("size", width, height);
        setUniform("sigmaS", sigmaS);
        setUniform("sigmaR", sigmaR);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSigmaS(float sigmaS) {
        this.sigmaS = sigmaS;
    }

    public void setSigmaR(float sigmaR) {
        this.sigmaR = sigmaR;
    }
}
