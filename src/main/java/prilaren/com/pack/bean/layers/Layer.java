/*
 * Models one canvas layer: its image file in the project directory, its placement, its blend and
 * opacity, and its effect objects. It is stored as JSON, and the layerType property picks the
 * subclass. The constructors, changeImage and changeImageOperate copy or downscale a source image
 * into the project folder under a name built from System.nanoTime(). The eraser, crop and
 * art-style side files take their names by prefixing that image name, so renaming the image also
 * renames those files. The init overloads place the layer on the canvas from a template entry or
 * by fitting it to the canvas. onChange fills a GL vertex buffer from the sticker view, and
 * destroy frees the GL objects and effects.
 */
package prilaren.com.pack.bean.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.UUID;

import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Effect;
import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.bean.adjust.Adjust;
import prilaren.com.pack.bean.adjust.HSL;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateLayer;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.StickerView;

@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,//插入类型信息的方式，这里就是在类型插入到属性中
        use = JsonTypeInfo.Id.NAME,//通过什么类型分类，这里用注解中的name字段即通过父类Layer的layerType字段判断
        property = "layerType"//编码子类型的serialized属性的名字，如果不写这个属性会默认使用NAME值
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = ImageLayer.class, name = "IMAGE"),//通过JSONTypeName指明需要继承的子类
        @JsonSubTypes.Type(value = TextLayer.class, name = "TEXT"),
        @JsonSubTypes.Type(value = StyleLayer.class, name = "STYLE")
})
public class Layer implements Serializable {
    // Log tag for the exceptions caught in changeImageOperate and changeHandleImage.
    private final static String TAG = "Layer";

    // Returns the path of the unprocessed art-style source copy. On the first call the name
    // "artStyle-" + image is assigned, and with writeInFile the current image is always copied
    // there. After that the name stays fixed, and the file is copied again only if it is missing.
    // So once changeImage has deleted it, the next call with writeInFile recreates it from the new
    // image under the old name.
    @JsonIgnore
    public String getArtStyleOriginalImage(long projectId, boolean writeInFile) {
        String outPath;
        if (artStyleOriginalImage == null || artStyleOriginalImage.length() == 0) {
            artStyleOriginalImage = "artStyle-" + image;
            outPath = PathManager.getInstance().getProjectDir() + projectId + "/" + artStyleOriginalImage;
            if (writeInFile) {
                FileUtils.copyFile(getImagePath(projectId), outPath);
            }
        } else {
            outPath = PathManager.getInstance().getProjectDir() + projectId + "/" + artStyleOriginalImage;
            if (writeInFile && !new File(outPath).exists()) {
                FileUtils.copyFile(getImagePath(projectId), outPath);
            }
        }
        return outPath;
    }

    // Random id taken from the low 64 bits of a UUID; duplicateToLayer gives each copy a fresh
    // one.
    public long id;
    // Holds a bare file name, not a path; getImagePath joins it to the project directory.
    public String image;
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;
    // Size recorded when the layer was placed; onChangeSize takes its aspect ratio from these two
    // fields. If either is still zero, init fills it from width or height.
    public int originWidth;
    public int originHeight;
    public String stickerName;

    public boolean stickerPro = false;
    // In init, value 3 selects LayoutUtils.getFillRect; every other value uses getFitRect.
    public int stickerScaleType;
    public Blend blend = Blend.original;
    public boolean isHFlip;
    public boolean isVFlip;
    public boolean showPlus;
    public boolean isHide;
    public Frame frame;

    /**
     * 抠图原图文件名
     */
    private String eraserOriginalImage;
    /**
     * 手动抠图的手动处理图
     */
    private String eraserHandleImage;
    /**
     * 人像抠图和手动抠图的合并图
     */
    private String combineCropOriginalImage;

    public String patternName;

    public String fillUseName;

    // Scratch arrays for onChange: four x,y corner pairs, first in view pixels, then in GL
    // coordinates.
    @JsonIgnore
    private float[] points = new float[8];
    @JsonIgnore
    private float[] pos = new float[8];
    // Direct, native-order buffer of 8 floats (32 bytes), created on the first onChange call and
    // reused after that.
    @JsonIgnore
    public FloatBuffer positions;
    // -1 means the layer has no GL texture; destroy deletes the texture only when the id differs
    // from -1.
    @JsonIgnore
    public int textureId = -1;
    @JsonIgnore
    public int changeTextureId;
    @JsonIgnore
    public boolean isChangeTexture;
    // Released in destroy.
    @JsonIgnore
    public FrameBuffer changeFrameBuffer = new FrameBuffer();

