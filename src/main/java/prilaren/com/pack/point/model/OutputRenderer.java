package prilaren.com.pack.point.model;

import java.nio.Buffer;

/**
 * Draws one texture as it is (VideoRenderer without LUT, grain or clear). Null buffers and
 * matrices take the GlUtils defaults.
 */
public class OutputRenderer extends VideoRenderer {

    public void draw(Buffer vertexBuffer, Buffer texCoordBuffer, float[] texMatrix, float[] vertexMatrix, int texture) {
        draw(vertexBuffer, texCoordBuffer, texMatrix, vertexMatrix, texture, -1, 0, 0, 0, false);
    }
}
