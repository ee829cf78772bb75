/*
 * Brightens or darkens an image with an inline fragment shader that adds one value to each RGB
 * channel and leaves alpha unchanged. setBrightness stores that value and setUniforms sends it.
 */
package filters.cartoon.tone;

import app.filter.cartoon.ShaderFilter;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * 图片亮度渲染对象
 */
public class BrightnessFilter extends ShaderFilter {
    private float brightness;
    {
        vertexShader = EncryptShaderUtil.instance.getShaderStringFromAsset("artstyle/cartoon2/base_vs.glsl");
        fragmentShader = "varying highp vec2 st;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform highp float brightness;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     highp vec4 textureColor = texture2D(inputImageTexture, st);\n" +
                "     \n" +
                "     gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
                " }";
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // With the default of 0 the image passes through unchanged, and a value of 0.2 turns a red
        // of 0.5 into 0.7.
        setUniform("brightness",brightness);
    }

    /**
     * 设置亮度
     */
    public void setBrightness(float brightness){
        this.brightness = brightness;
    }
}