    // Copied into the template's alpha by export2TemplateLayer and set from it by the template
    // init.
    public float opacityPercent = 1.0f;

    public Adjust adjust = new Adjust();

    public Filter filter;
    public Effect glitch;
    public Watercolor watercolor;
    public ArtStyle artStyle;
    public String artStyleOriginalImage;//artStyle未处理的原图
    public Exposure exposure;
    public SkyFilter skyFilter;
    public boolean motionBlur;
    // duplicateToLayer fills this from a copy of adjust.hsl.
    public HSL originalHSL = new HSL();

    // The reshape fields are copied by reference in copyFromLayer, so the source and the copy
    // share the same arrays and rect.
    public int[] reshapeCanvasSize;
    public float[] reshapeVertexes;
    public CropRect reshapeResultRect;
    // While true, init(canvasWidth, canvasHeight, ...) leaves x, y and size alone. init(CropRect)
    // and duplicateToLayer set it, and changeImage clears it when it resets the size.
    public boolean isInitialized;

    // Taken directly from the template layer in the template init.
    public float sprOffsetX;
    public float sprOffsetY;

    // Empty constructor, used by Jackson when reading JSON and by duplicateLayer.
    public Layer() {
    }

    // Creates a layer from an external image. The file name is nanoTime plus the source extension,
    // with "png" when there is none. x and y stay 0 and isInitialized stays false, so a later init
    // call places the layer.
    public Layer(long projectId, String imagePath) {
        this.id = UUID.randomUUID().getLeastSignificantBits();
        String ext = FileUtils.getExtension(imagePath);
        if (TextUtils.isEmpty(ext)) {
            ext = "png";
        }
        image = System.nanoTime() + "." + ext;

        // Only the source's pixel dimensions are read here. They decide between a plain file copy
        // and decoding a downscaled bitmap.
        BitmapFactory.Options options = BitmapUtil.decodeBounds(imagePath);
        if (options.outWidth <= CanvasSize.MAX_SIZE && options.outHeight <= CanvasSize.MAX_SIZE) {
            width = options.outWidth;
            height = options.outHeight;
            FileUtils.copyFile(imagePath, getImagePath(projectId));
        } else {
            Bitmap bitmap = BitmapUtil.decodeScaled(imagePath, CanvasSize.MAX_SIZE);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            BitmapUtil.saveBitmap(bitmap, getImagePath(projectId));
            // The bitmap has already been written to disk, so its pixel memory is freed right
            // away.
            bitmap.recycle();
        }
    }

    // Runs the synchronous changeImage on a ThreadUtil worker, then posts its result (the temp
    // path of the replaced image) to the main thread. The callback may be null.
    @JsonIgnore
    public void changeImage(String newImagePath, long projectId, boolean reUseAdjust, boolean reUseSize, @Nullable ResultCallback<String> result) {
        ThreadUtil.execute(() -> {
            String resultString = changeImage(newImagePath, projectId, reUseAdjust, reUseSize);
            if (result != null) {
                ThreadUtil.postToMain(() -> {
                    result.onResult(resultString);
                });
            }
        });
    }

    // Synchronized because it renames the image file and every side file derived from its name.
    // The current image is moved into the temp dir under a nanoTime name, and that path is
    // returned. Then a new name is chosen, the side files are renamed, and the new content is
    // copied or downscaled into place.
    @JsonIgnore
    public synchronized String changeImage(String newImagePath, long projectId, boolean reUseAdjust, boolean reUseSize) {
        //移动到缓存文件夹作为最终返回结果
        File oldImage = new File(PathManager.getInstance().getTempDir() + System.nanoTime());
        File newImage = new File(getImagePath(projectId));
        newImage.renameTo(oldImage);

        // Unlike the constructor there is no "png" default: a source with no extension gets a bare
        // nanoTime name.
        String ext = FileUtils.getExtension(newImagePath);
        if (ext.length() > 0) {
            image = System.nanoTime() + "." + ext;
        } else {
            image = System.nanoTime() + "";
        }
        // This must come after image is reassigned, because the new side-file names are built from
        // it. The old paths come from the stored name fields. If a field was still empty, its
        // getter names it from the new image, and the old and new paths are then the same.
        changeHandleImage(projectId);

        String outPutImagePath = getImagePath(projectId);
        BitmapFactory.Options options = BitmapUtil.decodeBounds(newImagePath);
        // Same size cap as the constructor. When the image is downscaled, options.outWidth and
        // outHeight are overwritten with the saved bitmap's size, so the size reset below uses
        // what was actually written.
        if (options.outWidth > CanvasSize.MAX_SIZE || options.outHeight > CanvasSize.MAX_SIZE) {
            Bitmap bitmap = BitmapUtil.decodeScaled(newImagePath,
                    CanvasSize.MAX_SIZE);
            options.outWidth = bitmap.getWidth();
            options.outHeight = bitmap.getHeight();
            BitmapUtil.saveBitmap(bitmap, outPutImagePath);
            bitmap.recycle();
        } else {
            FileUtils.copyFile(newImagePath, outPutImagePath);
        }

        // reUseAdjust keeps both the geometry and the art-style files. Without it the art-style
        // temp dir and source copy are deleted; reUseSize then decides whether the geometry is
        // kept as well.
        if (!reUseAdjust) {
            if (!reUseSize) {
                // Clearing this makes the next init refit the layer to the new image's aspect
                // ratio.
                isInitialized = false;
                width = options.outWidth;
                height = options.outHeight;
                originWidth = width;
                originHeight = height;
                rotation = 0;
            }
            FileUtils.deleteFile(getArtStyleTempDir());
            String path = PathManager.getInstance().getProjectDir() + projectId + "/" + artStyleOriginalImage;
            FileUtils.deleteFile(path);
        }
        // The caller gets the temp location of the previous image file.
        return oldImage.getAbsolutePath();
    }

