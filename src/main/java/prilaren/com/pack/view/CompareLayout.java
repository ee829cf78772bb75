/*
 * Shows two images as a left/right split on a GL texture view, with a draggable handle whose
 * horizontal center, as a fraction of the width, becomes the split offset given to CompareFilter.
 * inflateWithDirection binds the views and calls setup, which centers the handle, shifts it for
 * mode and installs the touch handler. onSurfaceCreated builds the filter and fires listener,
 * after which setImages can upload the two bitmaps. Drags and flings move the handle on the UI
 * thread and queue setOffset plus requestRender on the texture view's queue. The animating flag is
 * shared by the fling loop and animateSwipe, and a new touch clears it to stop both.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.tool.CompareFilter;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;

/**
 * 图片效果对比layout
 * 左右对比 有一个滑块
 */
public class CompareLayout extends RelativeLayout implements VideoTextureView.Renderer {


    /**
     * GL surface for the split image; setup registers this layout as its Renderer.
     */
    @BindView(R.id.textureView)
    VideoTextureView textureView;

    /**
     * Handle position is its XML leftMargin plus translationX; the split offset is derived from
     * both.
     */
    @BindView(R.id.ivAdjust)
    View ivAdjust;
    /**
     * Created in onSurfaceCreated and null before it, which is why animateIfReady checks it.
     */
    CompareFilter compareFilter;
    /**
     * Both texture ids are filled by setImages, drawn by onDrawFrame and deleted in release.
     */
    int textureId1;
    int textureId2;
    /**
     * Built on textureId1 in setImages and passed to requestRender; while null, moveAdjustBy and
     * refresh skip rendering.
     */
    SurfaceTexture surfaceTexture;

    public SurfaceReadyListener listener;
    /**
     * 上一次触点位置
     */
    private float lastTouchX = 0.5f;

    /**
     * Total fling distance in pixels, plus or minus dp2px(60); the sign gives the direction.
     */
    private float velocity;
    //初速度 记录开始的时间
    private long startTime;
    /**
     * True while a fling or animateSwipe runs; each step checks it first, so clearing it ends the
     * loop.
     */
    private boolean animating = false;
    /**
     * Samples of the current gesture, cleared on ACTION_DOWN and read by startInertia.
     */
    private List<TouchPoint> touchPoints;
    //显示模式：1 滑块偏移到左边，2 滑块偏移到右边，其他为居中对比
    private int mode;

    public interface SurfaceReadyListener {
        void onReady();
    }


    public CompareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Full screen width, content height and mode 0, which leaves the handle centered.
     */
    public static CompareLayout create(Context context) {
        return inflateWithDirection(context, R.layout.layout_compare_image, MyApplication.screenWidth, MyApplication.contentHeight, 0);
    }


    /**
     * Inflates with no parent, then binds the views before setup, because setup reads textureView
     * and ivAdjust; mode 1 moves the handle left, 2 moves it right, anything else keeps it
     * centered.
     */
    public static CompareLayout inflateWithDirection(Context context, int resId, int width, int height, int mode) {
        CompareLayout compareLayout = (CompareLayout) LayoutInflater.from(context).inflate(resId, null, false);
        ButterKnife.bind(compareLayout);
        compareLayout.setup(width, mode);
        return compareLayout;
    }


    /**
     * Stamps its creation time so startInertia can measure how long the last stretch of a swipe
     * took.
     */
    class TouchPoint {
        public TouchPoint(float x) {
            this.x = x;
            this.time = System.currentTimeMillis();
        }

        float x;
        long time;
    }

