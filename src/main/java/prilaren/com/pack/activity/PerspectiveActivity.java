/*
 * Screen that tilts an image in perspective and exports the result. On create it reads the image
 * path, fits a frame into the container, and decodes the image on a worker thread before laying
 * out the editor and installing drag and undo listeners. Dragging moves the four quad corners in
 * vertexes symmetrically, and each accepted change re-warps the decoded bitmap with OpenCV,
 * filling uncovered areas according to the selected tab. Tab switches and finished drags go into
 * the static PerspectiveHistory, whose undo and redo call back into this class. Done captures the
 * preview, crops it, saves it as PNG and returns the path and geometry to the caller.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.quad.model.PerspectiveStep;
import prilaren.com.pack.helper.PerspectiveHistory;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.ReshapeView;
import prilaren.com.pack.view.TouchGuidelineView;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class PerspectiveActivity extends Activity {
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.rlHint)
    RelativeLayout rlHint;

    @BindView(R.id.touchView)
    TouchGuidelineView touchView;

    // quad vertexes
    public float[] vertexes = {
            50, 50,
            600, 0,
            20, 400,
            600, 600,
    };

    /**
     * Snapshot of vertexes taken when a drag starts, paired with the post-drag values in
     * recordVertexChange. It uses the same eight-value layout as vertexes.
     */
    private float[] originalVertexes = {
            50, 50,
            600, 0,
            20, 400,
            600, 600,
    };

    String imagePath;
    long projectId;
    int imageWidth;
    int imageHeight;

    /**
     * Position and size of the image inside container, set by fitLayout in decodeImageBounds. It
     * is null before that, so setupEditors, resetVertexes and isShrunkTooFar must only run after
     * decoding has begun.
     */
    LayoutUtils.CropRect frameRect;

    /**
     * bitmap is the decoded source and stays fixed once loaded. resultBitmap is the latest warp of
     * it; refreshPreview recycles and replaces it each time.
     */
    Bitmap bitmap;
    Bitmap resultBitmap;

    //---------------------透视图相关---------------------------------
    @BindView(R.id.autoBtn)
    ImageView autoBtn;
    @BindView(R.id.blackBtn)
    ImageView blackBtn;
    @BindView(R.id.whiteBtn)
    ImageView whiteBtn;
    @BindView(R.id.transparentBtn)
    ImageView transparentBtn;

    @BindView(R.id.autoSelect)
    ImageView autoSelect;
    @BindView(R.id.blackSelect)
    ImageView blackSelect;
    @BindView(R.id.whiteSelect)
    ImageView whiteSelect;
    @BindView(R.id.transparentSelect)
    ImageView transparentSelect;

    @BindView(R.id.autoTextView)
    TextView autoTextView;
    @BindView(R.id.blackTextView)
    TextView blackTextView;
    @BindView(R.id.whiteTextView)
    TextView whiteTextView;
    @BindView(R.id.transparentTextView)
    TextView transparentTextView;

    /**
     * Filled in onCreate in the order auto, black, white, transparent. A position in selectViews
     * is therefore the same number as selectedIndex and as the warp case in applyPerspective, and
     * textViews must keep the same order.
     */
    List<ImageView> selectViews = new ArrayList<>();
    List<TextView> textViews = new ArrayList<>();

    int selectedIndex = 0;        // 0:透视，1：黑色，2：白色，3：透明
    /**
     * Tab that was active before the last switch; it is handed to history so an undo can restore
     * it.
     */
    int previousIndex = 0;
    //---------------------透视图相关---------------------------------

    int dragMode = 0;    // 1: drag vertical, 2:drag horizontal, 0:unmoved

    /**
     * Tab buttons first update the highlight and then switch, so the history step is recorded once
     * the labels already show the new tab. Undo and redo act only through PerspectiveHistory,
     * which calls back the listeners set in initHistory.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn, R.id.autoBtn, R.id.blackBtn, R.id.whiteBtn, R.id.transparentBtn,
            R.id.ivUndo, R.id.ivRedo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.autoBtn:
                highlightTab(autoSelect);
                switchTab(autoSelect);
                EventTracker.logTaggedEvent("编辑页面", "变形", "选择透视_智能");
                break;

            case R.id.backBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.blackBtn:
                highlightTab(blackSelect);
                switchTab(blackSelect);
                EventTracker.logTaggedEvent("编辑页面", "变形", "选择透视_黑色");
                break;

            case R.id.doneBtn:
            	exportResult();
                break;

            case R.id.transparentBtn:
                highlightTab(transparentSelect);
                switchTab(transparentSelect);
                EventTracker.logTaggedEvent("编辑页面", "变形", "选择透视_透明");
                break;

            case R.id.whiteBtn:
                highlightTab(whiteSelect);
                switchTab(whiteSelect);
                EventTracker.logTaggedEvent("编辑页面", "变形", "选择透视_白色");
                break;

            case R.id.ivUndo:
                PerspectiveHistory.history.undo();
                break;

            case R.id.ivRedo:
                PerspectiveHistory.history.redo();
                break;
        }
    }

    /**
     * This is the only place a tab change is recorded in history.
     */
    private void switchTab(ImageView target) {
        previousIndex = selectedIndex;
        selectedIndex = selectViews.indexOf(target);
        refreshPreview();
        PerspectiveHistory.history.notifyTabChanged(previousIndex, selectedIndex);
    }

    /**
     * Hides every selection mark and resets every label to white, then shows the target's mark and
     * gives its label a fixed ARGB colour. This relies on selectViews and textViews having the
     * same length and order.
     */
    private void highlightTab(ImageView target) {
        for (int i = 0; i < selectViews.size(); i++) {
            selectViews.get(i).setVisibility(View.INVISIBLE);
            textViews.get(i).setSelected(false);
            textViews.get(i).setTextColor(Color.WHITE);
        }

        target.setVisibility(View.VISIBLE);
        TextView textView = textViews.get(selectViews.indexOf(target));
        textView.setSelected(true);
        textView.setTextColor(0xff4061fa);
    }

    /**
     * Runs on the main thread after the bitmap has loaded, so frameRect and bitmap are both set.
     * tabContent is placed and sized over the image frame, the quad starts at the frame's corners,
     * and the unwarped bitmap is shown first.
     */
    private void setupEditors() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        params.leftMargin = frameRect.xInt();
        params.topMargin = frameRect.yInt();
        params.width = frameRect.wInt();
        params.height = frameRect.hInt();
        tabContent.setLayoutParams(params);

        resetVertexes();

        PerspectiveHistory.history.baseBitmap = bitmap;

        backImageView.setImageBitmap(PerspectiveHistory.history.baseBitmap);

        rlHint.postDelayed(() -> {
            hideHint();
        }, 1000);

        // Listeners are installed last, so no drag or undo can act before the vertexes and the
        // base bitmap are in place.
        initHistory();
    }

    /**
     * Sets the quad to the frame's own corners, stored as x,y pairs in the order top-left,
     * top-right, bottom-left, bottom-right. For an 800 by 600 frame that gives {0,0, 800,0, 0,600,
     * 800,600}, which applyPerspective maps to a nearly unchanged image.
     */
    private void resetVertexes() {
        vertexes[0] = 0;
        vertexes[1] = 0;
        vertexes[2] = frameRect.width;
        vertexes[3] = 0;
        vertexes[4] = 0;
        vertexes[5] = frameRect.height;
        vertexes[6] = vertexes[2];
        vertexes[7] = vertexes[5];
    }

    private void hideHint() {
        rlHint.setVisibility(View.GONE);
    }

    private void initHistory() {
        // When history replays a tab step, these listeners set selectedIndex directly instead of
        // calling switchTab, so undo and redo do not record new steps.
        PerspectiveHistory.history.tabListener = new PerspectiveHistory.ActionListener() {
            @Override
            public void onUndo(PerspectiveStep quadTransform) {
                // Undo restores the tab index stored in quadTransform.oldTab, and redo the one in
                // newTab. Both must be 0–3 to index selectViews.
                highlightTab(selectViews.get(quadTransform.oldTab));
                selectedIndex = quadTransform.oldTab;
                refreshPreview();
            }

            @Override
            public void onRedo(PerspectiveStep quadTransform) {
                highlightTab(selectViews.get(quadTransform.newTab));
                selectedIndex = quadTransform.newTab;
                refreshPreview();
            }
        };

        // setVertexes copies in place, so vertexes stays the same array that the drag listener and
        // applyPerspective read.
        PerspectiveHistory.history.vertexListener = new PerspectiveHistory.ActionListener() {
            @Override
            public void onUndo(PerspectiveStep quadTransform) {
                // Undo applies oldQuad and redo applies newQuad, each copied into vertexes.
                setVertexes(quadTransform.oldQuad);
                refreshPreview();
            }

            @Override
            public void onRedo(PerspectiveStep quadTransform) {
                setVertexes(quadTransform.newQuad);
                refreshPreview();
            }
        };

        // Drag events must arrive as start, moves, end. The snapshot taken at start becomes the
        // before side of the history step written at end.
        touchView.dragListener = new TouchGuidelineView.DragListener() {
            @Override
            public void onDragStart() {
                saveOriginalVertexes(vertexes);
            }

            @Override
            public void onDrag(float dx, float dy) {
                // The axis is picked once per drag from the first move and kept until onDragEnd,
                // so one drag never mixes both tilts. A move with equal dx and dy counts as
                // horizontal.
                if (dragMode == 0) {
                    if (Math.abs(dx) < Math.abs(dy)) {
                        dragMode = 1;
                    } else {
                        dragMode = 2;
                    }
                }

                // drag vertical
                if (dragMode == 1) {
                    // A vertical drag changes only x values. For an 800 by 600 frame and dy = 10,
                    // top-left x becomes -10 and top-right becomes 810, while bottom-left becomes
                    // 10 and bottom-right 790. This widens the top edge and narrows the bottom.
                    vertexes[0] -= dy;
                    vertexes[2] += dy;
                    vertexes[4] += dy;
                    vertexes[6] -= dy;
                    // 缩小过度
                    if (isShrunkTooFar()) {
                        // The rejected step is reversed and no preview is drawn, so the quad stays
                        // at its last accepted shape.
                        vertexes[0] += dy;
                        vertexes[2] -= dy;
                        vertexes[4] -= dy;
                        vertexes[6] += dy;
                        return;
                    }
                }
                // drag horizontal
                else {
                    // A horizontal drag does the same with y values: the left edge grows by 2·dx
                    // while the right edge shrinks by the same amount.
                    vertexes[1] -= dx;
                    vertexes[3] += dx;
                    vertexes[5] += dx;
                    vertexes[7] -= dx;
                    // 缩小过度
                    if (isShrunkTooFar()) {
                        vertexes[1] += dx;
                        vertexes[3] -= dx;
                        vertexes[5] -= dx;
                        vertexes[7] += dx;
                        return;
                    }
                }

                // Reached only for accepted moves.
                refreshPreview();
            }

            @Override
            public void onDragEnd() {
                // Resetting lets the next drag pick its axis afresh. The recorded pair spans the
                // whole drag, so a single undo reverses it in full.
                dragMode = 0; // reset

                PerspectiveHistory.history.recordVertexChange(originalVertexes, vertexes);
            }
        };
    }

    /**
     * Shows a loading dialog and does the work on a worker thread. On each failure exit the dialog
     * is dismissed on the main thread and a memory toast is shown.
     */
    private void exportResult() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        ThreadUtil.execute(() -> {
            // capture the preview and crop it to the bounds of the quad
            Bitmap cropped = Bitmap.createBitmap(
                    backImageView.getWidth(),
                    backImageView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            backImageView.draw(canvas);

            if (cropped == null) {
                ThreadUtil.postToMain(() -> {
                    loadingDialog.dismiss();
                });
                postMemoryLimitToast();
                return;
            }

            // A null crop result is handled the same way as a failed capture.
            Rect frame = ReshapeView.toBounds(vertexes);
            cropped = BitmapUtil.cropBitmap(cropped, frame.left,
                    frame.top, frame.width(), frame.height());
            if (cropped == null) {
                ThreadUtil.postToMain(() -> {
                    loadingDialog.dismiss();
                });
                postMemoryLimitToast();
                return;
            }

            // The file gets a timestamp name in the cache's .temp folder, and only its path, not
            // the bitmap, is handed back to the caller.
            String path = FileUtils.getCacheDirPath(".temp") +
                    FileUtils.getTimestamp() + ".png";
            FileUtils.saveBitmapAsPng(cropped, path);

            // The view's size at capture time is taken here so it can be returned alongside the
            // vertexes.
            float[] reshapeVertexes = vertexes;
            int canvasWidth = backImageView.getWidth();
            int canvasHeight = backImageView.getHeight();
            EventTracker.logTaggedEvent("编辑页面", "变形", "选择透视_确定");
            ThreadUtil.postToMain(() -> {
                finishWithResult(loadingDialog, reshapeVertexes, path, new int[]{canvasWidth, canvasHeight});
            });
        });
    }

    /**
     * Returns RESULT_OK with the extras reshapeVertexes, imagePath (the saved PNG), frameRect and
     * reshapeCanvasSize as {width, height}. The intent names EditActivity but is only passed to
     * setResult.
     */
    private void finishWithResult(LoadingDialog loadingDialog, float[] reshapeVertexes,
                                  String path, int[] canvasSize) {
        loadingDialog.dismiss();

        Intent intent = new Intent(PerspectiveActivity.this, EditActivity.class);
        intent.putExtra("reshapeVertexes", reshapeVertexes);
        intent.putExtra("imagePath", path);
        intent.putExtra("frameRect", frameRect);
        intent.putExtra("reshapeCanvasSize", canvasSize);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies the values rather than keeping a reference, because vertexes keeps changing for the
     * rest of the drag.
     */
    private void saveOriginalVertexes(float[] v) {
        originalVertexes[0] = v[0];
        originalVertexes[1] = v[1];
        originalVertexes[2] = v[2];
        originalVertexes[3] = v[3];
        originalVertexes[4] = v[4];
        originalVertexes[5] = v[5];
        originalVertexes[6] = v[6];
        originalVertexes[7] = v[7];
    }

    // true when the first corner has moved too far in, and the drag must be undone
    private boolean isShrunkTooFar() {
        // For an 800 by 600 frame the limit is 1400 / 8 = 175. A vertical drag alone can therefore
        // move top-left x out to just under ±175. Every drag shifts corner 0 by the same amount as
        // the others, so this one check limits all four.
        return Math.abs(vertexes[0]) + Math.abs(vertexes[1]) >=
                (frameRect.width + frameRect.height) / 8.0F;
    }

    /**
     * Recycles the previous result before warping again, so at most one warped bitmap is held. A
     * failed warp returns null, and the view is then left with no image.
     */
    private void refreshPreview() {
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        resultBitmap = applyPerspective(bitmap);

        backImageView.setImageBitmap(resultBitmap);
    }

    /**
     * Runs on a worker thread, and the decode is requested at the frame's size. The vertexes,
     * which are in frame coordinates, are then used as pixel positions in applyPerspective. UI
     * work is posted back to the main thread whether decoding succeeds or fails.
     */
    private void loadBitmap() {
        // baseBitmap是backImageView使用的解码后(裁剪)图片
        if ((bitmap = BitmapUtil.decodeScaled(imagePath, (int) frameRect.width, (int) frameRect.height, false)) == null) {
            ThreadUtil.postToMain(() -> {
                finishWithMemoryError();
            });
            return;
        }

        ThreadUtil.postToMain(() -> {
            onBitmapLoaded();
        });
    }

    private void finishWithMemoryError() {
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onBitmapLoaded() {
        setupEditors();
    }

    /**
     * Reads only the image header, and swaps width and height when the stored rotation is not a
     * multiple of 180. It then fits a frame with that aspect ratio into container. For example, a
     * 4000 by 3000 file rotated 90 degrees gives a ratio of 3000 / 4000 = 0.75.
     */
    private void decodeImageBounds() {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        int imageWidth = (int) (opts.outWidth * 1.0);
        int imageHeight = (int) (opts.outHeight * 1.0);
        // swap width and height for images rotated by 90 or 270 degrees
        int rotateAngle = BitmapUtil.getImageRotation(imagePath);
        if (rotateAngle % 180 != 0) {
            imageWidth = (int) (opts.outHeight * 1.0);
            imageHeight = (int) (opts.outWidth * 1.0);
        }

        int sampleSize = 1;

        // container must already be laid out here; before layout its width and height are zero.
        LayoutUtils.LayoutSize maxSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        float imageRatio = imageWidth / (float) imageHeight;
        frameRect = LayoutUtils.fitLayout(maxSize, imageRatio);

        while (frameRect.width < opts.outWidth / sampleSize) {
            sampleSize *= 2;
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;

        // The pixel decode itself runs off the main thread.
        ThreadUtil.execute(() -> {
            loadBitmap();
        });
    }

    private void startDecoding() {
        decodeImageBounds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perspective);
        ButterKnife.bind(this);

        //---------------------透视图相关---------------------------------
        selectViews.add(autoSelect);
        selectViews.add(blackSelect);
        selectViews.add(whiteSelect);
        selectViews.add(transparentSelect);
        textViews.add(autoTextView);
        textViews.add(blackTextView);
        textViews.add(whiteTextView);
        textViews.add(transparentTextView);
        //---------------------透视图相关---------------------------------

        // The warp runs on OpenCV's native library, which nothing else may have loaded yet.
        OpenCVLoader.initDebug();
        imagePath = getIntent().getStringExtra("imagePath");
        projectId = getIntent().getLongExtra("projectId", 0);
        imageWidth = getIntent().getIntExtra("imageWidth", 0);
        imageHeight = getIntent().getIntExtra("imageHeight", 0);

        // decodeImageBounds reads the container's size, which is zero until layout, so decoding is
        // posted with a short delay instead of running inside onCreate.
        container.postDelayed(() -> startDecoding(), 48);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * history is a static shared instance that outlives this activity, so it is released here
     * along with both bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }

        PerspectiveHistory.history.release();
    }

    /**
     * Copies in place so that everything holding this.vertexes sees the new quad. Exactly eight
     * values are read.
     */
    public void setVertexes(float[] vertexes) {
        this.vertexes[0] = vertexes[0];
        this.vertexes[1] = vertexes[1];
        this.vertexes[2] = vertexes[2];
        this.vertexes[3] = vertexes[3];
        this.vertexes[4] = vertexes[4];
        this.vertexes[5] = vertexes[5];
        this.vertexes[6] = vertexes[6];
        this.vertexes[7] = vertexes[7];
    }

    /**
     * Builds a perspective matrix that maps the bitmap's four corner pixels to the four vertexes,
     * then warps into an image of the same size. Parts pushed outside that size are cut off, and
     * uncovered areas follow selectedIndex. Any Throwable, including a failed native allocation,
     * is printed and turns into a null result.
     */
    public Bitmap applyPerspective(Bitmap originBitmap) {
        try {
            Mat mat = new Mat();
            Utils.bitmapToMat(originBitmap, mat);

            Point[] startAnchors = new Point[4];
            Point[] endAnchors = new Point[4];

            // Anchor order matches the vertex layout: top-left, top-right, bottom-left,
            // bottom-right.
            startAnchors[0] = new Point(0, 0);
            startAnchors[1] = new Point(mat.cols() - 1, 0);
            startAnchors[2] = new Point(0, mat.rows() - 1);
            startAnchors[3] = new Point(mat.cols() - 1, mat.rows() - 1);

            endAnchors[0] = new Point(vertexes[0], vertexes[1]);
            endAnchors[1] = new Point(vertexes[2], vertexes[3]);
            endAnchors[2] = new Point(vertexes[4], vertexes[5]);
            endAnchors[3] = new Point(vertexes[6], vertexes[7]);

            MatOfPoint2f startMat = new MatOfPoint2f(startAnchors);
            MatOfPoint2f endMat = new MatOfPoint2f(endAnchors);
            Mat perspectiveMatrix =
                    Imgproc.getPerspectiveTransform(startMat, endMat);
            startMat.release();
            endMat.release();

            Mat destinationMat = Mat.zeros(mat.rows(), mat.cols(), mat.type());

            // the last int arguments are the interpolation and border modes
            switch (selectedIndex) {
                // Cases 1 and 2 fill uncovered areas with opaque black and opaque white; cases 0
                // and 3 pass other border modes and no fill colour.
                case 0:
                    Imgproc.warpPerspective(mat, destinationMat, perspectiveMatrix, destinationMat.size(),
                            1, 2);
                    break;

                case 1:
                    Imgproc.warpPerspective(mat, destinationMat, perspectiveMatrix, destinationMat.size(),
                            1, 0, new Scalar(0, 0, 0, 255));
                    break;

                case 2:
                    Imgproc.warpPerspective(mat, destinationMat, perspectiveMatrix, destinationMat.size(),
                            1, 0, new Scalar(255, 255, 255, 255));
                    break;

                case 3:
                    Imgproc.warpPerspective(mat, destinationMat, perspectiveMatrix, destinationMat.size(),
                            1, 5);
                    break;
            }


            // The output has the source's dimensions, matching destinationMat, which was created
            // with the same rows and columns for matToBitmap to copy.
            Bitmap outBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            if (outBitmap == null) {
                return null;
            }

            Utils.matToBitmap(destinationMat, outBitmap);
            mat.release();
            perspectiveMatrix.release();
            destinationMat.release();
            return outBitmap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    private void showMemoryLimitToast() {
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
    }

    /**
     * A toast must be shown on the UI thread, so the worker in exportResult goes through
     * runOnUiThread.
     */
    private void postMemoryLimitToast() {
        runOnUiThread(() -> {
            showMemoryLimitToast();
        });
    }

}
