/*
 * Lets the user soften the edge of an image's alpha mask with a seek bar and returns the result as
 * a new PNG. onCreate reads the intent extras and defers loadImages, which sizes the layout rects.
 * prepareBitmaps then decodes bitmaps off the main thread and pads the image so its alpha channel
 * can be split into alphaMat. It waits on surfaceLatch until onSurfaceCreated has built the
 * FeatherFilter, then hands layoutViews to the main thread, which queues createTexture on the
 * view's GL queue. Each seek bar change blurs alphaMat into a mask texture drawn by FeatherFilter,
 * and Done makes the next onDrawFrame render the full-size image offscreen and save it.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.tool.FeatherFilter;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * The Renderer callbacks and the tasks passed to textureView.queueEvent are where the GLES20 and
 * texture calls run, so textures and the renderer are only touched there.
 */
public class FeatherActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.textureView)
    VideoTextureView textureView;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.featherSeekBar)
    SeekBar featherSeekBar;

    private long projectId;
    /**
     * Comes from the "rotation" extra and is only applied as the view rotation of textureView in
     * layoutViews.
     */
    private float rotation;
    /**
     * The image being feathered: decoded at rect size for the preview and decoded again, up to
     * CanvasSize.MAX_SIZE, for export.
     */
    private String imagePath;
    /**
     * Drawn behind the preview in backImageView; its aspect ratio alone decides tabRect.
     */
    private String projectImagePath;

    private FeatherFilter renderer;
    private SurfaceTexture surfaceTexture;
    private LoadingDialog loadingDialog;

    /**
     * Decoded to the size of rect, so the cropped feather mask matches it pixel for pixel; it is
     * the source of the base texture and is recycled only in onDestroy.
     */
    private Bitmap scaledBitmap;
    private Bitmap projectBitmap;

    /**
     * sourceMat is the padded RGBA image, alphaMat its alpha channel, and featherMat the blurred
     * alpha; all three share the padded size and are released in onDestroy.
     */
    private Mat sourceMat;
    private Mat alphaMat;
    private Mat featherMat;
    /**
     * Transparent border in pixels added on every side before blurring, so the blur can fade
     * opaque edge pixels into empty space; it is cropped off again in buildFeatherBitmap and also
     * scales sigma.
     */
    private int padding = 100;

    private LayoutUtils.CropRect imageRect;
    /**
     * The fit of the project image inside container; it places tabContent and sets the factor that
     * converts rect to view pixels.
     */
    private LayoutUtils.CropRect tabRect;

    /**
     * Stays false until onSurfaceReady, and onDrawFrame draws nothing before then.
     */
    private boolean rendererReady = false;

    private LoadingDialog exportDialog;
    /**
     * Set by startExport and cleared by onDrawFrame once it has read back one full-size frame;
     * while it is true the next frame does the export instead of the preview.
     */
    private boolean exporting = false;

    /**
     * -1 means no texture yet; each id is passed back to OpenGlUtils.uploadBitmap on every upload
     * and deleted in onDestroy.
     */
    private int textureId = -1;
    private int featherTextureId = -1;

    /**
     * Arrives in the editor's canvas units and is rescaled to view pixels in loadImages; it sets
     * the size of scaledBitmap, of textureView and of the GL surface.
     */
    private LayoutUtils.CropRect rect;

    /**
     * Count of one, released by onSurfaceCreated after the renderer exists; prepareBitmaps waits
     * on it so layoutViews and createTexture never run before that.
     */
    private CountDownLatch surfaceLatch =new CountDownLatch(1);

    /**
     * Called from onDrawFrame off the main thread, so both outcomes are posted to the main thread;
     * a null bitmap means the offscreen read failed.
     */
    private void saveImage(Bitmap resultBitmap) {
        if (resultBitmap == null) {
            ThreadUtil.postToMain(() -> onSaveFailed());
            return;
        }

        final String imagePath = FileUtils.getTempFileNameWithTime();
        FileUtils.saveBitmapAsPng(resultBitmap, imagePath);
        // The PNG on disk is the only copy needed from here on, so the full-size pixels are freed
        // before the activity finishes.
        resultBitmap.recycle();

        ThreadUtil.postToMain(() -> finishWithResult(imagePath));
    }

    private void onSaveFailed() {
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
        System.gc();
        // Turning Done back on lets the user try the export again.
        ivDone.setEnabled(true);
    }

    private void finishWithResult(String editImagePath) {
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", editImagePath);
        // The caller reads the new file path from the "imagePath" extra of this result.
        setResult(RESULT_OK, intent);
        finish();
        EventTracker.logCategoryEvent("编辑页面", "羽化", "羽化确定");
    }

    private void startExport() {
        // Done stays disabled until the export fails, so one tap starts one export.
        ivDone.setEnabled(false);
        exporting = true;

        exportDialog = new LoadingDialog(this);
        exportDialog.show();
        exportDialog.setCancelable(false);

        // The export work happens inside the frame this render request triggers, not here.
        textureView.requestRender(surfaceTexture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        ButterKnife.bind(this);

        projectId = getIntent().getLongExtra("projectId", 0);
        imagePath = getIntent().getStringExtra("imagePath");
        projectImagePath = getIntent().getStringExtra("projectImagePath");
        // Must be present: loadImages reads its fields without a null check.
        rect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");

        rotation = getIntent().getFloatExtra("rotation", 0);

        // A non-opaque texture view lets the views beneath show through wherever the feathered
        // image is transparent.
        textureView.setOpaque(false);
        textureView.setRenderer(this);

        // A 48 ms delay (three 16 ms frames) gives layout time to size container, whose width and
        // height feed computeCropRect.
        // The feather mask is built with OpenCV, whose library must be loaded before any Mat.
        OpenCVLoader.initDebug();
        textureView.postDelayed(this::loadImages, 16 * 3);

        loadingDialog = new LoadingDialog(this);
        // Dismissed in onSurfaceReady once the first preview can draw, or in finishWithError.
        loadingDialog.show();

        EventTracker.logCategoryEvent("编辑页面", "羽化", "点击次数");
    }

    /**
     * Runs on the main thread after the delay. For a 4000x3000 file with EXIF rotation 90,
     * imageRatio becomes 3000/4000 = 0.75 because the image is displayed upright.
     */
    private void loadImages() {
        // get image width and height
        BitmapFactory.Options options = BitmapUtil.getBitmapBounds(imagePath);
        float imageRatio = 1.0f * options.outWidth / options.outHeight;
        int exifRotation = BitmapUtil.getExifRotation(imagePath);
        if (exifRotation % 180 != 0) {
            imageRatio = 1.0f * options.outHeight / options.outWidth;
        }

        options = BitmapUtil.getBitmapBounds(projectImagePath);
        float tabRatio = 1.0f * options.outWidth / options.outHeight;

        LayoutUtils.LayoutSize layoutSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        // calculate rect
        imageRect = LayoutUtils.computeCropRect(layoutSize, imageRatio);
        tabRect = LayoutUtils.computeCropRect(layoutSize, tabRatio);
        float k = tabRect.width / getIntent().getFloatExtra("canvasWidth", tabRect.width);   // the editor's canvas units to this view's pixels
        // If the "canvasWidth" extra is missing, k falls back to 1. With tabRect.width 900 and
        // canvasWidth 1800, k is 0.5, so a rect of (200, 100, 400, 600) becomes (100, 50, 200,
        // 300).
        rect = new LayoutUtils.CropRect(rect.x * k, rect.y * k, rect.width * k, rect.height * k);

        // Decoding and OpenCV work run on a worker thread; only layoutViews returns to the main
        // thread.
        ThreadUtil.execute(this::prepareBitmaps);
    }

    private void prepareBitmaps() {
        // load bitmap
        scaledBitmap = BitmapUtil.loadScaledBitmap(imagePath, rect.wInt(), rect.hInt(), false);
        projectBitmap = BitmapUtil.loadScaledBitmap(projectImagePath, tabRect.wInt(), tabRect.hInt(), false);

        if (scaledBitmap == null) {
            postFinishWithError();
            return;
        }

        Bitmap allBitmap = null;
        try {
            // Example: a 300x400 scaled image gives a 500x600 canvas. The catch also covers
            // OutOfMemoryError, which leaves allBitmap null and ends the screen.
            allBitmap = Bitmap.createBitmap(scaledBitmap.getWidth() + (padding * 2), scaledBitmap.getHeight() + (padding * 2), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (allBitmap == null) {
            postFinishWithError();
            return;
        }

        Canvas canvas = new Canvas(allBitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so drawing at (padding, padding) leaves
        // a clear 100-pixel frame around the image.
        canvas.drawBitmap(scaledBitmap, padding, padding, null);

        initMats(allBitmap);
        // initMats has already converted the pixels into sourceMat, so the padded bitmap can be
        // freed at once.
        allBitmap.recycle();

        if (alphaMat == null || featherMat == null) {
            postFinishWithError();
            return;
        }

        // 回到ui线程
        try {
            // Times out after 8 s if onSurfaceCreated never runs, and then finishes the screen
            // with an error instead of laying out.
            boolean await = surfaceLatch.await(8, TimeUnit.SECONDS);
            if (!await) {
                postFinishWithError();
                return;
            }
            ThreadUtil.postToMain(() -> layoutViews());
        } catch (InterruptedException e) {
            postFinishWithError();
        }
    }

    private void initMats(Bitmap allBitmap) {
        sourceMat = new Mat();
        // Passing true un-premultiplies alpha, so the colour channels are not darkened by
        // transparency; only the alpha channel is used further on.
        org.opencv.android.Utils.bitmapToMat(allBitmap, sourceMat, true);

        List<Mat> channels = new ArrayList<>();
        Core.split(sourceMat, channels);
        // Channel 3 of the RGBA Mat is alpha; the three colour planes are released straight away
        // because nothing else reads them.
        alphaMat = channels.get(3);
        for (int i = 0; i < 3; i++) {
            channels.get(i).release();
        }
        // An all-zero mask of the padded size, the same as the mask buildFeatherBitmap produces
        // for the lowest settings.
        featherMat = new Mat(alphaMat.rows(), alphaMat.cols(), CvType.CV_8UC1, new Scalar(0));
    }

    private void postFinishWithError() {
        runOnUiThread(this::finishWithError);
    }

    private void finishWithError() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs on the main thread once both bitmaps and the renderer exist; the textures are created
     * only after this, on the GL queue.
     */
    private void layoutViews() {
        RelativeLayout.LayoutParams tabLp = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        tabLp.leftMargin = tabRect.xInt();
        tabLp.topMargin = tabRect.yInt();
        tabLp.width = tabRect.wInt();
        tabLp.height = tabRect.hInt();
        tabContent.setLayoutParams(tabLp);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.wInt(), rect.hInt());
        lp.leftMargin = rect.xInt();
        lp.topMargin = rect.yInt();
        textureView.setLayoutParams(lp);
        textureView.setRotation(rotation);

        backImageView.setImageBitmap(projectBitmap);

        // Queued after the view has been resized so that createTexture sizes the surface to rect.
        textureView.queueEvent(this::createTexture);

        featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Runs on the GL queue. A null mask means OpenCV or bitmap allocation failed, and the
            // previous mask texture stays in use.
            private void applyFeather(int progress, SeekBar seekBar) {
                Bitmap featherBitmap = buildFeatherBitmap(progress);
                if (featherBitmap == null) {
                    ThreadUtil.postToMain(() -> {
                        ToastUtil.showToast(R.string.MemoryLimited);
                        System.gc();
                    });
                    return;
                }
                featherTextureId = OpenGlUtils.uploadBitmap(featherBitmap, featherTextureId, true);
                Log.e("FeatherActivity", "onProgressChanged: " + featherTextureId);
                // Progress 0 and 1 use mode 0, the mode createTexture starts in; any higher value
                // uses mode 1.
                renderer.setMode(seekBar.getProgress() <= 1 ? 0 : 1);
                textureView.requestRender(surfaceTexture);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change queues a full blur and upload; queued tasks run in order, so the
                // last position is the one left showing.
                textureView.queueEvent(() -> {
                    applyFeather(progress, seekBar);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // progress --> sigma
    //   [0,   30]->[0,40]
    //	 [30,  70]->[40,60]
    //	 [70,100]->[60,100]
    private Bitmap buildFeatherBitmap(int progress) {
        // Worked values: progress 15 gives 20, then 20 / 100 * 200 = 40 pixels; 50 gives 50 and
        // 100 pixels; 100 gives 200 pixels, so the widest blur equals twice the padding.
        float sigma;
        if (progress <= 30) {
            sigma = 40f * progress / 30f;
        } else if (progress >= 70) {
            sigma = 60 + (progress - 70f) * 40f / 30f;
        } else {
            sigma = 40 + (progress - 30f) * 20f / 40;
        }

        // After this step sigma is the width and height in pixels of the box blur kernel, not a
        // Gaussian sigma.
        sigma = sigma / 100f * padding * 2;

        try {
            // alphaMat is rebuilt from the padded sourceMat if it has been cleared.
            if (alphaMat == null) {
                List<Mat> channels = new ArrayList<>();
                Core.split(sourceMat, channels);
                alphaMat = channels.get(3);
           }

            // Progress 0 gives 0, which skips the blur and produces an all-zero mask; progress 1
            // already gives about 2.7 pixels and blurs.
            if (sigma > 1) {
                if (featherMat == null) {
                    featherMat = new Mat(alphaMat.rows(), alphaMat.cols(), CvType.CV_8UC1, new Scalar(0));
                }
                Imgproc.blur(alphaMat, featherMat, new Size(sigma, sigma));
            } else {
                if (featherMat != null) {
                    try {
                        featherMat.release();
                    } catch (Exception e) {
                        Log.e("FeatherActivity", "getFeatherImage: 回收mat失败");
                    }
                }
                featherMat = new Mat(alphaMat.rows(), alphaMat.cols(), CvType.CV_8UC1, new Scalar(0));
            }
            if (featherMat == null) {
                return null ;
            }
            // Cutting off the padding returns the mask to the size of scaledBitmap; the blur that
            // spread into the border is dropped, while the fade it caused inside the edge stays.
            Mat croppedMat = new Mat(featherMat, new Rect(padding, padding, featherMat.width() - padding * 2, featherMat.height() - padding * 2));
            Bitmap featherBitmap = Bitmap.createBitmap(croppedMat.width(), croppedMat.height(), Bitmap.Config.ARGB_8888);
            // A single-channel Mat is converted into a grey ARGB bitmap, with the blurred alpha in
            // each colour channel.
            org.opencv.android.Utils.matToBitmap(croppedMat, featherBitmap);
            try {
                croppedMat.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return featherBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posted one second after createTexture; from then on onDrawFrame draws the preview.
     */
    private void onSurfaceReady() {
        rendererReady = true;
        loadingDialog.dismiss();
        textureView.requestRender(surfaceTexture);
    }

    /**
     * Runs on the GL queue. The SurfaceTexture wraps the base texture id and is the handle every
     * requestRender call passes back to the view.
     */
    private void createTexture() {
        textureId = OpenGlUtils.uploadBitmap(scaledBitmap, textureId, false);
        surfaceTexture = new SurfaceTexture(textureId);
        renderer.setMode(0);
        // The surface is told it has the size of rect, the same size layoutViews gave the view.
        textureView.onSurfaceTextureSizeChanged(surfaceTexture, rect.wInt(), rect.hInt());
        textureView.requestRender(surfaceTexture);

        ThreadUtil.postToMainDelayed(this::onSurfaceReady, 1000);
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        // The renderer is built here, where GL is available, and the latch is released only after
        // it exists.
        renderer = new FeatherFilter();
        // The check keeps a repeated call from counting the latch below zero after the first
        // release.
        if (surfaceLatch != null && surfaceLatch.getCount() > 0) {
            surfaceLatch.countDown();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void onDrawFrame(SurfaceTexture st) {
        if (!rendererReady) {
            return;
        }

        if (!exporting) {
            GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
            renderer.draw(textureId, featherTextureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
        } else {
            // exporting picture
            Bitmap bitmap = BitmapUtil.loadBitmapWithMaxSize(imagePath, CanvasSize.MAX_SIZE);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            textureId = OpenGlUtils.uploadBitmap(bitmap, textureId, true);

            FrameBuffer frameBuffer = new FrameBuffer();
            frameBuffer.setSize(w, h);

            GLES20.glViewport(0, 0, w, h);
            // The offscreen draw uses the flipped texture coordinate buffers instead of the
            // preview buffers.
            renderer.draw(textureId, featherTextureId, GlUtils.VERTEX_BUFFER, GlUtils.FLIPPED_TEX_COORD_BUFFER, GlUtils.FLIPPED_TEX_COORD_BUFFER);

            Bitmap exportedBitmap = frameBuffer.readBitmap();
            frameBuffer.bindSavedFramebuffer();
            frameBuffer.release();

            // Cleared before saving, so any later frame goes back to the normal preview path.
            exporting = false;

            // The PNG is written on this thread; only the final outcome is posted to the main
            // thread.
            saveImage(exportedBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        if (projectBitmap != null && !projectBitmap.isRecycled()) {
            projectBitmap.recycle();
        }
        OpenGlUtils.deleteTexture(textureId);
        OpenGlUtils.deleteTexture(featherTextureId);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (renderer != null) {
            renderer.release();
        }
        try {
            if (sourceMat != null) {
                sourceMat.release();
                sourceMat = null;
            }
            if (alphaMat != null) {
                alphaMat.release();
                alphaMat = null;
            }
            if (featherMat != null) {
                featherMat.release();
                featherMat = null;
            }
        } catch (Exception e) {
            Log.e("FeatherActivity", "onDestroy: Mat回收失败");
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws after returning to the screen, but only once createTexture has made the surface.
        if (textureView != null && surfaceTexture != null) {
            textureView.requestRender(surfaceTexture);
        }
    }

    @OnClick({R.id.ivBack, R.id.ivDone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivDone:
                startExport();
                break;
            case R.id.ivBack:
                // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }
}
