/*
 * Shows the current edit bitmap in a TextureView whose GL work runs on a private looper thread,
 * and holds the view-level pan and zoom plus per-face undo/redo state for subclasses. The
 * constructor starts that thread and blocks until its Handler exists. Surface callbacks then post
 * setupRenderer and releaseRenderer to it, and subclasses hook in through onSurfaceReady, prepare
 * and process. Pinch and drag gestures set the view's own scale and translation relative to base
 * values that saveTransform commits, with the total scale clamped between 1 and 3. historyList and
 * redoList are working copies of one face's stacks: setHistoryList loads them and
 * saveHistoryToFace writes them back.
 */
package com.welnolix.perfectme.view.texture;

import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;

import com.welnolix.perfectme.detect.FaceDetectManager;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.video.gpuimage.GlUtils;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.MultiFaceBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.FaceEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    public float[] landmarkPoints;
    public float[] normalizedLandmarks;

    public boolean touchEnabled;
    public boolean renderFlag;

    public EglCore eglCore;
    public EGLSurface eglSurface;

    public SurfaceTexture surfaceTexture;
    public float offsetX, offsetY;
    public int bitmapWidth, bitmapHeight;
    /**
     * Scale and translation committed by the last saveTransform. Gestures are measured from these,
     * so a pinch ratio is applied to baseScale rather than to the live scale.
     */
    public float baseScale = 1;
    public float baseTranslationX = 0, baseTranslationY = 0;
    public float centerX, centerY;
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Finger positions at the start of a two-finger gesture; handleMove divides the current finger
     * distance by their distance.
     */
    private PointF touchPoint1;
    private PointF touchPoint2;
    /**
     * Anchor of the current gesture: the two-finger midpoint or the single finger position from
     * recordTouchStart.
     */
    private PointF startMidPoint;
    /**
     * Last pinch midpoint. It stays null until the first two-finger move and is reused so a
     * one-finger drag after a pinch continues from it.
     */
    private PointF currentMidPoint;
    /**
     * Filled by SurfaceTexture.getTransformMatrix in setupRenderer as a 4x4 column-major matrix.
     */
    public float[] transformMatrix = new float[16];

    public List<MultiFaceBean> faces;
    public List<FaceInfoBean> faceInfos;
    /**
     * -1 marks that no texture exists yet; releaseRenderer deletes textureId and frameBufferId on
     * the render thread.
     */
    public int textureId = -1;

    public boolean interactive = true;
    /** The next frame shows the source texture as it is. */
    public boolean pendingDraw;
    /**
     * Undo stack for the selected face; each entry's perIndex holds the currentIndex of the entry
     * below it.
     */
    public List<FaceHistoryBean> historyList = new ArrayList<>();
    public List<FaceHistoryBean> redoList = new ArrayList<>();
    public float[] intensities;
    public float[] defaultIntensities;
    public int frameBufferId = -1;
    /**
     * Created on the render thread and read from the UI thread, hence volatile. It is null before
     * the thread has prepared its looper and after the loop ends, and posts are dropped while it
     * is null.
     */
    private volatile MessageHandler messageHandler;
    public static int activeCount;

    public BaseTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setSurfaceTextureListener(this);
        touchPoint1 = new PointF();
        touchPoint2 = new PointF();
        startMidPoint = new PointF();
        // Requires EditManager to already hold a current bitmap; its size drives fitToView and
        // getResult.
        bitmapWidth = EditManager.getInstance().getCurBitmap().getWidth();
        bitmapHeight = EditManager.getInstance().getCurBitmap().getHeight();
        // Deferred with post so the view's size is known when fitToView divides by it.
        post(() -> {
            fitToView();
        });
        // Each entry is 0.5 except the lips-brighten slot, which starts at 0; setHistoryList(0)
        // below then copies face 0's intensities over these 19 slots.
        defaultIntensities = new float[19];
        for (int i = 0; i < defaultIntensities.length; i++) {
            defaultIntensities[i] = i == FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.ordinal() ? 0 : 0.5f;
        }
        intensities = new float[29];

        faces = new ArrayList<>();
        // faces starts with one face so that setHistoryList(0) below has an entry to load.
        faces.add(new MultiFaceBean());

        setHistoryList(0);

        setOpaque(false);
        // The render thread is started last, and construction waits until it has run
        // Looper.prepare and created messageHandler, so an early onSurfaceTextureAvailable does
        // not lose renderer setup.
        new Thread(this).start();
        // wait sits in a loop on the handler check so spurious wakeups do not end it. An interrupt
        // restores the flag and stops waiting, which can leave messageHandler null so later posts
        // are dropped.
        synchronized (this) {
            while (messageHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Computes the letterbox inset of the bitmap fitted inside the view: the relatively wider side
     * fills the view and the other axis is centred. Example: a 1000x500 bitmap in a 1080x1920 view
     * has ratio 2 > 0.5625, so offsetX = 0 and offsetY = (1920 - 1080*0.5)/2 = 690.
     */
    private void fitToView() {
        if ((float) bitmapWidth / bitmapHeight > (float) getWidth() / getHeight()) {
            offsetX = 0;
            offsetY = (getHeight() - getWidth() * ((float) bitmapHeight / bitmapWidth)) / 2f;
        } else {
            offsetX = (getWidth() - getHeight() * ((float) bitmapWidth / bitmapHeight)) / 2f;
            offsetY = 0;
        }
        saveTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.e("BaseTextureView", "onSurfaceTextureAvailable" + width + "," + height);
        // GL setup is posted to the render thread, which then owns the EGL context for all later
        // GL work.
        postToRenderThread(() -> {
            setupRenderer(surface, width, height);
        });
    }

    /**
     * Runs on the render thread. It creates the EGL context and a window surface over the
     * SurfaceTexture, makes the surface current, presents one empty frame, then hands over to
     * onSurfaceReady.
     */
    private void setupRenderer(SurfaceTexture surface, int width, int height) {
        Log.e("BaseTextureView", Thread.currentThread().getName() + "");
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        surfaceTexture = surface;
        eglSurface = eglCore.createWindowSurface(surface);
        surfaceTexture.getTransformMatrix(transformMatrix);
        // Here this call only logs; a subclass override would run on the render thread before the
        // context is made current.
        onSurfaceTextureSizeChanged(surface, width, height);
        eglCore.makeCurrent(eglSurface);                                      // 必须给egl设置当前的surface
        eglCore.swapBuffers(eglSurface);
        onSurfaceReady();
    }

    /**
     * Called on the render thread once the EGL surface is current, so subclass GL setup belongs
     * here.
     */
    public abstract void onSurfaceReady();

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e("BaseTextureView", "onSurfaceTextureDestroyed");
        // Returning false means the view keeps ownership of the SurfaceTexture, and
        // releaseRenderer releases it on the render thread after queued GL work, then ends that
        // thread.
        postToRenderThread(this::releaseRenderer);
        return false;
    }

    private void releaseRenderer() {
        // GL objects are deleted while the EGL context still exists, before eglCore is
        // released.
        OpenGlUtils.deleteTexture(textureId);
        OpenGlUtils.deleteTexture(frameBufferId);
        frameBufferId = -1;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (eglCore != null) {
            if (eglSurface != null) {
                eglCore.releaseSurface(eglSurface);
            }
            eglCore.release();
        }
        // Quitting ends Looper.loop in run, which then clears messageHandler; messages still
        // queued are discarded.
        Looper.myLooper().quit();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e("BaseTextureView", "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.e("BaseTextureView", "onSurfaceTextureUpdated");
    }


    /**
     * The new entry's perIndex is set to the previous top's currentIndex so undo can tell which
     * item was active before. Any redo branch is discarded.
     */
    public void pushHistory(FaceHistoryBean face) {
        if (historyList.size() > 0) {
            face.setPerIndex(historyList.get(historyList.size() - 1).getCurrentIndex());
        }
        historyList.add(face);
        redoList.clear();
    }

    /**
     * Pops the top entry and returns it, or returns null on an empty stack. current is filled and
     * pushed onto redoList. Its perIndex comes from the entry below the top, or from the top
     * itself when only one entry remains. When the popped entry touched the same item as current,
     * current's toValue becomes the popped fromValue.
     */
    public FaceHistoryBean undo(FaceHistoryBean current) {
        if (historyList.size() > 0) {
            int index = historyList.size() > 1 ? historyList.size() - 2 : historyList.size() - 1;
            current.setPerIndex(historyList.get(index).getCurrentIndex());
            FaceHistoryBean preBean = historyList.get(historyList.size() - 1);
            if (preBean.getCurrentIndex() == current.getCurrentIndex()) {
                current.setToValue(preBean.getFromValue());
            }
            redoList.add(current);
            historyList.remove(historyList.size() - 1);
            return preBean;
        }
        return null;
    }

    /**
     * Pops the top of redoList and returns it, or returns null if the list is empty. current takes
     * that entry's indexes with from and to swapped and is pushed on historyList. Example: an
     * entry from 0.2 to 0.6 pushes current from 0.6 to 0.2.
     */
    public FaceHistoryBean redo(FaceHistoryBean current) {
        if (redoList.size() > 0) {
            FaceHistoryBean faceHistoryBean = redoList.get(redoList.size() - 1);
            current.setCurrentIndex(faceHistoryBean.getCurrentIndex());
            current.setIndex(faceHistoryBean.getIndex());
            current.setFromValue(faceHistoryBean.getToValue());
            current.setToValue(faceHistoryBean.getFromValue());
            historyList.add(current);
            redoList.remove(redoList.size() - 1);
            return faceHistoryBean;
        }
        return null;
    }


    /**
     * Commits identity scale and zero translation as the new base, so the next gesture starts from
     * the unzoomed view.
     */
    public void resetTransform() {
        setScaleX(1);
        setScaleY(1);
        setTranslationX(0);
        setTranslationY(0);
        saveTransform();
        invalidate();
    }

    /**
     * Offsets from the committed translation and commits at once, so successive calls add up: two
     * calls with dx 10 move the view by 20.
     */
    public void translateBy(float dx, float dy) {
        setTranslationX(baseTranslationX + dx);
        setTranslationY(baseTranslationY + dy);
        saveTransform();
    }


    /**
     * Must run at gesture start, before handleMove. It stores the anchors that move deltas are
     * measured from and clears any drag offset left from an earlier gesture.
     */
    public void recordTouchStart(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            touchPoint1.set(event.getX(0), event.getY(0));
            touchPoint2.set(event.getX(1), event.getY(1));
            startMidPoint.set((touchPoint1.x + touchPoint2.x) / 2, (touchPoint1.y + touchPoint2.y) / 2);
        } else if (event.getPointerCount() == 1) {
            startMidPoint.set(event.getX(), event.getY());
        }
        dragOffsetX = 0;
        dragOffsetY = 0;
    }

    /**
     * Applies the live gesture without committing it. The base values stay at the gesture start
     * until saveTransform, so each event is computed from the start, not from the previous event.
     */
    public void handleMove(MotionEvent event, boolean recordNoDrag, boolean scaled) {
        if (event.getPointerCount() == 2) {
            float currentDistance = Vector2.distance(event.getX(0), event.getY(0), event.getX(1),event.getY(1));
            float initialDistance = Vector2.distance(touchPoint1.x, touchPoint1.y, touchPoint2.x, touchPoint2.y);

            // Ratio since the pinch began, clamped so the total stays in 1..3. Example: fingers
            // 200 px apart at the start and 300 now give 1.5; with baseScale 2 that yields 3, the
            // limit.
            float scale = clampScale(currentDistance / initialDistance);
            setScaleX(baseScale * scale);
            setScaleY(baseScale * scale);

            currentMidPoint = Vector2.midPoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

            setTranslationX(baseTranslationX + (currentMidPoint.x - startMidPoint.x));
            setTranslationY(baseTranslationY + (currentMidPoint.y - startMidPoint.y));
            Log.e("doMove", getTranslationX() + "," + getTranslationY());
        } else if (event.getPointerCount() == 1) {
            // One-finger panning only runs when the caller reports the view as zoomed, the live
            // scale is not within 0.01 of 1, and face detection is idle.
            if (!scaled || Math.abs(getScaleX() - 1) < 0.01 || FaceDetectManager.getInstance().isDetecting()
            ) {
                return;
            }
            // After a pinch, the offset from the finger to the last pinch midpoint is kept. The
            // translation then becomes base + (finger + (mid - finger) - start) = base + (mid -
            // start), so the image continues from where the pinch left it instead of jumping to
            // the finger.
            if (recordNoDrag) {
                if (currentMidPoint != null) {
                    dragOffsetX = currentMidPoint.x - event.getX();
                    dragOffsetY = currentMidPoint.y - event.getY();
                }
            }
            setTranslationX(baseTranslationX + (event.getX() + dragOffsetX - startMidPoint.x));
            setTranslationY(baseTranslationY + (event.getY() + dragOffsetY - startMidPoint.y));
        }
    }

    /**
     * Applies the factor to the committed scale and commits the result, so repeated calls
     * compound.
     */
    public void applyZoom(float scaleFactor) {
        float clampedScale = clampScale(scaleFactor);
        setScaleX(baseScale * clampedScale);
        setScaleY(baseScale * clampedScale);
        saveTransform();
    }

    /**
     * Returns a factor that keeps baseScale * scale within 1..3. Example: baseScale 2 with scale 2
     * gives 4 > 3, so 1.5 is returned; scale 0.4 gives 0.8 < 1, so 0.5 is returned.
     */
    public float clampScale(float scale) {
        if (baseScale * scale > 3) {
            return 3 / baseScale;
        }
        if (baseScale * scale < 1) {
            return 1 / baseScale;
        }
        return scale;
    }

    /**
     * Commits the live View scale and translation as the base for the next gesture. Only the X
     * scale is read, because every scale change in this class sets X and Y together.
     */
    public void saveTransform() {
        baseScale = getScaleX();
        baseTranslationX = getTranslationX();
        baseTranslationY = getTranslationY();
        centerX = getWidth() / 2f + baseTranslationX;
        centerY = getHeight() / 2f + baseTranslationY;
    }

    /**
     * Keeps faces at least as long as faceInfos by appending empty MultiFaceBeans. It never
     * removes entries, so state stored for a face index survives a smaller result.
     */
    public void setFaces(List<FaceInfoBean> faceInfos){
        int size = faceInfos.size();
        this.faceInfos = faceInfos;
        for(int i=faces.size(); i < size;i++){
            faces.add(new MultiFaceBean());
        }
    }

    /**
     * Loads one face's stacks and intensities into the working fields. selectedIndex must be
     * non-negative; indexes at or past faces.size() are ignored.
     */
    public void setHistoryList(int selectedIndex) {
        if (faces.size() > selectedIndex) {
            historyList.clear();
            redoList.clear();
            // Collections.copy needs a destination at least as long as the source, so both lists
            // are first filled with placeholders for the copy to replace. The copied entries are
            // the face's own bean objects, not clones.
            for (int i = 0; i < faces.get(selectedIndex).getHistoryList().size(); i++) {
                historyList.add(new FaceHistoryBean());
            }
            for (int i = 0; i < faces.get(selectedIndex).getReHistoryList().size(); i++) {
                redoList.add(new FaceHistoryBean());
            }
            Collections.copy(historyList, faces.get(selectedIndex).getHistoryList());
            Collections.copy(redoList, faces.get(selectedIndex).getReHistoryList());
            // intensities is a clone, but defaultIntensities takes only the first 19 values, so
            // the face's array must hold at least 19 entries.
            intensities = faces.get(selectedIndex).getReshapeIntensitys().clone();
            System.arraycopy(faces.get(selectedIndex).getReshapeIntensitys(), 0, defaultIntensities, 0, defaultIntensities.length);
            FaceEnum.setValue(intensities);
        }
    }

    /**
     * Mirror of setHistoryList: writes the working stacks back into the selected face, sharing the
     * same bean objects, and passes the face's intensity array to FaceEnum.getValue.
     */
    public void saveHistoryToFace(int selectedIndex) {
        if (faces.size() > selectedIndex) {
            faces.get(selectedIndex).getHistoryList().clear();
            faces.get(selectedIndex).getReHistoryList().clear();

            for (int i = 0; i < historyList.size(); i++) {
                faces.get(selectedIndex).getHistoryList().add(new FaceHistoryBean());
            }
            for (int i = 0; i < redoList.size(); i++) {
                faces.get(selectedIndex).getReHistoryList().add(new FaceHistoryBean());
            }

            Collections.copy(faces.get(selectedIndex).getHistoryList(), historyList);
            Collections.copy(faces.get(selectedIndex).getReHistoryList(), redoList);
            FaceEnum.getValue(faces.get(selectedIndex).getReshapeIntensitys());
        }
    }

    /**
     * Any failure, including an Error such as OutOfMemoryError, yields null instead of
     * propagating.
     */
    public Bitmap getResult() {
        try {
            return GlUtils.readPixels(bitmapWidth, bitmapHeight, true);
        } catch (Throwable e) {
            return null;
        }
    }

    public abstract void prepare();


    /**
     * The action is dropped without notice when messageHandler is null, both before the render
     * thread is ready and after its loop has ended.
     */
    public void postToRenderThread(Runnable action) {
        if (messageHandler != null) {
            messageHandler.post(action);
        }
    }

    public void postToRenderThreadDelayed(Runnable action, long delayMillis) {
        if (messageHandler != null) {
            messageHandler.postDelayed(action, delayMillis);
        }
    }

    /**
     * Body of the render thread. It prepares the Looper, publishes the Handler under the view's
     * lock, wakes the waiting constructor, then runs posted work until releaseRenderer quits the
     * loop.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            messageHandler = new MessageHandler(this);
            notifyAll();
        }
        Looper.loop();
        messageHandler = null;
    }

    /**
     * Static and holding the view weakly, so the handler does not itself keep the view alive.
     * Posted Runnables run through Handler's callback dispatch, so handleMessage only sees plain
     * messages and just logs the thread name.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<BaseTextureView> viewRef;

        public MessageHandler(BaseTextureView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Log.e("handleMessage", "" + Thread.currentThread().getName());
            } catch (Exception e) {
                Log.e("OPENGL-EXP", "handleMessage: " + e.getMessage());
            } catch (Error e) {
                Log.e("OPENGL-ERR", "handleMessage: " + e.getMessage());
            }
        }
    }

    /**
     * Needs eglCore and eglSurface from setup, so it must run on the render thread after
     * onSurfaceReady.
     */
    public void clearFrame() {
        // Clears to fully transparent, which together with setOpaque(false) lets whatever is
        // behind the view show through.
        eglCore.makeCurrent(eglSurface);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public interface FinishCallback {
        void onFinish();
    }

    public abstract void process(FinishCallback callback);
}
