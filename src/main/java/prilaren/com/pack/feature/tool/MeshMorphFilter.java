/*
 * Warps a texture by drawing it as a mesh of triangles built from face landmarks, with 65 points
 * per face. update pulls some landmark groups toward anchor points according to intensity, calls
 * buildMesh to triangulate and fill the static sourceMesh and targetMesh, and then copies them
 * into this instance's lists. draw clears the target and renders those triangles, or the whole
 * texture unwarped when update has not run. The static meshes are shared by every instance, and
 * buildMesh can return early, so update may copy a mesh left over from an earlier call.
 */
package prilaren.com.pack.feature.tool;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.helper.MeshUtils;
import prilaren.com.pack.video.gpuimage.GlUtils;
import org.opencv.core.Rect2d;

public class MeshMorphFilter {

    /**
     * Instance copies of the static meshes, null until update runs. Each entry is one triangle of
     * six numbers: x and y for three corners.
     */
    private List<List<Number>> targetCoords;
    private List<List<Number>> sourceCoords;
    /**
     * Shared across all instances and replaced only when buildMesh reaches its final assignments.
     */
    static List<List<Number>> sourceMesh;
    static List<List<Number>> targetMesh;

    /**
     * Passes the position and texture coordinate through unchanged, with no matrix, so positions
     * must already be in clip space.
     */
    private String vertexShaderSource = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private String fragmentShaderSource = "precision highp float;" +
            "varying vec2 textureCoordinate;\n " +
            "\n uniform sampler2D inputImageTexture;\n " +
            "\n void main()\n {\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n }";
    private int programId = -1;
    private int positionLocation;
    private int textureCoordLocation;
    private int inputTextureLocation;
    public float intensity;

    public PointF[] inputPoints;
    public PointF[] targetPoints;
    public float meshScale;

    public MeshMorphFilter() {
        programId = GlUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        Log.e("JYIFaceFilter", "JYIMeshMorphFilter: " + programId + "/" + positionLocation + "/" + textureCoordLocation + "/" + inputTextureLocation);
    }

    /**
     * Either array with fewer than 65 points returns at once and leaves the previous meshes in
     * place. Both arrays are triangulated with one index list, so triangle i of the source mesh
     * always pairs with triangle i of the target mesh.
     */
    public static void buildMesh(PointF inputPoints[], PointF targetPoints[], boolean isTmp) {
        if (inputPoints.length < 65 || targetPoints.length < 65) return;
        Rect2d r = new Rect2d(0, 0, 1., 1.);
        if (!isTmp) {
            inputPoints = MeshUtils.mapPointsToRect(inputPoints, r);
            targetPoints = MeshUtils.mapPointsToRect(targetPoints, r);

            List<List<Integer>> triangles = MeshUtils.triangulate(inputPoints);
            // An empty triangulation returns here too, keeping whatever mesh was there before.
            if (triangles == null || triangles.size() == 0) return;

            sourceMesh = MeshUtils.buildTriangleCoords(triangles, inputPoints);
            targetMesh = MeshUtils.buildTriangleCoords(triangles, targetPoints);
        } else {
            // Builds one mesh per face and concatenates them. The static fields are assigned only
            // after every face succeeds.
            List<List<Number>> _sourceMesh = new ArrayList<>();
            List<List<Number>> _targetMesh = new ArrayList<>();
            PointF points[] = copyPoints(inputPoints);

            // each face is described by 65 consecutive points
            int count = points.length / 65;
            // The count uses integer division, so 140 points give 2 faces and the last 10 points
            // are ignored.
            for (int i = 0; i < count; i++) {
                PointF _points[] = new PointF[65];
                for (int k = 0; k < 65; k++) _points[k] = points[i * 65 + k];

                Rect2d r1 = MeshUtils.boundingRect(_points);
                // Grows the face box by 10% of its width on each side and 50% of its height above
                // and below. A box at (0.4, 0.3) sized 0.2 by 0.3 becomes (0.38, 0.15) sized 0.24
                // by 0.6. It is then clipped to the unit rectangle.
                float deltaX = (float) (r1.width * 0.1);
                float deltaY = (float) (r1.height * 0.5);
                r1 = new Rect2d(r1.x - deltaX, r1.y - deltaY, r1.width + 2 * deltaX, r1.height + 2 * deltaY);
                Rect2d clipped = MeshUtils.clipRect(r1, r);

                // Source points are mapped with the clipped face rectangle, while the same face's
                // target points are mapped with the whole unit rectangle.
                _points = MeshUtils.mapPointsToRect(_points, clipped);
                PointF _tPoints[] = new PointF[65];
                for (int k = 0; k < 65; k++) _tPoints[k] = targetPoints[i * 65 + k];
                PointF[] _isTmpPoints = MeshUtils.mapPointsToRect(_tPoints, r);
                List<List<Integer>> triangles = MeshUtils.triangulate(_points);
                // An empty triangulation for any one face abandons the whole call, including faces
                // already built, so the static meshes keep their old values.
                if (triangles == null || triangles.size() == 0) return;

                List<List<Number>> _1 = MeshUtils.buildTriangleCoords(triangles, _points);
                List<List<Number>> _2 = MeshUtils.buildTriangleCoords(triangles, _isTmpPoints);

                _sourceMesh.addAll(_1);
                _targetMesh.addAll(_2);
            }

            sourceMesh = _sourceMesh;
            targetMesh = _targetMesh;
        }
    }

