/*
 * Keeps a growing list of FrameBuffer objects. It hands out one that matches the requested size
 * and is not in use, or creates and appends a new one. currentIndex records the last buffer handed
 * out, and the read, flag and bind-current helpers all act on it. obtain() must therefore run
 * first, since index -1 makes list.get throw.
 */
package prilaren.com.pack.point.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FrameBufferPool {
    private final List<FrameBuffer> buffers = new ArrayList<>();
    private int currentIndex = -1;

    public FrameBufferPool() {

    }

    public FrameBuffer obtain(int width, int height) {
        for(int i=0, len=this.buffers.size(); i<len; i++) {
            FrameBuffer frameBuffer = this.buffers.get(i);
            if (!frameBuffer.isInUse() && frameBuffer.getWidth() == width && frameBuffer.getHeight() == height) {
                // Rebinding a reused buffer marks it in use and records the binding it replaces.
                frameBuffer.bind();
                currentIndex = i;
                return frameBuffer;
            }
        }

        FrameBuffer frameBuffer1 = new FrameBuffer();
        // setSize() creates the GL objects without depth and leaves the new buffer bound.
        frameBuffer1.setSize(width, height);
        this.buffers.add(frameBuffer1);
        this.currentIndex = this.buffers.size() - 1;
        return frameBuffer1;
    }

    public void releaseAll() {
        for(FrameBuffer frameBuffer : this.buffers) {
            // Entries stay in the list; each is only freed and marked not in use.
            frameBuffer.release();
        }
    }

    public Bitmap readCurrentBitmap() {
        return this.readCurrentBitmap(false);
    }
    public Bitmap readCurrentBitmap(boolean halfSize) {
        return this.buffers.get(currentIndex).readBitmap(halfSize);
    }
    public void setCurrentInUse(boolean inUse) {
        this.buffers.get(currentIndex).setInUse(inUse);
    }
    public FrameBuffer bindCurrent() {
        FrameBuffer frameBuffer = this.buffers.get(currentIndex);
        // This binds the framebuffer saved before the current buffer was bound, not the buffer
        // itself.
        frameBuffer.bindSavedFramebuffer();
        return frameBuffer;
    }
}
