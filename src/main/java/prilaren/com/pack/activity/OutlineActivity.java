/*
 * Lets the user draw a colored outline around a placed image that sits on top of a project image,
 * previews it through an OpenGL filter, and hands the outlined PNG back to the caller. Start-up
 * must run in a fixed order: sizes are measured on the UI thread, bitmaps are decoded and composed
 * on a worker thread, that worker waits on readyLatch until the GL thread has built the filter,
 * then the UI places the views and the GL thread uploads the textures. The seek bar and the color
 * controls only change strokeRatio or outlineColor and queue a filter update onto the GL thread.
 * Pressing done sets processing, and the next drawn frame is read back, trimmed, saved as a PNG
 * and returned with RESULT_OK.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.tool.OutlineFilter;
import prilaren.com.pack.helper.BitmapResizer;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.MyImageView;

public class OutlineActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.subBackBtn)
    ImageView subBackBtn;
    @BindView(R.id.subDoneBtn)
    ImageView subDoneBtn;
    @BindView(R.id.textureView)
    VideoTextureView textureView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.llStableLeft)
    LinearLayout llStableLeft;
    @BindView(R.id.ivStrokePicker)
    ImageView ivStrokePicker;
    @BindView(R.id.llStrokeLeftColor)
    LinearLayout llStrokeLeftColor;
    @BindView(R.id.llStrokeRightColor)
    LinearLayout llStrokeRightColor;
    @BindView(R.id.ivStrokePanel)
    ImageView ivStrokePanel;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;
    @BindView(R.id.rlBottomSub)
    RelativeLayout rlBottomSub;
    @BindView(R.id.outlineSeekBar)
    SeekBar outlineSeekBar;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.rlOutline)
    RelativeLayout rlOutline;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;

    long projectId;
    String imagePath;
    String projectImagePath;
    /**
     * Aspect-fit rectangles inside container, computed in loadImageSizes; projectFitRect also
     * fixes the size and position of tabContent and the scale between the editor's canvas units
     * and on-screen pixels.
     */
    LayoutUtils.CropRect imageFitRect;
    LayoutUtils.CropRect projectFitRect;

    Bitmap imageBitmap;
    Bitmap projectBitmap;
    Bitmap composedBitmap;
    Bitmap strokeBitmap;
    /**
     * Arrives from the intent in the editor's canvas units, then loadImageSizes replaces it with
     * the same rectangle scaled into projectFitRect pixels.
     */
    LayoutUtils.CropRect cropRect;
    float rotation;

    /**
     * Created on the GL thread in onSurfaceCreated and touched only from GL-thread callbacks.
     */
    OutlineFilter filter;
    int textureId;
    int maskTextureId;
    SurfaceTexture surfaceTexture;

    int circleSize;
    int[] strokeColors;
    /**
     * Fraction of baseStroke used as the outline width; it is set from the seek bar as progress /
     * 2 / baseStroke.
     */
    float strokeRatio;
    /**
     * Padding in pixels added on each side of the image, so it is the widest outline the texture
     * view can show.
     */
    int baseStroke = 60;
    int outlineColor;

    LoadingDialog loadingDialog;
    LoadingDialog processingDialog;

    /**
     * Set only after the textures exist; until then onDrawFrame draws nothing.
     */
    boolean glReady = false;
    /**
     * Set by startProcessing on the UI thread and cleared in onBitmapProcessed on the GL thread,
     * so only one frame is captured per request.
     */
    boolean processing = false;

    /**
     * Released once by onSurfaceCreated; prepareBitmaps blocks on it so it never continues before
     * the filter exists.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private InteractiveDialog interactiveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outline);
        ButterKnife.bind(this);

        projectId = getIntent().getLongExtra("projectId", 0);
        imagePath = getIntent().getStringExtra("imagePath");
        projectImagePath = getIntent().getStringExtra("projectImagePath");
        cropRect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");
        rotation = getIntent().getFloatExtra("rotation", 0f);

        textureView.setOpaque(false);
        textureView.setRenderer(this);
        // The short delay gives container time to be laid out, since loadImageSizes reads its
        // width and height.
        textureView.postDelayed(this::loadImageSizes, 48);

        loadingDialog = new LoadingDialog(this);
        // Dismissed by onSurfaceReady on success or by failAndFinish on failure.
        loadingDialog.show();

        checkInteractive();
        EventTracker.logTaggedEvent("\u7f16\u8f91\u9875\u9762", "\u5de5\u5177\u8f6e\u5ed3", "\u70b9\u51fb\u6b21\u6570");
    }

    /**
     * Returns early when no tutorial matches the id, so the left toolbar is hidden only while a
     * tutorial is running; its dialog opens only for tutorial 1 at step 2.
     */
    private void checkInteractive() {
        int id = getIntent().getIntExtra("interactiveId", 0);
        int step = getIntent().getIntExtra("stepIdx", 0);
        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(id);
        if (interactive == null) {
            return;
        }
        if (interactive.id == 1) {      //多图层教程
            if (step == 2) {
                interactiveDialog = new InteractiveDialog(this, interactive);
                interactiveDialog.setStep(step, 2, false);
                interactiveDialog.setOnShowListener(this::onDialogShow);
                interactiveDialog.setOnCloseListener(this::dismissInteractiveAndFinish);
                interactiveDialog.show();
            }
        }
        llStableLeft.setVisibility(View.GONE);
    }

    /**
     * Once the dialog is showing, touches it receives are passed on to rlOutline, so the outline
     * controls still work under the tutorial overlay.
     */
    private void onDialogShow(DialogInterface dialog) {
        interactiveDialog.setTouchTarget(rlOutline, this::dispatchOutlineTouch);
    }

    private boolean dispatchOutlineTouch(MotionEvent event) {
        return rlOutline.dispatchTouchEvent(event);
    }

    /**
     * Closing the tutorial also closes this screen, without setting a result.
     */
    private void dismissInteractiveAndFinish() {
        interactiveDialog.dismiss();
        finish();
    }

    /**
     * Runs on a worker thread. The project is decoded at its fitted size and the image at its crop
     * size, and the image is drawn onto a copy of the project to build composedBitmap, the picture
     * the eyedropper samples. Any decode failure, or a filter that is not ready within 8 seconds,
     * ends the activity through failAndFinish.
     */
    private void prepareBitmaps() {
        projectBitmap = BitmapUtil.decodeBitmap(projectImagePath,
                (int) projectFitRect.width, (int) projectFitRect.height, false);
        imageBitmap = BitmapUtil.decodeBitmap(imagePath,
                cropRect.wInt(), cropRect.hInt(), false);
        if (projectBitmap == null || imageBitmap == null) {
            failOnUiThread();
            return;
        }
        composedBitmap = Bitmap.createBitmap(projectBitmap.getWidth(), projectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);
        canvas.drawBitmap(projectBitmap, 0, 0, null);
        Matrix matrix = new Matrix();
        // Rotates about the image's own center and only then moves it to the crop position,
        // matching the rotation onBitmapsReady later gives the texture view.
        matrix.postRotate(rotation, imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2);
        matrix.postTranslate(cropRect.x, cropRect.y);
        canvas.drawBitmap(imageBitmap, matrix, null);
        // Done after composing, so composedBitmap uses the image as first decoded.
        imageBitmap = BitmapResizer.prepareBitmap(imageBitmap);
        // Pads by baseStroke on every side: a 300x200 image gives a 420x320 mask, which leaves
        // room for the widest outline.
        strokeBitmap = BitmapResizer.padBitmap(imageBitmap, baseStroke * 2);
        if (imageBitmap == null || strokeBitmap == null) {
            failOnUiThread();
            return;
        }
        strokeColors = FillHelper.INSTANCE.getColorArray();
        circleSize = CircleColorView.defaultSize;
        try {
            // Wait until the GL surface has created the filter
            if (readyLatch.await(8, TimeUnit.SECONDS)) {
                ThreadUtil.postToMain(this::onBitmapsReady);
            } else {
                failOnUiThread();
            }
        } catch (InterruptedException e) {
            failOnUiThread();
        }
    }

    /**
     * Lets failures found on the worker thread tear down the screen on the UI thread.
     */
    private void failOnUiThread() {
        runOnUiThread(this::failAndFinish);
    }

    /**
     * Runs on the UI thread once both bitmaps and the filter are ready.
     */
    private void onBitmapsReady() {
        setupColorViews();
        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        // tabContent is given exactly the project's fitted rectangle, so its children share the
        // pixel space that cropRect was scaled into.
        containerLp.leftMargin = projectFitRect.xInt();
        containerLp.topMargin = projectFitRect.yInt();
        containerLp.width = projectFitRect.wInt();
        containerLp.height = projectFitRect.hInt();
        tabContent.setLayoutParams(containerLp);
        backImageView.setImageBitmap(projectBitmap);

        // The texture view is grown by baseStroke on each side and shifted back by the same
        // amount, so the image stays in place and the padding is free for the outline. A crop of
        // 300x200 at (100,50) gives a 420x320 view at (40,-10).
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                cropRect.wInt() + baseStroke * 2,
                cropRect.hInt() + baseStroke * 2);
        lp.leftMargin = cropRect.xInt() - baseStroke;
        lp.topMargin = cropRect.yInt() - baseStroke;
        textureView.setLayoutParams(lp);
        textureView.setRotation(rotation);

        // Texture upload must happen on the GL thread, so it is queued there rather than called
        // directly.
        textureView.queueEvent(this::setupTexture);
    }

    private void setupColorViews() {
        CircleColorView.ColorClickListener colorClickListener = this::selectStrokeColor;

        int[] historyArray = ColorPickerHistory.getInstance().getColorArray();
        if (historyArray != null && historyArray.length > 0) {
            // Walks the history backwards while inserting at index 0, so the row ends up in array
            // order: [A,B,C] inserts C, then B, then A, giving A,B,C.
            for (int i = historyArray.length - 1; i >= 0; i--) {
                CircleColorView view = new CircleColorView(this);
                view.fillColor = historyArray[i];
                view.clickListener = colorClickListener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
                lp.rightMargin = ScreenUtil.dp2px(4);
                view.setLayoutParams(lp);
                llStrokeLeftColor.addView(view, 0);
            }
        }

        for (int i = 0; i < strokeColors.length; ++i) {
            CircleColorView view = new CircleColorView(this);
            view.fillColor = strokeColors[i];
            // The first preset starts out selected, even though outlineColor itself is not set
            // here.
            view.selected = (i == 0);
            view.clickListener = colorClickListener;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
            lp.rightMargin = ScreenUtil.dp2px(4);
            llStrokeRightColor.addView(view, lp);
        }

        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned into a fraction of baseStroke, so progress 60 gives 0.5.
                // Later, baseStroke * strokeRatio * 2 brings back the progress value as the
                // outline width in pixels.
                strokeRatio = progress / 2f / baseStroke;
                textureView.queueEvent(OutlineActivity.this::refreshStroke);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Moves tutorial 1 from step 2 to step 3 only when the bar is left above zero, and
                // makes its next button run the same processing as done.
                if (interactiveDialog != null && interactiveDialog.getInteractiveId() == 1 &&
                        interactiveDialog.getStepIdx() == 2 && seekBar.getProgress() > 0) {
                    interactiveDialog.setStep(interactiveDialog.getStepIdx(), 3, false);
                    interactiveDialog.setTouchTarget(rlOutline, OutlineActivity.this::dispatchToOutline);
                    interactiveDialog.setOnNextListener(OutlineActivity.this::confirmStroke);
                }
                if (interactiveDialog != null && interactiveDialog.getInteractiveId() == 1) {
                    EventTracker.logCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u4ea4\u4e92\u5f0f\u6559\u7a0b_\u591a\u56fe\u5c42_\u6b65\u9aa4\u56db_\u62d6\u52a8\u63cf\u8fb9");
                }
            }
        });

        ivStrokePicker.setOnClickListener(v -> showColorPicker(colorClickListener, v));
        ivStrokePanel.setOnClickListener(v -> showColorDialog(colorClickListener, v));
    }

    private boolean dispatchToOutline(MotionEvent event) {
        return rlOutline.dispatchTouchEvent(event);
    }

    private void confirmStroke() {
        interactiveDialog.dismiss();
        startProcessing();
        EventTracker.logCategoryEvent("\u7f16\u8f91\u9875\u9762",
                "\u4ea4\u4e92\u5f0f\u6559\u7a0b_\u591a\u56fe\u5c42_\u6b65\u9aa4\u56db_\u63cf\u8fb9\u786e\u5b9a");
    }

    /**
     * Previews and cancels apply their color straight away. Confirming adds a new circle at the
     * front of the history row and to ColorPickerHistory, then calls callOnClick on it to select
     * it.
     */
    private void showColorDialog(CircleColorView.ColorClickListener colorClickListener, View v) {
        int originalColor = outlineColor;
        ColorPickerDialog.DialogListener dialogListener = new ColorPickerDialog.DialogListener() {
            @Override
            public void onCancel(int color) {
                setOutlineColor(color);
            }

            @Override
            public void onConfirm(int color) {
                // When the row holds exactly five circles, the one at index 4 is removed first, so
                // adding one keeps it at five.
                if (llStrokeLeftColor.getChildCount() == 5) {
                    llStrokeLeftColor.removeViewAt(4);
                }
                CircleColorView view = new CircleColorView(OutlineActivity.this);
                view.clickListener = colorClickListener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
                lp.rightMargin = ScreenUtil.dp2px(5);
                view.setLayoutParams(lp);
                view.fillColor = color;
                llStrokeLeftColor.addView(view, 0);
                view.callOnClick();
                ColorPickerHistory.getInstance().addColor(color);
            }

            @Override
            public void onColorPreview(int color) {
                setOutlineColor(color);
            }
        };
        ColorPickerDialog dialog = new ColorPickerDialog
                .Builder(this, originalColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(dialogListener).build();
        dialog.show();
    }

    /**
     * Overlays an eyedropper view on tabContent. Pressing, dragging and releasing all sample
     * composedBitmap at the touch position, but only Done applies the color and records it; Back
     * simply removes the overlay.
     */
    private void showColorPicker(CircleColorView.ColorClickListener colorClickListener, View v) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 colorPickerView = new ColorPickerView2(this);
        ivMovePickBack.setOnClickListener(view -> onPickerBack(colorPickerView, view));
        ivMovePickDone.setOnClickListener(view -> onPickerDone(colorPickerView, colorClickListener, view));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContent.addView(colorPickerView, lp);
        colorPickerView.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickMove(Point touchPoint, PointF pointF) {
                int color = pickColorAt(pointF);
                colorPickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point touchPoint, PointF pointF) {
                int color = pickColorAt(pointF);
                colorPickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point touchPoint, PointF pointF) {
                int color = pickColorAt(pointF);
                colorPickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        // Posted so the newly added picker has had a chance to be laid out, because
        // initPickerColor reads its width and height.
        container.post(() -> initPickerColor(colorPickerView));
    }

    private void onPickerBack(ColorPickerView2 colorPickerView, View view) {
        rlPickerHint.setVisibility(View.GONE);
        tabContent.removeView(colorPickerView);
    }

    private void onPickerDone(ColorPickerView2 colorPickerView, CircleColorView.ColorClickListener colorClickListener, View v) {
        tabContent.removeView(colorPickerView);
        // Takes the picker's color first, because the view has already been removed from
        // tabContent.
        int color = colorPickerView.color;
        setOutlineColor(color);
        rlPickerHint.setVisibility(View.GONE);

        if (llStrokeLeftColor.getChildCount() == 5) {
            llStrokeLeftColor.removeViewAt(4);
        }
        CircleColorView view = new CircleColorView(OutlineActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
        lp.rightMargin = ScreenUtil.dp2px(5);
        view.setLayoutParams(lp);
        view.fillColor = color;
        llStrokeLeftColor.addView(view, 0);
        view.clickListener = colorClickListener;
        view.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Starts the picker at its own center and the color at the center pixel of composedBitmap.
     */
    private void initPickerColor(ColorPickerView2 colorPickerView) {
        Point point = new Point(colorPickerView.getWidth() / 2, colorPickerView.getHeight() / 2);
        colorPickerView.touchPoint = point;

        Bitmap bitmap = composedBitmap;
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        int color = bitmap.getPixel(x, y);
        colorPickerView.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }

    /**
     * The point is scaled by the bitmap size, so its coordinates act as fractions. It is then
     * clamped into range: on an 800-pixel-wide bitmap, x 1.0 gives 800 and is clamped to 799, and
     * a negative x becomes 0.
     */
    private int pickColorAt(PointF point) {
        Bitmap bitmap = composedBitmap;
        int x = (int) (bitmap.getWidth() * point.x);
        int y = (int) (bitmap.getHeight() * point.y);
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= bitmap.getWidth()) {
            x = bitmap.getWidth() - 1;
        }
        if (y >= bitmap.getHeight()) {
            y = bitmap.getHeight() - 1;
        }
        return bitmap.getPixel(x, y);
    }

    /**
     * Runs on the GL thread via queueEvent, the only thread allowed to change the filter.
     */
    private void refreshStroke() {
        filter.setThreshold(strokeRatio);
        textureView.requestRender(surfaceTexture);
    }

    /**
     * Deselects every circle in both rows before selecting this one, so at most one circle across
     * the two rows shows as selected after a tap.
     */
    private void selectStrokeColor(CircleColorView view) {
        for (int i = 0; i < llStrokeLeftColor.getChildCount(); ++i) {
            CircleColorView colorView = (CircleColorView) llStrokeLeftColor.getChildAt(i);
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
        for (int i = 0; i < llStrokeRightColor.getChildCount(); ++i) {
            CircleColorView colorView = (CircleColorView) llStrokeRightColor.getChildAt(i);
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
        view.selected = true;
        view.invalidate();
        setOutlineColor(view.fillColor);
        scrollToView(view);
    }

    /**
     * Aims to center the tapped circle on screen. With a screen width of 1080, a view width of 60,
     * getX of 900 and a parent left of 200, the scroll is 900 - 510 + 200 = 590.
     */
    private void scrollToView(View colorView) {
        float centerX = (MyApplication.screenWidth - colorView.getWidth()) / 2f;
        int leftScroll = (int) (colorView.getX() - centerX);
        View parent = (View) colorView.getParent();
        leftScroll += parent.getLeft();
        scrollView.smoothScrollTo(leftScroll, 0);
    }

    private void setOutlineColor(int color) {
        outlineColor = color;
        textureView.queueEvent(this::refreshOutline);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the GL thread. It uploads the image and the padded mask as textures, and the view is
     * sized to the crop size before the first render. onSurfaceReady follows 480 ms later on
     * another thread.
     */
    private void setupTexture() {
        textureId = OpenGlUtils.uploadBitmap(imageBitmap, -1, false);
        maskTextureId = OpenGlUtils.uploadBitmap(strokeBitmap, -1, false);
        surfaceTexture = new SurfaceTexture(textureId);
        // Opaque white is the outline color until one is picked.
        filter.setColor(Color.WHITE);
        textureView.onSurfaceTextureSizeChanged(surfaceTexture, cropRect.wInt(), cropRect.hInt());
        textureView.requestRender(surfaceTexture);
        ThreadUtil.executeDelayed(this::onSurfaceReady, 480L);
    }

    /**
     * Drawing is only switched on here, after the textures exist, and then the loading dialog is
     * closed on the UI thread.
     */
    private void onSurfaceReady() {
        glReady = true;
        textureView.requestRender(surfaceTexture);
        textureView.requestRender(surfaceTexture);
        ThreadUtil.postToMain(this::dismissLoading);
    }

    private void refreshOutline() {
        filter.setColor(outlineColor);
        textureView.requestRender(surfaceTexture);
    }

    /**
     * Reads only the image headers, so no pixels are decoded here. When the image is stored
     * rotated by 90 or 270 degrees, width and height are swapped: 4000x3000 at 90 degrees gives a
     * ratio of 0.75.
     */
    private void loadImageSizes() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float imageRatio = (float) options.outWidth / options.outHeight;
        int degree = BitmapUtil.readPictureDegree(imagePath);
        if (degree % 180 != 0) {
            imageRatio = (float) options.outHeight / options.outWidth;
        }

        BitmapFactory.Options projectOptions = new BitmapFactory.Options();
        projectOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, projectOptions);
        float projectRatio = (float) projectOptions.outWidth / projectOptions.outHeight;

        LayoutUtils.LayoutSize size = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        imageFitRect = LayoutUtils.fitCenter(size, imageRatio);
        projectFitRect = LayoutUtils.fitCenter(size, projectRatio);
        // With no canvasWidth extra, k is 1. With a fitted width of 900 and a canvas width of
        // 1080, k is about 0.833, so a crop x of 108 becomes 90.
        float k = projectFitRect.width / getIntent().getFloatExtra("canvasWidth", projectFitRect.width);   // the editor's canvas units to this view's pixels
        cropRect = new LayoutUtils.CropRect(cropRect.x * k, cropRect.y * k, cropRect.width * k, cropRect.height * k);
        // Decoding is moved off the UI thread, and it waits there for the GL filter to be ready.
        ThreadUtil.execute(this::prepareBitmaps);
    }

    @OnClick({R.id.backBtn, R.id.doneBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                startProcessing();
                break;
            default:
                break;
        }
    }

    /**
     * The done button is disabled and the dialog cannot be cancelled, so only one capture can be
     * requested. The render request makes onDrawFrame see processing and read the frame back.
     */
    private void startProcessing() {
        doneBtn.setEnabled(false);
        processing = true;
        processingDialog = new LoadingDialog(this);
        processingDialog.show();
        processingDialog.setCancelable(false);
        textureView.requestRender(surfaceTexture);
    }

    /**
     * Frees every bitmap and GL object this screen holds; the null checks cover a screen closed
     * before setup finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
        if (projectBitmap != null && !projectBitmap.isRecycled()) {
            projectBitmap.recycle();
        }
        if (composedBitmap != null && !composedBitmap.isRecycled()) {
            composedBitmap.recycle();
        }
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            strokeBitmap.recycle();
        }
        if (filter != null) {
            filter.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        filter = new OutlineFilter();
        // Releases prepareBitmaps, which is waiting for the filter.
        if (readyLatch != null && readyLatch.getCount() > 0L) {
            readyLatch.countDown();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    /**
     * Runs on the GL thread. It draws the image and mask through the filter, and when a capture
     * was requested it saves that same frame.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!glReady) {
            return;
        }

        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        filter.render(textureId, maskTextureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        if (processing) {
            Bitmap bitmap = readTextureBitmap();
            bitmap = cropStroke(bitmap);
            onBitmapProcessed(bitmap);
        }
    }

    // Trims the padding around the image that the chosen stroke width does not use
    private Bitmap cropStroke(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int stroke = (int) Math.ceil(baseStroke * strokeRatio * 2);
        int x = baseStroke - stroke;
        int width = bitmapWidth - (baseStroke - stroke) * 2;
        int height = bitmapHeight - (baseStroke - stroke) * 2;
        return BitmapUtil.cropBitmap(bitmap, x, x, width, height);
    }

    /**
     * Reads the current frame as RGBA, 4 bytes a pixel. OpenGL returns rows bottom-up, and a
     * 180-degree turn followed by a horizontal flip amounts to a vertical flip, which puts the
     * rows back in order. Any Error thrown, such as running out of memory, gives null.
     */
    private Bitmap readTextureBitmap() {
        int w = textureView.getWidth();
        int h = textureView.getHeight();
        Bitmap bitmap = null;
        try {
            int size = w * h * 4;
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            buffer.position(0);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            Bitmap temp = BitmapUtil.rotateBitmap(bitmap, 180);
            bitmap = BitmapUtil.flipHorizontal(temp);
            // The rotated copy is recycled only if the flip returned a new bitmap.
            if (temp != bitmap && !temp.isRecycled()) {
                temp.recycle();
            }
        } catch (Error error) {
            error.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Runs on the GL thread, so UI work is posted to the main thread. processing is cleared first
     * so later frames are not captured again.
     */
    private void onBitmapProcessed(Bitmap bitmap) {
        processing = false;
        if (bitmap == null) {
            // During a tutorial a failure just closes the screen; otherwise the user sees a memory
            // warning and the done button comes back.
            if (interactiveDialog != null) {
                ThreadUtil.postToMain(() -> {
                    if (processingDialog != null) {
                        processingDialog.dismiss();
                    }
                    finish();
                });
            } else {
                ThreadUtil.postToMain(this::showMemoryError);
            }
            return;
        }
        String filePath = FileUtils.getTempFileNameWithTime();
        FileUtils.saveBitmapAsPng(bitmap, filePath);
        ThreadUtil.postToMain(() -> finishWithImage(filePath));
    }

    private void showMemoryError() {
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
        System.gc();
        doneBtn.setEnabled(true);
    }

    private void finishWithImage(String imagePath) {
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
        Intent intent = new Intent(OutlineActivity.this, EditActivity.class);
        // Equals the seek bar progress, the outline width in on-screen pixels.
        int stroke = (int) Math.ceil(baseStroke * strokeRatio * 2);
        intent.putExtra("imagePath", imagePath);
        // Converted back to canvas units: a width of 30 with a canvas width of 1080 and a fitted
        // width of 900 gives 36.
        intent.putExtra("outline", Math.round(stroke * getIntent().getFloatExtra("canvasWidth", projectFitRect.width) / projectFitRect.width));   // in the editor's canvas units
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Common exit for setup failures: it closes the loading dialog, shows the memory warning and
     * returns RESULT_CANCELED.
     */
    private void failAndFinish() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