    /**
     * Deep copy: each point becomes a new PointF, so later edits do not reach the caller's
     * objects. A null array is returned as null.
     */
    public static PointF[] copyPoints(PointF points[]) {
        if (points == null) return points;
        PointF _points[] = new PointF[points.length];
        for (int i = 0; i < points.length; i++)
            _points[i] = new PointF(points[i].x, points[i].y);
        return _points;
    }

    /**
     * GL client-side vertex arrays need a direct buffer in native byte order. 4 bytes are
     * allocated per float, and the buffer is rewound so GL reads from index 0.
     */
    private FloatBuffer toFloatBuffer(float[] a) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * a.length);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer _buffer = byteBuffer.asFloatBuffer();
        _buffer.put(a);
        _buffer.position(0);
        return _buffer;
    }

    /**
     * Returns false only when update has never run. Vertex positions come from sourceCoords,
     * mapped from 0..1 to clip space (0.25 becomes -0.5). Texture coordinates come from
     * targetCoords unchanged.
     */
    private boolean drawMesh() {
        if (sourceCoords == null) return false;
        // Uses the smaller list so that a size mismatch never indexes past either one.
        int count = Math.min(targetCoords.size(), sourceCoords.size());

        float target[] = new float[count * 6];
        float source[] = new float[count * 6];

        for (int i = 0; i < count; i++) {
            for (int k = 0; k < 6; k++) {
                float inputVal = sourceCoords.get(i).get(k).floatValue();
                float outputVal = targetCoords.get(i).get(k).floatValue();

                int pos = i * 6 + k;
                target[pos] = inputVal * 2 - 1;
                source[pos] = outputVal;
            }
        }


        // A stride of 0 means tightly packed pairs. New direct buffers are allocated on every
        // draw.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, toFloatBuffer(target));
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, toFloatBuffer(source));
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // Each triangle contributes three vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 3);
        return true;
    }

    /**
     * Clears the bound framebuffer to transparent black first, so only the mesh or the fallback
     * quad is visible afterwards.
     */
    public void draw(int textureId) {
        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);

        boolean result = drawMesh();
        Log.e("JYIFaceFilter", "drawTriangles: " + result);

        // Without a mesh, the texture is drawn unwarped over the full default quad.
        if (!result) {
            FloatBuffer posBuffer = GlUtils.VERTEX_BUFFER;
            FloatBuffer texBuffer = GlUtils.TEXTURE_BUFFER;

            posBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, posBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);

            texBuffer.position(0);
            GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordLocation);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (programId == -1) return;
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }

    /**
     * meshScale = 1 - 0.15 * intensity. Intensity 0 gives 1, which leaves points unchanged, and
     * intensity 1 gives 0.85, which pulls the scaled regions 15% closer to their anchors.
     */
    public void update(float intensity, PointF inputPoints[], PointF targetPoints[], boolean isTmp) {
        this.intensity = intensity;
        this.inputPoints = inputPoints;
        this.targetPoints = targetPoints;

        this.meshScale = 1f - 0.15f * this.intensity;
        PointF points[] = adjustFaces(inputPoints, this.meshScale);
        // With isTmp, the mesh target is targetPoints. Otherwise it is the unadjusted input, so
        // the warp shows only the scaling.
        buildMesh(points, (isTmp ? this.targetPoints : this.inputPoints), isTmp);

        sourceCoords = new ArrayList<>();
        targetCoords = new ArrayList<>();
        // If the static meshes are still null, addAll throws and the exception is swallowed. The
        // lists stay empty, and drawMesh then draws zero triangles.
        try {
            sourceCoords.addAll(sourceMesh);
            targetCoords.addAll(targetMesh);
        } catch (Exception e) {
        }
    }

    /**
     * Applies adjustVertices to each complete group of 65 points in a copy. Trailing points beyond
     * a multiple of 65 are copied unchanged.
     */
    public static PointF[] adjustFaces(PointF points[], float scale) {
        PointF _points[] = copyPoints(points);
        int count = _points.length / 65;
        for (int k = 0; k < count; k++) {
            PointF _subPoints[] = new PointF[65];
            for (int i = 0; i < 65; i++) _subPoints[i] = _points[k * 65 + i];

            _subPoints = adjustVertices(_subPoints, scale);
            for (int i = 0; i < 65; i++) _points[k * 65 + i] = _subPoints[i];
        }
        return _points;
    }

    /**
     * Works only on exactly 65 points and otherwise returns an unchanged copy. Indices 24–39 scale
     * toward point 31, 8–15 toward 63, 16–23 toward 64, and 52–58 toward 62. Anchors 62–64 lie
     * outside their ranges, so they do not move.
     */
    public static PointF[] adjustVertices(PointF[] points, float scale) {
        PointF[] _2 = copyPoints(points);

        if (_2.length != 65) {
            Log.e("JYIFaceFilter", "getAdjustVertices: 数量不够65" + _2);
            return _2;
        }

        _2 = scaleRegion(_2, 24, 16, scale, _2[31]);
        _2 = scaleRegion(_2, 8, 8, scale, _2[63]);
        _2 = scaleRegion(_2, 16, 8, scale, _2[64]);
        _2 = scaleRegion(_2, 52, 7, scale, _2[62]);
        return _2;
    }

    /**
     * center is used as the first index of the range. Each point p becomes anchor + (p - anchor) *
     * scale, so an anchor of (0.5, 0.5), a point of (0.6, 0.5) and a scale of 0.85 give (0.585,
     * 0.5). New PointF objects replace the entries, so the anchor object passed in is never
     * modified while the loop runs.
     */
    public static PointF[] scaleRegion(PointF[] points, int center, int count, float scale, PointF targetPoint) {
        Log.e("JYIFaceFilter", "getAdjustVerticesCenter: scale = " + scale);
        for (int i = 0; i < count; i++) {
            PointF adjust = points[center + i];
            PointF offset = new PointF(adjust.x - targetPoint.x, adjust.y - targetPoint.y);
            offset.x *= scale;
            offset.y *= scale;
            adjust = new PointF(offset.x + targetPoint.x, offset.y + targetPoint.y);
            points[center + i] = adjust;
        }
        return points;
    }

}
