/*
 * Lets the user choose a shape, pan and pinch the photo behind a fixed shape window, and export
 * the covered region masked by that shape as a PNG. onCreate binds views and builds the shape
 * lists, then after a short delay resizeImage fits the photo to the container, initBitmap decodes
 * a sampled copy through ThreadUtil.execute, and setupImage centres it and loads the first shape.
 * Choosing a shape recycles the old mask, loads the new one through ThreadUtil.execute and lays
 * out the mask box and two shade strips on the main thread; gestures edit imageMatrix and
 * updateMatrixBounds keeps the photo covering cropRect. Done, after the pro checks, maps cropRect
 * back onto a full-size decode, cuts it with the shape and returns the saved file path as
 * RESULT_OK. imageMatrix, imageScale, maskScale, cropRect and both bitmaps are shared by these
 * steps.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.adapter.ShapeGroupAdapter;
import prilaren.com.pack.adapter.ShapeListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.feature.shape.ShapeGroup;
import prilaren.com.pack.feature.shape.ShapeItem;
import prilaren.com.pack.helper.ShapeFileHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchImageView;

public class ShapeActivity extends Activity {
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.maskView)
    MyImageView maskView;

    private RelativeLayout leftShade; //左/上半透明区域
    private RelativeLayout rightShade; //右/下半透明区域
    private LayoutUtils.CropRect fitRect; //图片适应父布局之后的rect
    private Bitmap sourceBitmap; //图片源bitmap
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    @BindView(R.id.rvList)
    RecyclerView rvList;
    private Matrix imageMatrix;         //图片操作矩阵
    private String imagePath;       //前页传过来的图片路径
    @BindView(R.id.touchView)
    TouchImageView touchView;

    private int imageWidth;         //前页传过来的image原宽高
    private int imageHeight;
    private ShapeGroupAdapter groupAdapter;
    private ShapeListAdapter listAdapter;
    /**
     * Assigned only after a shape bitmap loads successfully; while it is null, Done does nothing.
     */
    private ShapeItem selectedShape;
    /**
     * Mask bitmap shown in maskView; recycled before each reload and in onDestroy.
     */
    private Bitmap shapeBitmap;
    /**
     * Container-space box of the shape mask, replaced on every layoutShapeMask; cropShapeBitmap
     * and updateMatrixBounds both read it.
     */
    private LayoutUtils.CropRect cropRect = new LayoutUtils.CropRect();
    /**
     * Smallest imageScale at which sourceBitmap still covers cropRect along the shape's limiting
     * axis; stays 1 until a shape is laid out.
     */
    private float maskScale = 1f;
    /**
     * Running product of pinch factors, raised to maskScale when lower; used to turn bitmap-space
     * overshoot into screen-space translation.
     */
    private float imageScale = 1f;
    private LoadingDialog loadingDialog;
    /** 图片矩阵的各种属性值 */
    private float[] matrixValues = new float[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);
        ButterKnife.bind(this);

        //==获取数据==
        imagePath = getIntent().getStringExtra("imagePath");
        // Both default to 0 when the extras are absent; they are used only for the aspect ratio in
        // resizeImage.
        imageWidth = getIntent().getIntExtra("imageWidth", 0);
        imageHeight = getIntent().getIntExtra("imageHeight", 0);

        //==初始化数据==
        initViews();

        //==等待加载==
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // This dialog is the one setupImage and onDestroy dismiss; the export path uses its own
        // dialog.
        loadingDialog.setCancelable(false);

        //==适应图片大小==
        container.postDelayed(() -> {
            resizeImage();
        }, 32);

        EventTracker.logTaggedEvent("编辑页面", "特殊裁剪", "点击次数");
    }

    /**
     * 初始化图片和操作矩阵
     */
    private void initBitmap(LayoutUtils.LayoutSize size) {
        // Decoded at the fitted size so that a 1:1 matrix shows the photo at its on-screen size;
        // the matrix starts as identity.
        sourceBitmap = BitmapUtil.decodeSampled(imagePath, fitRect.wInt(), fitRect.hInt());
        imageMatrix = new Matrix();

        // setupImage touches views, so it is posted to the main thread after a further delay.
        ThreadUtil.postToMainDelayed(() -> {
            setupImage(size);
        }, 160);
    }

    /**
     * 返回或确认保存
     */
    @OnClick({R.id.ivBack, R.id.ivDone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDone:
                if (selectedShape == null) return;
                if (selectedShape.pro && !BillingManager.isBillingReady()) {
                    // 判断是否可以享受FreeLimit逻辑
                    StatusManager statusManager = StatusManager.getInstance();
                    // 可以
                    if (statusManager.isFreeLimitAvailable()) {
                        // 展示FreeLimitDialog
                        boolean result = FreeLimitDialog.showGifThenShare(this, dialog -> {
                            onFreeLimitConfirmed(dialog);
                        });
                        // true means export waits for the dialog's callback; false falls through
                        // to export straight away.
                        if (result) return;
                    } else {
                        Shop specialCropShop = ConfigManager.getInstance().getShopById(8);
                        if (specialCropShop == null) {
                            VipActivity.launchWithMenu(this, true, 0, 6);
                            return;
                        } else {
                            // For shop state 0 the entry's sku must be unlocked; for any other
                            // state only a showState of 0 lets export continue.
                            int showState = specialCropShop.getShowState();
                            if (specialCropShop.state == 0) {
                                if (!BillingManager.isUnlockedSku(specialCropShop.sku)) {
                                    // vip
                                    VipActivity.launchWithMenu(this, true, 0, 6);
                                    return;
                                }
                            } else {
                                if (showState != 0) {
                                    // vip
                                    VipActivity.launchWithMenu(this, true, 0, 6);
                                    return;
                                }
                            }
                        }
                    }
                }

                showLoading();
                break;
            case R.id.ivBack:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * A confirmed free-limit dialog starts the same export as an unlocked Done.
     */
    private void onFreeLimitConfirmed(DialogInterface dialog) {
        showLoading();
    }

    /**
     * Creates a fresh non-cancelable dialog and hands it down the export chain, where the success
     * or error path dismisses it; saving runs through ThreadUtil.executeDelayed after a short
     * delay.
     */
    private void showLoading() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ThreadUtil.executeDelayed(() -> saveCropResult(loadingDialog), 32);
    }

    /**
     * A null from cropShapeBitmap (any Throwable, including running out of memory) turns into the
     * memory-limit toast. Otherwise the PNG is written under the cache ".temp" folder with a
     * timestamp name, the bitmap is recycled, and finishing is posted to the main thread.
     */
    private void saveCropResult(LoadingDialog loadingDialog) {
        Bitmap bitmap = cropShapeBitmap();
        if (bitmap == null) {
            postMemoryError(loadingDialog);
            return;
        }

        String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(bitmap, path);
        bitmap.recycle();
        ThreadUtil.postToMain(() -> finishWithResult(loadingDialog, path));
    }

    /**
     * The intent only carries the saved path under "imagePath" as result data for the calling
     * screen.
     */
    private void finishWithResult(LoadingDialog loadingDialog, String path) {
        EventTracker.logTaggedEvent("编辑页面", "特殊裁剪", "裁剪确定");
        loadingDialog.dismiss();
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void postMemoryError(LoadingDialog loadingDialog) {
        ThreadUtil.postToMain(() -> {
            showMemoryLimit(loadingDialog);
        });
    }

    /**
     * Runs on the main thread via postMemoryError; closes the export dialog and keeps the user on
     * this screen.
     */
    private void showMemoryLimit(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        maskView.setVisibility(View.VISIBLE);
        ToastUtil.show(R.string.MemoryLimited);
    }

    /**
     * 裁剪形状
     */
    private Bitmap cropShapeBitmap() {
        File file = new File(selectedShape.getImagePath());
        if (!file.exists()) {
            // 复制预设文件到文件夹
            String assetPath = "shape/" + selectedShape.name;
            com.prilaren.utils.FileUtils.copyAssetFile(this, assetPath, selectedShape.getImagePath());
        }

        try {
            // 裁剪得到中间图形
            float[] start = mapToBitmap(cropRect.x, cropRect.y);
            float[] end = mapToBitmap(cropRect.getRight(), cropRect.getBottom());
            float x = start[0];
            float y = start[1];
            float x1 = end[0];
            float y1 = end[1];

            Bitmap cropBitmap = BitmapUtil.decodeWithMaxSize(imagePath, CanvasSize.MAX_SIZE, true);
            float xScale = cropBitmap.getWidth() / (float) sourceBitmap.getWidth();
            float yScale = cropBitmap.getHeight() / (float) sourceBitmap.getHeight();
            // A region reaching outside cropBitmap makes createBitmap throw, which the catch turns
            // into a null result.
            Bitmap tmp = Bitmap.createBitmap(cropBitmap, (int) (x * xScale), (int) (y * yScale), (int) ((x1 - x) * xScale), (int) ((y1 - y) * yScale));
            // createBitmap can return its source when the region is the whole bitmap, so recycling
            // is skipped in that case; the same identity check guards the copy below.
            if (cropBitmap != tmp) {
                cropBitmap.recycle();
            }

            // 拷贝为可修改bitmap
            cropBitmap = tmp.copy(Bitmap.Config.ARGB_8888, true);
            if (tmp != cropBitmap) {
                tmp.recycle();
            }

            // 繪製形狀
            int w = cropBitmap.getWidth();
            int h = cropBitmap.getHeight();
            Canvas finalCanvas = new Canvas(cropBitmap);
            int size = Math.max(w, h);
            // Decoded at the longer side and then stretched to w×h by the destination Rect, so the
            // mask's aspect follows the crop box.
            Bitmap shapeBitmap = BitmapUtil.decodeScaled(selectedShape.getImagePath(), size);
            Paint paint = new Paint();
            PorterDuffXfermode diffModel = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            paint.setXfermode(diffModel);
            finalCanvas.drawBitmap(shapeBitmap, null, new Rect(0, 0, w, h), paint);
            shapeBitmap.recycle();
            return cropBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 适应图片大小
     */
    private void resizeImage() {
        if (container == null) return;
        float sourceRatio = imageWidth / (imageHeight * 1f);
        LayoutUtils.LayoutSize size = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        fitRect = LayoutUtils.fitCenter(size, sourceRatio);
        Log.e("ShapeActivity", "resize: " + fitRect);
        ThreadUtil.execute(() -> initBitmap(size));
    }

    /**
     * 初始化列表和触摸监听
     */
    private void initViews() {
        rvGroups.setHasFixedSize(true);
        rvGroups.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        List<ShapeGroup> groups = new ArrayList<>(ShapeFileHelper.INSTANCE.getGroups());
        List<ShapeItem> items = new ArrayList<>();
        for (ShapeGroup group : groups) {
            items.addAll(group.items);
        }

        groupAdapter = new ShapeGroupAdapter();
        groupAdapter.setGroups(groups);
        groupAdapter.setOnGroupSelectListener(group -> {
            scrollToGroup(groups, group);
        });

        listAdapter = new ShapeListAdapter();
        listAdapter.setItems(items);
        listAdapter.setOnShapeSelectListener(item -> {
            onShapeSelected(item);
        });

        rvGroups.setAdapter(groupAdapter);
        rvList.setAdapter(listAdapter);

        // 形状列表滑动监听
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 自动标记选中项
                int pos = AnimationUtil.getCenterItemPosition(recyclerView);
                groupAdapter.selectGroupOfItem(pos);
                AnimationUtil.scrollToCenter(rvGroups, groupAdapter.getSelectedPosition(), true);
            }
        });

        touchView.touchListener = new TouchImageView.TouchListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onMove(float ddX, float ddY) {
                if (imageMatrix == null) return;

                imageMatrix.postTranslate(ddX, ddY);
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onScale(float scale, PointF pointF) {
                if (imageMatrix == null) return;

                imageScale *= scale;
                // Scales about the gesture's pivot; imageScale accumulates the same factor so
                // updateMatrixBounds can compare it with maskScale.
                imageMatrix.postScale(scale, scale, pointF.x, pointF.y);
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onTouchUp() {
                // Clamping runs only on release, so the photo can be dragged past the window
                // mid-gesture and snaps back afterwards.
                updateMatrixBounds();
            }
        };
    }

    /**
     * 滚动到布局
     */
    private void scrollToGroup(List<ShapeGroup> groups, ShapeGroup group) {
        int posList = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (group.preview.equals(groups.get(i).preview)) {
                break;
            }
            posList += groups.get(i).items.size();
        }
        ((LinearLayoutManager) rvList.getLayoutManager()).scrollToPositionWithOffset(posList, 0);

        // 同步形状组标签
        AnimationUtil.scrollToCenter(rvGroups, groupAdapter.getSelectedPosition(), true);
    }

    /**
     * 形状选中回调
     */
    private void onShapeSelected(ShapeItem item) {
        // 加载蒙层
        reloadShape(item, false);

        // 滚动对齐
        AnimationUtil.scrollToCenter(rvList, listAdapter.getSelectedPosition(), true);
    }

    /**
     * 重新加载形状
     */
    private void reloadShape(ShapeItem item, boolean isInit) {
        // 释放之前的内存
        if (shapeBitmap != null && !shapeBitmap.isRecycled()) {
            maskView.setImageBitmap(null);
            shapeBitmap.recycle();
        }

        ThreadUtil.execute(() -> selectShape(item, isInit));
    }

    /**
     * 加载形状
     */
    private void selectShape(ShapeItem item, boolean isInit) {
        // 加载形状bitmap
        shapeBitmap = ShapeFileHelper.INSTANCE.loadShapeBitmap(item, container.getWidth(), container.getHeight());
        if (shapeBitmap == null) return;

        // 记录当前选中项
        selectedShape = item;

        ThreadUtil.postToMain(() -> {
            // 适应界面大小
            layoutShapeMask(item, isInit);
        });
    }

    /**
     * 适应形状蒙层
     */
    private void layoutShapeMask(ShapeItem item, boolean isInit) {
        try {
            // 形状的真实bitmap的宽高
            float shapeRatio = shapeBitmap.getWidth() / (float) shapeBitmap.getHeight();
            // 外部容器的宽高
            float containerRatio = container.getWidth() / (float) container.getHeight();
            int w = container.getWidth();
            int h = (int) (w / shapeRatio);
            int l = 0;
            int t = (container.getHeight() - h) / 2;
            // Fit the shape inside the container. Example: a 1080×1440 container (0.75) and a 1:1
            // shape keep the full width, giving a 1080×1080 box with t = 180 and l = 0. A
            // container wider than the shape switches to full height, centred horizontally.
            if (containerRatio > shapeRatio) {
                h = container.getHeight();
                w = (int) (h * shapeRatio);
                t = 0;
                l = (container.getWidth() - w) / 2;
            }
            cropRect = new LayoutUtils.CropRect(l, t, w, h);

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // The axis where the shape is relatively wider limits coverage. Example: cropRect
                // 1080×1080 and a 720×1440 photo (ratio 0.5 below 1) give maskScale 1080/720 =
                // 1.5, so the scaled photo is 1080×2160 and covers the box.
                if (shapeRatio > sourceBitmap.getWidth() / (float) sourceBitmap.getHeight()) {
                    maskScale = cropRect.width * 1.0f / sourceBitmap.getWidth();
                } else {
                    maskScale = cropRect.height * 1.0f / sourceBitmap.getHeight();
                }
            }

            Log.e("ShapeActivity", "onSelectShape: " + item.name + cropRect.toString() + " / " + container.getWidth() + " / " + container.getHeight());

            // 中间显示的
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.leftMargin = l;
            layoutParams.topMargin = t;
            maskView.setLayoutParams(layoutParams);
            maskView.setScaleType(ImageView.ScaleType.FIT_XY);
            maskView.setImageBitmap(shapeBitmap);

            // 刷新缩放矩阵
            updateMatrixBounds();

            // On the first shape only, a photo wider than the shape is shifted left by half the
            // width gained from scaling. Example: width 720 at imageScale 1.5 gives 1080, so dx is
            // 180.
            if (isInit) {
                // 图片比形状更宽时，水平居中
                if (sourceBitmap.getWidth() / (float) sourceBitmap.getHeight() >
                        shapeBitmap.getWidth() / (float) shapeBitmap.getHeight()) {
                    float wProjection = sourceBitmap.getWidth() * imageScale;
                    float dx = (wProjection - sourceBitmap.getWidth()) / 2;
                    imageMatrix.postTranslate(-dx, 0);
                    imageView.setImageMatrix(imageMatrix);
                }
            }

            // Shade strips are created and added once, then only resized.
            if (leftShade == null) {
                leftShade = new RelativeLayout(this);
                leftShade.setBackgroundColor(0xC0000000);
                container.addView(leftShade);

                rightShade = new RelativeLayout(this);
                rightShade.setBackgroundColor(0xC0000000);
                container.addView(rightShade);
            }

            //上下左右 需要蒙层
            RelativeLayout.LayoutParams leftParams;
            if (containerRatio > shapeRatio) {
                leftParams = new RelativeLayout.LayoutParams(l, h);
            } else {
                leftParams = new RelativeLayout.LayoutParams(w, t);
            }
            leftParams.leftMargin = 0;
            leftParams.topMargin = 0;
            leftShade.setLayoutParams(leftParams);

            RelativeLayout.LayoutParams rightParams;
            if (containerRatio > shapeRatio) {
                rightParams = new RelativeLayout.LayoutParams(container.getWidth() - l - w, container.getHeight());
                rightParams.leftMargin = l + w;
                rightParams.topMargin = 0;
            } else {
                rightParams = new RelativeLayout.LayoutParams(w, container.getHeight() - t - h);
                rightParams.leftMargin = 0;
                rightParams.topMargin = t + h;
            }
            rightShade.setLayoutParams(rightParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新矩阵边界
     */
    private void updateMatrixBounds() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return;
        if (imageMatrix == null) return;

        // 要求图片缩放程度最小也要填充挖图范围
        if (imageScale < maskScale) {
            imageScale = maskScale;
            imageMatrix.getValues(matrixValues);

            float scale = maskScale / matrixValues[Matrix.MSCALE_X];
            imageMatrix.postScale(scale, scale);
        }

        // 裁剪框的边界
        float l = cropRect.x;
        float t = cropRect.y;
        float r = cropRect.x + cropRect.width;
        float b = cropRect.y + cropRect.height;

        // 图片被拖动到图像外面，各个方向需要进行的平移量；每个角在前面的平移之后再映射
        float dx, dy;

        // 左上
        float[] lt = mapToBitmap(l, t);
        if (lt[0] < 0) {
            dx = lt[0] * imageScale;
            imageMatrix.postTranslate(dx, 0);
        }
        if (lt[1] < 0) {
            dy = lt[1] * imageScale;
            imageMatrix.postTranslate(0, dy);
        }

        // 左下
        float[] lb = mapToBitmap(l, b);
        if (lb[0] < 0) {
            dx = lb[0] * imageScale;
            imageMatrix.postTranslate(dx, 0);
        }
        if (lb[1] > sourceBitmap.getHeight()) {
            dy = (lb[1] - sourceBitmap.getHeight()) * imageScale;
            imageMatrix.postTranslate(0, dy);
        }

        // 右上
        float[] tr = mapToBitmap(r, t);
        if (tr[0] > sourceBitmap.getWidth()) {
            dx = (tr[0] - sourceBitmap.getWidth()) * imageScale;
            imageMatrix.postTranslate(dx, 0);
        }
        if (tr[1] < 0) {
            dy = tr[1] * imageScale;
            imageMatrix.postTranslate(0, dy);
        }

        // 右下
        float[] rb = mapToBitmap(r, b);
        if (rb[0] > sourceBitmap.getWidth()) {
            dx = (rb[0] - sourceBitmap.getWidth()) * imageScale;
            imageMatrix.postTranslate(dx, 0);
        }
        if (rb[1] > sourceBitmap.getHeight()) {
            dy = (rb[1] - sourceBitmap.getHeight()) * imageScale;
            imageMatrix.postTranslate(0, dy);
        }

        // 更新变换
        imageView.setImageMatrix(imageMatrix);
    }

    /**
     * 调整图片矩阵：放置在正中心，并加载第一个形状
     */
    private void setupImage(LayoutUtils.LayoutSize layoutSize) {
        // Both this step and the decode check finish the activity, since there is nothing to edit.
        if (isDestroyed() || isFinishing()) {
            finish();
            return;
        }

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            finish();
            return;
        }

        imageView.setImageBitmap(sourceBitmap);

        // 图片放在正中央
        float dx = layoutSize.width / 2f - sourceBitmap.getWidth() / 2f;
        float dy = layoutSize.height / 2f - sourceBitmap.getHeight() / 2f;
        imageMatrix.postTranslate(dx, dy);
        imageView.setImageMatrix(imageMatrix);

        try {
            // The first item of the first group is loaded with isInit set, which also applies the
            // horizontal shift in layoutShapeMask.
            reloadShape(ShapeFileHelper.INSTANCE.getGroups().get(0).items.get(0), true);
            if (this.loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 映射点到图片坐标系
     */
    public float[] mapToBitmap(float x, float y) {
        Matrix matrix = new Matrix();
        float[] pts = new float[2];
        imageMatrix.invert(matrix);            // 逆矩阵
        matrix.mapPoints(pts, new float[]{x, y});

        Log.e("ShapeActivity", "getPosInBitmap: " + pts[0] + " " + pts[1]);
        Log.e("ShapeActivity", "getPosInBitmap: " + sourceBitmap.getWidth() + " " + sourceBitmap.getHeight());
        return pts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 2000) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (shapeBitmap != null && !shapeBitmap.isRecycled()) {
            shapeBitmap.recycle();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
