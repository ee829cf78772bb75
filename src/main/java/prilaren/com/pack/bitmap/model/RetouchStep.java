package prilaren.com.pack.bitmap.model;

import android.graphics.Bitmap;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Each constructor fills a different subset of fields. Unset ints stay 0, references stay null and
 * hasResult stays false.
 */
public class RetouchStep {
    public int undoImageTexture;
    public int redoImageTexture;
    public Bitmap undoMask;
    public Bitmap redoMask;
    public int undoTexture;
    public int redoTexture;
    public FrameBuffer undoBuffer;
    public FrameBuffer redoBuffer;
    public int kind;
    public int goVisibility;
    public boolean hasResult;


    /**
     * This constructor and the bitmap one are the only ones that set the image textures together
     * with the frame buffers.
     */
    public RetouchStep(int kind, int undoImageTexture, int redoImageTexture, FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture) {
        this.kind = kind;
        this.redoImageTexture = redoImageTexture;
        this.undoImageTexture = undoImageTexture;
        this.undoBuffer = undoBuffer;
        this.redoBuffer = redoBuffer;
        this.undoTexture = undoTexture;
        this.redoTexture = redoTexture;
    }

    public RetouchStep(int kind, int undoImageTexture, int redoImageTexture) {
        this.kind = kind;
        this.redoImageTexture = redoImageTexture;
        this.undoImageTexture = undoImageTexture;
    }

    public RetouchStep(int kind, FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture) {
        this.kind = kind;
        this.undoBuffer = undoBuffer;
        this.redoBuffer = redoBuffer;
        this.undoTexture = undoTexture;
        this.redoTexture = redoTexture;
    }

    /**
     * This is the only constructor that sets goVisibility and hasResult. With any other
     * constructor, hasResult is false.
     */
    public RetouchStep(int kind, FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture, int goVisibility, boolean hasResult) {
        this.kind = kind;
        this.undoBuffer = undoBuffer;
        this.redoBuffer = redoBuffer;
        this.undoTexture = undoTexture;
        this.redoTexture = redoTexture;
        this.goVisibility = goVisibility;
        this.hasResult = hasResult;
    }

    /**
     * Both bitmaps are stored by reference, not copied, so recycling them elsewhere also affects
     * this spec.
     */
    public RetouchStep(int kind, Bitmap undoMask, Bitmap redoMask, int undoImageTexture, int redoImageTexture, FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture) {
        this.kind = kind;
        this.redoImageTexture = redoImageTexture;
        this.undoImageTexture = undoImageTexture;
        this.undoBuffer = undoBuffer;
        this.redoBuffer = redoBuffer;
        this.undoTexture = undoTexture;
        this.redoTexture = redoTexture;
        this.undoMask = undoMask;
        this.redoMask = redoMask;
    }
}
