/*
 * Paints the current stroke into a mask texture on the GPU. addPoint queues points under the
 * object's lock and fills gaps between them, and draw takes up to MAX_POINTS of them, uploads them
 * as a uniform array and draws one quad. The fragment shader gives each pixel a soft-disc coverage
 * from the nearest point and moves the mask towards transparent or the source by that amount.
 * lastDrawn joins the drawn and queued parts of a stroke across draws, and reset breaks that link
 * so the next point starts a new stroke.
 */
package prilaren.com.pack.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * The mask brush. draw(source, mask, ...) writes the mask with the stroke points added since the
 * last draw painted in: mode 0 erases (to transparent), mode 1 restores the source. Points are in
 * 0..1 image coordinates (y down); the radius is a fraction of the view width, divided by the view
 * zoom (setScale). Smart mode limits the brush to colours of the source close to the one under the
 * newest point.
 */
public class EraserRenderer {
    /**
     * Sets both the shader's uniform array size and the most points one draw sends; extra points
     * stay queued for later draws.
     */
    private static final int MAX_POINTS = 64;
    private static final String VERTEX = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "attribute vec2 inputTextureCoordinate2;\n"
            + "varying vec2 uv;\n"
            + "varying vec2 uv2;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    uv = inputTextureCoordinate;\n"
            + "    uv2 = inputTextureCoordinate2;\n"
            + "}";
    /**
     * Coverage is the largest of 1 - smoothstep(radius*hardness, radius, distance) over the
     * points; with radius 0.035 and hardness 0.7 a pixel is fully covered within 0.0245 and
     * uncovered at 0.035. The loop runs to the constant MAX_POINTS and breaks at count, as GLSL ES
     * 1.0 loops need constant bounds.
     */
    private static final String FRAGMENT = ""
            + "precision highp float;\n"
            + "varying vec2 uv;\n"
            + "varying vec2 uv2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform vec2 points[" + MAX_POINTS + "];\n"
            + "uniform int count;\n"
            + "uniform int mode;\n"
            + "uniform int smart;\n"
            + "uniform float radius, hardness, opacity, aspect;\n"
            + "void main() {\n"
            + "    vec4 source = texture2D(inputImageTexture, uv);\n"
            + "    vec4 mask = texture2D(inputImageTexture2, uv2);\n"
            + "    float cover = 0.0;\n"
            + "    for (int i = 0; i < " + MAX_POINTS + "; i++) {\n"
            + "        if (i >= count) break;\n"
            + "        vec2 d = uv - points[i];\n"
            + "        d.y /= aspect;\n"
            + "        cover = max(cover, 1.0 - smoothstep(radius * hardness, radius, length(d)));\n"
            + "    }\n"
            + "    if (smart == 1 && count > 0) {\n"
            + "        vec3 picked = texture2D(inputImageTexture, points[count - 1]).rgb;\n"
            + "        cover *= 1.0 - smoothstep(0.1, 0.3, distance(source.rgb, picked));\n"
            + "    }\n"
            + "    vec4 target = mode == 0 ? vec4(0.0) : source;\n"
            + "    gl_FragColor = mix(mask, target, cover * opacity);\n"
            + "}";

    /**
     * The shader tests only mode == 0 (erase), so any other value restores the source.
     */
    public int mode;
    private int smartMode;
    private float radius = 0.035f, hardness = 0.7f, opacity = 1f, aspect = 1f, scale = 1f;
    private final List<PointF> points = new ArrayList<>();
    /**
     * The last point already sent to the GPU, used as the start of the gap fill when the queue is
     * empty.
     */
    private PointF lastDrawn;
    private int program;

    public EraserRenderer() {
        program = GlUtils.createProgram(VERTEX, FRAGMENT);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSmartMode(int smartMode) {
        this.smartMode = smartMode;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setScale(float scale) {
        // A non-positive zoom falls back to 1, as the radius and the fill step are divided by it.
        this.scale = scale <= 0 ? 1f : scale;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setAspectRatio(float aspect) {
        // aspect divides the y distance in both the shader and the fill, so zero or negative falls
        // back to 1.
        this.aspect = aspect <= 0 ? 1f : aspect;
    }

    /** Adds a stroke point; gaps to the previous point are filled at a quarter radius. */
    public synchronized void addPoint(PointF point) {
        // The queue's last point comes first; after a draw has emptied it, lastDrawn carries on
        // the stroke; with neither, nothing is filled.
        PointF previous = !points.isEmpty() ? points.get(points.size() - 1) : lastDrawn;
        if (previous != null) {
            // With radius 0.035 and scale 1 the step is 0.00875; the 1e-4 floor keeps n finite
            // when the radius is 0.
            float step = Math.max(radius / scale / 4f, 1e-4f);
            float dx = point.x - previous.x, dy = point.y - previous.y;
            // A gap of 0.1 across gives n = (int)(0.1 / 0.00875) = 11, so points at 1/11 to 10/11
            // are added before the new point; for n of 0 or 1 none are.
            int n = (int) (Math.hypot(dx, dy / aspect) / step);
            for (int i = 1; i < n; i++) {
                points.add(new PointF(previous.x + dx * i / n, previous.y + dy * i / n));
            }
        }
        points.add(new PointF(point.x, point.y));
    }

    /** Ends the stroke: the next point starts a new one. */
    public synchronized void reset() {
        points.clear();
        lastDrawn = null;
    }

    public synchronized void draw(int sourceTexture, int maskTexture, FloatBuffer vertexBuffer,
                                  FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2) {
        // At most MAX_POINTS points are drawn now; a stroke longer than that is finished over
        // later draws.
        int count = Math.min(points.size(), MAX_POINTS);
        // Copied because subList is a view of points, which the next step clears.
        List<PointF> batch = new ArrayList<>(points.subList(0, count));
        if (count > 0) {
            lastDrawn = batch.get(count - 1);
        }
        points.subList(0, count).clear();
        // Always full length; entries past the batch stay 0 and the shader skips them through
        // count.
        float[] coords = new float[MAX_POINTS * 2];
        for (int i = 0; i < batch.size(); i++) {
            coords[i * 2] = batch.get(i).x;
            coords[i * 2 + 1] = batch.get(i).y;
        }
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(GLES20.glGetUniformLocation(program, "points"), MAX_POINTS, coords, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "count"), batch.size());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "mode"), mode);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "smart"), smartMode);
        // The radius is divided by the view zoom so the brush keeps its on-screen size when zoomed
        // in.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "radius"), radius / scale);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "hardness"), hardness);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "opacity"), opacity);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "aspect"), aspect);
        GlUtils.drawQuad(program, new int[]{sourceTexture, maskTexture}, vertexBuffer, texCoordBuffer, texCoordBuffer2);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