    private void setup(int frameWidth, int mode) {
        touchPoints = new ArrayList<>();
        textureView.setOpaque(false);
        textureView.setRenderer(this);

        this.mode = mode;

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) ivAdjust.getLayoutParams();
        // Moves the handle so that a point dp2px(85)/2 into it sits at mid-frame; with width 1080
        // and 255 px that adds 540 - 127 = 413.
        layoutParams.leftMargin += (frameWidth / 2 - ScreenUtil.dp2px(85) / 2);
        ivAdjust.setLayoutParams(layoutParams);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Gestures with three or more pointers are not consumed.
                if (motionEvent.getPointerCount() > 2) {
                    return false;
                }
                Log.e("CompareLayout", "onTouch: " + motionEvent.getX());
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch stops any running fling or swipe and starts a fresh sample list.
                    animating = false;
                    lastTouchX = motionEvent.getX();
                    if (touchPoints == null) {
                        touchPoints = new ArrayList<>();
                    }
                    touchPoints.clear();
                    touchPoints.add(new TouchPoint(motionEvent.getX()));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves by the change since the previous event, not by absolute position.
                    float moveX = motionEvent.getX() - lastTouchX;
                    lastTouchX = motionEvent.getX();
                    moveAdjustBy(moveX);
                    touchPoints.add(new TouchPoint(motionEvent.getX()));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    touchPoints.add(new TouchPoint(motionEvent.getX()));
                    // The lift sample is recorded first so startInertia can measure the final
                    // stretch.
                    startInertia();
                }
                return true;
            }

        });

        // getWidth() is still 0 here, so moveAdjustBy bounds by screen width; surfaceTexture is
        // null, so only the handle moves and setImages later sets the matching offset.
        if (mode == 2) {
            //因为一开始ivAdjust已经处在中间的位置了，所以要根据具体的mode要进行偏移
            //偏移到右边
            moveAdjustBy(frameWidth / 2);
        } else if (mode == 1) {
            //偏移到左边
            moveAdjustBy(-frameWidth / 2);
        }

    }

    private void animateIfReady() {
        if (compareFilter != null) {
            stepInertiaAnimation();
        }
    }

    /**
     * Moves the handle by velocity times the drop in (1 - t)^2 between the previous 16 ms frame
     * and now, an ease-out that adds up to velocity over 600 ms; at 300 ms with velocity 180 that
     * is 180 × (0.5267² - 0.5²) ≈ 4.9 px.
     */
    private void stepInertiaAnimation() {
        if (!animating) {
            return;
        }

        long timeNow = System.currentTimeMillis();
        float duringTime = timeNow - startTime;

        if (duringTime > 600) {
            animating = false;
            return;
        }

        int width = getWidth();
        if (width == 0) {
            width = MyApplication.screenWidth;
        }
        float position = duringTime / 600f;

        float prePercent = (duringTime - 16f) / 600f;
        if (prePercent < 0) {
            prePercent = 0;
        }

        float translationX = velocity * ((1f - prePercent) * (1f - prePercent) - (1f - position) * (1f - position));
        Log.e("CompareLayout", "adjust: " + position + ", 本次移动" + translationX);

        float x = ivAdjust.getTranslationX() + translationX;
        // Unlike moveAdjustBy, reaching half the width ends the fling instead of skipping one
        // step.
        if (x <= -width / 2 || x >= width / 2) {
            animating = false;
            return;
        }
        ivAdjust.setTranslationX(x);
        // Handle center over width, clamped to 0..1; margin 413, translation 0 and half handle
        // 127.5 give 540.5 / 1080 ≈ 0.5.
        float v = (((LayoutParams) ivAdjust.getLayoutParams()).leftMargin + ivAdjust.getTranslationX() + ScreenUtil.dp2px(85) / 2f) / width;
        if (v < 0) v = 0;
        if (v > 1) v = 1;
        final float handlePosition = v;

        // renderFrame posts the next step back to the main thread, so the loop alternates between
        // the two threads until animating is cleared.
        textureView.queueEvent(() -> renderFrame(handlePosition));
    }

    private void onAnimationFrame() {
        stepInertiaAnimation();
    }

    /**
     * Needs at least four samples, such as down, two moves and up. It compares the lift with the
     * third-last sample, or with the nearest earlier one at a different x; if none differs,
     * distance stays 0 and nothing starts.
     */
    private void startInertia() {

        if (touchPoints == null || touchPoints.size() < 4) return;
        int size = touchPoints.size();
        TouchPoint first = touchPoints.get(size - 1);
        TouchPoint second = touchPoints.get(size - 2);
        TouchPoint touchPoint = touchPoints.get(size - 3);
        if (touchPoint.x == first.x) {
            //往前找最近一个与抬起点位置不同的触点
            for (int i = size - 4; i >= 0; i--) {
                TouchPoint earlier = touchPoints.get(i);
                if (earlier.x != first.x) {
                    touchPoint = earlier;
                    break;
                }
            }
        }

        float time = first.time - touchPoint.time;
        float distance = first.x - touchPoint.x;
        Log.e("CompareLayout", "inertia: " + time + "ms, " + distance + "," + (distance > 0 ? "右边" : "左边"));
        // Only a final stretch of 50 ms or less counts as a fling; the speed is fixed and only the
        // direction comes from distance.
        if (time > 50) {
            return;
        }
        if (distance != 0) {
            int speed = ScreenUtil.dp2px(60);
            this.velocity = distance < 0 ? -speed : speed;
            startTime = System.currentTimeMillis();
            animating = true;

            // animateIfReady does nothing until the filter exists, and then the fling never
            // starts.
            ThreadUtil.postToMainDelayed(this::animateIfReady, 16);
        }

    }

    /**
     * Runs on the texture view's queue; once animating is false it neither draws nor schedules,
     * which ends the loop.
     */
    private void renderFrame(float position) {
        if (!animating) return;
        try {
            compareFilter.setOffset(position);
            textureView.requestRender(surfaceTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThreadUtil.postToMainDelayed(this::onAnimationFrame, 16);
    }

    /**
     * A move that would push the translation beyond half the width is dropped whole, not clamped,
     * so a fast drag can stop short of the edge.
     */
    private void moveAdjustBy(float moveX) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) ivAdjust.getLayoutParams();
        float translationX = ivAdjust.getTranslationX() + moveX;
        int width = getWidth();
        if (width == 0) {
            width = MyApplication.screenWidth;
        }
        if (translationX < -width / 2.0f || translationX > width / 2.0f) {
            return;
        }
        ivAdjust.setTranslationX(translationX);
        if (this.surfaceTexture == null) return;

        float v = (layoutParams.leftMargin + ivAdjust.getTranslationX() + ScreenUtil.dp2px(85) / 2f) / width;
        if (v < 0) v = 0;
        if (v > 1) v = 1;
        final float position = v;

        // setOffset and requestRender go to the texture view's queue rather than running on the UI
        // thread.
        textureView.queueEvent(() -> renderOnce(position));
    }

    /**
     * Unlike renderFrame, ignores animating and schedules no next frame.
     */
    private void renderOnce(float position) {
        try {
            compareFilter.setOffset(position);

            textureView.requestRender(surfaceTexture);
        } catch (Exception e) {
            Log.e("CompareLayout", "adjust: ", e);
        }

    }

    /**
     * Redraws with the current offset; does nothing before setImages.
     */
    public void refresh() {
        if (this.surfaceTexture == null || textureView == null) return;
        textureView.requestRender(surfaceTexture);
    }

    /**
     * The starting offset matches where setup put the handle (mode 1 → 0, mode 2 → 1, else 0.5).
     * It needs compareFilter from onSurfaceCreated, and any exception is logged and the remaining
     * steps skipped.
     */
    public void setImages(Bitmap src1, Bitmap src2) {
        try {
            textureId1 = OpenGlUtils.uploadBitmap(src1, -1, true);
            textureId2 = OpenGlUtils.uploadBitmap(src2, -1, true);
            surfaceTexture = new SurfaceTexture(textureId1);

            if (mode == 2) {
                compareFilter.setOffset(1);
            } else if (mode == 1) {
                compareFilter.setOffset(0);
            } else {
                compareFilter.setOffset(0.5f);
            }
            textureView.requestRender(surfaceTexture);
        } catch (Exception e) {
            Log.e("CompareLayout", "setImage: ", e);
        }

    }
    /**
     * from and to are fractions of the width. The first jump is relative to the current
     * translation, so it lands on from only if the handle starts centered; 0.5 to 1 over 320 ms
     * gives 20 steps of 0.025 × 1080 = 27 px.
     */
    public void animateSwipe(float from, float to, int duration) {
        animating = true;
        float factor = (to - from) / (duration / 16);
        float offset = getWidth() * (from - 0.5f);
        float translationX = getWidth() * factor;
        moveAdjustBy(offset);
        scheduleInertiaStep(translationX, 16, 0, duration);
    }

    /**
     * durationIdx counts elapsed milliseconds in frame steps; for 320 ms, moves happen at 0, 16 …
     * 304, twenty in all.
     */
    private void scheduleInertiaStep(float translationX, long frameInterval, long durationIdx, long durationMS) {
        if (!animating) {
            return;
        }
        if (durationIdx >= durationMS) {
            animating = false;
            return;
        }
        moveAdjustBy(translationX);
        postDelayed(() -> continueInertia(translationX, frameInterval, durationIdx + frameInterval, durationMS), frameInterval);
    }

    private void continueInertia(float translationX, long frameInterval, long durationIdx, long durationMS) {
        scheduleInertiaStep(translationX, frameInterval, durationIdx, durationMS);
    }


    /**
     * glDeleteTextures acts on whatever GL context is current on the calling thread; failures are
     * logged only.
     */
    public void release() {
        try {
            if (surfaceTexture != null)
                surfaceTexture.release();
            if (compareFilter != null)
                compareFilter.release();

            GLES20.glDeleteTextures(1, new int[]{textureId1}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId2}, 0);
        } catch (Exception e) {
            Log.e("CompareLayout", "release: ", e);
        }
    }

    /**
     * Runs on the GL side, so the filter is built there before listener tells callers they may
     * call setImages.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        compareFilter = new CompareFilter();
        if (this.listener != null) {
            this.listener.onReady();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    /**
     * Resets the viewport to the view size on each frame, then draws both textures with the last
     * offset set on the filter.
     */
    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        int w = textureView.getWidth();
        int h = textureView.getHeight();
        GLES20.glViewport(0, 0, w, h);
        compareFilter.draw(textureId1, textureId2);
    }
}