    // Another way to swap the image. Here the new name is the source file's own name, and the old
    // file is moved into the temp dir under its current name. Size, rotation and isInitialized are
    // left as they were, and nothing is downscaled. Any exception is logged and swallowed.
    @JsonIgnore
    public void changeImageOperate(String imagePath, long projectId) {
        try {
            File oldImage = new File(PathManager.getInstance().getTempDir() + image);
            File newImage = new File(getImagePath(projectId));
            newImage.renameTo(oldImage);
            image = new File(imagePath).getName();
            changeHandleImage(projectId);
            //覆盖image原图
            FileUtils.copyFile(imagePath, getImagePath(projectId));

            FileUtils.deleteFile(getArtStyleTempDir());
            String path = PathManager.getInstance().getProjectDir() + projectId + "/" + artStyleOriginalImage;
            FileUtils.deleteFile(path);
        } catch (Exception e) {
            Log.e(TAG, "changeImageOperate: ", e);
        }
    }

    /**
     * 修改抠图名
     */
    private void changeHandleImage(long projectId) {
        // The old paths are read before the name fields are rewritten, because afterwards the
        // getters would return the new paths.
        String oldCombineCropPath = getCombineCropOriginalImage(projectId);
        String oldEraserPath = getEraserOriginalImage(projectId);
        String oldEraserHandlePath = getEraserHandleImage(projectId);

        // New names follow the same prefix scheme that the lazy getters use.
        combineCropOriginalImage = "combine-crop-eraser-" + image;
        eraserOriginalImage = "eraser-" + image;
        eraserHandleImage = "eraser-handle-" + image;

        // File.renameTo reports failure by returning false, so a side file that does not exist is
        // skipped quietly; only thrown exceptions are logged.
        try {
            new File(oldCombineCropPath).renameTo(new File(getCombineCropOriginalImage(projectId)));
            new File(oldEraserPath).renameTo(new File(getEraserOriginalImage(projectId)));
            new File(oldEraserHandlePath).renameTo(new File(getEraserHandleImage(projectId)));
        } catch (Exception e) {
            Log.e(TAG, "changeHandleImage: ", e);
        }
    }

    @JsonIgnore
    public static String getArtStyleTempDir() {
        return PathManager.getInstance().getTempDir() + "artstyle/";
    }

    // Deletes the combined crop file and the eraser original if they exist. The eraser handle
    // image and all three names are kept.
    public void clearCacheHandleImage(long projectId) {
        String oldCombineCropPath = getCombineCropOriginalImage(projectId);
        String oldEraserPath = getEraserOriginalImage(projectId);
        File combineFile = new File(oldCombineCropPath);
        if (combineFile.exists()) {
            combineFile.delete();
        }
        File eraserFile = new File(oldEraserPath);
        if (eraserFile.exists()) {
            eraserFile.delete();
        }
    }

    @JsonIgnore
    public String getImagePath(long projectId) {
        return PathManager.getInstance().getProjectDir() + projectId + "/" + image;
    }

    @JsonIgnore
    public void init(float canvasWidth, float canvasHeight) {
        // pos -1 sends the call to the fit/fill branch, since no template applies.
        init(canvasWidth, canvasHeight, null, -1);
    }

