/*
 * Shows a picture at its place in the project layout, detects a face in it, then warps a chosen
 * aging overlay onto the face and blends it in with OpenGL. onCreate reads the intent extras and
 * wires the controls; computeLayout then sizes the rectangles, loadBitmaps decodes on a worker
 * thread and waits for the GL surface, applyLayout positions the views on the main thread, and
 * initGlTextures uploads the source on the GL thread and starts face detection one second later. A
 * detection score of at least 0.5 supplies face points for the morph filters. Item taps and slider
 * changes alter filter state on the GL thread and are recorded as undoable actions in the shared
 * AgingHelper. Done sets a saving flag so that the next drawn frame is read back, written as PNG
 * and handed to the caller.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.adapter.AgingListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.face.AgingItem;
import prilaren.com.pack.bean.face.FaceInfoBean;
import prilaren.com.pack.dialog.FaceDetectDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.tool.FaceFilter;
import prilaren.com.pack.feature.tool.MeshMorphFilter;
import prilaren.com.pack.helper.AgingHelper;
import prilaren.com.pack.helper.PortraitSeparateManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.point.model.VideoRenderer;
import prilaren.com.pack.undo.record.aging.AgingAction;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;

/**
 * Acts as both the screen and the texture view's renderer, so onSurfaceCreated and onDrawFrame run
 * through queued GL work while taps and sliders run on the main thread; fields such as
 * selectedItem, canDraw and saving are read from both sides.
 */
