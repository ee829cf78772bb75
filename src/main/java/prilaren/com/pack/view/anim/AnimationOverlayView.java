/*
 * Plays frames from an asset folder. setFrames lists the folder, orders the names and keeps the
 * first frameCount. play posts nextFrame, which on each run decodes one frame, frees the previous
 * bitmap, redraws and reposts itself. After the last frame, finish detaches the view if
 * removeWhenDone is set, frees the bitmap and notifies the listener. onDraw scales the current
 * bitmap to fit inside the view and centres it.
 */
package prilaren.com.pack.view.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Plays a frame animation from an asset folder (its first frameCount images in name order) over
 * the view, scaled to fit. With removeWhenDone the view takes itself out of its parent at the end;
 * the finish listener runs then.
 */
public class AnimationOverlayView extends View {

    /**
     * 40 ms per frame gives 25 frames per second.
     */
    private static final long FRAME_MS = 40L;

    private String[] frames = new String[0];
    private String dir;
    private boolean removeWhenDone;
    /**
     * -1 means before the first frame, because run increments before reading.
     */
    private int index = -1;
    private Bitmap current;
    private AnimationFinishListener animationFinishListener;
    private final Rect dst = new Rect();

    public AnimationOverlayView(Activity activity) {
        super(activity);
    }

    public void setFrames(String dir, int frameCount, boolean removeWhenDone) {
        this.dir = dir;
        this.removeWhenDone = removeWhenDone;
        try {
            String[] names = getContext().getAssets().list(dir);
            if (names == null) names = new String[0];
            // Shorter names sort first, so "f2" comes before "f10"; names of equal length sort
            // alphabetically.
            Arrays.sort(names, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            // A frameCount above the file count keeps every file. A negative count makes copyOf
            // throw, and the catch leaves no frames.
            frames = Arrays.copyOf(names, Math.min(frameCount, names.length));
        } catch (Exception e) {
            Log.e("AnimationOverlayView", "setFrames: " + dir, e);
            // With no frames, play goes straight to finish on its first run.
            frames = new String[0];
        }
    }

    public void play(String dir, int frameCount, boolean removeWhenDone) {
        setFrames(dir, frameCount, removeWhenDone);
        play();
    }

    public void setAnimationFinishListener(AnimationFinishListener listener) {
        this.animationFinishListener = listener;
    }

    /** Starts from the first frame. */
    public void play() {
        index = -1;
        // Removing any pending run first keeps a repeated play from running two frame loops at
        // once.
        removeCallbacks(nextFrame);
        post(nextFrame);
    }

    public void start() {
        play();
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            index++;
            // Past the last frame the loop stops: this returns before anything is reposted.
            if (index >= frames.length) {
                finish();
                return;
            }
            try (InputStream in = getContext().getAssets().open(dir + "/" + frames[index])) {
                Bitmap next = BitmapFactory.decodeStream(in);
                // The old bitmap is freed only after the next one has been decoded.
                if (current != null) current.recycle();
                current = next;
            } catch (Exception e) {
                // A frame that fails to load keeps the previous bitmap on screen, and the
                // animation moves on.
                Log.e("AnimationOverlayView", "frame " + frames[index], e);
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    private void finish() {
        if (removeWhenDone && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (current != null) {
            current.recycle();
            current = null;
        }
        if (animationFinishListener != null) animationFinishListener.onAnimationFinish();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current == null || current.isRecycled()) return;
        // For example, a 1080x1920 view with a 540x540 frame gives scale min(2, 3.56) = 2. The
        // frame is drawn 1080x1080 with its top at y = 420.
        float scale = Math.min(getWidth() / (float) current.getWidth(), getHeight() / (float) current.getHeight());
        int w = (int) (current.getWidth() * scale);
        int h = (int) (current.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(current, null, dst, null);
    }

    public interface AnimationFinishListener {
        void onAnimationFinish();
    }
}