    /**
     * 改变图片大小等信息
     */
    @JsonIgnore
    public void init(float canvasWidth, float canvasHeight, Template template, int pos) {
        // Placement runs only once per layer; the origin-size fallback below runs on every call.
        if (!isInitialized) {
            // A template is used only when pos indexes one of its layers; otherwise the layer is
            // fitted to the canvas.
            if (template != null && pos >= 0 && pos < template.templateLayers.size()) {
                //若是模板素材,按照模板中的位置显示
                TemplateLayer l = template.templateLayers.get(pos);
                init(canvasWidth, canvasHeight, l, template.width, template.height);
            } else {
                // Aspect ratio of the current size, e.g. 400x200 gives 2.0.
                float widthRatio = width / (float) height;
                CropRect rectF;
                if (stickerScaleType == 3) {
                    rectF = LayoutUtils.getFillRect(canvasWidth, canvasHeight, widthRatio);
                } else {
                    rectF = LayoutUtils.getFitRect(canvasWidth, canvasHeight, widthRatio);
                }
                init(rectF);
            }
        }
        // If origin sizes were never set, they take the current size.
        if (originWidth == 0) {
            originWidth = width;
        }
        if (originHeight == 0) {
            originHeight = height;
        }
    }

    /**
     * 解决安卓模板的旋转 左上方的坐标和宽高 与ios标准不一致的问题
     *
     * @param templateLayer 模板信息
     * @param canvasWidth   画布宽度
     * @param canvasHeight  画布高度
     */
    @JsonIgnore
    public void init(float canvasWidth, float canvasHeight, TemplateLayer templateLayer, int templateWidth, int templateHeight) {
        // Works on a copy of rect [x, y, width, height] in template units, so the template's own
        // array is not changed.
        float[] standardRect = new float[templateLayer.rect.length];
        System.arraycopy(templateLayer.rect, 0, standardRect, 0, standardRect.length);
        //若是从模板带来的影像数据,基于不变的原始模板大小对位置做处理
        if (templateLayer.pppp != null) {
            float angle = 0;
            boolean isVFlip = false;
            if (templateLayer.pppp.length == 4) {
                //将 pppp的信息 归一化
                PointD normalizeLeftTop = iOS2AndPPPP(templateLayer.pppp[0]);
                PointD normalizeRightTop = iOS2AndPPPP(templateLayer.pppp[1]);
                PointD normalizeRightBottom = iOS2AndPPPP(templateLayer.pppp[2]);
                PointD normalizeLeftBottom = iOS2AndPPPP(templateLayer.pppp[3]);
                Log.e("旋转信息0", "init: " + ", pppp = " + templateLayer.pppp[0] + ", " + templateLayer.pppp[1] + ", " + templateLayer.pppp[2] + ", " + templateLayer.pppp[3] + ", 校正后:" + normalizeLeftTop.toString() + normalizeRightTop.toString() + normalizeRightBottom.toString() + normalizeLeftBottom.toString());
                //矫正一些旋转信息：宽高比极大且高度很小的图层可能是横线，不使用其旋转信息
                if ((standardRect[2]) / standardRect[3] > 100 && standardRect[3] < 10) {
                    Log.e("模板", "DEBUG:" + templateLayer.image + "可能是横线,请看显示是否正常" + normalizeLeftTop.toString() + normalizeRightTop.toString() + normalizeRightBottom.toString() + normalizeLeftBottom.toString());
                    normalizeLeftTop = new PointD(0, 0);
                    normalizeRightTop = new PointD(1, 0);
                    normalizeRightBottom = new PointD(1, 1);
                    normalizeLeftBottom = new PointD(0, 1);
                }

                //计算方向向量
                //这里将原点挪到中间，应该不影响旋转角度的计算
                PointD normalizeLeftTopToMiddle = new PointD(normalizeLeftTop.x - 0.5, normalizeLeftTop.y - 0.5);
                PointD normalizeRightTopToMiddle = new PointD(normalizeRightTop.x - 0.5, normalizeRightTop.y - 0.5);
                //叉乘小于0时视为翻转
                double a = normalizeLeftTopToMiddle.x * normalizeRightTopToMiddle.y - normalizeLeftTopToMiddle.y * normalizeRightTopToMiddle.x;
                if (a < 0) {
                    isVFlip = true;
                }
                // When flipped, the top-edge vector is reversed so the angle is measured along the
                // unmirrored direction.
                PointD directionVector = isVFlip ? new PointD(normalizeLeftTop.x - normalizeRightTop.x, normalizeLeftTop.y - normalizeRightTop.y) :
                        new PointD(normalizeRightTop.x - normalizeLeftTop.x, normalizeRightTop.y - normalizeLeftTop.y);

                double dv = Math.sqrt(Math.pow(directionVector.x, 2) + Math.pow(directionVector.y, 2));
                // acos gives 0..π; a positive y turns that into 2π minus the angle, so the result
                // covers [0, 2π). Example: direction (0,1) gives π/2, then 3π/2.
                float rotationRadians = (float) Math.acos(directionVector.x / dv);
                if (directionVector.y > 0) {
                    rotationRadians = (float) (2 * Math.PI - rotationRadians);
                }
                //考虑原点坐标变换，所以绕当前图层的中心点进行逆时针旋转
                double cosa = Math.cos(rotationRadians);
                double _sina = -Math.sin(rotationRadians);
                double sina = Math.sin(rotationRadians);
                //对左上方的角度四个角进行绕中心点的旋转 ，坐标系原点为图片中心点
                PointD IOSLeftTop = new PointD(standardRect[0] + standardRect[2] * normalizeLeftTop.x, standardRect[1] + standardRect[3] * normalizeLeftTop.y);
                PointD IOSRightTop = new PointD(standardRect[0] + standardRect[2] * normalizeRightTop.x, standardRect[1] + standardRect[3] * normalizeRightTop.y);
                PointD IOSRightBottom = new PointD(standardRect[0] + standardRect[2] * normalizeRightBottom.x, standardRect[1] + standardRect[3] * normalizeRightBottom.y);
                PointD IOSLeftBottom = new PointD(standardRect[0] + standardRect[2] * normalizeLeftBottom.x, standardRect[1] + standardRect[3] * normalizeLeftBottom.y);
                PointD midPoint = new PointD(standardRect[0] + standardRect[2] * 0.5f, standardRect[1] + standardRect[3] * 0.5f);
                //旋转前IOS点变换到中点为源点的点
                PointD newLeftTop = new PointD(IOSLeftTop.x - midPoint.x, IOSLeftTop.y - midPoint.y);
                PointD newRightTop = new PointD(IOSRightTop.x - midPoint.x, IOSRightTop.y - midPoint.y);
                PointD newRightBottom = new PointD(IOSRightBottom.x - midPoint.x, IOSRightBottom.y - midPoint.y);
                PointD newLeftBottom = new PointD(IOSLeftBottom.x - midPoint.x, IOSLeftBottom.y - midPoint.y);
                //点旋转后的坐标，新的坐标系原点一般为换成中点
                PointD alterLeftTop = new PointD(midPoint.x + (newLeftTop.x) * cosa + (newLeftTop.y) * _sina, midPoint.y + (newLeftTop.x) * sina + (newLeftTop.y) * cosa);
                PointD alterRightTop = new PointD(midPoint.x + (newRightTop.x) * cosa + (newRightTop.y) * _sina, midPoint.y + (newRightTop.x) * sina + (newRightTop.y) * cosa);
                PointD alterRightBottom = new PointD(midPoint.x + (newRightBottom.x) * cosa + (newRightBottom.y) * _sina, midPoint.y + (newRightBottom.x) * sina + (newRightBottom.y) * cosa);
                PointD alterLeftBottom = new PointD(midPoint.x + (newLeftBottom.x) * cosa + (newLeftBottom.y) * _sina, midPoint.y + (newLeftBottom.x) * sina + (newLeftBottom.y) * cosa);
                //获得包围矩形,通过左上、右上、右下、左下计算
                float newRectX = (float) Math.round(Math.min(Math.min(Math.min(alterLeftTop.x, alterRightTop.x), alterRightBottom.x), alterLeftBottom.x));
                float rectRight = (float) Math.round(Math.max(Math.max(Math.max(alterLeftTop.x, alterRightTop.x), alterRightBottom.x), alterLeftBottom.x));
                float newRectY = (float) Math.round(Math.min(Math.min(Math.min(alterLeftTop.y, alterRightTop.y), alterRightBottom.y), alterLeftBottom.y));
                float rectBottom = (float) Math.round(Math.max(Math.max(Math.max(alterLeftTop.y, alterRightTop.y), alterRightBottom.y), alterLeftBottom.y));
                //包围矩形转为 TD方向向量的四个点以及对应的宽高 (不再使用4个点描述旋转信息了)
                standardRect[0] = newRectX;
                standardRect[1] = newRectY;
                standardRect[2] = rectRight - newRectX;
                standardRect[3] = rectBottom - newRectY;
                // Later negated and turned into degrees: 3π/2 gives -270°, wrapped to 90.
                angle = rotationRadians;
            }
            // The local isVFlip shadows the field, so this. is required. isHFlip is not touched on
            // this path.
            this.isVFlip = isVFlip;
            rotation = getRotationFromRadians(-angle);
        } else {
            // Without pppp, the template's flip flags and rotation are used as they are.
            isHFlip = templateLayer.isHFlip;
            isVFlip = templateLayer.isVFlip;
            rotation = templateLayer.rotation;
        }
        //换算到画布上的坐标
        CropRect rectF = new CropRect(canvasWidth * standardRect[0] / templateWidth, canvasHeight * standardRect[1] / templateHeight,
                canvasWidth * standardRect[2] / templateWidth, canvasHeight * standardRect[3] / templateHeight);
        // Template units are scaled on each axis separately. Example: canvas 1080 wide and
        // template 540 wide turn x=10 into 20 and width 100 into 200.
        init(rectF);

        Log.e("旋转信息1", "init:" + templateLayer.image + ", " + (templateLayer.extra == null ? "null" : templateLayer.extra.text) + ", rect1:[" + templateLayer.rect[0]
                + "," + templateLayer.rect[1] + ",  " + templateLayer.rect[2] + "," + templateLayer.rect[3] + "], rect2未旋转前坐标:" + rectF.toString() + " rotation = " + rotation + ",水平翻转" + isVFlip);

        // Blend, alpha, plus-marker and offsets come from the template after the geometry is
        // placed.
        blend = templateLayer.getBlend();
        opacityPercent = templateLayer.alpha;
        showPlus = templateLayer.showPlus;

        sprOffsetX = templateLayer.sprOffsetX;
        sprOffsetY = templateLayer.sprOffsetY;
    }


