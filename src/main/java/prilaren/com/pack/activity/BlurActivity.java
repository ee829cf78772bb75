/*
 * Lets the user blur a photo in one of five modes and export the result, chosen with normalBtn,
 * blurBtn, radiusBtn, smartBtn and shapeBtn (mode 0 to 4). Startup runs in a fixed order.
 * loadImageSize fits the image to the container, and loadScaledImage decodes a bitmap off the main
 * thread and waits on glReadyLatch, which onSurfaceCreated releases once the GL filters and
 * framebuffers exist. initControls then wires the sliders, gestures and undo/redo listeners and
 * queues the texture upload. After that, UI events update intensity, fade, smooth, transformState
 * and reverse, and queue renderPipeline or renderRadialBlur on the surface view. Those passes
 * store their output in displayTexture for onDrawFrame to draw, and when processing is set,
 * onDrawFrame reads the frame back so exportFrame can save it as a PNG. History steps, the texture
 * ids and the eraser mask texture all live on the shared UndoRedoManager.instance.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.cerdillac.phototoom.R;
import com.prilaren.opengl.filter.base.GlFilter;
import com.prilaren.opengl.filter.blur.AngleBlurFilter;
import com.prilaren.opengl.filter.blur.BlendFilter;
import com.prilaren.opengl.filter.blur.CompositeFilter;
import com.prilaren.opengl.filter.blur.MainBlurFilter;
import com.prilaren.opengl.filter.blur.SmoothFilter;
import com.prilaren.segment.SegHelper;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import guide.library.core.GuideBuilder;
import guide.library.core.position.DefaultPosition;
import guide.library.core.position.OffsetPosition;
import guide.library.core.shape.DefaultShape;
import guide.library.core.shape.PaddedShape;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.shape.model.EditStep;
import prilaren.com.pack.shape.model.RadiusBlurStep;
import prilaren.com.pack.shape.model.BlurHistoryStep;
import prilaren.com.pack.shape.model.ShapeBlurStep;
import prilaren.com.pack.shape.model.ShapeTransform;
import prilaren.com.pack.shape.model.EraseStep;
import prilaren.com.pack.feature.tool.RadialBlurFilter;
import prilaren.com.pack.helper.UndoRedoManager;
import prilaren.com.pack.point.model.BlendRenderer;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.LayoutUtils.LayoutSize;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.Rotation;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;

/**
 * Acts as the renderer of surfaceView, which calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame. Work posted with surfaceView.queueEvent runs where those GL calls are made.
 */
