// Stands in for com.felipecsl.gifimageview's GifImageView (not served on Maven Central): an
// ImageView that plays GIF bytes frame by frame, decoded with glide's served GifDecoder.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

/**
 * Decodes GIF bytes with glide's StandardGifDecoder and shows the first frame at once; playback
 * reposts one Runnable on the view that advances a frame after each frame's delay, at least 20 ms,
 * until stopped or detached, and setBytes keeps it playing across a swap.
 */
public class GifImageView extends AppCompatImageView {
    private StandardGifDecoder decoder;
    private boolean animating;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!animating || decoder == null) return;
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) setImageBitmap(frame);
            postDelayed(this, Math.max(decoder.getNextDelay(), 20));
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the GIF; throws IllegalArgumentException when the bytes are not a readable GIF. */
    public void setBytes(byte[] bytes) {
        StandardGifDecoder d = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        if (d.read(bytes) != GifDecoder.STATUS_OK || d.getFrameCount() == 0) {
            throw new IllegalArgumentException("not a readable GIF");
        }
        boolean wasAnimating = animating;
        stopAnimation();
        decoder = d;
        decoder.advance();
        setImageBitmap(decoder.getNextFrame());
        if (wasAnimating) startAnimation();
    }

    public void startAnimation() {
        if (decoder == null || animating) return;
        animating = true;
        postDelayed(nextFrame, Math.max(decoder.getNextDelay(), 20));
    }

    public void stopAnimation() {
        animating = false;
        removeCallbacks(nextFrame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