    @JsonIgnore
    public void init(CropRect rectF) {
        isInitialized = true;
        x = rectF.x;
        y = rectF.y;
        width = (int) rectF.width;
        height = (int) rectF.height;
        originWidth = width;
        originHeight = height;
    }

    @JsonIgnore
    public void duplicateToLayer(Layer newLayer, long projectId) {
        newLayer.id = UUID.randomUUID().getLeastSignificantBits();
        String ext = FileUtils.getExtension(image);
        if (ext.length() > 0) {
            newLayer.image = System.nanoTime() + "." + ext;
        } else {
            newLayer.image = System.nanoTime() + "";
        }
        FileUtils.copyFile(getImagePath(projectId), newLayer.getImagePath(projectId));
        newLayer.isInitialized = true;
        // The shift is added to whatever x and y the target holds. After copyFromLayer in
        // duplicateLayer, the copy sits iconHalfSize right of and below the source.
        newLayer.x += StickerView.iconHalfSize;
        newLayer.y += StickerView.iconHalfSize;
        newLayer.textureId = -1;
        newLayer.changeTextureId = -1;

        newLayer.isHFlip = isHFlip;
        newLayer.isVFlip = isVFlip;
        newLayer.opacityPercent = opacityPercent;
        newLayer.blend = blend;
        newLayer.filter = filter;
        newLayer.glitch = glitch;
        newLayer.watercolor = watercolor;
        newLayer.adjust = new Adjust(adjust);
        // Built from adjust.hsl, not from this layer's originalHSL.
        newLayer.originalHSL = new HSL(adjust.hsl);
        newLayer.exposure = exposure;

        newLayer.artStyle = artStyle;
        newLayer.skyFilter = skyFilter;
        newLayer.isHide = isHide;
        newLayer.frame = frame;
    }


