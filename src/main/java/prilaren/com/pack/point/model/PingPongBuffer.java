package prilaren.com.pack.point.model;

import android.graphics.Bitmap;

/**
 * n framebuffers used in turn. prepare binds the write buffer at a size; swap unbinds it and makes
 * it the current (readable) one, and the next buffer becomes the write buffer. So one pass can
 * read the previous passes' textures while it draws.
 */
public class PingPongBuffer {
    private final FrameBuffer[] buffers;
    private int write;
    private int current;

    public PingPongBuffer(int count) {
        buffers = new FrameBuffer[Math.max(count, 2)];
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = new FrameBuffer();
        }
    }

    public void prepare(int width, int height) {
        buffers[write].setSize(width, height);
    }

    public void swap() {
        buffers[write].bindSavedFramebuffer();
        current = write;
        write = (write + 1) % buffers.length;
    }

    public int getCurrentTextureId() {
        return buffers[current].getTextureId();
    }

    /** Reads the bound write buffer; flip turns the GL rows top-down. */
    public Bitmap readBitmap(boolean flip) {
        return buffers[write].readBitmap(flip);
    }

    public void release() {
        for (FrameBuffer buffer : buffers) {
            buffer.release();
        }
    }
}