public class BlurActivity extends Activity implements VideoTextureView.Renderer {
    private static final String TAG = "BlurActivity";
    /**
     * The intent key for the input image path. It is reused as the key for the exported PNG path
     * passed to EditActivity and BlurEraserActivity.
     */
    public static final String IMAGE_PATH = "imagePath";
    /**
     * Read with a default of 0 when the caller gives no id, and passed on unchanged to
     * BlurEraserActivity.
     */
    public static final String PROJECT_ID = "projectId";

    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.ivReverseSwitch)
    ImageView ivReverseSwitch;
    @BindView(R.id.intensitySeekBar)
    SeekBar intensitySeekBar;
    @BindView(R.id.smoothSeekBar)
    SeekBar smoothSeekBar;
    @BindView(R.id.fadeSeekBar)
    SeekBar fadeSeekBar;
    /**
     * The order matches the mode numbers: selectMode shows only the item whose index equals the
     * new mode, so index 4 is shapeSelect.
     */
    @BindViews({R.id.normalSelect, R.id.blurSelect, R.id.radiusSelect, R.id.smartSelect, R.id.shapeSelect})
    List<ImageView> ivList;
    @BindView(R.id.tabReverse)
    View tabReverse;
    /**
     * The same view as ivList index 4. It is bound again because shapeBtn reads its visibility to
     * tell whether mode 4 is already active, and reads isSelected to get the current shape type.
     */
    @BindView(R.id.shapeSelect)
    View shapeSelect;
    @BindView(R.id.blurSmoothMenu)
    View blurSmoothMenu;
    @BindView(R.id.ivErase)
    ImageView ivErase;
    @BindView(R.id.ivCenter)
    ImageView ivCenter;
    @BindView(R.id.portraitView)
    MyImageView portraitView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;

    /**
     * Read by every switch in this class and by onDrawFrame. Only selectMode changes it.
     */
    private int mode = 0;//0.原图 1.普通模糊 2.径向模糊 3.智能模糊 4.形状模糊
    private UndoRedoManager undoRedoManager;
    /**
     * Decoded once in loadScaledImage. It is shown in backImageView, sent for portrait
     * segmentation, and drawn under the blur frame when exporting with background.
     */
    private Bitmap scaledBitmap;
    /**
     * Always the same object as scaledBitmap. In onDestroy, the isRecycled check on this field is
     * true after scaledBitmap is recycled, so the bitmap is recycled once.
     */
    private Bitmap sourceBitmap;
    private Bitmap portraitBitmap;
    /**
     * Sizes the render surface and anchors convertToTexCoord. All three rects get the same
     * fitCenter result from loadImageSize.
     */
    private CropRect displaySize;
    /**
     * Gives the bounds for clamping the shape origin while dragging, and sets the initial centre
     * used by the radial and shape modes.
     */
    private CropRect canvasSize;
    /**
     * Becomes the margins and size of tabContent, so the overlay views sit exactly over the fitted
     * image.
     */
    private CropRect layoutSize;
    private String imagePath;
    private long projectId;
    /**
     * Stays false until one second after the textures are uploaded. Until then onDrawFrame returns
     * without drawing.
     */
    boolean renderReady = false;
    /**
     * Set by startExport, read by onDrawFrame to trigger exportFrame, and cleared at the start of
     * exportFrame so only one frame is exported. While true, renderPipeline also drops the shape
     * overlay.
     */
    boolean processing = false;
    boolean portraitPending = false;
    /**
     * Counted down once by onSurfaceCreated. loadScaledImage waits up to 8 seconds on it, so
     * initControls never runs before the GL filters and framebuffers exist.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(1);
    /**
     * Derived as intensity * (100 - fade) / 100 with a floor of 5. For example, intensity 50 and
     * fade 0 give 50, while intensity 50 and fade 95 give 2, which is raised to 5.
     */
    private int blurStrength = 40;
    /**
     * Set to false for 1.5 seconds after the contrast button is released in shape mode. While
     * false, renderPipeline skips the overlay pass.
     */
    private boolean previewEnabled = true;

    private SurfaceTexture surfaceTexture;
    private String eraserImagePath;
    /**
     * Whether the shape blur is inverted. It is sent to the shader as uReverse and mirrored by the
     * ivReverseSwitch selected state.
     */
    private boolean reverse;
    /**
     * The reverse value before the last switch press. It is recorded as the old value of that
     * step.
     */
    private boolean lastReverse;
    /**
     * Holds the shape type in effect before a shapeBtn press, and is recorded as the old type of
     * that step.
     */
    private int shapeSelected;
    /**
     * The radial centre when a drag began. It becomes the old centre of the step recorded on touch
     * up.
     */
    private PointF previousPoint;
    /**
     * The radial blur centre in view pixels, starting at the canvas centre. convertToTexCoord
     * turns it into texture coordinates for the filter.
     */
    private PointF currentPoint;
    /**
     * The live shape position, scale and rotation. Gestures change it in place, so any state kept
     * in history must be a copy.
     */
    private ShapeTransform transformState;
    /**
     * A copy of transformState taken when a one- or two-finger gesture starts. It becomes the old
     * transform of the shape step recorded when the gesture ends.
     */
    private ShapeTransform dragStartState;
    /**
     * Changed through setShapeType so that shapeSelect.isSelected stays true exactly when the type
     * is 1.
     */
    private int shapeType;//0.圆形 1.长条形

    /**
     * 显示的纹理
     */
    private int displayTexture;

    /**
     * The current slider values. restoreStepState and selectMode also write them directly and push
     * them back to the seek bars.
     */
    private int intensity;
    private int fade;
    /**
     * The slider progress when a drag started. It becomes the old value of the step recorded on
     * stop, so a whole drag gives one history step.
     */
    private int intensityTouchStart;
    private int fadeTouchStart;
    private int smooth;
    private int smoothTouchStart;
    /**
     * Chooses the export path. True (done button) composites over the original and returns the
     * result to the caller. False (erase button) saves the blur alone and opens
     * BlurEraserActivity.
     */
    private boolean exportWithBackground = false;
    private LoadingDialog initLoadingDialog;
    private LoadingDialog exportLoadingDialog;
    private AutoApplyingDialog autoApplyingDialog;
    /**
     * The render target for renderRadialBlur. Its texture becomes displayTexture in radial mode.
     */
    private FrameBuffer radialFramebuffer;
    private RadialBlurFilter radialBlurFilter;

    private EraserRenderer eraserRenderer;

    /**
     * Used by onDrawFrame to draw the current texture through the eraser mask when one exists and
     * the mode is not 4.
     */
    private MaskCompositeFilter quadRenderer;

    private BlendRenderer blendRenderer;

    /**
     * The intermediate target of renderToScreen, which draws into it and then draws its texture to
     * the screen.
     */
    private FrameBuffer shapeFramebuffer;
    /**
     * One throttle timestamp shared by all three sliders and the gesture handlers. Intermediate
     * renders run at most once per 100 ms across all of them.
     */
    private long lastUpdateTime;

    private SegHelper.SegTask portraitRequest;

    private boolean contrastPressed; // 对比原片按下状态

    /**
     * The shared targets of renderPipeline. primaryFbo takes the first pass and again the fourth;
     * secondaryFbo takes the second pass and, when the overlay is on, the fifth.
     */
    private FrameBuffer primaryFbo;
    private FrameBuffer secondaryFbo;
    private FrameBuffer tertiaryFbo;

    /**
     * Created and initialised once in onSurfaceCreated and released in onDestroy. renderPipeline
     * runs them in a fixed order.
     */
    private GlFilter mainBlurFilter;
    private GlFilter angleFilter;
    private GlFilter blendFilter;
    private GlFilter compositeFilter;
    private GlFilter smoothFilter;

    /**
     * On success it only logs. Any other status goes to BaseLoaderCallback's own handling.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status == BaseLoaderCallback.SUCCESS) {
                Log.i(TAG, "OpenCV loaded successfully");
            } else {
                super.onManagerConnected(status);
            }
        }
    };


    /**
     * Startup is staged: layout-dependent sizing is posted here, decoding and the GL wait happen
     * later, and the controls are wired only after both finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);
        ButterKnife.bind(this);
        surfaceView.setRenderer(this);

        // The manager is a shared instance. Besides the history, it holds sourceTexture,
        // blurTexture and maskTexture, which this class reads during rendering.
        undoRedoManager = UndoRedoManager.instance;
        // Must come after ButterKnife.bind, because selectMode touches the bound views. It sets
        // plain blur as the starting mode with intensity 50, fade 0 and smooth 50, before any
        // image exists.
        selectMode(1, true);


        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        projectId = getIntent().getLongExtra(PROJECT_ID, 0);

        // loadImageSize reads container's measured size, which is zero before the first layout
        // pass. The short post delay lets that pass happen first.
        tabContent.postDelayed(this::loadImageSize, 48);
        initLoadingDialog = new LoadingDialog(this);
        initLoadingDialog.show();
    }

    /**
     * Computes the display rects from the image's aspect ratio without decoding pixels, then
     * schedules the real decode.
     */
    private void loadImageSize() {
        // 原图宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // For a 4000x3000 file the ratio is 4000/3000, about 1.333.
        float sourceRatio = ((float) options.outWidth) / options.outHeight;
        //需要考虑旋转的情况
        int rotate = BitmapUtil.getImageRotation(imagePath);
        // A rotation of 90 or 270 swaps the sides. The same 4000x3000 file rotated 90 gets a ratio
        // of 0.75, so the fitted rect comes out portrait.
        if (rotate % 180 != 0) {
            sourceRatio = ((float) options.outHeight) / options.outWidth;
        }

        // 容器宽高
        LayoutSize containerSize = new LayoutSize(container.getWidth(), container.getHeight());
        canvasSize = LayoutUtils.fitCenter(containerSize, sourceRatio);
        layoutSize = LayoutUtils.fitCenter(containerSize, sourceRatio);
        displaySize = LayoutUtils.fitCenter(containerSize, sourceRatio);
        // The radial centre and shape origin both start at the middle of the fitted canvas.
        currentPoint = new PointF(canvasSize.width / 2f, canvasSize.height / 2f);
        transformState = new ShapeTransform(new PointF(currentPoint.x, currentPoint.y), 1f, 0);
        Log.e(TAG, "resize: " + displaySize);

        // loadScaledImage blocks on glReadyLatch, so it is run through ThreadUtil and comes back
        // to the main thread with postToMain.
        ThreadUtil.executeDelayed(this::loadScaledImage, 160);
    }

    private void loadScaledImage() {
        // A null result from the decode ends the screen through showLoadError before any waiting
        // starts.
        scaledBitmap = BitmapUtil.decodeSampled(imagePath, 1080.0f);
        sourceBitmap = scaledBitmap;
        if (scaledBitmap == null) {
            showLoadError();
            return;
        }
        Log.e(TAG, "resize: " + sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight() + " / " + scaledBitmap.getWidth() + ", " + scaledBitmap.getHeight() + " / " + canvasSize.width + ", " + canvasSize.height + " / " + layoutSize.width + ", " + layoutSize.height);

        try {
            // A timeout returns false and an interrupt throws. Both are treated like a decode
            // failure, so the dialog is dismissed and the activity finishes with RESULT_CANCELED.
            if (!glReadyLatch.await(8, TimeUnit.SECONDS)) {
                showLoadError();
                return;
            }
        } catch (InterruptedException e) {
            showLoadError();
            return;
        }
        // Reached only when both the bitmap and the GL objects exist. initControls touches views,
        // so it is posted to the main thread.
        ThreadUtil.postToMain(this::initControls);
    }

    /**
     * Can be called from the background decode thread, so it hops to the UI thread before touching
     * dialogs or finishing.
     */
    private void showLoadError() {
        runOnUiThread(this::showLoadErrorAndExit);
    }

    /**
     * Sets up the overlay bounds, the three sliders, one undo/redo listener per step kind and the
     * touch handlers, then queues the texture upload.
     */
    private void initControls() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        params.leftMargin = layoutSize.xInt();
        params.topMargin = layoutSize.yInt();
        params.width = layoutSize.wInt();
        params.height = layoutSize.hInt();
        tabContent.setLayoutParams(params);
        backImageView.setImageBitmap(scaledBitmap);


        // Preset so the first drag has a defined old value. onStartTrackingTouch overwrites it
        // whenever a drag begins.
        intensityTouchStart = 50;
        intensitySeekBar.setProgress(50);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                // Programmatic setProgress calls from selectMode and restoreStepState pass byUser
                // false. Returning here keeps them from starting another render.
                if (!byUser) {
                    return;
                }
                intensity = progress;
                long currentTime = System.currentTimeMillis();
                // While dragging, only a render runs (record is false), at most once per 100 ms.
                // onStopTrackingTouch then records one step. For example, a drag from 50 to 80 is
                // stored as old 50 and new 80.
                if (currentTime - lastUpdateTime > 100) {
                    recordCurrentOperation(mode,
                            intensityTouchStart, intensity, fade, fade, smooth, smooth,
                            shapeType, shapeType, reverse, reverse, transformState, transformState, false);
                    lastUpdateTime = currentTime;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                intensityTouchStart = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Passes record true, so this is the single history entry for the drag. It also
                // renders once more, so the last value is shown even if the throttle skipped it.
                recordCurrentOperation(mode,
                        intensityTouchStart, intensity, fade, fade, smooth, smooth,
                        shapeType, shapeType, reverse, reverse, transformState, transformState, true);
            }
        });

        // fadeTouchStart has no preset and starts at the field default of 0 until a drag sets it.
        fadeSeekBar.setProgress(0);
        fadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (!byUser) {
                    return;
                }
                // Only fade changes; intensity and smooth are passed as both old and new, so the
                // step restores just the fade.
                fade = progress;
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastUpdateTime > 100) {
                    recordCurrentOperation(mode,
                            intensity, intensity, fadeTouchStart, fade, smooth, smooth,
                            shapeType, shapeType, reverse, reverse, transformState, transformState, false);
                    lastUpdateTime = currentTime;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                fadeTouchStart = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recordCurrentOperation(mode,
                        intensity, intensity, fadeTouchStart, fade, smooth, smooth,
                        shapeType, shapeType, reverse, reverse, transformState, transformState, true);
            }
        });

        // smooth already holds 50 from the selectMode(1, true) call in onCreate.
        smoothSeekBar.setProgress(smooth);
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (!byUser) {
                    return;
                }
                smooth = progress;
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastUpdateTime > 100) {
                    recordCurrentOperation(mode,
                            intensity, intensity, fade, fade, smoothTouchStart, smooth,
                            shapeType, shapeType, reverse, reverse, transformState, transformState, false);
                    lastUpdateTime = currentTime;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                smoothTouchStart = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recordCurrentOperation(mode,
                        intensity, intensity, fade, fade, smoothTouchStart, smooth,
                        shapeType, shapeType, reverse, reverse, transformState, transformState, true);
            }
        });

        // There is one listener per step kind. Redo switches to the mode fixed in the listener,
        // while undo switches to step.mode and restores the step's old values.
        undoRedoManager.noBlurListener = new UndoRedoManager.UndoRedoListener() {
            @Override
            public void applyRedo(BlurHistoryStep shape) {
                applyRedoState((EditStep) shape, 0);
            }

            @Override
            public void applyUndo(BlurHistoryStep shape) {
                applyUndoState((EditStep) shape);
            }
        };

        undoRedoManager.plainBlurListener = new UndoRedoManager.UndoRedoListener() {
            @Override
            public void applyRedo(BlurHistoryStep shape) {
                applyRedoState((EditStep) shape, 1);
            }

            @Override
            public void applyUndo(BlurHistoryStep shape) {
                applyUndoState((EditStep) shape);
            }
        };

        undoRedoManager.radialBlurListener = new UndoRedoManager.UndoRedoListener() {
            @Override
            public void applyRedo(BlurHistoryStep shape) {
                applyRedoState((EditStep) shape, 2);
            }

            @Override
            public void applyUndo(BlurHistoryStep shape) {
                applyUndoState((EditStep) shape);
            }
        };

        undoRedoManager.smartBlurListener = new UndoRedoManager.UndoRedoListener() {
            @Override
            public void applyRedo(BlurHistoryStep shape) {
                applyRedoState((EditStep) shape, 3);
            }

            @Override
            public void applyUndo(BlurHistoryStep shape) {
                applyUndoState((EditStep) shape);
            }
        };

        // An eraser step keeps its two mask paths in the EraseStep fields. Redo restores the path
        // in newEraserPath, and undo restores the path in oldEraserPath.
        undoRedoManager.eraseListener = new UndoRedoManager.UndoRedoListener() {
            @Override
            public void applyRedo(BlurHistoryStep shape) {
                setEraserPath(((EraseStep) shape).newEraserPath);
            }

            @Override
            public void applyUndo(BlurHistoryStep shape) {
                setEraserPath(((EraseStep) shape).oldEraserPath);
            }
        };

        undoRedoManager.shapeBlurListener = new UndoRedoManager.UndoRedoListener() {
            @Override
            public void applyRedo(BlurHistoryStep shape) {
                applyRedoState((EditStep) shape, 4);
            }

            @Override
            public void applyUndo(BlurHistoryStep shape) {
                applyUndoState((EditStep) shape);
            }
        };

        // One-finger handling applies only in radial mode (2), where it moves the blur centre, and
        // in shape mode (4), where it drags the shape. Other modes ignore it.
        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {
            private PointF lastPoint;

            @Override
            public void onTouchDown(PointF point) {
                Log.e(TAG, "onTouchDown: " + point.x + "," + point.y);
                if (mode == 2) {
                    // The centre before this drag becomes the old centre of the radius step
                    // recorded when the finger lifts.
                    previousPoint = new PointF(currentPoint.x, currentPoint.y);
                    // The centre icon moves on down and up only. During the move only the render
                    // follows the finger.
                    moveCenterIcon(point);
                    currentPoint = point;
                    queueRadialRender(blurStrength);
                } else if (mode == 4) {
                    lastPoint = point;
                    // A copy is needed because transformState is changed in place during the drag.
                    // Without it, the recorded old and new transforms would be the same object.
                    dragStartState = new ShapeTransform(transformState);
                }
            }

            @Override
            public void onTouchMove(PointF point) {
                Log.e(TAG, "onTouchDown: " + point.x + "," + point.y);
                if (mode == 2) {
                    currentPoint = point;
                    queueRadialRender(blurStrength);
                } else if (mode == 4) {
                    // Moves by the delta since the last event, not to the absolute finger point,
                    // so the shape does not jump to where the finger landed.
                    float dx = point.x - lastPoint.x;
                    float dy = point.y - lastPoint.y;
                    lastPoint = point;
                    // Clamps the origin to the canvas. For example, origin.x 10 with dx -25 gives
                    // max(0, -15) = 0, so the shape centre stays on the image.
                    transformState.origin.x = Math.max(0, Math.min(transformState.origin.x + dx, canvasSize.width));
                    transformState.origin.y = Math.max(0, Math.min(transformState.origin.y + dy, canvasSize.height));
                    queueFrameRender(blurStrength);
                }
            }

            @Override
            public void onTouchUp(PointF point) {
                Log.e(TAG, "onTouchDown: " + point.x + "," + point.y);
                if (mode == 2) {
                    moveCenterIcon(point);
                    currentPoint = point;
                    // In radius mode one step is added when the finger lifts, spanning the whole
                    // drag.
                    undoRedoManager.recordRadiusBlurOperation(mode,
                            intensity, intensity, fade, fade, smooth, smooth,
                            previousPoint, currentPoint);
                    long currentTime = System.currentTimeMillis();
                    // The last render on lift is throttled, so it can be skipped if a move
                    // rendered less than 100 ms ago. That move already queued the same centre.
                    if (currentTime - lastUpdateTime > 100) {
                        queueRadialRender(blurStrength);
                        lastUpdateTime = currentTime;
                    }
                } else if (mode == 4) {
                    float dx = point.x - lastPoint.x;
                    float dy = point.y - lastPoint.y;
                    lastPoint = point;
                    transformState.origin.x = Math.max(0, Math.min(transformState.origin.x + dx, canvasSize.width));
                    transformState.origin.y = Math.max(0, Math.min(transformState.origin.y + dy, canvasSize.height));
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastUpdateTime > 100) {
                        queueFrameRender(blurStrength);
                        lastUpdateTime = currentTime;
                    }
                    // Records the drag from the snapshot taken on touch down to the current
                    // transform.
                    undoRedoManager.recordShapeBlurOperation(mode,
                            intensity, intensity, fade, fade, smooth, smooth,
                            shapeType, shapeType, reverse, reverse, dragStartState, transformState);
                }
            }
        };

        // Two-finger handling, used only in shape mode. Scale is assigned, rotation accumulates,
        // and translation is ignored (onTranslate returns 0).
        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {

            @Override
            public void onDoubleDown() {
                Log.e(TAG, "onDoubleDown: ");
                if (mode == 4) {
                    // Snapshot for the history step recorded in onDoubleUp, for the same reason as
                    // the one-finger copy.
                    dragStartState = new ShapeTransform(transformState);
                }
            }

            @Override
            public void onDoubleUp() {
                Log.e(TAG, "onDoubleUp: ");
                if (mode == 4) {
                    // Unthrottled, so the final pinch or rotate state is always drawn before the
                    // step is stored.
                    queueFrameRender(blurStrength);
                    undoRedoManager.recordShapeBlurOperation(mode,
                            intensity, intensity, fade, fade, smooth, smooth,
                            shapeType, shapeType, reverse, reverse, dragStartState, transformState);
                }
            }

            @Override
            public void onScale(float scale) {
                Log.e(TAG, "onDoubleScale: " + scale);
                if (mode == 4) {
                    // The value from TouchEventView replaces the scale rather than multiplying it.
                    transformState.scale = scale;
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastUpdateTime > 100) {
                        queueFrameRender(blurStrength);
                        lastUpdateTime = currentTime;
                    }
                }
            }

            @Override
            public int onTranslate(float tx, float ty) {
                Log.e(TAG, "onDoubleTranslation: " + tx + "," + ty);
                return 0;
            }

            @Override
            public boolean onRotate(float angle) {
                if (mode == 4) {
                    // Degrees accumulate without wrapping. renderPipeline maps them as rotation /
                    // 360 + 0.5, so 90 degrees becomes 0.75.
                    transformState.rotation += angle;
                    Log.e(TAG, "onDoubleRotate: " + transformState.rotation);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastUpdateTime > 100) {
                        queueFrameRender(blurStrength);
                        lastUpdateTime = currentTime;
                    }
                }
                return false;
            }
        };

        // The texture upload is GL work, so it is queued on the surface view rather than run on
        // the main thread.
        surfaceView.queueEventDelayed(() -> {
            initTextures();
        }, 48);

        RelativeLayout.LayoutParams ivCenterParam = new RelativeLayout.LayoutParams((int) (canvasSize.width * 0.4f), (int) (canvasSize.width * 0.4f));
        ivCenterParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private void initTextures() {
        // Two textures are made from the same bitmap: sourceTexture is shown for the original
        // and contrast views, and blurTexture feeds the blur passes.
        undoRedoManager.sourceTexture = OpenGlUtils.uploadBitmap(sourceBitmap, -1, false);
        undoRedoManager.blurTexture = OpenGlUtils.uploadBitmap(sourceBitmap, -1, false);

        // The SurfaceTexture wrapping sourceTexture is the handle passed to every requestRender
        // call.
        surfaceTexture = new SurfaceTexture(undoRedoManager.sourceTexture);
        // Gives the renderer the fitted display size before the first render request.
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, displaySize.wInt(), displaySize.hInt());
        surfaceView.requestRender(surfaceTexture);

        // A fixed one-second delay before onPreviewWarmedUp allows drawing and removes the startup
        // dialog.
        ThreadUtil.postToMainDelayed(this::onPreviewWarmedUp, 1000);
    }

    /**
     * The first blur render is queued only after renderReady is set, so onDrawFrame draws it
     * instead of skipping.
     */
    private void onPreviewWarmedUp() {
        renderReady = true;
        queueFrameRender(blurStrength);
        initLoadingDialog.dismiss();
    }

    /**
     * Only updates state and views; callers queue a render themselves. portraitView and ivCenter
     * are hidden in every mode, and the smart and radial paths show them again.
     */
    private void selectMode(int newMode, boolean resetView) {
        mode = newMode;
        for (int i = 0; i < ivList.size(); i++) {
            ivList.get(i).setVisibility(i == newMode ? View.VISIBLE : View.INVISIBLE);
        }
        // The erase button is hidden in shape mode, and the reverse tab and smooth menu are shown
        // only there.
        ivErase.setVisibility(newMode == 4 ? View.GONE : View.VISIBLE);
        tabReverse.setVisibility(newMode == 4 ? View.VISIBLE : View.INVISIBLE);
        blurSmoothMenu.setVisibility(newMode == 4 ? View.VISIBLE : View.GONE);
        portraitView.setVisibility(View.INVISIBLE);
        ivCenter.setVisibility(View.INVISIBLE);
        // The defaults are intensity 50, fade 0 and smooth 50, which gives blurStrength 50 * 100 /
        // 100 = 50.
        if (resetView) {
            intensity = 50;
            intensitySeekBar.setProgress(50);
            fade = 0;
            fadeSeekBar.setProgress(0);
            smooth = 50;
            smoothSeekBar.setProgress(50);
            blurStrength = intensity * (100 - fade) / 100;
            if (blurStrength < 5) {
                blurStrength = 5;
            }
        }
    }

    /**
     * Applies a history step's old values (undo) or new values (redo) to the fields and sliders,
     * then re-renders for the current mode, which the caller has already set.
     */
    private void restoreStepState(EditStep step, boolean useOldValues) {
        if (useOldValues) {
            intensity = step.oldIntensity;
            fade = step.oldFade;
            smooth = step.oldSmooth;
        } else {
            intensity = step.newIntensity;
            fade = step.newFade;
            smooth = step.newSmooth;
        }
        blurStrength = intensity * (100 - fade) / 100;
        if (blurStrength < 5) {
            blurStrength = 5;
        }
        boolean showPortrait = false;
        switch (mode) {
            case 0:
                renderOriginal();
                break;
            case 1:
                queueFrameRender(blurStrength);
                break;
            case 2:
                // Only radius steps carry centres. A null centre keeps the current point, so the
                // icon and render stay where they are.
                if (step instanceof RadiusBlurStep) {
                    RadiusBlurStep radiusStep = (RadiusBlurStep) step;
                    PointF center = useOldValues ? radiusStep.oldCenter : radiusStep.newCenter;
                    if (center != null) {
                        currentPoint = new PointF(center.x, center.y);
                    }
                }
                moveCenterIcon(currentPoint);
                queueRadialRender(blurStrength);
                break;
            // Smart mode shows portraitView with whatever mask it already holds. Segmentation is
            // not run again here.
            case 3:
                queueFrameRender(blurStrength);
                showPortrait = true;
                break;
            case 4:
                if (step instanceof ShapeBlurStep) {
                    ShapeBlurStep shapeStep = (ShapeBlurStep) step;
                    setShapeType(useOldValues ? shapeStep.oldShapeType : shapeStep.newShapeType);
                    setReverse(useOldValues ? shapeStep.oldReverse : shapeStep.newReverse);
                    ShapeTransform transform = useOldValues ? shapeStep.fromTransform : shapeStep.toTransform;
                    if (transform != null) {
                        // A copy, so later gestures that change transformState in place do not
                        // alter the stored step.
                        transformState = new ShapeTransform(transform);
                    }
                }
                queueFrameRender(blurStrength);
                break;
        }
        // These setProgress calls have byUser false, so the slider listeners neither render nor
        // record.
        intensitySeekBar.setProgress(intensity);
        fadeSeekBar.setProgress(fade);
        smoothSeekBar.setProgress(smooth);
        portraitView.setVisibility(showPortrait ? View.VISIBLE : View.INVISIBLE);
        blurStrength = intensity * (100 - fade) / 100;
        if (blurStrength < 5) {
            blurStrength = 5;
        }
    }

    /**
     * Redo switches to the listener's fixed mode without resetting sliders, then applies the new
     * values.
     */
    private void applyRedoState(EditStep step, int stepMode) {
        selectMode(stepMode, false);
        restoreStepState(step, false);
    }

    /**
     * Undo returns to the mode stored on the step, then applies its old values.
     */
    private void applyUndoState(EditStep step) {
        selectMode(step.mode, false);
        restoreStepState(step, true);
    }

    /**
     * The switch uses the field mode, not stepMode, to choose the render path. A step is stored
     * only when record is true, which is on slider release.
     */
    private void recordCurrentOperation(int stepMode,
                                        int oldIntensity, int newIntensity, int oldFade, int newFade,
                                        int oldSmooth, int newSmooth, int oldShapeType, int newShapeType,
                                        boolean oldReverse, boolean newReverse,
                                        ShapeTransform oldTransform, ShapeTransform newTransform, boolean record) {
        // Uses the new values. For example, intensity 30 and fade 90 give 10 * 30 / 100 = 3, which
        // is raised to 5, and intensity 30 with fade 30 gives 21.
        blurStrength = (100 - newFade) * newIntensity / 100;
        if (blurStrength < 5) {
            blurStrength = 5;
        }
        switch (mode) {
            case 0:
                renderOriginal();
                break;
            case 1:
                if (record) {
                    undoRedoManager.recordPlainBlurOperation(stepMode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
                }
                queueFrameRender(blurStrength);
                break;
            case 2:
                if (record) {
                    // Only sliders changed, so the centre stored for both old and new is the
                    // current one.
                    undoRedoManager.recordRadiusBlurOperation(stepMode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth,
                            currentPoint, currentPoint);
                }
                queueRadialRender(blurStrength);
                break;
            case 3:
                if (record) {
                    undoRedoManager.recordSmartBlurOperation(stepMode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
                }
                queueFrameRender(blurStrength);
                break;
            case 4:
                if (record) {
                    undoRedoManager.recordShapeBlurOperation(stepMode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth,
                            oldShapeType, newShapeType, oldReverse, newReverse, oldTransform, newTransform);
                }
                queueFrameRender(blurStrength);
                break;
        }
    }

    @OnClick({R.id.backBtn, R.id.normalBtn, R.id.blurBtn, R.id.smartBtn, R.id.doneBtn, R.id.ivReverseSwitch, R.id.shapeBtn,
            R.id.radiusBtn, R.id.ivErase, R.id.ivUndo, R.id.ivRedo})
    public void onClick(View v) {
        // Each mode button returns early if its mode is already active. The shape button instead
        // toggles the shape type when pressed again.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.normalBtn:
                if (mode == 0) {
                    return;
                }
                // The step goes from the current slider values to the defaults 50, 0 and 50 that
                // selectMode(…, true) is about to apply, so undo can bring the old values back.
                undoRedoManager.recordNoBlurOperation(mode,
                        intensity, 50, fade, 0, smooth, 50);
                selectMode(0, true);
                renderOriginal();
                break;
            case R.id.blurBtn:
                if (mode == 1) {
                    return;
                }
                EventTracker.logCategoryEvent("工具", "模糊", "普通模糊");
                undoRedoManager.recordPlainBlurOperation(mode, intensity, 50, fade, 0, smooth, 50);
                selectMode(1, true);
                queueFrameRender(blurStrength);
                break;
            case R.id.radiusBtn:
                if (mode == 2) {
                    return;
                }
                EventTracker.logCategoryEvent("工具", "模糊", "径向模糊");
                undoRedoManager.recordRadiusBlurOperation(mode, intensity, 50, fade, 0, smooth, 50, currentPoint, currentPoint);
                selectMode(2, true);
                // Falls back to the middle of tabContent when no radial centre exists yet.
                moveCenterIcon(currentPoint == null ? new PointF(tabContent.getWidth() / 2f, tabContent.getHeight() / 2f) : currentPoint);
                queueRadialRender(blurStrength);
                break;
            case R.id.smartBtn:
                if (mode == 3) {
                    return;
                }
                EventTracker.logCategoryEvent("工具", "模糊", "智能模糊");
                autoApplyingDialog = new AutoApplyingDialog(this, getString(R.string.Auto_processing), 8000L, 90L);
                autoApplyingDialog.setCancelable(false);
                autoApplyingDialog.show();
                // If segmentation takes too long, the dialog is dismissed. onPortraitResult then
                // ignores the late result because the dialog is no longer showing.
                autoApplyingDialog.setOnTimeoutListener(this::dismissAutoDialog);

                undoRedoManager.recordSmartBlurOperation(mode, intensity, 50, fade, 0, smooth, 50);
                selectMode(3, true);
                // Reuses a cached mask if there is one. Otherwise segmentation is requested.
                showPortraitResult();
                break;
            case R.id.shapeBtn:
                // The guide flag starts true and is set false after the first showing, so the
                // guide appears once per stored preference.
                if (PrefsManager.getInstance().getStore().getBoolean("guideFirstUseShape", true)) {
                    showShapeGuide();
                    PrefsManager.getInstance().getStore().putBoolean("guideFirstUseShape", false);
                }
                EventTracker.logCategoryEvent("工具", "模糊", "形状模糊");
                // shapeSelect is visible only in mode 4. Entering shape mode gives type 0.
                // Pressing again while circle is active gives type 1; pressing while strip is
                // active gives type 0. shapeSelected keeps the type before the press.
                boolean shapeBtnShown = shapeSelect.getVisibility() == View.VISIBLE;
                boolean switchReverse = shapeBtnShown && shapeSelect.isSelected();
                shapeSelected = switchReverse ? 1 : 0;
                shapeType = shapeBtnShown && !shapeSelect.isSelected() ? 1 : 0;
                if (shapeBtnShown) {
                    EventTracker.logEvent(shapeType == 0 ? "形状模糊_切换成圆形" : "形状模糊_切换成长条形");
                }
                undoRedoManager.recordShapeBlurOperation(mode,
                        intensity, 50, fade, 0, smooth, 50,
                        shapeSelected, shapeType, reverse, reverse, transformState, transformState);
                // Sliders reset only when entering shape mode. A type toggle inside mode 4 keeps
                // them.
                selectMode(4, !shapeBtnShown);
                setShapeType(shapeType);
                queueFrameRender(blurStrength);
                break;
            case R.id.doneBtn:
                // With background on, the result goes back to the caller. startExport only arms
                // processing; the save happens on the next drawn frame.
                exportWithBackground = true;
                startExport();
                EventTracker.logEvent("工具_模糊_确定");
                switch (mode){
                    case 1:
                        EventTracker.logEvent("工具_模糊_确定_普通模糊");
                        break;
                    case 2:
                        EventTracker.logEvent("工具_模糊_确定_径向模糊");
                        break;
                    case 3:
                        EventTracker.logEvent("工具_模糊_确定_智能模糊");
                        break;
                    case 4:
                        if (shapeType == 0) {
                            EventTracker.logEvent("工具_模糊_确定_圆形模糊");
                        } else {
                            EventTracker.logEvent("工具_模糊_确定_长条形模糊");
                        }
                        break;
                }
                return;
            case R.id.ivErase:
                // Exports the blur without the original underneath. openResultPage then opens
                // BlurEraserActivity instead of returning.
                exportWithBackground = false;
                startExport();
                break;
            case R.id.ivReverseSwitch:
                // The button's selected state is the current reverse value, so the switch inverts
                // it and records the old and new values as one step.
                lastReverse = ivReverseSwitch.isSelected();
                reverse = !lastReverse;
                undoRedoManager.recordShapeBlurOperation(mode,
                        intensity, intensity, fade, fade, smooth, smooth,
                        shapeType, shapeType, lastReverse, reverse, transformState, transformState);
                selectMode(4, false);
                setReverse(reverse);
                queueFrameRender(blurStrength);
                break;
            case R.id.ivUndo:
                undoRedoManager.undo();
                break;
            case R.id.ivRedo:
                undoRedoManager.redo();
                break;
        }
    }

    /**
     * The export runs inside onDrawFrame once processing is true. In shape mode the pipeline runs
     * again, because processing turns off the overlay pass, so the saved frame has no overlay.
     */
    private void startExport() {
        doneBtn.setEnabled(false);
        processing = true;
        exportLoadingDialog = new LoadingDialog(this);
        exportLoadingDialog.show();
        exportLoadingDialog.setCancelable(false);
        if (mode == 4) {
            queueFrameRender(blurStrength);
        } else {
            surfaceView.requestRender(surfaceTexture);
        }
    }

    private void showShapeGuide() {
        // Dismissing this guide opens the second guide page.
        new GuideBuilder(this)
                .setCancelable(true)
                .setOnDismissListener(this::showRadiusGuide)
                .addPage()
                .addHighlight(shapeSelect, R.layout.blur_shape_guide_1, new DefaultPosition(), new DefaultShape())
                .show();
    }


    /**
     * Sizes the highlight around the square centred on the surface. For a 1080x1440 surface:
     * radiusMarginLeft = 54, offset = (1440 - 1080) / 2 = 180, radiusMarginTop = dp(25) + 54 +
     * 180, and highlightMargin = 234.
     */
    private void showRadiusGuide() {
        float radiusMarginLeft = Math.min(surfaceView.getWidth(), surfaceView.getHeight()) * 0.05f;
        float radiusMarginTop = ScreenUtil.dp2px(25.0f);
        float offset;
        if (surfaceView.getWidth() > surfaceView.getHeight()) {
            offset = (surfaceView.getWidth() - surfaceView.getHeight()) / 2.0f;
            radiusMarginTop += radiusMarginLeft;
        } else {
            offset = (surfaceView.getHeight() - surfaceView.getWidth()) / 2.0f;
            radiusMarginTop += radiusMarginLeft + offset;
        }
        float highlightMargin = radiusMarginLeft + offset;

        new GuideBuilder(this)
                .setCancelable(true)
                .addPage()
                .addHighlight(surfaceView, R.layout.blur_shape_guide_2, new OffsetPosition(-radiusMarginTop), new PaddedShape(highlightMargin, highlightMargin))
                .show();
    }


    /**
     * Also updates the button, because the reverse switch handler reads isSelected to work out the
     * current value.
     */
    private void setReverse(boolean reverse) {
        this.reverse = reverse;
        ivReverseSwitch.setSelected(reverse);
    }

    /**
     * The shape button reads shapeSelect.isSelected as the current type, so the two must change
     * together.
     */
    private void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        shapeSelect.setSelected(shapeType == 1);
    }

    /**
     * Runs 1.5 seconds after the contrast button is released in shape mode. It turns the overlay
     * back on and redraws, unless the button has been pressed again in the meantime.
     */
    private void resumePreview() {
        previewEnabled = true;

        if (!contrastPressed) {
            if (surfaceView != null) {
                if (mode == 4) {
                    queueFrameRender(blurStrength);
                } else {
                    surfaceView.requestRender(surfaceTexture);
                }
            }
        }
    }

    private void renderOriginal() {
        surfaceView.queueEvent(this::showOriginalTexture);
    }

    /**
     * The strength is captured when the render is queued, so a later change to blurStrength does
     * not affect an event already waiting.
     */
    private void queueFrameRender(int strength) {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                BlurActivity.this.renderPipeline(strength);
            }
        });
    }

    private void queueRadialRender(int strength) {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                BlurActivity.this.renderRadialBlur(strength);
            }
        });
    }

    /**
     * The blur render is queued first, so the background is blurred while the mask is computed. A
     * recycled cached mask counts as missing.
     */
    private void showPortraitResult() {
        queueFrameRender(blurStrength);
        if (portraitBitmap == null || portraitBitmap.isRecycled()) {
            // The request is posted with a short delay. It runs only while the auto dialog is
            // still showing.
            ThreadUtil.postToMainDelayed(BlurActivity.this::requestPortraitFromBackground, 16);
        } else {
            portraitView.setImageBitmap(portraitBitmap);
            portraitView.setVisibility(View.VISIBLE);
            autoApplyingDialog.dismiss();
        }
    }

    private void requestPortraitFromBackground() {
        requestPortraitSegmentation(scaledBitmap);
    }

    /** 开始人像分割处理 */
    private void requestPortraitSegmentation(Bitmap resultBitmap) {
        // If the dialog has already timed out, no request is made. Each request gets a new
        // SegTask, and the result arrives through onSegmentResult.
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            portraitRequest = new SegHelper.SegTask();
            portraitPending = false;
            SegHelper.getInstance().segmentHumanOrBaidu(resultBitmap, portraitRequest, this::onSegmentResult);
        }
    }

    /** 人像分割结果回调 */
    private void onSegmentResult(Bitmap maskBitmap, SegHelper.SegTask task, int code) {
        // 切回主线程
        ThreadUtil.postToMain(() -> onPortraitResult(maskBitmap));
    }

    /** 人像分割结果主线程回调（在主线程调用）*/
    private void onPortraitResult(Bitmap maskBitmap) {
        // A result that arrives after the dialog has closed is dropped without being cached. A
        // null mask shows an error toast instead.
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();

            if (maskBitmap != null) {
                setPortraitBitmap(maskBitmap);
            } else {
                ToastUtil.show(R.string.Something_went_wrong);
            }
        }
    }

    /**
     * Cached so that later switches into smart mode show the mask at once through
     * showPortraitResult.
     */
    private void setPortraitBitmap(Bitmap maskBitmap) {
        portraitBitmap = maskBitmap;
        portraitView.setImageBitmap(maskBitmap);
        portraitView.setVisibility(View.VISIBLE);
    }

    private void showOriginalTexture() {
        // Called from renderOriginal through the surface view queue. It shows the unblurred upload
        // for mode 0.
        drawTextureToScreen(undoRedoManager.sourceTexture);
    }

    /**
     * The surface is redrawn only through this path or a direct requestRender, and onDrawFrame
     * reads displayTexture on each draw.
     */
    private void drawTextureToScreen(int textureId) {
        displayTexture = textureId;
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Runs inside onDrawFrame right after the frame is drawn, so glReadPixels captures that frame.
     * The file name is a timestamp inside the cache's .temp folder.
     */
    private void exportFrame() {
        // Cleared first so the next onDrawFrame does not export again, including after a failure.
        processing = false;
        Bitmap rawBitmap = readPixelsBitmap();
        if (rawBitmap == null) {
            ThreadUtil.postToMain(this::onSaveFailed);
            return;
        }

        // The portrait mask is a normal view on top of the GL surface, not part of the rendered
        // frame. It is drawn onto the readback so the saved image matches the screen.
        if (mode == 3) {
            Canvas canvas = new Canvas(rawBitmap);
            portraitView.draw(canvas);
        }

        String newImagePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        if (exportWithBackground) {
            // The original image view is drawn first and the blur frame over it, so transparent
            // areas of the blur show the original.
            Bitmap resultBitmap = Bitmap.createBitmap(rawBitmap.getWidth(), rawBitmap.getHeight(), rawBitmap.getConfig());

            Canvas canvas = new Canvas(resultBitmap);
            backImageView.draw(canvas);
            canvas.drawBitmap(rawBitmap, 0, 0, null);

            FileUtils.saveBitmapAsPng(resultBitmap, newImagePath);
            if (!resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        } else {
            FileUtils.saveBitmapAsPng(rawBitmap, newImagePath);
        }
        if (!rawBitmap.isRecycled()) {
            rawBitmap.recycle();
        }

        // Dialogs and activity launches need the main thread, so the rest is posted there.
        ThreadUtil.postToMain(() -> openResultPage(newImagePath));
    }

    /**
     * With background, the PNG path goes back to the caller and this screen finishes. Without it,
     * the eraser screen opens with request code 0, the original path, the project id and any
     * earlier mask path.
     */
    private void openResultPage(String newImagePath) {
        if (exportLoadingDialog != null) {
            exportLoadingDialog.dismiss();
        }

        if (exportWithBackground) {
            Intent intent = new Intent(BlurActivity.this, EditActivity.class);
            intent.putExtra(IMAGE_PATH, newImagePath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(BlurActivity.this, BlurEraserActivity.class);
            intent.putExtra(IMAGE_PATH, newImagePath);
            intent.putExtra("projectImagePath", imagePath);
            intent.putExtra(PROJECT_ID, projectId);

            if (eraserImagePath != null) {
                intent.putExtra("eraserPath", eraserImagePath);
            }
            startActivityForResult(intent, 0);
        }
        // processing is already false, so this shape-mode render brings the overlay back after
        // export.
        if (mode == 4) {
            queueFrameRender(blurStrength);
        }
    }

    /**
     * Re-enables the done button and redraws the overlay in shape mode, so the user can try again.
     */
    private void onSaveFailed() {
        if (mode == 4) {
            queueFrameRender(blurStrength);
        }
        if (exportLoadingDialog != null) {
            exportLoadingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole surface as RGBA bytes, 4 per pixel: a 1080x1440 surface needs 6,220,800
     * bytes. GL rows start at the bottom, so the bitmap is rotated and flipped into view order.
     */
    private Bitmap readPixelsBitmap() {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixelBuffer);
        Bitmap rotatedBitmap = BitmapUtil.rotate(bitmap, 180);
        Bitmap resultBitmap = BitmapUtil.flip(rotatedBitmap);
        // The rotated copy is recycled only when flip returned a different bitmap, so the returned
        // bitmap is never recycled here.
        if (rotatedBitmap != resultBitmap && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
        }
        return resultBitmap;
    }

    /**
     * The blur radius grows with strength and with the surface's longer side, up to 20. A
     * 1080x1440 surface at strength 50 gives 0.5 * min(20, 14.4) = 7.2, and a 2400-pixel side caps
     * at 20 * strength / 100.
     */
    private void renderPipeline(int strength) {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        float radius = ((float) strength) / 100.0f * Math.min(20.0f, Math.max(width, height) / 100.0f);
        boolean shapeMode = this.mode == 4;
        // The shape overlay is drawn only in shape mode, while preview is enabled and no export is
        // running.
        boolean useDebug = shapeMode && previewEnabled && !processing;

        primaryFbo.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        mainBlurFilter.setTexture(0, undoRedoManager.blurTexture);
        mainBlurFilter.setFloatArray("uSize", new float[]{width, height});
        mainBlurFilter.setFloat("uIndensity", radius);
        mainBlurFilter.setFloat("uSmooth", smooth / 100.0f);
        if (shapeMode && transformState != null && transformState.origin != null) {
            // Turns view pixels into texture coordinates with y inverted. Origin (540, 360) on a
            // 1080x1440 surface becomes (0.5, 0.75).
            mainBlurFilter.setFloatArray("uCenter", new float[]{transformState.origin.x / surfaceView.getWidth(), 1 - transformState.origin.y / surfaceView.getHeight()});
        }
        // Outside shape mode, scale and rotation are sent as 0.
        mainBlurFilter.setFloat("uScaleX", shapeMode && transformState != null ? transformState.scale : 0.0f);
        mainBlurFilter.setFloat("uScaleY", shapeMode && transformState != null ? transformState.scale : 0.0f);
        mainBlurFilter.setFloat("uRotate", shapeMode && transformState != null ? transformState.rotation / 360f + 0.5f : 0.0f);
        mainBlurFilter.setFloat("uDebug", useDebug ? 1.0f : 0.0f);
        mainBlurFilter.setFloat("uReverse", reverse ? 1.0f : 0.0f);
        mainBlurFilter.setFloat("uType", shapeType == 0 ? 0.0f : 1.0f);
        mainBlurFilter.draw(true, false);
        primaryFbo.unbind();

        // The second pass reads the first pass's result and writes secondaryFbo.
        secondaryFbo.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        angleFilter.setTexture(0, primaryFbo.getTextureId());
        angleFilter.setFloatArray("uSize", new float[]{width, height});
        angleFilter.setFloat("uIndensity", radius);
        angleFilter.setFloat("uAngle", 0.0f);
        angleFilter.draw(true, false);
        secondaryFbo.unbind();

        // The third pass blends the second and first results into tertiaryFbo.
        tertiaryFbo.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        blendFilter.setTexture(0, secondaryFbo.getTextureId());
        blendFilter.setTexture(1, primaryFbo.getTextureId());
        blendFilter.setFloatArray("uSize", new float[]{width, height});
        blendFilter.setFloat("uIndensity", radius);
        blendFilter.setFloat("uAngle", 0.0f);
        blendFilter.draw(true, false);
        tertiaryFbo.unbind();

        // The fourth pass writes primaryFbo again. That is allowed because it reads only
        // blurTexture, secondaryFbo and tertiaryFbo, and the first result has already been
        // consumed.
        primaryFbo.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        compositeFilter.setTexture(0, undoRedoManager.blurTexture);
        compositeFilter.setTexture(1, secondaryFbo.getTextureId());
        compositeFilter.setTexture(2, tertiaryFbo.getTextureId());
        compositeFilter.setFloatArray("uSize", new float[]{width, height});
        compositeFilter.setFloat("uIndensity", radius);
        compositeFilter.setFloat("uAngle", 0.0f);
        compositeFilter.setRotation(Rotation.NORMAL, false, useDebug);
        compositeFilter.draw(true, false);
        primaryFbo.unbind();

        // The overlay pass reads the composite in primaryFbo and overwrites secondaryFbo, whose
        // earlier content is no longer needed.
        if (useDebug) {
            secondaryFbo.rebind();
            GLES20.glViewport(0, 0, width, height);
            smoothFilter.setTexture(0, primaryFbo.getTextureId());
            smoothFilter.setFloatArray("uSize", new float[]{width, height});
            smoothFilter.setFloat("uIndensity", radius);
            smoothFilter.setFloat("uSmooth", smooth / 100.0f);
            if (transformState != null && transformState.origin != null) {
                smoothFilter.setFloatArray("uCenter", new float[]{transformState.origin.x / surfaceView.getWidth(), 1 - transformState.origin.y / surfaceView.getHeight()});
            }
            smoothFilter.setFloat("uScaleX", transformState != null ? transformState.scale : 0.0f);
            smoothFilter.setFloat("uScaleY", transformState != null ? transformState.scale : 0.0f);
            smoothFilter.setFloat("uRotate", transformState != null ? transformState.rotation / 360f + 0.5f : 0.0f);
            smoothFilter.setFloat("uType", shapeType == 0 ? 0.0f : 1.0f);
            smoothFilter.setRotation(Rotation.NORMAL, false, false);
            smoothFilter.draw(true, false);
            secondaryFbo.unbind();
        }

        // The overlay output is shown when that pass ran; otherwise the composite is shown.
        FrameBuffer currentFbo = useDebug ? secondaryFbo : primaryFbo;
        drawTextureToScreen(currentFbo.getTextureId());
    }




    /**
     * Runs on the UI thread through showLoadError. The caller gets RESULT_CANCELED and no path.
     */
    private void showLoadErrorAndExit() {
        if (initLoadingDialog != null) {
            initLoadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Centres the icon on the point using its current size. Before the icon has been laid out, its
     * width and height are 0, so its corner is placed at the point instead.
     */
    private void moveCenterIcon(PointF targetPoint) {
        FrameLayout.LayoutParams ivParam = (FrameLayout.LayoutParams) ivCenter.getLayoutParams();
        ivParam.leftMargin = (int) targetPoint.x - ivCenter.getWidth() / 2;
        ivParam.topMargin = (int) targetPoint.y - ivCenter.getHeight() / 2;
        ivCenter.setLayoutParams(ivParam);
        ivCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Radial mode blurs sourceTexture, not the blurTexture used by renderPipeline, and shows the
     * result through radialFramebuffer.
     */
    private void renderRadialBlur(int strength) {
        if (radialBlurFilter != null) {
            radialBlurFilter.setCenter(convertToTexCoord(currentPoint));
            radialBlurFilter.setStrength(strength);
        }

        radialFramebuffer.bind(surfaceView.getWidth(), surfaceView.getHeight());
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        radialBlurFilter.draw(undoRedoManager.sourceTexture);
        int resultTex = radialFramebuffer.getTextureId();
        radialFramebuffer.unbind();

        drawTextureToScreen(resultTex);
    }

    /**
     * Undoes the surface view's rotation, translation and scale, then normalises by the display
     * size. With no view transform and a 1080x1440 display, (540, 720) maps to (0.5, 0.5) and
     * (270, 360) to (0.25, 0.25). y is not inverted here.
     */
    private PointF convertToTexCoord(PointF point) {
        PointF p = new PointF(point.x, point.y);

        double rad = surfaceView.getRotation() * (-1) * Math.PI / 180;
        p.x -= displaySize.width / 2;
        p.y -= displaySize.height / 2;
        p.x -= surfaceView.getTranslationX();
        p.y -= surfaceView.getTranslationY();
        double xx = p.x * Math.cos(rad) - p.y * Math.sin(rad);
        double yy = p.x * Math.sin(rad) + p.y * Math.cos(rad);
        p.x = (float) xx;
        p.y = (float) yy;
        p.x += displaySize.width * surfaceView.getScaleX() / 2d;
        p.y += displaySize.height * surfaceView.getScaleY() / 2d;
        p.x = p.x / displaySize.width / surfaceView.getScaleX();
        p.y = p.y / displaySize.height / surfaceView.getScaleY();
        Log.e(TAG, "coordinateConvert: " + displaySize);
        return p;
    }

    @Override
    protected void onDestroy() {
        // Views are cleared first so they do not draw bitmaps that are recycled just below.
        if (backImageView != null) {
            backImageView.setImageBitmap(null);
        }
        if (portraitView != null) {
            portraitView.setImageBitmap(null);
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
            portraitBitmap.recycle();
        }

        // undoRedoManager is the shared UndoRedoManager.instance, so its steps are cleared here
        // rather than kept for the next screen.
        undoRedoManager.clear();

        // The GL objects below are released only when their fields were set, so a screen closed
        // before the surface existed skips them.
        if (surfaceView != null) {
            surfaceView.release();
        }

        if (shapeFramebuffer != null) shapeFramebuffer.release();
        if (radialFramebuffer != null) {
            radialFramebuffer.release();
        }
        if (radialBlurFilter != null) {
            radialBlurFilter.release();
        }
        if (eraserRenderer != null) {
            eraserRenderer.release();
        }
        if (quadRenderer != null) {
            quadRenderer.release();
        }
        if (blendRenderer != null) {
            blendRenderer.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        if (mainBlurFilter != null) mainBlurFilter.release();
        if (angleFilter != null) angleFilter.release();
        if (blendFilter != null) blendFilter.release();
        if (compositeFilter != null) compositeFilter.release();
        if (smoothFilter != null) smoothFilter.release();
        if (primaryFbo != null) primaryFbo.release();
        if (secondaryFbo != null) secondaryFbo.release();
        if (tertiaryFbo != null) tertiaryFbo.release();

        super.onDestroy();
    }

    /**
     * While pressed, onDrawFrame draws sourceTexture. On release in shape mode, a frame without
     * the overlay is drawn and the overlay comes back after 1.5 seconds. Returning true keeps the
     * gesture here, so ACTION_UP is delivered.
     */
    @OnTouch(R.id.touchContrast)
    boolean touchContrast(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                contrastPressed = true;
                surfaceView.requestRender(surfaceTexture);
                break;
            case MotionEvent.ACTION_UP:
                contrastPressed = false;
                if (mode == 4) {
                    previewEnabled = false;
                    queueFrameRender(blurStrength);
                    surfaceView.postDelayed(this::resumePreview, 1500);
                } else {
                    surfaceView.requestRender(surfaceTexture);
                }
                break;
        }
        return true;
    }




    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e(TAG, "onGLSurfaceCreated: ");
        // Each object is created only when its field is null, so a repeated surface creation
        // reuses what exists.
        if (shapeFramebuffer == null) {
            shapeFramebuffer = new FrameBuffer();
        }
        if (radialFramebuffer == null) {
            radialFramebuffer = new FrameBuffer();
        }
        if (radialBlurFilter == null) {
            radialBlurFilter = new RadialBlurFilter();
        }
        if (eraserRenderer == null) {
            eraserRenderer = new EraserRenderer();
        }
        if (quadRenderer == null) {
            quadRenderer = new MaskCompositeFilter();
        }
        if (blendRenderer == null) {
            blendRenderer = new BlendRenderer();
        }
        radialBlurFilter.setCenter(new PointF(0.5f, 0.5f));
        // 原图宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // For a 4000x3000 image the ratio is about 1.333, so the radial filter's y scale is 0.75.
        float sourceRatio = ((float) options.outWidth) / options.outHeight;
        radialBlurFilter.setScale(1.0f, 1.0f / sourceRatio);
        eraserRenderer.setScale(1.0f);
        eraserRenderer.setOpacity(0.7f);

        if (mainBlurFilter == null) {
            mainBlurFilter = new MainBlurFilter();
            mainBlurFilter.init();
        }
        if (angleFilter == null) {
            angleFilter = new AngleBlurFilter();
            angleFilter.init();
        }
        if (blendFilter == null) {
            blendFilter = new BlendFilter();
            blendFilter.init();
        }
        if (compositeFilter == null) {
            compositeFilter = new CompositeFilter();
            compositeFilter.init();
        }
        if (smoothFilter == null) {
            smoothFilter = new SmoothFilter();
            smoothFilter.init();
        }
        if (primaryFbo == null) {
            primaryFbo = new FrameBuffer();
        }
        if (secondaryFbo == null) {
            secondaryFbo = new FrameBuffer();
        }
        if (tertiaryFbo == null) {
            tertiaryFbo = new FrameBuffer();
        }

        // Releases loadScaledImage's wait. The count check makes a repeated surface creation
        // harmless.
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    /**
     * Draws nothing until renderReady is set. The eraser mask applies outside shape mode whenever
     * maskTexture is not -1.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!renderReady) {
            return;
        }
        int textureId = contrastPressed ? undoRedoManager.sourceTexture : displayTexture;
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        int eraserTexture;
        // Assigns and tests maskTexture in one step, where -1 means no mask.
        if (mode != 4 && (eraserTexture = undoRedoManager.maskTexture) != -1) {
            // When exporting for the eraser screen, the unmasked blur is drawn and saved, so the
            // mask is not baked into the image sent for erasing.
            if (processing && !exportWithBackground) {
                renderToScreen(textureId);
                exportFrame();
                return;
            }
            quadRenderer.draw(textureId, eraserTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
        } else {
            renderToScreen(textureId);
        }
        // The masked frame or plain frame just drawn is what exportFrame reads back.
        if (processing) {
            exportFrame();
        }
    }

    // 先画进 FBO，再翻转纹理坐标画到屏幕
    private void renderToScreen(int textureId) {
        // Drawn through shapeFramebuffer and then with SCREEN_TEXTURE_COORDS, the same two draws
        // as in every non-masked frame.
        shapeFramebuffer.bind(surfaceView.getWidth(), surfaceView.getHeight());
        blendRenderer.draw(null, null, null, null, textureId);
        int fboTexture = shapeFramebuffer.getTextureId();
        shapeFramebuffer.unbind();
        blendRenderer.draw(null, null, GlUtils.SCREEN_TEXTURE_COORDS, null, fboTexture);
    }

    /**
     * Only logs. Each render reads its size from surfaceView.getWidth and getHeight instead.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e(TAG, "onGLSurfaceChanged: " + width + ", " + height);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The done button was disabled by startExport, so it is re-enabled for any result.
        doneBtn.setEnabled(true);
        if (resultCode == RESULT_OK) {
            // A successful erase records a step from the previous mask path to the new one, then
            // uploads the new mask.
            String newEraserPath = data.getStringExtra("eraserPath");
            undoRedoManager.recordEraseOperation(eraserImagePath, newEraserPath);
            setEraserPath(newEraserPath);
        } else {
            // On cancel, the screen is redrawn with the mask it already had.
            surfaceView.requestRender(surfaceTexture);
        }
    }

    /**
     * The path is stored on the main thread for the next eraser launch. The texture work is queued
     * on the surface view.
     */
    private void setEraserPath(@Nullable String newEraserPath) {
        eraserImagePath = newEraserPath;
        surfaceView.queueEvent(() -> applyEraserMask(newEraserPath));
    }

    private void applyEraserMask(String path) {
        // A null path, as produced by undoing the first erase, deletes the mask texture and resets
        // it to -1, so onDrawFrame stops masking.
        if (path != null) {
            Bitmap bitmap = BitmapUtil.decodeFile(path);
            // uploadBitmap is given the existing texture id along with the new bitmap.
            undoRedoManager.maskTexture = OpenGlUtils.uploadBitmap(bitmap, undoRedoManager.maskTexture, true);
        } else {
            if (undoRedoManager.maskTexture != -1) {
                GLES20.glDeleteTextures(1, new int[]{undoRedoManager.maskTexture}, 0);
                undoRedoManager.maskTexture = -1;
            }
        }

        // The eraser renderer is reset to mode 0 after each mask change.
        if (eraserRenderer != null) {
            eraserRenderer.reset();
            eraserRenderer.setMode(0);
        }

        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Used as the auto dialog's timeout callback. Once the dialog is dismissed,
     * requestPortraitSegmentation and onPortraitResult both skip their work.
     */
    private void dismissAutoDialog() {
        if (autoApplyingDialog != null) {
            autoApplyingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the OpenCV library bundled in the app when it is present; otherwise it asks the
        // OpenCV Manager to load it asynchronously. Either way the callback runs once loading
        // ends.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, openCvLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            openCvLoaderCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
        }
    }

}
