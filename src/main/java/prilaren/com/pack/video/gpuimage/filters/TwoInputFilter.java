/*
 * Base for filters that sample a second image beside the main input. The second image comes from a
 * Bitmap uploaded to a GL texture or from a texture id given directly. After runSubFilter, it
 * comes instead from a frame buffer that an optional sub-filter renders that texture into. On each
 * draw, bindTextures binds that source on texture unit 3 with its own coordinate buffer. The
 * locations are valid only after onInit, and onInitialized queues again any bitmap set before it.
 * onDestroy frees the bitmap, texture, frame buffer and sub-filter.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.video.gpuimage.Rotation;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.GpuFilter;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.gpuimage.RotationUtils;

public class TwoInputFilter extends GpuFilter {

    /**
     * texCoord2Location is -1 when the shader has no inputTextureCoordinate2, and then no second
     * coordinate array is set up.
     */
    public int texCoord2Location;
    public int inputTexture2Location;
    /**
     * -1 means there is no second texture yet; the queued bitmap upload does anything only while
     * this is -1.
     */
    public int textureId = -1;

    /**
     * Eight native-order floats with the second image's texture coordinates, rebuilt by
     * setRotation.
     */
    private ByteBuffer texCoordBuffer;
    private Bitmap bitmap;
    private GpuFilter subFilter;
    private FrameBuffer frameBuffer;
    /**
     * recycleBitmap decides whether releaseBitmap recycles the held bitmap; ownsTexture decides
     * whether onDestroy deletes textureId.
     */
    private boolean recycleBitmap = true;
    private boolean ownsTexture = true;

    public TwoInputFilter(String fragmentShader) {
        this("" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}", fragmentShader);
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Fills the second coordinate buffer with the unrotated, unflipped layout, so bindTextures
        // has one from construction on.
        setRotation(Rotation.NORMAL, false, false);
    }

    public void setBitmap(final Bitmap newBitmap) {
        setBitmapWithRecycle(newBitmap, true);
    }

    public void setBitmapWithRecycle(final Bitmap newBitmap, boolean recycle) {
        // A recycled bitmap, or the one already held (including null when none is held), is
        // ignored and the current one is left untouched.
        if ((newBitmap != null && newBitmap.isRecycled()) || (bitmap == newBitmap)) {
            return;
        }
        // The old bitmap is recycled under the old recycle flag before the new flag replaces it.
        releaseBitmap();
        recycleBitmap = recycle;
        bitmap = newBitmap;
        // Passing null only drops the bitmap; textureId and any uploaded texture stay as they are.
        if (newBitmap == null) {
            return;
        }
        // The GL upload is wrapped in a Runnable for runOnDraw instead of being made here. When it
        // runs, it is skipped if a texture id exists by then or if the bitmap has been recycled in
        // the meantime.
        runOnDraw(new Runnable() {
            public void run() {
                if (textureId == -1) {
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        // Unit 3 is the unit that bindTextures uses for the second image.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        textureId = OpenGlUtils.uploadBitmap(newBitmap, -1, false);
                    }
                }
            }
        });
    }

    /**
     * Passing owns as false keeps onDestroy from deleting a texture that other code manages; any
     * id other than -1 also makes a pending bitmap upload skip.
     */
    public void setTextureId(int textureId, boolean owns) {
        this.textureId = textureId;
        this.ownsTexture = owns;
    }

    public void setSubFilter(GpuFilter filter) {
        subFilter = filter;
    }

    public void setRotation(Rotation rotation,
                            boolean flipHorizontal, boolean flipVertical) {
        float[] buffer = RotationUtils.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold the eight floats from RotationUtils, x and y for four corners;
        // bindTextures reads the byte buffer itself from position 0.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(buffer);
        ((Buffer) fBuffer).flip();
        texCoordBuffer = bBuffer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBitmap();
        // The texture is deleted only while ownsTexture is set, which is the default and also the
        // result of setTextureId(id, true).
        if (ownsTexture) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        }
        textureId = -1;
        // Both are nulled after release, so a second destroy skips them.
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (subFilter != null) {
            subFilter.destroy();
            subFilter = null;
        }
    }

    @Override
    public int onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        return super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void bindTextures() {
        // The position is reset to 0 because the pointer call reads from the buffer's current
        // position.
        if (texCoord2Location >= 0) {
            GLES20.glEnableVertexAttribArray(texCoord2Location);
            ((Buffer) texCoordBuffer).position(0);
            GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Once runSubFilter has created a frame buffer, its texture, holding the sub-filter's
        // output, replaces the raw second texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer == null ? this.textureId : frameBuffer.getTextureId());
        // 3 matches the unit activated just above.
        GLES20.glUniform1i(inputTexture2Location, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The lookups happen after super.onInit because they need the linked program.
        texCoord2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        inputTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        if (texCoord2Location >= 0) {
            GLES20.glEnableVertexAttribArray(texCoord2Location);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The field is cleared first so that the same-bitmap check in setBitmapWithRecycle
            // does not return early; this lets the upload be queued now that the filter is
            // initialized, and the stored recycle flag is kept.
            Bitmap held = bitmap;
            bitmap = null;
            setBitmapWithRecycle(held, recycleBitmap);
        }
        if (subFilter != null) {
            // The sub-filter is initialized together with this filter.
            subFilter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (subFilter != null) {
            subFilter.onOutputSizeChanged(width, height);
        }
    }

    public void releaseBitmap() {
        // With recycling off, the reference is kept, so onInitialized can still queue it again.
        if (recycleBitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void runSubFilter() {
        try {
            // Runs only when the filter is initialized and has both a sub-filter and a second
            // texture; otherwise nothing happens and bindTextures keeps using textureId.
            if (isInitialized() && subFilter != null && textureId != -1) {
                // Created on first use and reused afterwards; it is resized on each call to this
                // filter's current width and height.
                if (frameBuffer == null) {
                    frameBuffer = new FrameBuffer();
                }
                frameBuffer.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                // Draws the second texture through the sub-filter with the shared full-screen
                // vertex and texture buffers; bindTextures later samples the result.
                subFilter.onDraw(this.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                frameBuffer.bindSavedFramebuffer();
            }
        } catch (Throwable throwable) {
            // Any error, from GL or elsewhere, is printed and swallowed, so the caller's draw goes
            // on.
            throwable.printStackTrace();
        }
    }
}