public class AgingActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.ivEditEye)
    ImageView ivEditEye;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.intensitySeekBar)
    SeekBar intensitySeekBar;
    @BindView(R.id.rlSetting)
    RelativeLayout rlSetting;
    @BindView(R.id.rvList)
    RecyclerView rvList;


    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivDone)
    ImageView ivDone;

    @BindView(R.id.textureView)
    VideoTextureView textureView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;


    @BindView(R.id.scaleSeekBar)
    SeekBar scaleSeekBar;

    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;

    long projectId;
    String imagePath;
    String projectImagePath;
    LayoutUtils.CropRect tabRect;
    /**
     * Stays false until detection reports a result or the user cancels the detect dialog, so until
     * then onDrawFrame draws nothing and the plain image view stands in for the output.
     */
    boolean canDraw = false;

    FaceFilter offscreenFaceFilter;
    FaceFilter screenFaceFilter;
    MeshMorphFilter overlayMorphFilter; //衰老贴图
    MeshMorphFilter sourceMorphFilter;
    VideoRenderer passThroughDrawer; //原始图直接映射纹理

    Bitmap imageBitmap; //原图
    SurfaceTexture surfaceTexture; //OPenGl帧绘制
    /**
     * Holds the GL texture of the decoded source image; it is also the texture that surfaceTexture
     * wraps.
     */
    int sourceTexture; // 原图纹理
    /**
     * Holds -1 until an aging item is chosen; each later upload passes the current id back in so
     * that OpenGlUtils can reuse it.
     */
    int overlayTexture; // 老化贴图纹理
    FrameBuffer bufferOne;
    FrameBuffer bufferTwo;
    FrameBuffer bufferThree;

    AgingListAdapter adapter;
    /**
     * Null means the Normal entry, which draws the source unchanged; otherwise it names the
     * overlay and the vertex set that the morph filters use.
     */
    AgingItem selectedItem;

    /**
     * Set only by startSaving and cleared by saveResult, so exactly one frame is captured for each
     * Done press.
     */
    boolean saving = false;

    LoadingDialog loadingDialog;
    FaceDetectDialog faceDetectDialog;
    LayoutUtils.CropRect sourceRect;
    LayoutUtils.CropRect targetRect;
    float rotation;
    Bitmap backgroundBitmap;
    /**
     * Gates item taps, the settings panel and saving; it becomes true only when detection succeeds
     * with a score of at least 0.5.
     */
    boolean faceDetected = false;
    float faceScore = 0.0f;
    /**
     * Released once by onSurfaceCreated; loadBitmaps waits on it so that the filters exist before
     * initGlTextures calls setMode on them.
     */
    private CountDownLatch faceLatch = new CountDownLatch(1);



    /**
     * Left empty, so the system back key is ignored and this screen closes only through the back
     * and done buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called from the loading worker thread, so the error toast and finish are moved to the UI
     * thread.
     */
    private void failLoading() {
        runOnUiThread(this::showMemoryError);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    /**
     * Creates every filter and frame buffer on the GL side before any frame uses them, then opens
     * the latch that loadBitmaps is waiting on.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        offscreenFaceFilter = new FaceFilter();
        screenFaceFilter = new FaceFilter();
        sourceMorphFilter = new MeshMorphFilter();
        overlayMorphFilter = new MeshMorphFilter();
        bufferOne = new FrameBuffer();
        bufferTwo = new FrameBuffer();
        bufferThree = new FrameBuffer();
        passThroughDrawer = new VideoRenderer();
        if (faceLatch != null && faceLatch.getCount() > 0) {
            faceLatch.countDown();
        }
    }

    /**
     * Reads the frame that was just drawn from the current GL surface and turns it into an upright
     * bitmap at the texture view's size.
     */
    private Bitmap captureFrame() {
        int w = textureView.getWidth();
        int h = textureView.getHeight();

        // Four bytes per RGBA pixel, so a 720 by 960 view needs 2,764,800 bytes in a direct
        // buffer.
        int size = w * h * 4;

        try {
            ByteBuffer gb = ByteBuffer.allocateDirect(size);
            gb.position(0);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, gb);
            Bitmap mResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mResultBitmap.copyPixelsFromBuffer(gb);
            // glReadPixels returns rows bottom-up; turning the bitmap 180 degrees and then
            // mirroring it horizontally leaves a net vertical flip, which puts the rows in bitmap
            // order.
            Bitmap tempBitmap = BitmapUtil.rotateBitmap(mResultBitmap, 180);
            Bitmap result = BitmapUtil.flipHorizontal(tempBitmap);
            // Recycles the intermediate copy only when the flip produced a separate bitmap, so the
            // returned bitmap is never recycled here.
            if (tempBitmap != result && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }

            gb.clear();
            return result;
        } catch (Error e) {
            return null;
        }

    }


    /**
     * Runs on the main thread after the PNG is written; it returns the saved path as an OK result
     * and closes the screen.
     */
    private void finishWithImage(String savedPath) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The analytics event is logged only when the caller passed toolbox index 0 or passed
        // none.
        int toolboxIndex = getIntent().getIntExtra("toolboxIndex", 0);
        if (toolboxIndex == 0) {
            EventTracker.logTaggedEvent("编辑页面", "变老滤镜", "变老确定");
        }
        Intent intent = new Intent(AgingActivity.this, EditActivity.class);
        intent.putExtra("imagePath", savedPath);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on a worker thread. The background is decoded to the size of the fitted project
     * rectangle and the photo to the scaled target rectangle, and both must be present before the
     * GL wait, which is capped at eight seconds.
     */
    private void loadBitmaps() {
        backgroundBitmap = BitmapUtil.decodeScaledBitmap(projectImagePath, (int) tabRect.width, (int) tabRect.height, false);
        imageBitmap = BitmapUtil.decodeScaledBitmap(imagePath, targetRect.wInt(), targetRect.hInt(), false);
        if (imageBitmap != null) {
            Log.e("AgingActivity", "resize: " + imageBitmap.getWidth() + "/" + imageBitmap.getHeight());
        }

        if (imageBitmap != null && backgroundBitmap != null) {
            try {
                // 等待 GL 初始化完成
                if (!faceLatch.await(8, TimeUnit.SECONDS)) {
                    failLoading();
                    return;
                }
            } catch (InterruptedException e) {
                failLoading();
                return;
            }
        } else {
            failLoading();
            return;
        }
        // Views may only be touched on the main thread, so the layout step is posted there.
        ThreadUtil.postToMain(() -> applyLayout());
    }

    /**
     * Places the project background and then the photo over it, with the same size, offset and
     * rotation that the photo had in the editor.
     */
    private void applyLayout() {
        // While the compare button is held down or dragged, the original image view covers the GL
        // output; on release or cancel it is hidden again.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        clp.leftMargin = tabRect.xInt();
        clp.topMargin = tabRect.yInt();
        clp.width = tabRect.wInt();
        clp.height = tabRect.hInt();
        tabContent.setLayoutParams(clp);

        backImageView.setImageBitmap(backgroundBitmap);
        imageView.setImageBitmap(imageBitmap);

        // The texture view and the image view share one set of layout params and one rotation, so
        // the original lines up exactly with the rendered result during compare.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(targetRect.wInt(), targetRect.hInt());
        lp.leftMargin = targetRect.xInt();
        lp.topMargin = targetRect.yInt();
        textureView.setLayoutParams(lp);
        textureView.setRotation(rotation);
        imageView.setLayoutParams(lp);
        imageView.setRotation(rotation);
        imageView.setVisibility(View.VISIBLE);

        // 显示
        textureView.queueEvent(() -> {
            initGlTextures();
        });
    }

    /**
     * Re-enables Done, which startSaving turned off, so the user can try again after a failed
     * capture.
     */
    private void showSaveError() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
        System.gc();
        ivDone.setEnabled(true);
    }

    /**
     * Saving only raises a flag and asks for a render; the capture itself happens inside
     * onDrawFrame, where the GL context is current.
     */
    private void startSaving() {
        ivDone.setEnabled(false);
        this.saving = true;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        textureView.requestRender(this.surfaceTexture);
    }

    /**
     * Used when loading fails; the screen closes with RESULT_CANCELED so the caller keeps its
     * image.
     */
    private void showMemoryError() {
        if (faceDetectDialog != null) {
            faceDetectDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Called from onDrawFrame on the GL thread. Clearing the flag first keeps later frames from
     * saving again, the file is written under a temp name with a .png suffix, and the UI steps are
     * posted to the main thread.
     */
    private void saveResult(Bitmap bitmap) {
        this.saving = false;
        if (bitmap == null) {
            ThreadUtil.postToMain(this::showSaveError);
            return;
        }
        String savePath = FileUtils.getTempFilePath() + ".png";
        FileUtils.saveBitmapAsPng(bitmap, savePath);
        bitmap.recycle();
        System.gc();
        ThreadUtil.postToMain(() -> finishWithImage(savePath));
    }

    /**
     * Renders once while the dialog is still up, then sends the decoded photo to the asynchronous
     * detector.
     */
    private void detectFace() {
        this.textureView.requestRender(this.surfaceTexture);
        PortraitSeparateManager.INSTANCE.detectFaceAsync(imageBitmap, new PortraitSeparateManager.FaceCallback() {

            @Override
            public void onResult(boolean success, int errCode, List<FaceInfoBean> faceResult, float retScore) {
                ThreadUtil.postToMain(() -> {
                    // If the dialog is already gone, the user cancelled and onCancel has already
                    // enabled drawing, so a late result is dropped.
                    if (!faceDetectDialog.isShowing()) {
                        return;
                    }
                    faceDetectDialog.dismiss();
                    canDraw = true;
                    imageView.setVisibility(View.INVISIBLE);
                    textureView.requestRender(surfaceTexture);

                    if (success) {
                        // A successful call whose score is below the cutoff counts as no face; for
                        // example, 0.42 leaves faceDetected false, so item taps and settings show
                        // the same toast and Done closes without saving.
                        if (retScore < 0.5f) {
                            ToastUtil.show(R.string.Unable_to_detect_facial);
                            return;
                        }
                        faceScore = retScore;
                        faceDetected = true;
                        AgingHelper.getInstance().prepareFaces(faceResult, imageBitmap.getWidth(), imageBitmap.getHeight());
                    } else {
                        // Error code 1 is reported as a network problem; any other failure is
                        // reported as no face.
                        if (errCode == 1) {
                            ToastUtil.show(R.string.Network_error_Please_try_again);
                        } else {
                            ToastUtil.show(R.string.Unable_to_detect_facial);
                        }
                    }
                });
            }
        });

    }

    /**
     * Runs through the texture view's event queue, so the upload happens with the GL context
     * current; the filters it configures were created in onSurfaceCreated.
     */
    private void initGlTextures() {
        sourceTexture = OpenGlUtils.uploadBitmap(imageBitmap, -1, false);
        overlayTexture = -1;

        // The SurfaceTexture wrapping the source texture is the handle that every requestRender
        // call passes back.
        surfaceTexture = new SurfaceTexture(sourceTexture);

        // Alpha 0.5 on both face filters matches a scale slider at 100, because the slider handler
        // sets alpha to half the scale.
        offscreenFaceFilter.setMode(0);
        offscreenFaceFilter.setAlpha(0.5f);
        screenFaceFilter.setMode(1);
        screenFaceFilter.setAlpha(0.5f);

        textureView.onSurfaceTextureSizeChanged(surfaceTexture, targetRect.wInt(), targetRect.hInt());
        textureView.requestRender(surfaceTexture);

        // Detection is posted back to the main thread a second later, because detectFace reads the
        // dialog and the views.
        ThreadUtil.postToMainDelayed(() -> detectFace(), 1000);

    }

    /**
     * Reads only the image headers to get aspect ratios, then fits both images into the container
     * and rescales the editor's target rectangle into this view's pixels.
     */
    private void computeLayout() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float sourceRatio = (float) options.outWidth / options.outHeight;
        // At 90 or 270 degrees of stored rotation the decoded width and height trade places, so
        // the ratio is inverted.
        if (BitmapUtil.getRotationDegree(imagePath) % 180 != 0) {
            sourceRatio = (float) options.outHeight / options.outWidth;
        }
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, options);
        float tabRatio = (float) options.outWidth / options.outHeight;


        // The container size is read here; it is zero before the first layout pass, which is why
        // onCreate runs this step after a short delay.
        LayoutUtils.LayoutSize bounds = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        this.sourceRect = LayoutUtils.fitRect(bounds, sourceRatio);
        this.tabRect = LayoutUtils.fitRect(bounds, tabRatio);
        float k = tabRect.width / getIntent().getFloatExtra("canvasWidth", tabRect.width);   // the editor's canvas units to this view's pixels
        // For example, a canvas width of 1080 and a fitted width of 540 give k = 0.5, so a
        // rectangle of (100, 200, 400, 300) becomes (50, 100, 200, 150); with no canvas width
        // extra k is 1.
        targetRect = new LayoutUtils.CropRect(targetRect.x * k, targetRect.y * k, targetRect.width * k, targetRect.height * k);
        // Decoding is slow, so it moves off the main thread.
        ThreadUtil.execute(() -> loadBitmaps());
    }

    /**
     * Fills the horizontal item list and connects the list, both sliders and the helper's undo and
     * redo callbacks to the GL filter state.
     */
    private void setupControls() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvList.setLayoutManager(manager);
        adapter = new AgingListAdapter();
        rvList.setAdapter(adapter);

        List<AgingItem> items = new ArrayList<>();
        items.addAll(AgingHelper.getInstance().getItems());
        AgingItem originalItem = new AgingItem();
        originalItem.name = getString(R.string.Normal);
        originalItem.preview = "original.png";
        originalItem.pro = false;
        originalItem.downloadState = DownloadStatus.SUCCESS;
        // A Normal entry without vertices is put first, so position 0 always means no effect;
        // tapping it goes through the empty-vertices branch below.
        items.add(0, originalItem);
        adapter.setItems(items);

        adapter.setListener(new AgingListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AgingItem item, int position) {
                if (!faceDetected) {
                    ToastUtil.show(R.string.Unable_to_detect_facial);
                    return;
                }
                // Tapping the entry that is already selected toggles the settings panel and does
                // not record any action.
                if (selectedItem == item) {
                    rlSetting.setVisibility(rlSetting.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    return;
                }
                float oldScale = scaleSeekBar.getProgress() / 100.0f;
                float oldIntensity = intensitySeekBar.getProgress() / 100.0f;
                // An entry without vertices returns to the plain source; the action records the
                // previous item and the unchanged slider values so it can be undone.
                if (TextUtils.isEmpty(item.vertices)) {
                    AgingHelper.getInstance().recordAction(selectedItem, null, oldScale, oldIntensity, oldScale, intensitySeekBar.getProgress() / 100.0f);
                    selectedItem = null;
                    textureView.requestRender(surfaceTexture);
                } else {
                    AgingHelper.getInstance().recordAction(selectedItem, item, oldScale, oldIntensity, oldScale, intensitySeekBar.getProgress() / 100.0f);
                    selectedItem = item;
                    // Decoding and uploading the overlay and recomputing the morph must happen
                    // with the GL context current, so all three run in the queued event.
                    textureView.queueEvent(() -> {
                        Bitmap text = AgingHelper.getInstance().loadBitmap(item);
                        overlayTexture = OpenGlUtils.uploadBitmap(text, overlayTexture, true);
                        updateEffect();
                    });
                }
            }
        });

        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textureView.queueEvent(() -> {
                    float scale = progress / 100.0f;
                    // With no item selected, scale changes are ignored; the filter alpha keeps its
                    // last value until an item is active.
                    if (selectedItem == null) {
                        return;
                    }
                    // Scale maps progress to filter alpha with a ceiling of 0.5. For example,
                    // progress 60 gives 0.6 * 0.5 = 0.3 on both face filters.
                    offscreenFaceFilter.setAlpha(0.5f * scale);
                    screenFaceFilter.setAlpha(0.5f * scale);
                    textureView.requestRender(surfaceTexture);
                });
            }

            // Holds the scale at touch start so that one drag is recorded as a single undo step
            // from that value to the final one.
            float startScale;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startScale = seekBar.getProgress() / 100.0f;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float intensity = intensitySeekBar.getProgress() / 100.0f;
                AgingHelper.getInstance().recordAction(selectedItem, selectedItem, startScale, intensity, seekBar.getProgress() / 100.0f, intensity);
            }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textureView.queueEvent(() -> {
                    updateEffect();
                });
            }

            // Holds the intensity at touch start, so that the drag is recorded as one undo step
            // with the scale left unchanged.
            float intensityAtTouch;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                intensityAtTouch = seekBar.getProgress() / 100.0f;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float scale = scaleSeekBar.getProgress() / 100.0f;
                AgingHelper.getInstance().recordAction(selectedItem, selectedItem, scale, intensityAtTouch, scale, intensitySeekBar.getProgress() / 100.0f);
            }
        });

        // Three cases apply: back to Normal; the same item, where only the slider values are
        // restored; or a different item, where its overlay is reloaded on the GL thread. The undo
        // listener mirrors this with the undo fields.
        AgingHelper.getInstance().listener = new AgingHelper.UndoRedoListener() {
            @Override
            public void onRedo(AgingAction action) {
                if (action.redoItem == null) {
                    selectedItem = null;
                    adapter.setSelectedPosition(0);
                    textureView.requestRender(surfaceTexture);
                } else if (action.undoItem == action.redoItem){
                    float leftScale = action.redoScale;
                    float leftIntensity = action.redoIntensity;
                    // Setting progress here also fires the slider listeners, which queue their own
                    // alpha and morph updates; the values match the ones queued below, so the
                    // result is the same. For example, 0.5 becomes progress 50.
                    scaleSeekBar.setProgress((int) (leftScale * 100.0));
                    intensitySeekBar.setProgress((int) (leftIntensity * 100.0));
                    textureView.queueEvent(() -> {
                        offscreenFaceFilter.setAlpha(0.5f * leftScale);
                        screenFaceFilter.setAlpha(0.5f * leftScale);
                        updateEffect();
                    });
                } else {
                    selectedItem = action.redoItem;
                    adapter.setSelectedItem(action.redoItem);
                    textureView.queueEvent(() -> {
                        Bitmap text = AgingHelper.getInstance().loadBitmap(selectedItem);
                        overlayTexture = OpenGlUtils.uploadBitmap(text, overlayTexture, true);
                        updateEffect();
                    });
                }
            }

            // Reverses an action by the same three cases as onRedo, reading the undo fields
            // instead of the redo fields.
            @Override
            public void onUndo(AgingAction action) {

                if (action.undoItem == null) {
                    selectedItem = null;
                    adapter.setSelectedPosition(0);
                    textureView.requestRender(surfaceTexture);
                } else if (action.undoItem == action.redoItem){
                    float leftScale = action.undoScale;
                    float leftIntensity = action.undoIntensity;
                    scaleSeekBar.setProgress((int) (leftScale * 100.0));
                    intensitySeekBar.setProgress((int) (leftIntensity * 100.0));
                    textureView.queueEvent(() -> {
                        offscreenFaceFilter.setAlpha(0.5f * leftScale);
                        screenFaceFilter.setAlpha(0.5f * leftScale);
                        updateEffect();
                    });
                } else {
                    selectedItem = action.undoItem;
                    adapter.setSelectedItem(action.undoItem);
                    textureView.queueEvent(() -> {
                        Bitmap text = AgingHelper.getInstance().loadBitmap(selectedItem);
                        overlayTexture = OpenGlUtils.uploadBitmap(text, overlayTexture, true);
                        updateEffect();
                    });
                }
            }
        };

    }

    private void updateEffect() {
        // Intensity is progress divided by 100, so 75 gives 0.75. Both morph filters use the same
        // value and the same face points, which keeps the warped overlay and the warped source
        // aligned.
        float intensity = intensitySeekBar.getProgress() / 100.0f;
        // With Normal selected, onDrawFrame draws the source directly, so there is nothing to
        // morph.
        if (selectedItem == null) {
            return;
        }
        PointF[] vertices = AgingHelper.getInstance().loadVertices(selectedItem);
        overlayMorphFilter.update(intensity, AgingHelper.getInstance().collectFacePoints(), vertices, true);
        sourceMorphFilter.update(intensity, AgingHelper.getInstance().collectFacePoints(), vertices, false);
        textureView.requestRender(surfaceTexture);
    }

    /**
     * With no item selected, the source is drawn straight to the screen. Otherwise the overlay and
     * the source are each morphed into their own buffer, blended offscreen in mode 0, and the
     * result is blended with the morphed overlay again in mode 1 on screen.
     */
    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        if (!this.canDraw) {
            return;
        }
        if (selectedItem == null) {
            GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
            passThroughDrawer.draw(null, null, GlUtils.SCREEN_TEXTURE_COORDS, null, this.sourceTexture, -1, -1.0f, -1.0f, 0, true);
            // 保存
            if (saving) {
                // With no effect chosen, the decoded source bitmap is saved as it is, without
                // reading pixels back.
                saveResult(imageBitmap);
            }
            return;
        }

        // 第一步，绘制老化贴图
        this.bufferOne.setSize(textureView.getWidth(), textureView.getHeight());
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        this.overlayMorphFilter.draw(this.overlayTexture);
        this.bufferOne.bindSavedFramebuffer();
        // Each pass takes the texture of the buffer before it, so the order overlay, source,
        // offscreen blend and screen blend cannot change without changing the inputs.
        int morphedOverlayTexture = this.bufferOne.getTextureId();
        // 第二步，绘制原图
        this.bufferTwo.setSize(textureView.getWidth(), textureView.getHeight());
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        this.sourceMorphFilter.draw(this.sourceTexture);
        this.bufferTwo.bindSavedFramebuffer();
        int morphedSourceTexture = this.bufferTwo.getTextureId();
        Log.e("AgingActivity", "onDrawFrame: " + sourceTexture + "/" + overlayTexture + "/" + morphedOverlayTexture + "/" + morphedSourceTexture);

        // 第三步，滤镜叠加
        this.bufferThree.setSize(textureView.getWidth(), textureView.getHeight());
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        // The two face filters are set to their modes again on every frame, so mode 0 always feeds
        // the buffer and mode 1 always draws to the screen.
        this.offscreenFaceFilter.setMode(0);
        this.offscreenFaceFilter.draw(morphedSourceTexture, morphedOverlayTexture, GlUtils.OFFSCREEN_TEXTURE_COORDS);
        this.bufferThree.bindSavedFramebuffer();
        int faceFilteredTexture = this.bufferThree.getTextureId();
        this.screenFaceFilter.setMode(1);
        GLES20.glViewport(0, 0, this.textureView.getWidth(), this.textureView.getHeight());
        this.screenFaceFilter.draw(faceFilteredTexture, morphedOverlayTexture, GlUtils.SCREEN_TEXTURE_COORDS);
        // The screen pass has just drawn, so the pixels read back are exactly the composed result.
        if (saving) {
            Bitmap bitmap = captureFrame();
            saveResult(bitmap);
        }
    }

    /**
     * Reads the intent extras, starts the delayed layout pass and shows the detect dialog, which
     * stays up until detection finishes or the user cancels it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aging);
        ButterKnife.bind(this);
        this.projectId = getIntent().getLongExtra("projectId", 0);
        this.imagePath = getIntent().getStringExtra("imagePath");
        this.projectImagePath = getIntent().getStringExtra("projectImagePath");
        // The target rectangle arrives in editor canvas units and is converted to view pixels in
        // computeLayout.
        this.targetRect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");
        this.rotation = getIntent().getFloatExtra("rotation", 0.0f);

        // A non-opaque texture view lets what lies beneath it show through its transparent pixels.
        this.textureView.setOpaque(false);
        this.textureView.setRenderer(this);
        this.textureView.postDelayed(() -> {
            computeLayout();
        }, 48);

        faceDetectDialog = new FaceDetectDialog(this, getString(R.string.Face_Detecting));
        faceDetectDialog.show();
        // Cancelling skips face detection: drawing starts, but faceDetected stays false, so item
        // effects and saving remain off.
        faceDetectDialog.setListener(new FaceDetectDialog.FaceDetectListener() {
            @Override
            public void onCancel() {
                faceDetected = false;
                faceDetectDialog.dismiss();
                canDraw = true;
                textureView.requestRender(surfaceTexture);
            }
        });

        setupControls();

    }

    /**
     * Frees the bitmaps, the surface texture and the filters, then resets the helper singleton,
     * which still holds this screen's faces, action history and listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (backImageView != null) {
            backImageView.setImageBitmap(null);
        }

        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        if (offscreenFaceFilter != null) {
            offscreenFaceFilter.release();
        }
        if (overlayMorphFilter != null) {
            overlayMorphFilter.release();
        }
        if (sourceMorphFilter != null) {
            sourceMorphFilter.release();
        }
        if (passThroughDrawer != null) {
            passThroughDrawer.release();
        }
        if (screenFaceFilter != null) {
            screenFaceFilter.release();
        }
        AgingHelper.getInstance().reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The surface texture is null until initGlTextures runs, so a redraw is requested only after
     * that point.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textureView != null && this.surfaceTexture != null) {
            textureView.requestRender(this.surfaceTexture);
        }
    }

    @OnClick({R.id.ivBack, R.id.ivDone, R.id.ivEditEye, R.id.ivSetting, R.id.ivSettingDone, R.id.ivUndo, R.id.ivRedo, R.id.tvNext, R.id.ivCompare})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivUndo:
                AgingHelper.getInstance().undo();
                break;
            case R.id.ivRedo:
                AgingHelper.getInstance().redo();
                break;
            case R.id.ivSetting:
                if (!faceDetected) {
                    ToastUtil.show(R.string.Unable_to_detect_facial);
                    return;
                }
                rlSetting.setVisibility(rlSetting.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.ivSettingDone:
                rlSetting.setVisibility(rlSetting.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            // Hides or shows the project background, and marks the eye icon as selected while the
            // background is hidden.
            case R.id.ivEditEye:
                backImageView.setVisibility(backImageView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                ivEditEye.setSelected(backImageView.getVisibility() != View.VISIBLE);
                break;
            // Without a detected face, Done closes the screen without setting a result, so the
            // caller receives the default cancelled result.
            case R.id.ivDone:
                if (!faceDetected) {
                    finish();
                    return;
                }
                startSaving();

                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