    @JsonIgnore
    public void copyFromLayer(Layer newLayer) {
        if (newLayer == null) {
            return;
        }
        x = newLayer.x;
        y = newLayer.y;
        rotation = newLayer.rotation;
        width = newLayer.width;
        height = newLayer.height;
        originWidth = newLayer.originWidth;
        originHeight = newLayer.originHeight;
        stickerName = newLayer.stickerName;
        stickerPro = newLayer.stickerPro;
        reshapeVertexes = newLayer.reshapeVertexes;
        reshapeResultRect = newLayer.reshapeResultRect;
        reshapeCanvasSize = newLayer.reshapeCanvasSize;
        showPlus = newLayer.showPlus;
        isHide = newLayer.isHide;
        frame = newLayer.frame;
    }

    @JsonIgnore
    public void copyFromLayer(Layer newLayer, boolean includeId) {
        copyFromLayer(newLayer);
        if (includeId) {
            id = newLayer.id;
        }
    }

    @JsonIgnore
    public void onChangeXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @JsonIgnore
    public void onChangeSize(int changedMaxSize, int changedMinSize) {
        // Size is recomputed from the origin aspect ratio, not the current width and height, so
        // repeated int truncation does not add up.
        CropRect rectF = LayoutUtils.getFitRect(changedMaxSize, changedMinSize, originWidth / (float) originHeight);
        width = (int) rectF.width;
        height = (int) rectF.height;
    }

