/*
 * Draws the picture through a grid rather than the base quad. The constructor builds the texture
 * coordinates and triangle indices once, since the grid's topology never changes. render re-copies
 * the vertex positions from the shared ReshapeMesh.vertices before every draw, so brush edits show
 * on the next frame. It then binds the texture to unit 0 and draws indexed triangles.
 */
package com.welnolix.perfectme.filter;

import android.opengl.GLES20;

import com.welnolix.perfectme.reshape.ReshapeMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws the picture through the body reshape grid ({@link ReshapeMesh}): each vertex shows the
 * picture point of its unwarped place at its moved place.
 */
public class ReshapeFilter extends QuadFilter {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";
    /**
     * 126 per side gives 15876 vertices. That fits the unsigned short indices, which top out at
     * 65535; a grid above 256 per side would overflow them.
     */
    private static final int N = ReshapeMesh.SIZE;

    private final FloatBuffer positions;
    private final FloatBuffer texCoords;
    private final ShortBuffer indices;

    public ReshapeFilter() {
        super(FRAGMENT_SHADER);
        positions = floats(N * N * 2);
        texCoords = floats(N * N * 2);
        for (int row = 0; row < N; row++) {
            for (int col = 0; col < N; col++) {
                // Picture row 0 is at the top, mesh y = 0 at the bottom.
                texCoords.put(col / (N - 1f)).put(1 - row / (N - 1f));
            }
        }
        texCoords.position(0);
        // 125 × 125 cells, two triangles each, gives 93750 indices at 2 bytes apiece.
        indices = ByteBuffer.allocateDirect((N - 1) * (N - 1) * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int row = 0; row < N - 1; row++) {
            for (int col = 0; col < N - 1; col++) {
                // a is a cell's corner, b the next column, c the next row and d diagonal to a. The
                // triangles a-b-c and b-d-c cover the cell.
                short a = (short) (row * N + col), b = (short) (a + 1), c = (short) (a + N), d = (short) (c + 1);
                indices.put(a).put(b).put(c).put(b).put(d).put(c);
            }
        }
        indices.position(0);
        // Fills the positions from the grid's current vertices, so the buffer holds valid data
        // before the first render.
        updateReshape(null, null, 0, false);
    }

    /**
     * Takes up the grid after a brush moved it (the drag from start to end with the given radius).
     */
    public void updateReshape(float[] startPoints, float[] endPoints, float radius, boolean restoreOutside) {
        float[][][] v = ReshapeMesh.vertices;
        positions.position(0);
        for (int row = 0; row < N; row++) {
            for (int col = 0; col < N; col++) {
                // Maps normalised 0..1 to clip space -1..1; for example, 0.5 becomes 0, the
                // viewport centre.
                positions.put(v[row][col][0] * 2 - 1).put(v[row][col][1] * 2 - 1);
            }
        }
        // glVertexAttribPointer reads from the buffer's current position, so it must be rewound
        // after the puts.
        positions.position(0);
    }

    public void render(int texture) {
        updateReshape(null, null, 0, false);
        begin();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(coord);
        // The count and the GL_UNSIGNED_SHORT type must match the short index buffer filled in the
        // constructor.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, (N - 1) * (N - 1) * 6, GLES20.GL_UNSIGNED_SHORT, indices);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static FloatBuffer floats(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
