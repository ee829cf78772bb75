/*
 * Lets the user drag four corner handles over a photo and saves the outlined region as a new image
 * for the calling screen. onCreate reads the image path from the intent, then after a short delay
 * measures the image bounds on the main thread, fits and insets a frame in the container, and
 * decodes a scaled bitmap on a worker thread. Once decoded, the bitmap and frame corners go to
 * ReshapeView and MeshPointView on the main thread, and each handle drag updates ReshapeView's
 * corners. Done screenshots ReshapeView on a worker, crops it to the corners' bounds, saves a PNG
 * and returns the path, corners, frame and canvas size as the activity result.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.MeshPointView;
import prilaren.com.pack.view.ReshapeView;

public class ReshapeActivity extends Activity {
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.container)
    RelativeLayout container;   // 图片容器
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.reshapeView)
    ReshapeView reshapeView;    // 选区
    @BindView(R.id.meshPointView)
    MeshPointView meshPointView;    // 网格顶点

    String imagePath;
    long projectId; // 项目id
    int imageWidth;
    int imageHeight;
    /**
     * Flat list of four x,y pairs in container pixels; hasValidVertices accepts it only with
     * exactly 8 values inside the container.
     */
    float[] reshapeVertexes;    // 网格顶点列表
    /**
     * Null until decodeImageBounds runs; the worker decode, the mesh setup and the returned result
     * all read it afterwards.
     */
    LayoutUtils.CropRect frameRect; // 图片在容器中的位置和大小

    /**
     * Written by the worker thread in loadEditBitmap and recycled in onDestroy; null until the
     * decode succeeds.
     */
    Bitmap editBitmap;  // 编辑使用的位图

    // ---------------------------- 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reshape);
        ButterKnife.bind(this);

        // 准备数据缓存
        imagePath = getIntent().getStringExtra("imagePath");
        // Missing extras fall back to 0, or to null for the string and array.
        projectId = getIntent().getLongExtra("projectId", 0);
        imageWidth = getIntent().getIntExtra("imageWidth", 0);
        imageHeight = getIntent().getIntExtra("imageHeight", 0);
        reshapeVertexes = getIntent().getFloatArrayExtra("reshapeVertexes");
        // With the array cleared, hasValidVertices returns false, so applyMeshPoints starts the
        // handles at the frame corners.
        reshapeVertexes = null; // 忽略传入的网格顶点

        // In onCreate layout has not run yet, so container would report zero size; the 48 ms post
        // is meant to let decodeImageBounds read its measured width and height.
        container.postDelayed(this::startDecode, 48);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips recycling if the decode never produced a bitmap or it was already recycled.
        if (editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
        }
    }

    /**
     * The system back key does nothing here; the screen is left through backBtn, which cancels, or
     * through a successful save from doneBtn.
     */
    @Override
    public void onBackPressed() {

    }

    // ---------------------------- UI事件
    @OnClick({R.id.backBtn, R.id.doneBtn})
    public void onClick(View v) {
        // backBtn cancels without saving; doneBtn starts the worker save and leaves the screen
        // only once it succeeds.
        switch (v.getId()) {
            case R.id.backBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.doneBtn:
                showLoadingAndSave();
                break;
        }
    }

    // ---------------------------- 回调事件
    private void startDecode() {
        decodeImageBounds();
    }

    private void refreshMesh() {
        applyMeshPoints();
    }

    /** 返回原Activity, 附带变形结果 */
    private void returnEditResult(LoadingDialog dialog, float[] corners, String cropImagePath, int[] canvasSize) {
        // Runs on the main thread via postToMain, closing the dialog opened in showLoadingAndSave
        // before the result is set.
        dialog.dismiss();
        // 返回EditActivity
        Intent intent = new Intent(this, EditActivity.class);
        // The intent is only passed to setResult, so EditActivity is not started; the caller
        // receives the quad corners, the cropped PNG path, the frame rect and ReshapeView's width
        // and height.
        intent.putExtra("reshapeVertexes", corners);
        intent.putExtra("imagePath", cropImagePath);
        intent.putExtra("frameRect", frameRect);
        intent.putExtra("reshapeCanvasSize", canvasSize);
        setResult(RESULT_OK, intent);    // 保存成功, 进行回调
        finish();
    }

    // ---------------------------- 常用方法
    private void decodeImageBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;  // 仅测量

        BitmapFactory.decodeFile(imagePath, options);   // 解码后, 宽高存储于outWidth, outHeight

        // Raw pixel size of the file, before any rotation is taken into account.
        int imageWidth = (int) (options.outWidth * 1.0);  // 图片宽
        int imageHeight = (int) (options.outHeight * 1.0);  // 图片高
        int degrees = BitmapUtil.readRotation(imagePath);
        // A rotation of 90 or 270 degrees swaps the displayed dimensions, e.g. a 4000x3000 file
        // tagged 90 becomes 3000x4000 with ratio 0.75.
        if (degrees % 180 != 0) {
            int tempWidth = imageWidth;
            imageWidth = imageHeight;
            imageHeight = tempWidth;
        }

        float imageRatio = imageWidth / (float) imageHeight;
        LayoutUtils.LayoutSize layout = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        // Fits the image's aspect ratio into the container's current size, giving the image's
        // on-screen rectangle.
        frameRect = LayoutUtils.fit(layout, imageRatio);

        // 计算裁剪框大小
        frameRect = insetFrame(frameRect, MeshPointView.handleRadius * 2);

        // 按目标尺寸, 计算裁剪比例, 使用最接近的2次方
        int sampleSize = 1;
        // Doubles the sample size until the raw width divided by it, using integer division, no
        // longer exceeds the frame width: outWidth 4000 and frame width 500 step through 1, 2, 4,
        // then 8, where 4000/8 = 500 stops the loop.
        while (frameRect.width < options.outWidth / sampleSize) {
            sampleSize = sampleSize * 2;
        }

        options.inSampleSize = sampleSize;      // 降采样
        options.inJustDecodeBounds = false;    // 测量完毕

        ThreadUtil.execute(this::loadEditBitmap); // 准备位图
    }

    // 裁切框, 不能靠近容器边缘, 但可以超出图片边缘, 最终保存结果时, 裁掉多余像素
    static LayoutUtils.CropRect insetFrame(LayoutUtils.CropRect imageRect, float padding) {
        // Shrinks the rectangle by padding along its shorter side and by the proportional amount
        // along the longer one, keeping its aspect ratio and center: 400x300 at (0,0) with padding
        // 40 gives ratio 1.333 and offset 20, so y 20, height 260, x 26.67, width 346.67.
        float ratio = imageRect.width / imageRect.height;
        float offset = padding / 2;
        LayoutUtils.CropRect rect = new LayoutUtils.CropRect();

        // Landscape or square: height is the shorter side; the other branch handles portrait by
        // the same rule applied to width.
        if (imageRect.width >= imageRect.height) {
            rect.y = imageRect.y + offset;
            rect.height = imageRect.height - padding;
            rect.x = imageRect.x + offset * ratio;
            rect.width = rect.height * ratio;
        } else {
            rect.x = imageRect.x + offset;
            rect.width = imageRect.width - padding;
            rect.y = imageRect.y + offset / ratio;
            rect.height = rect.width / ratio;
        }
        // When padding is at least the shorter side the inset is empty or negative, so the
        // original rectangle is returned unchanged.
        if (rect.width <= 0 || rect.height <= 0) {
            rect = imageRect;
        }
        return rect;
    }

    private void loadEditBitmap() {
        // Runs on a ThreadUtil worker thread, with the frame's size as the decode target.
        editBitmap = BitmapUtil.decodeSampledBitmap(imagePath, (int) frameRect.width, (int) frameRect.height, false);
        if (editBitmap == null) {
            // A null bitmap is treated as out of memory: the toast and the cancelled result happen
            // on the main thread.
            ThreadUtil.postToMain(this::finishMemoryLimited);
            return;
        }
        // 刷新网格位置
        ThreadUtil.postToMain(this::refreshMesh);
    }

    private void finishMemoryLimited() {
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Called from the worker in cropAndSave; unlike finishMemoryLimited it keeps the activity open
     * so the user can try again.
     */
    private void showMemoryLimitOnUi() {
        runOnUiThread(this::showMemoryLimitToast);
    }

    private void showMemoryLimitToast() {
        Toast.makeText(ReshapeActivity.this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
    }

    private void applyMeshPoints() {
        // Stored vertices go to both views as they are; otherwise the handles start at the four
        // corners of the inset frame.
        if (hasValidVertices()) {
            meshPointView.setPoints(reshapeVertexes);
            meshPointView.invalidate();
            reshapeView.corners = reshapeVertexes;
        } else {
            // Corners come from frameRect in container coordinates, e.g. frame x 26.67, y 20,
            // width 346.67, height 260 puts bottomRight at (373.33, 280).
            meshPointView.topLeft = new PointF(frameRect.x, frameRect.y);
            meshPointView.topRight = new PointF(frameRect.x + frameRect.width, frameRect.y);
            meshPointView.bottomLeft = new PointF(frameRect.x, frameRect.y + frameRect.height);
            meshPointView.bottomRight = new PointF(frameRect.x + frameRect.width, frameRect.y + frameRect.height);
            meshPointView.invalidate();
            reshapeView.setCorners(meshPointView.topLeft, meshPointView.topRight, meshPointView.bottomLeft, meshPointView.bottomRight);
        }
        // ReshapeView receives the bitmap only here, after the decode has succeeded.
        reshapeView.bitmap = editBitmap;
        reshapeView.invalidate();

        // Only drags matter: each change copies all four handle positions into ReshapeView and
        // redraws it, so reshapeView.corners matches the handles that cropAndSave later reads.
        meshPointView.listener = new MeshPointView.PointListener() {
            @Override
            public void onPointPressed(PointF pointF) {

            }

            @Override
            public void onPointChanged(PointF pointF) {
                reshapeView.setCorners(meshPointView.topLeft, meshPointView.topRight, meshPointView.bottomLeft, meshPointView.bottomRight);
                reshapeView.invalidate();
            }

            @Override
            public void onPointReleased(PointF pointF) {

            }
        };
    }

    private void showLoadingAndSave() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // The save runs off the main thread; the dialog stays up until cropAndSave posts either a
        // result or a failure.
        ThreadUtil.execute(() -> cropAndSave(dialog));
    }

    private void cropAndSave(LoadingDialog dialog) {
        EventTracker.logTaggedEvent("编辑页面", "变形", "变形确定");
        // 先获取截图, 再裁剪
        Bitmap screenshot = BitmapUtil.captureView(reshapeView);

        // A failed capture closes the dialog and shows the memory toast, leaving the activity open
        // for another try.
        if (screenshot == null) {
            ThreadUtil.postToMain(() -> dialog.dismiss());

            showMemoryLimitOnUi();
            return;
        }

        // 基于四边形, 生成裁剪矩形
        Rect rect = ReshapeView.toBounds(reshapeView.corners);

        // 进行剪裁
        Bitmap bitmap = BitmapUtil.cropBitmap(screenshot, rect.left, rect.top, rect.width(), rect.height());

        // Same failure path as a null capture: dialog closed on the main thread, toast shown,
        // activity kept open.
        if (bitmap == null) {
            ThreadUtil.postToMain(() -> dialog.dismiss());

            showMemoryLimitOnUi();
            return;
        }

        // 保存到临时文件
        String imagePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        // Each save gets a new timestamped name in the .temp cache folder.
        FileUtils.saveBitmapAsPng(bitmap, imagePath);

        float[] corners = reshapeView.corners;
        // Captured alongside the corners so the caller can relate them to the canvas size they
        // were measured on.
        int[] canvasSize = new int[] {reshapeView.getWidth(), reshapeView.getHeight()};
        ThreadUtil.postToMain(() -> returnEditResult(dialog, corners, imagePath, canvasSize));
    }

    /** 顶点数据有效: 8个值, 且都在容器范围内 */
    boolean hasValidVertices() {
        // 新的顶点坐标列表有8个值, 4个点的xy坐标
        if (reshapeVertexes == null || reshapeVertexes.length != 8) {
            // Null or any length other than 8, four x,y pairs, is rejected.
            return false;
        }

        // 每个顶点都需在容器范围内
        for (int i = 0; i < reshapeVertexes.length; i = i + 2) {
            float x = reshapeVertexes[i + 0];
            float y = reshapeVertexes[i + 1];
            // Bounds are inclusive: a point exactly on the container's right or bottom edge, such
            // as x equal to its width, is still accepted.
            if (x < 0 || x > container.getWidth() || y < 0 || y > container.getHeight()) {
                return false;
            }
        }
        return true;
    }
}
