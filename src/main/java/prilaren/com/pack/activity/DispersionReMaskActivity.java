/*
 * Lets the user paint or restore a semi-transparent mask over a photo with OpenGL, then saves that
 * mask and builds cut-out bitmaps for the next dispersion screen. Startup is staged: onCreate
 * measures the image, a delayed task builds the bitmaps and waits on surfaceLatch for the GL
 * surface, the main thread sizes the views, and the GL thread uploads textures before markReady
 * lets onDrawFrame render. Touch, zoom and seek-bar events run on the main thread and hand GL work
 * to the render thread through surfaceView.queueEvent. Brush and undo history live in the shared
 * EditState.instance singleton, which both threads read and write. Saving is a flag that the next
 * frame reads back from the framebuffer.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;
import com.prilaren.hdl.inpaint.Inpaint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.bitmapcache.BitmapStore;
import prilaren.com.pack.edit.dispersion.bitmap.BitmapEffects;
import prilaren.com.pack.filter.ReverseMaskRenderer;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.helper.EditState;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * Acts as the VideoTextureView renderer, so onSurfaceCreated and onDrawFrame run on the view's GL
 * thread while the click and touch handlers run on the main thread.
 */
public class DispersionReMaskActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.backImageView)
    MyImageView backImageView;

    //topLayout
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn) ImageView doneBtn;
    @BindView(R.id.animation_view) LottieAnimationView animationView;
    @BindView(R.id.tabLottie) View tabLottie;

    //canvasLayout
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;

    //bottomLayout
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.restoreBtn) ImageView restoreBtn;
    @BindView(R.id.brushBtn) ImageView brushBtn;
    @BindView(R.id.restoreSelect) ImageView restoreSelect;
    @BindView(R.id.restoreTextView) TextView restoreTextView;
    @BindView(R.id.brushSelect) ImageView brushSelect;
    @BindView(R.id.brushTextView) TextView brushTextView;


    /**
     * Canvas-sized ARGB bitmap that is handed to EditState.setup as the starting mask; its size,
     * scaled by EditState.zoomScale, also sets the offscreen framebuffer size in onDrawFrame and
     * readMaskPixels.
     */
    Bitmap maskBitmap;
    /**
     * Photo decoded at maskSize, shown under the GL view in backImageView and recycled in
     * onDestroy.
     */
    Bitmap previewBitmap;

    /**
     * canvasSize, maskSize and previewSize all come from the same fitCenter call, so they hold
     * equal values but are separate objects.
     */
    LayoutUtils.CropRect canvasSize;

    LoadingDialog loadingDialog;
    LoadingDialog saveDialog;

    /**
     * Released once by onSurfaceCreated; prepareMasks waits up to 8 seconds on it before it
     * touches any GL-dependent layout.
     */
    private CountDownLatch surfaceLatch = new CountDownLatch(1);

    FrameBuffer frameBuffer;
    FrameBuffer reverseBuffer;

    MaskCompositeFilter screenRenderer;
    EraserRenderer maskRenderer;
    ReverseMaskRenderer reverseRenderer;

    //位图默认大小
    LayoutUtils.CropRect previewSize;
    LayoutUtils.CropRect maskSize;

    @BindView(R.id.mainContainer) RelativeLayout mainContainer;


    /**
     * Stays false until markReady runs about a second after the textures are queued; until then
     * onDrawFrame draws nothing.
     */
    boolean ready = false;

    boolean reverseDraw = false;
    /**
     * Set on the main thread by startSave; the next onDrawFrame reads the mask pixels and calls
     * applyMaskAndFinish, which clears it.
     */
    boolean saveRequested = false;
    /**
     * singleFingerDown and singleFingerUp are set by touch callbacks on the main thread and
     * cleared by onDrawFrame on the GL thread, marking the start and end of one stroke for the
     * history.
     */
    boolean singleFingerDown = false;
    boolean singleFingerUp = false;

    SurfaceTexture surfaceTexture;

    PointF downPoint;
    PointF movePoint;

    long projectId;

    /**
     * Filled in onCreate in the same order as modeLabels, so an icon and its label share an index;
     * selectMode depends on this pairing.
     */
    List<ImageView> modeIcons = new ArrayList<>();
    List<TextView> modeLabels = new ArrayList<>();

    String imagePath;

    /**
     * Starts as the intent extra; when null it is later set to a new timestamped PNG path in the
     * ".temp" cache folder.
     */
    String maskPath;


    /**
     * Posted to the main thread from applyMaskAndFinish when the mask read-back returned null; it
     * closes the save dialog but leaves the screen open.
     */
    private void showMemoryLimitedToast() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        Toast.makeText(DispersionReMaskActivity.this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs on the main thread after a save, closing the dialog and re-enabling doneBtn, which
     * startSave disabled.
     */
    private void finishSaving() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        doneBtn.setEnabled(true);
    }

    /**
     * A selected doneBtn is the only state in which startSave proceeds, so an empty undo stack
     * blocks saving.
     */
    private void updateDoneState() {
        if (EditState.instance.undoStack.isEmpty()) {
            doneBtn.setSelected(false);
        } else {
            doneBtn.setSelected(true);
        }
    }

    /**
     * Queued onto the GL thread by selectRestore; reset is called before the mode switch, and
     * onDrawFrame files a stroke as a restore step whenever the mode is not 1.
     */
    private void applyRestoreMode() {
        maskRenderer.reset();
        Log.e("ReMaskActivity", "onClick: mode=" + 1);
        maskRenderer.setMode(0);
    }

    private void applyScale() {
        maskRenderer.setScale(surfaceView.getScaleX());
    }

    /**
     * Queued by startSave so that a frame is drawn and the pending save is picked up.
     */
    private void refreshSurface() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Meant to run off the main thread, because it can block for up to 8 seconds on surfaceLatch;
     * every failure path goes through onLoadFailed, which closes the screen.
     */
    private void prepareMasks() {
        maskBitmap = Bitmap.createBitmap(((int) canvasSize.width), ((int) canvasSize.height), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskBitmap);
        //默认填入蓝色半透明纹理
        canvas.drawARGB(64, 0, 0, 255);

        // Decoded to fit maskSize; a null result (unreadable file or decode failure) ends loading
        // here.
        previewBitmap = BitmapUtil.decodeScaled(imagePath, (int) maskSize.width, (int) maskSize.height);

        if (previewBitmap == null) {
            onLoadFailed();
            return;
        }

        Log.e("ReMaskActivity", "resize: " + maskBitmap.getWidth() + ", " + maskBitmap.getHeight() + " / " + previewBitmap.getWidth() + ", " + previewBitmap.getHeight()
        + " / " + canvasSize.width + ", " + canvasSize.height + " / " + maskSize.width + ", " + maskSize.height);

        //初始化的时候，要用清除了白色区域的图片
        if (maskPath == null && (BitmapStore.isReady() && BitmapStore.getTertiaryBitmap() != null)) {
            maskPath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + "-mask.png";
            Bitmap cleared = BitmapStore.getTertiaryBitmap().copy(BitmapStore.getTertiaryBitmap().getConfig(), true);
            clearWhitePixels(cleared);
            BitmapUtil.saveBitmap(cleared, maskPath);
            cleared.recycle();
        }

        // EditState builds its base and edit bitmaps from these inputs; the next check needs a
        // non-null editBitmap with a nonzero width.
        EditState.instance.setup(maskBitmap, maskPath);

        Bitmap editBitmap = EditState.instance.editBitmap;
        if (editBitmap != null && editBitmap.getWidth() != 0) {
            try {
                boolean ready = surfaceLatch.await(8, TimeUnit.SECONDS);
                if (!ready) {
                    onLoadFailed();
                    return;
                }
                // Layout changes must happen on the main thread, so setupLayout is posted there
                // only once the GL surface exists.
                ThreadUtil.postToMain(this::setupLayout);
            } catch (InterruptedException e) {
                onLoadFailed();
            }
        } else {
            onLoadFailed();
        }
    }


    /**
     * Updates the tab highlight right away and switches the eraser renderer to mode 1 on the GL
     * thread.
     */
    private void selectBrush() {
        selectMode(brushSelect);
        surfaceView.queueEvent(this::applyBrushMode);
    }

    /**
     * Runs on the GL thread from onDrawFrame with the bitmap from readMaskPixels; a null bitmap
     * reports low memory and leaves saveRequested set.
     */
    private void applyMaskAndFinish(Bitmap bitmap) {
        if (bitmap == null) {
            ThreadUtil.postToMain(this::showMemoryLimitedToast);
            return;
        }
        saveRequested = false;

        if (maskPath == null) {
            maskPath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + "-mask.png";
        }

        // The raw mask goes to maskPath first, so the result intent below points at a file that
        // already exists.
        FileUtils.saveBitmapAsPng(bitmap, maskPath);

        // White is filled first and the mask is drawn with SRC_ATOP, which keeps the destination's
        // full alpha, so the mask is flattened onto white: a transparent mask pixel ends up pure
        // white and an opaque one keeps its own color.
        Bitmap colored = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(colored);
        canvas.drawARGB(255, 255, 255, 255);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The read-back bitmap is no longer needed after flattening and is recycled here to free
        // memory before the full-size decode.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // The photo is decoded again at maskSize because previewBitmap is still shown in
        // backImageView.
        Bitmap originalBitmap = BitmapUtil.decodeScaled(imagePath, (int)maskSize.width, (int)maskSize.height);


        //压缩掩模图片大小，非常耗内存
        Bitmap maskSrc = BitmapEffects.scaleBy(colored, 360f / colored.getWidth());
        Bitmap maskedBitmap;
        // When BitmapStore already holds a tertiary bitmap, the cut-out uses its stored primary
        // bitmap; otherwise it uses the photo just decoded.
        if ((BitmapStore.isReady() && BitmapStore.getTertiaryBitmap() != null)) {
            maskedBitmap = BitmapEffects.cutout(BitmapStore.getPrimaryBitmap(), maskSrc);
        } else {
            maskedBitmap = BitmapEffects.cutout(originalBitmap, maskSrc);
        }
        // Inpaint.prepareMask is called only when the cut-out holds at least one pixel exactly
        // equal to opaque black.
        if (hasBlackPixel(maskedBitmap)) {
            Inpaint inpaint = new Inpaint();
            inpaint.prepareMask(originalBitmap, maskedBitmap);
        }

        // The results are stored in BitmapStore and marked ready before the activity finishes, so
        // the next screen reads them from there instead of from the intent.
        BitmapEffects.applyShards(originalBitmap, maskSrc);
        BitmapStore.setBitmaps(originalBitmap, maskedBitmap, maskSrc);
        BitmapStore.setReady(true);

        ThreadUtil.postToMain(this::finishSaving);

        Intent intent = new Intent(DispersionReMaskActivity.this, DispersionActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("projectId", projectId);
        intent.putExtra("maskPath", maskPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Mirrors selectBrush: highlights the restore tab now and applies mode 0 on the GL thread.
     */
    private void selectRestore() {
        selectMode(restoreSelect);
        surfaceView.queueEvent(this::applyRestoreMode);
    }


    /**
     * Example: a 600×800 px view with dp2px(30) = 90 gives minScale = 90/600 = 0.15, so any
     * smaller zoom becomes 0.15. NaN fails the < test and is caught by the next check instead,
     * which resets it to 1.
     */
    private void setZoom(float zoom) {
        float minScale = ((float) ScreenUtil.dp2px(30)) /
                (surfaceView.getWidth() > surfaceView.getHeight() ? surfaceView.getHeight() : surfaceView.getWidth());
        // minScale is written into touchPointView so its gesture code shares the same lower bound.
        touchPointView.minScale = minScale;
        if (zoom < minScale) {
            zoom = minScale;
        }
        if (Float.isNaN(zoom) || Float.isInfinite(zoom) || zoom <= 0f) {
            zoom = 1f;
        }
        // The GL view and the photo beneath it get the same scale so the mask stays on top of the
        // image.
        surfaceView.setScaleX(zoom);
        surfaceView.setScaleY(zoom);

        backImageView.setScaleX(zoom);
        backImageView.setScaleY(zoom);

        // The brush is told the new view scale on the GL thread.
        surfaceView.queueEvent(this::applyScale);
    }

    /**
     * Adds the drag delta to the current translation and snaps the view's center to the middle of
     * tabContent when it comes within 10 dp; the return value is 0 for no snap, 1 for the vertical
     * line and 2 for the horizontal one.
     */
    private int snapTranslation(float dx, float dy) {
        float deltaX = surfaceView.getTranslationX() + dx;
        float deltaY = surfaceView.getTranslationY() + dy;

        final float centerX = tabContent.getWidth() / 2f;
        final float centerY = tabContent.getHeight() / 2f;
        float snapLength = ScreenUtil.dp2px(10);

        int snapLine = 0; //0 水平垂直都没吸附， 1 吸附竖线， 2 吸附横线。
        // Center of surfaceView after this move, using its layout position plus the new
        // translation.
        float currentStickX = surfaceView.getLeft() + surfaceView.getWidth() / 2f + deltaX;
        float currentStickY = surfaceView.getTop() + surfaceView.getHeight() / 2f + deltaY;

        // Example: with 10 dp = 30 px, a center 12 px from the middle is left alone, while one 8
        // px away is pulled exactly onto it.
        if (Math.abs(currentStickX - centerX) < snapLength) {
            deltaX = centerX - surfaceView.getWidth() / 2f - surfaceView.getLeft();
            snapLine = 1;
        }
        // When both axes snap, this assignment replaces the earlier 1, so 2 is returned.
        if (Math.abs(currentStickY - centerY) < snapLength) {
            deltaY = centerY - surfaceView.getHeight() / 2f - surfaceView.getTop();
            snapLine = 2;
        }

        surfaceView.setTranslationX(deltaX);
        surfaceView.setTranslationY(deltaY);

        // backImageView moves with the GL view so the photo and the mask stay aligned.
        backImageView.setTranslationX(deltaX);
        backImageView.setTranslationY(deltaY);
        return snapLine;
    }


    /**
     * A non-null maskRenderer means this is a new GL context after an earlier one; new renderers
     * and framebuffers are made, and setupGlParams(false) re-applies brush settings from the
     * current seek-bar value.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e("ReMaskActivity", "onGLSurfaceCreated: ");
        boolean recreate = maskRenderer != null;
        maskRenderer = new EraserRenderer();
        screenRenderer = new MaskCompositeFilter();
        reverseRenderer = new ReverseMaskRenderer();

        frameBuffer = new FrameBuffer();
        reverseBuffer = new FrameBuffer();

        //保证GLThread调用
        if (recreate) {
            setupGlParams(false);
        }

        // Only the first creation releases the latch; later calls find the count already at zero.
        if (surfaceLatch != null && surfaceLatch.getCount() > 0) {
            surfaceLatch.countDown();
        }
    }

    /**
     * Each frame draws the eraser pass into an offscreen framebuffer sized to the mask times
     * zoomScale, makes that output the current texture, then draws mask and current texture to the
     * screen with MaskCompositeFilter.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!ready) {
            return;
        }

        EditState state = EditState.instance;
        int fbWidth = (int) (maskBitmap.getWidth() * state.zoomScale);
        int fbHeight = (int) (maskBitmap.getHeight() * state.zoomScale);

        if (reverseDraw) {
            Log.e("ReMaskActivity", "onDrawFrame: reverse");
            // The reverse pass writes into reverseBuffer, and its texture becomes current. A fresh
            // reverseBuffer is allocated so the next pass does not overwrite the texture now in
            // use.
            state.previousTexture = state.currentTexture;
            reverseBuffer.setSize(fbWidth, fbHeight);
            GLES20.glViewport(0, 0, fbWidth, fbHeight);
            reverseRenderer.draw(state.currentTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
            reverseBuffer.bindSavedFramebuffer();

            state.currentTexture = reverseBuffer.getTextureId();
            reverseBuffer = new FrameBuffer();

            state.previousBuffer = frameBuffer;
            frameBuffer = new FrameBuffer();
        }

        Log.e("ReMaskActivity", "onDrawFrame: fbW=" + fbWidth + ", fbH=" + fbHeight + ", " + singleFingerDown + ", " + singleFingerUp);
        // First frame of a new stroke: the texture from before the stroke is kept as
        // previousTexture with its framebuffer, and a fresh frameBuffer receives the stroke so the
        // old output survives for undo.
        if (singleFingerDown) {
            Log.e("ReMaskActivity", "onDrawFrame: " + singleFingerUp);
            singleFingerDown = false;
            //此时currentTexture = previousTexture
            state.previousTexture = state.currentTexture;
            state.previousBuffer = frameBuffer;
            frameBuffer = new FrameBuffer();
        }

        // The eraser pass reads the base mask texture and the current texture, so each stroke
        // builds on the previous result.
        frameBuffer.setSize(fbWidth, fbHeight);
        GLES20.glViewport(0, 0, fbWidth, fbHeight);
        maskRenderer.draw(state.maskTexture, state.currentTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        //绘制完成后再保存
        Bitmap bitmap = null;
        // Pixels are read right after the mask pass and before bindSavedFramebuffer is called, so
        // the save captures this frame's mask at the offscreen size.
        if (saveRequested) {
            bitmap = readMaskPixels();
        }

        frameBuffer.bindSavedFramebuffer();
        state.currentTexture = frameBuffer.getTextureId();

        // End of a stroke: it is pushed as a brush step in mode 1 and as a restore step otherwise,
        // with its before and after buffers and textures, and doneBtn is refreshed on the main
        // thread.
        if (singleFingerUp) {
            if (maskRenderer.mode == 1) {
                EditState.instance.pushBrushStep(state.previousBuffer, frameBuffer, state.previousTexture, state.currentTexture);
            } else {
                EditState.instance.pushRestoreStep(state.previousBuffer, frameBuffer, state.previousTexture, state.currentTexture);
            }
            ThreadUtil.postToMain(this::updateDoneState);

            singleFingerUp = false;
        }
        Log.e("ReMaskActivity", "onDrawFrame: " + state.currentTexture + ", surfaceViewW =" + surfaceView.getWidth() + ", H =" + surfaceView.getHeight());
        // The viewport returns to the view's own size for the on-screen pass, after the offscreen
        // pass used fbWidth × fbHeight.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        screenRenderer.draw(state.maskTexture, state.currentTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        // Runs after the on-screen draw, so the last frame is shown before the activity finishes.
        if (saveRequested) {
            applyMaskAndFinish(bitmap);
        }
    }


    @Override
    public void onSurfaceChanged(int gl_width, int gl_height) {
        Log.e("ReMaskActivity", "onGLSurfaceChanged: " + gl_width + ", " + gl_height);
    }

    /**
     * Needs the GL thread. It replaces the SurfaceTexture with one built on the mask texture id
     * and resets the brush to hardness 1, opacity 0.7, brush mode and the view's aspect ratio.
     * Radius is a fraction of the view width: the first call uses 3.5% of the canvas width, later
     * calls use the seek bar, and only later calls also re-apply the view scale.
     */
    private void setupGlParams(boolean initial) {
        Log.e("ReMaskActivity", "setGLParamsOnGLThread: " + initial);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(EditState.instance.maskTexture);
        maskRenderer.reset();
        maskRenderer.setHardness(1f);
        maskRenderer.setOpacity(0.7f);

        float ratio = ((float) surfaceView.getWidth()) / surfaceView.getHeight();
        maskRenderer.setAspectRatio(ratio);
        maskRenderer.setSmartMode(0);
        if (initial) {
            float radius = canvasSize.width * 0.035f;
            //注意这里要用subView的宽，而不能用GL的宽
            radius = radius / surfaceView.getWidth();
            maskRenderer.setRadius(radius);
            maskRenderer.setMode(1);
        } else {
            float progress = radiusSeekBar.getProgress();
            //实时计算radius
            float radius = (progress / (800f) + 0.01f) * canvasSize.width;
            radius = radius / surfaceView.getWidth();
            maskRenderer.setRadius(radius);
            maskRenderer.setScale(surfaceView.getScaleX());
            maskRenderer.setMode(1);
        }

    }

    /**
     * 清楚位图中白色区域
     */
    private void clearWhitePixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only pixels exactly equal to opaque white are changed: alpha goes to 0 and the color
        // channels stay. The bitmap must be mutable, which prepareMasks ensures by copying with
        // mutable set to true.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = bitmap.getPixel(i, j);
                int alpha = Color.alpha(pixel);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                if (pixel == Color.WHITE) {
                    bitmap.setPixel(i, j, Color.argb(0, red, green, blue));
                }
            }
        }
    }


    /**
     * Hides every selection icon and resets every label, then shows the given icon and highlights
     * the label at its index; passing an icon not in modeIcons makes indexOf return -1 and get
     * throw.
     */
    private void selectMode(ImageView iv) {
        for (int i = 0; i < modeIcons.size(); i++) {
            modeIcons.get(i).setVisibility(View.INVISIBLE);
            modeLabels.get(i).setSelected(false);
            modeLabels.get(i).setTextColor(Color.WHITE);
        }
        iv.setVisibility(View.VISIBLE);
        TextView textView = modeLabels.get(modeIcons.indexOf(iv));
        textView.setSelected(true);
        textView.setTextColor(0xff4061fa);
    }

    /**
     * 将屏幕坐标点的touchPoint转换为图片所在的坐标系.
     *
     * @param touchPoint 触摸点坐标
     */
    private PointF toImageCoords(PointF touchPoint) {
        PointF pointF = new PointF(touchPoint.x, touchPoint.y);
        float angle = surfaceView.getRotation();
        // The view's rotation in degrees is turned into negative radians, so the rotation below
        // undoes it.
        double theta = angle * (-Math.PI / 180);
        // 先偏移到图片中心为原点的坐标系
        pointF.x -= previewSize.width / 2;
        pointF.y -= previewSize.height / 2;
        // 偏移translation的坐标
        pointF.x -= surfaceView.getTranslationX();
        pointF.y -= surfaceView.getTranslationY();
        // 旋转theta角，得到未旋转的坐标
        double x = pointF.x;
        double y = pointF.y;
        pointF.x = (float) (x * Math.cos(theta) - y * Math.sin(theta));
        pointF.y = (float) (x * Math.sin(theta) + y * Math.cos(theta));
        // 偏移到图片左上角为原点的坐标系
        pointF.x += previewSize.width * surfaceView.getScaleX() / 2;
        pointF.y += previewSize.height * surfaceView.getScaleY() / 2;
        // 除以图片的宽高，使其归一化
        pointF.x = pointF.x / previewSize.width / surfaceView.getScaleX();
        pointF.y = pointF.y / previewSize.height / surfaceView.getScaleY();
        return pointF;
    }


    /**
     * Can be called from any thread, because the exit is run through runOnUiThread.
     */
    private void onLoadFailed() {
        runOnUiThread(this::exitWithError);
    }

    /**
     * Reads back the offscreen mask at fbWidth × fbHeight; example: a 1000×1333 mask at zoomScale
     * 1 needs a 1000 × 1333 × 4 = 5,332,000-byte direct buffer. The result is resized to the view
     * size, flipped because GL rows start at the bottom, and turned into an alpha mask.
     */
    private Bitmap readMaskPixels() {
        int bitmapWidth = (int) (maskBitmap.getWidth() * EditState.instance.zoomScale);
        int bitmapHeight = (int) (maskBitmap.getHeight() * EditState.instance.zoomScale);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmapWidth * bitmapHeight * 4); //4是RGBA
        buffer.position(0);
        GLES20.glReadPixels(0, 0, bitmapWidth, bitmapHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        Bitmap glBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // glReadPixels writes bytes in R, G, B, A order, which matches the byte layout ARGB_8888
        // uses in memory, so the bytes can be copied in directly.
        glBitmap.copyPixelsFromBuffer(buffer);
        glBitmap = BitmapUtil.resize(glBitmap, surfaceView.getWidth(), surfaceView.getHeight());
        Bitmap render = BitmapUtil.flip(glBitmap, true);
        Bitmap bitmap = BitmapUtil.toAlphaMask(render);
        // toAlphaMask may return its input, so render is recycled only when a separate bitmap came
        // back.
        if (render != bitmap && !render.isRecycled()) {
            render.recycle();
        }
        return bitmap;
    }

    /**
     * Any OK result from a screen opened here is passed on: this screen ends with a result that
     * carries the returned imagePath.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("imagePath", data.getStringExtra("imagePath"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Undo and redo go through EditState, which calls back into brushListener or restoreListener
     * to switch textures on the GL thread.
     */
    @OnClick({R.id.backBtn, R.id.restoreBtn, R.id.brushBtn, R.id.doneBtn, R.id.ivRedo, R.id.ivUndo, R.id.ivHelp})
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                startSave();
                break;
            case R.id.restoreBtn:
                selectRestore();
                EventTracker.sendEvent("编辑页面","工具_分散_笔刷_恢复");
                break;
            case R.id.brushBtn:
                selectBrush();
                EventTracker.sendEvent("编辑页面","工具_分散_笔刷_笔刷");
                break;
            case R.id.ivRedo:
                EditState.instance.redo();
                break;
            case R.id.ivUndo:
                EditState.instance.undo();
                break;
            case R.id.ivHelp:{
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance().getTutorialById(7));
                startActivity(intent);
                EventTracker.sendCategoryEvent("教程", "功能页面", "");
                break;
            }
        }
    }

    /**
     * Runs only when doneBtn is selected, meaning the undo stack holds at least one stroke. The
     * button is disabled and a non-cancelable dialog shown so a second tap cannot start another
     * save while the GL thread reads the mask.
     */
    private void startSave() {
        if (!doneBtn.isSelected()) {
            return;
        }
        EventTracker.sendCategoryEvent("工具", "分散", "擦除确定");
        doneBtn.setEnabled(false);
        saveRequested = true;
        saveDialog = new LoadingDialog(DispersionReMaskActivity.this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        surfaceView.queueEvent(this::refreshSurface);
    }


    /**
     * Resets the shared EditState with no bitmaps, pairs the mode icons and labels, sets this
     * activity as the GL renderer and reads the image path, mask path and project id. Loading is
     * put off 48 ms so the container has been laid out before it is measured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispersion_mask);
        ButterKnife.bind(this);
        EditState.instance.setup(null, null);

        modeIcons.add(brushSelect);
        modeIcons.add(restoreSelect);

        modeLabels.add(brushTextView);
        modeLabels.add(restoreTextView);
        selectMode(brushSelect);

        surfaceView.setOpaque(false);
        surfaceView.setRenderer(this);

        imagePath = getIntent().getStringExtra("imagePath");
        maskPath = getIntent().getStringExtra("maskPath");
        projectId = getIntent().getLongExtra("projectId", 0);

        radiusContainer.setVisibility(View.INVISIBLE);
        radiusView.fillColor = 0xff4b61fb;
        radiusView.selected = false;

        tabContent.postDelayed(this::loadImageSize, 48);
        loadingDialog = new LoadingDialog(DispersionReMaskActivity.this);
        loadingDialog.show();
    }


    /**
     * Decoding with inJustDecodeBounds only fills the outWidth and outHeight fields. For a 90° or
     * 270° rotation the ratio is inverted: a 4000×3000 photo rotated 90° gives 0.75 instead of
     * about 1.33.
     */
    private void loadImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        float ratio = (float) options.outWidth / options.outHeight;
        int degree = BitmapUtil.getRotationDegree(imagePath);

        if (degree % 180 != 0) {
            ratio = ((float) options.outHeight) / options.outWidth;
        }

        LayoutUtils.LayoutSize layoutSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        canvasSize = LayoutUtils.fitCenter(layoutSize, ratio);
        maskSize = LayoutUtils.fitCenter(layoutSize, ratio);
        previewSize = LayoutUtils.fitCenter(layoutSize, ratio);

        // prepareMasks is handed to ThreadUtil.executeDelayed, since it waits on the GL latch and
        // decodes bitmaps.
        ThreadUtil.executeDelayed(this::prepareMasks, 160);
    }

    /**
     * Runs on the main thread once the GL surface exists: it places tabContent over the fitted
     * image rect, sizes the radius preview, and then queues texture upload on the GL thread before
     * wiring the listeners.
     */
    private void setupLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        params.leftMargin = maskSize.xInt();
        params.topMargin = maskSize.yInt();
        params.width = maskSize.wInt();
        params.height = maskSize.hInt();
        tabContent.setLayoutParams(params);

        //下层显示原图
        backImageView.setImageBitmap(previewBitmap);

        // The radius preview is a square 40% of the canvas width on each side, centered in its
        // parent, with a starting circle radius of 7.5% of that width.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(((int) (canvasSize.width * 0.40f)), ((int) (canvasSize.width * 0.40f)));
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        radiusContainer.setLayoutParams(params2);
        radiusContainer.postInvalidate();

        radiusView.setRadius((int) (canvasSize.width * 0.075));

        // The tab hint animation plays only while the stored count is 0 or 1, so it is shown on
        // the first two visits; the count rises by one each time.
        int enterCount = PrefsManager.getInstance().getPrefs().getInt("enterDispersionMask", 0);
        if (enterCount < 2) {
            playTabAnimation();
        }
        PrefsManager.getInstance().getPrefs().putInt("enterDispersionMask", enterCount + 1);

        surfaceView.queueEventDelayed(this::initGlTextures, 48);
        bindListeners();
    }



     /**
      * Setting the progress to 20 here matches the 3.5% radius set by setupGlParams(true); the
      * change listener ignores changes not made by the user.
      */
     private void bindListeners() {
        radiusSeekBar.setProgress(20);
        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {
            @Override
            public void onDoubleDown() {
                Log.e("ReMaskActivity", "onDoubleDown isSingleFingerDown:" + singleFingerDown + " isSingleFingerUp:" + singleFingerUp);
                // When neither stroke flag is pending, currentTexture is set back to
                // previousTexture, the texture saved when the latest stroke began, before the
                // brush is reset for the two-finger gesture.
                boolean currentUp = !singleFingerDown && !singleFingerUp;
                surfaceView.queueEvent(() -> {
                    if (currentUp) {
                        EditState.instance.currentTexture = EditState.instance.previousTexture;
                    }
                    maskRenderer.reset();
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onDoubleUp() {

            }

            @Override
            public void onScale(float deltaScale) {
                setZoom(deltaScale);
            }

            @Override
            public int onTranslate(float deltaX, float deltaY) {
                return snapTranslation(deltaX, deltaY);
            }

            @Override
            public boolean onRotate(float rotation) {
                return false;
            }
        };

        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {
            @Override
            public void onTouchDown(PointF i) {
                // Each point is converted to image coordinates on the GL thread, where the view's
                // current translation, rotation and scale are read.
                downPoint = i;
                movePoint = i;

                singleFingerDown = true;
                surfaceView.queueEvent(() -> {
                    maskRenderer.addPoint(toImageCoords(i));
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onTouchUp(PointF i) {
                // Only the flag is set here; the next frame that sees it pushes the stroke onto
                // the history.
                singleFingerUp = true;
                surfaceView.queueEvent(() -> {
                    maskRenderer.reset();
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onTouchMove(PointF i) {
                movePoint = i;

                surfaceView.queueEvent(() -> {
                    maskRenderer.addPoint(toImageCoords(i));
                    surfaceView.requestRender(surfaceTexture);
                });
            }
        };

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Example: progress 400 gives 400/800 + 0.01 = 0.51; on a 1000 px canvas the
                // preview circle is 510 px, and the GL radius is 510 divided by the view width.
                float radius = (progress / (800f) + 0.01f);
                radiusView.setRadius((int) (canvasSize.width * radius));
                //注意这里要用subview的宽，而不能用GL的宽
                //实时计算radius
                radius = radius * canvasSize.width / surfaceView.getWidth();
                //渲染中绘制的只是0~1的范围
                float finalRadius = radius;
                surfaceView.queueEvent(() -> maskRenderer.setRadius(finalRadius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("ReMaskActivity", "onStartTrackingTouch: ");
                radiusContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("ReMaskActivity", "onStopTrackingTouch: ");
                radiusContainer.setVisibility(View.INVISIBLE);
            }
        });

        // Only the brush listener updates doneBtn after undo or redo; the restore listener below
        // switches textures without touching it.
        EditState.instance.brushListener = new EditState.HistoryListener() {
            @Override
            public void onRedo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    // Redo makes the step's from texture and buffer current; undo below uses the
                    // to pair, and a null buffer is replaced with a new one so onDrawFrame has a
                    // framebuffer to resize.
                    EditState.instance.currentTexture = link.fromIndex;
                    frameBuffer = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });

                if (EditState.instance.undoStack.isEmpty()) {
                    doneBtn.setSelected(false);
                } else {
                    doneBtn.setSelected(true);
                }
            }

            @Override
            public void onUndo(MaskStep link) {
                Log.e("ReMaskActivity", "onUndo: " + link.toIndex + "," + link.fromIndex);
                surfaceView.queueEvent(() -> {
                    EditState.instance.currentTexture = link.toIndex;
                    frameBuffer = link.to;
                    if (frameBuffer == null) {
                        frameBuffer = new FrameBuffer();
                    }
                    surfaceView.requestRender(surfaceTexture);
                });

                if (EditState.instance.undoStack.isEmpty()) {
                    doneBtn.setSelected(false);
                } else {
                    doneBtn.setSelected(true);
                }
            }
        };

        EditState.instance.restoreListener = new EditState.HistoryListener() {
            @Override
            public void onRedo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    EditState.instance.currentTexture = link.fromIndex;
                    frameBuffer = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onUndo(MaskStep link) {
                Log.e("ReMaskActivity", "onUndo: " + link.toIndex + "," + link.fromIndex);
                surfaceView.queueEvent(() -> {
                    EditState.instance.currentTexture = link.toIndex;
                    frameBuffer = link.to;
                    if (frameBuffer == null) {
                        frameBuffer = new FrameBuffer();
                    }
                    surfaceView.requestRender(surfaceTexture);
                });
            }
        };
    }

    /**
     * Returns true on the first pixel exactly equal to opaque black; near-black or translucent
     * black pixels do not count, and an empty bitmap returns false.
     */
    private boolean hasBlackPixel(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = bitmap.getPixel(i, j);
                int alpha = Color.alpha(pixel);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                if (pixel == Color.BLACK) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The hint overlay hides itself either when the animation ends or when it is tapped.
     */
    private void playTabAnimation() {
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tabLottie.setVisibility(View.INVISIBLE);
                animationView.cancelAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tabLottie.setVisibility(View.VISIBLE);
        tabLottie.setOnClickListener(v -> onTabClicked(v));
    }


    /**
     * Runs on the main thread: closes the loading dialog, reports low memory, and finishes with
     * RESULT_CANCELED.
     */
    private void exitWithError() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(DispersionReMaskActivity.this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onTabClicked(View v) {
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * Posted one second after texture upload is queued; only from here on does onDrawFrame draw.
     */
    private void markReady() {
        ready = true;
        surfaceView.requestRender(surfaceTexture);
        loadingDialog.dismiss();
    }

    /**
     * Runs on the GL thread. The base bitmap becomes the mask texture, the edit bitmap becomes the
     * edit texture, and the current texture starts at the edit texture. setupGlParams(true) then
     * builds the SurfaceTexture that render requests use.
     */
    private void initGlTextures() {
        EditState.instance.maskTexture = OpenGlUtils.uploadBitmap(EditState.instance.baseBitmap, -1, false);
        EditState.instance.editTexture = OpenGlUtils.uploadBitmap(EditState.instance.editBitmap, -1, false);
        EditState.instance.currentTexture = EditState.instance.editTexture;

        Log.e("ReMaskActivity", "initSubviews:1 surfaceView" + Thread.currentThread());

        setupGlParams(true);
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, previewSize.wInt(), previewSize.hInt());
        surfaceView.requestRender(surfaceTexture);
        ThreadUtil.postToMainDelayed(this::markReady, 1000);
    }

    private void applyBrushMode() {
        maskRenderer.reset();
        maskRenderer.setMode(1);
    }

    /**
     * Frees the bitmaps, the shared EditState, the SurfaceTexture, both framebuffers, the three
     * renderers and the view; any field still null because loading stopped early is skipped.
     */
    @Override
    protected void onDestroy() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        EditState.instance.release();

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        if (frameBuffer != null) {
            frameBuffer.release();
        }

        if (reverseBuffer != null) {
            reverseBuffer.release();
        }

        if (maskRenderer != null) {
            maskRenderer.release();
        }

        if (screenRenderer != null) {
            screenRenderer.release();
        }

        if (reverseRenderer != null) {
            reverseRenderer.release();
        }

        if (surfaceView != null) {
            surfaceView.release();
        }

        super.onDestroy();
    }

    /**
     * Requests a frame on return only once the SurfaceTexture exists, which is after
     * initGlTextures has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.requestRender(surfaceTexture);
        }
    }
}