    @JsonIgnore
    public void onChangeRotation(float changedRotation) {
        rotation = changedRotation;
    }

    /**
     * 根据旋转角度 搜索计算对应的视图的点
     *
     * @param stickerView
     */
    @JsonIgnore
    public void onChange(StickerView stickerView) {
        // The parent's size is the drawing surface; a detached view leaves positions as they were.
        View parentView = (View) stickerView.getParent();
        if (parentView == null) {
            return;
        }
        float screenWidth = parentView.getWidth();
        float screenHeight = parentView.getHeight();
        // View area minus a border of iconHalfSize on every side.
        CropRect viewRect = new CropRect(StickerView.iconHalfSize, StickerView.iconHalfSize,
                stickerView.getLayoutParams().width - 2 * StickerView.iconHalfSize,
                stickerView.getLayoutParams().height - 2 * StickerView.iconHalfSize);
        //L裁切矩形
        CropRect layerRect = LayoutUtils.getFitRect(viewRect.width,
                viewRect.height, width / (float) height);
        // getFitRect returns coordinates inside the inset area, so they are moved by the inset to
        // get view coordinates.
        layerRect.x += viewRect.x;
        layerRect.y += viewRect.y;
        //Point顺序：左下、右下、左上、右上
        points[0] = layerRect.x;//xleft
        points[1] = layerRect.y + layerRect.height;//yleft
        points[2] = layerRect.x + layerRect.width;
        points[3] = layerRect.y + layerRect.height;
        points[4] = layerRect.x;
        points[5] = layerRect.y;
        points[6] = layerRect.x + layerRect.width;
        points[7] = layerRect.y;

        // Transforms the four points in place with the view's own transform matrix.
        stickerView.getMatrix().mapPoints(points);//转换为视图上的矩阵
        // x goes from 0..screenWidth to -1..1 and y is inverted: width 1000, x 250 gives -0.5; y 0
        // gives 1.
        pos[0] = mapX(points[0], screenWidth);
        pos[1] = mapY(points[1], screenHeight);
        pos[2] = mapX(points[2], screenWidth);
        pos[3] = mapY(points[3], screenHeight);
        pos[4] = mapX(points[4], screenWidth);
        pos[5] = mapY(points[5], screenHeight);
        pos[6] = mapX(points[6], screenWidth);
        pos[7] = mapY(points[7], screenHeight);

        // Native byte order and direct allocation are what GLES attribute pointers need.
        if (positions == null) {
            positions = ByteBuffer.allocateDirect(pos.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }

        // Rewinding after put lets GL read from the start; the next call writes again from index
        // 0.
        positions.put(pos).position(0);
    }

    @JsonIgnore
    private float mapX(float x, float screenWidth) {
        return x / screenWidth * 2 - 1;
    }

    @JsonIgnore
    private float mapY(float y, float screenHeight) {
        return 1 - (y / screenHeight * 2);
    }

    @JsonIgnore
    public void export2TemplateLayer(TemplateLayer templateLayer, int pos) {
        // Enum ordinal plus one, so the first blend mode is exported as 1.
        templateLayer.blendType = blend.blendMode.ordinal() + 1;
        templateLayer.alpha = opacityPercent;
        templateLayer.showPlus = false;
        templateLayer.ina = true;
        // The current placement becomes the template rect; the rotation is written separately, not
        // folded into four points.
        templateLayer.rect = new float[]{x, y, width, height};
        templateLayer.isHFlip = isHFlip;
        templateLayer.isVFlip = isVFlip;
        templateLayer.rotation = rotation;
    }

    public void destroy() {
        // glDeleteTextures acts on the GL context current on the calling thread. The id is reset
        // to -1 so a second destroy does not delete it again.
        changeFrameBuffer.release();
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        if (glitch != null) {
            glitch.destroy();
        }
        if (exposure != null) {
            exposure.destroy();
        }
        if (watercolor != null) {
            watercolor.destroy();
        }
        if (skyFilter != null) {
            skyFilter.destroy();
        }
        if (artStyle != null) {
            artStyle.destroy();
        }
    }

    @JsonIgnore
    public Layer duplicateLayer(long projectId) {
        // Always returns a plain Layer, even for subclasses. copyFromLayer supplies placement
        // first, then duplicateToLayer adds the id, the file, the shift and the effects.
        Layer dupLayer = new Layer();
        dupLayer.copyFromLayer(this);
        duplicateToLayer(dupLayer, projectId);

        return dupLayer;
    }

    /**
     * 将iOS格式的点字符串转为Android标准的归一化点
     */
    @JsonIgnore
    private PointD iOS2AndPPPP(String pppp) {
        // Example: "{0.97,0.02}" loses its braces, splits into two parts and is snapped to (1,0).
        // A value is snapped when it is within 0.05 of 0 or 1. Anything that does not split into
        // exactly two parts returns null.
        pppp = pppp.replace("{", "");
        pppp = pppp.replace("}", "");
        String[] points = pppp.split(",");
        if (points.length == 2) {
            PointD point = new PointD();
            point.x = Double.parseDouble(points[0]);
            point.y = Double.parseDouble(points[1]);
            if (Math.abs(point.x) < 0.05)
                point.x = 0;
            if (Math.abs(point.y) < 0.05)
                point.y = 0;
            if (Math.abs(point.x - 1) < 0.05)
                point.x = 1;
            if (Math.abs(point.y - 1) < 0.05)
                point.y = 1;
            return point;
        }
        return null;
    }

    @JsonIgnore
    private int getRotationFromRadians(double rotationRadians) {
        // The cast truncates toward zero. Negatives are wrapped into 0..359, then values within 5°
        // of a right angle snap to it: 87 gives 90, 357 gives 0, 45 stays 45.
        int rotation = (int) (rotationRadians * 180 / Math.PI);
        while (rotation < 0) {
            rotation += 360;
        }
        if (Math.abs(rotation + 0) < 5) {
            rotation = 0;
        } else if (Math.abs(rotation - 90) < 5) {
            rotation = 90;
        } else if (Math.abs(rotation - 180) < 5) {
            rotation = 180;
        } else if (Math.abs(rotation - 270) < 5) {
            rotation = 270;
        } else if (Math.abs(rotation - 360) < 5) {
            rotation = 0;
        }
        return rotation;
    }

    @JsonIgnore
    public static float getFromZeroSmoothProgress(int progress) {
        // Maps 0..50 onto 0..25 and 50..100 onto 25..100, meeting at 25. Example: 51 gives 76.5 -
        // 50 = 26.5.
        if (progress <= 50) {
            return progress * 25f / 50f;
        } else {
            return progress * 75f / 50f - 50;
        }
    }

    @JsonIgnore
    public static float getSmoothProgress(int progress) {
        // Three linear pieces: 0..25 → 0..37.5, 25..75 → 37.5..62.5, 75..100 → 62.5..100. The
        // middle slope is 0.5 against 1.5 at the ends, so values near 50 change slowly.
        if (progress <= 25) {
            return progress * 37.5f / 25f;
        } else if (progress >= 75) {
            return progress * 37.5f / 25f - 50;
        } else {
            return progress * 12.5f / 25f + 25;
        }
    }

    @JsonIgnore
    public static float getSmoothPercent(float progress) {
        // Same curve on a 0..1 scale: 0.25 gives 0.375, 0.5 gives 0.5, 0.75 gives 0.625.
        if (progress <= 0.25f) {
            return progress * 0.375f / 0.25f;
        } else if (progress >= 0.75f) {
            return progress * 0.375f / 0.25f - 0.5f;
        } else {
            return progress * 0.125f / 0.25f + 0.25f;
        }
    }

    @JsonIgnore
    public OperateImageBean getImageBean(long projectId) {
        String outPath = getImagePath(projectId);
        String outEraserHandlePath = getEraserHandleImage(projectId);
        String outEraserPath = getEraserOriginalImage(projectId);
        String combineCropEraserPath = getCombineCropOriginalImage(projectId);
        return new OperateImageBean(id, outPath, outEraserHandlePath, outEraserPath, combineCropEraserPath);
    }


    @JsonIgnore
    public String getCombineCropOriginalImage(long projectId) {
        if (combineCropOriginalImage == null || combineCropOriginalImage.length() == 0) {
            combineCropOriginalImage = "combine-crop-eraser-" + image;
        }
        return PathManager.getInstance().getProjectDir() + projectId + "/" + combineCropOriginalImage;
    }


    @JsonIgnore
    public String getEraserOriginalImage(long projectId) {
        if (eraserOriginalImage == null || eraserOriginalImage.length() == 0) {
            eraserOriginalImage = "eraser-" + image;
        }
        return PathManager.getInstance().getProjectDir() + projectId + "/" + eraserOriginalImage;
    }

    @JsonIgnore
    public String getEraserHandleImage(long projectId) {
        if (eraserHandleImage == null || eraserHandleImage.length() == 0) {
            eraserHandleImage = "eraser-handle-" + image;
        }
        return PathManager.getInstance().getProjectDir() + projectId + "/" + eraserHandleImage;
    }
}
