package com.welnolix.perfectme.filter;

import android.opengl.GLES20;

import com.welnolix.perfectme.bean.TransformBean;

/**
 * Warps a face: each of the 72 landmarks pulls the picture from its detected place (normalizedLandmarks,
 * normalised) to its moved place (the transform's landmarks, detect-bitmap pixels; the picture
 * corner anchor 87 gives the size), with a Gaussian reach of a fraction of the face width.
 */
public class FaceRenderer extends QuadFilter {
    private static final int COUNT = 72;
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec4 uPoints[72];\n" +
            "uniform float uAspect;\n" +
            "uniform float uRadius;\n" +
            "uniform int uEdited;\n" +
            "void main() {\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  if (uEdited == 1) {\n" +
            "    vec2 offset = vec2(0.0);\n" +
            "    for (int i = 0; i < 72; i++) {\n" +
            "      vec2 d = uv - uPoints[i].zw;\n" +
            "      d.y *= uAspect;\n" +
            "      offset += exp(-dot(d, d) / (uRadius * uRadius)) * (uPoints[i].xy - uPoints[i].zw);\n" +
            "    }\n" +
            "    uv += offset;\n" +
            "  }\n" +
            "  gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}\n";

    private float[] landmarks;

    public FaceRenderer() {
        super(FRAGMENT_SHADER);
    }

    public void setTransform(TransformBean transform, boolean showTrack) {
        landmarks = transform == null ? null : transform.getLandmarks();
    }

    /**
     * Draws texture into the bound target. flag 1 draws it warped, 0 as it is; aspect is the
     * picture's height / width. The intensities are already in the moved landmarks.
     */
    public void draw(int texture, int flag, float aspect, float radian, float[] normalizedLandmarks, float[] intensities) {
        begin();
        float[] packed = new float[COUNT * 4];
        boolean edited = flag == 1 && landmarks != null && normalizedLandmarks != null
                && landmarks.length >= 88 * 2 && normalizedLandmarks.length >= COUNT * 2;
        float radius = 0.05f;
        if (edited) {
            float w = Math.max(1f, landmarks[87 * 2]), h = Math.max(1f, landmarks[87 * 2 + 1]);
            for (int i = 0; i < COUNT; i++) {
                packed[i * 4] = normalizedLandmarks[i * 2];
                packed[i * 4 + 1] = normalizedLandmarks[i * 2 + 1];
                packed[i * 4 + 2] = landmarks[i * 2] / w;
                packed[i * 4 + 3] = landmarks[i * 2 + 1] / h;
            }
            radius = Math.max(0.01f, Math.abs(normalizedLandmarks[12 * 2] - normalizedLandmarks[0]) * 0.15f);
        }
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uPoints"), COUNT, packed, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAspect"), aspect);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRadius"), radius);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uEdited"), edited ? 1 : 0);
        draw(new int[]{texture}, null, null);
    }
}
