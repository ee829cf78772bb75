/*
 * Edits a styled text sticker over a project image and returns a PNG of the rendered text. All
 * style state lives in an off-screen StrokeShadowTextView (textView). Each panel change snapshots
 * it with buildTextLayer into currentLayer, changes textView, calls refreshPreview, then records
 * the before/after pair in TextUndoManager, whose undo and redo callbacks restore a snapshot
 * through applyLayer and resetSelectState. refreshPreview runs updateText, which copies textView
 * into hidden measuring and rendering views; fitTextView then picks a font size, generateBitmap
 * composes the bitmap on a worker thread, and applyGeneratedBitmap installs it on the main thread
 * and resizes stickerLayer. initSticker must run after onCreate's first layout because it sizes
 * everything from the container. Confirming saves previewImage to a cache file, stores the final
 * layer in TextUndoManager.targetLayer in the caller's canvas units, and finishes with the file
 * path.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import common.core.base.dialog.ActionListDialog;
import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.font.dialog.FontImportDialog;
import prilaren.com.pack.activity.font.localimport.ImportFontsActivity;
import prilaren.com.pack.activity.font.textedit.LocalFontShowInEditAdapter;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.TextAdvanceFontItemAdapter;
import prilaren.com.pack.adapter.TextTextureListAdapter;
import prilaren.com.pack.adapter.TextWordArtItemAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ActivityTextAdvanceBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsLeftRightDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.feature.text.TextArtItem;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.TextArtHelper;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.helper.TextUndoManager;
import prilaren.com.pack.helper.compat.CompatHelper;
import prilaren.com.pack.layer.model.LayerPair;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.KeyboardUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.Rotate3dAnimation;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.UriFileUtil;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.FixedStrokeTextView;
import prilaren.com.pack.view.FixedTextView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.NumberSeekBar;
import prilaren.com.pack.view.StrokeShadowTextView;
import prilaren.com.pack.view.TextInputLayout;
import prilaren.com.pack.view.TextStickerView;
import prilaren.com.pack.view.TouchPointView;

/**
 * 文字高级调整页面
 */
public class TextAdvanceActivity extends Activity {
    /**
     * Also the lock object in generateBitmap. It is a static string constant, so it is one object
     * for every instance of this class, and at most one composition runs at a time.
     */
    private static final String TAG = "TextAdvanceActivity";
    /**
     * Request code passed to ImportFontsActivity. onActivityResult treats any other request code
     * as a plain return and refreshes the lists.
     */
    public static int FONT_IMPORT_REQUEST_CODE = 4000;
    /**
     * Built in initFontList. resetSelectState and the undo path move its selection, and it is
     * cleared whenever a word-art or local font is chosen.
     */
    TextAdvanceFontItemAdapter fontAdapter;
    /**
     * Built in initWordArtList. Its selection is cleared when a basic or local font is chosen, and
     * resetSelectState restores it from textView.fontFile.
     */
    TextWordArtItemAdapter wordArtAdapter;
    // 来源统计
    int sourceFlag;
    /**
     * Plain text last accepted from the input overlay, or the intent's "text" extra at start.
     * openTextInput seeds the editor with it.
     */
    String text;
    /**
     * Always holds Gravity.CENTER_VERTICAL OR'd in, both when read from the intent and after text
     * input. openTextInput strips that bit before showing the horizontal choice.
     */
    int gravity;
    /**
     * Key for DataManager2.findCachedProject in loadProject. finishWithResult reads the intent
     * extra again instead of this field.
     */
    long projectId;
    // 是否为编辑状态
    boolean isModify;
    String imagePath;
    /**
     * Project image decoded with an inSampleSize in loadProject. The eyedropper pickers sample its
     * pixels, and onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    // 根据图片的比例调整sticker的宽高
    LayoutUtils.CropRect imageRect;
    /**
     * Before-state for the next undo record. Every editing handler overwrites it through
     * buildTextLayer before changing textView, then pairs it with a fresh snapshot taken after the
     * change.
     */
    TextLayer currentLayer;
    // 贴纸View的容器
    FrameLayout stickerContainer;
    // 用于Layer的编辑操作
    TextStickerView stickerView;
    // 新的TextLayer，用于操作撤销数据
    TextLayer stickerLayer;
    // 生成的最终贴图
    Bitmap generatedBitmap;
    /**
     * Read once by applyGeneratedBitmap, then reset to 0. A value of 1 keeps stickerLayer.height
     * and derives the width from the new bitmap's aspect; any other value keeps the width and
     * derives the height. The value is also passed to updateLocationWithInnerLayer.
     */
    int generateMode;
    /**
     * View binding for the same inflated root that ButterKnife binds. Views without a BindView
     * field, such as tvProgressHint and the local-font views, are reached through it.
     */
    ActivityTextAdvanceBinding binding;
    /**
     * Created only when TextFontHelper reports local fonts enabled. Code that reads it either
     * checks for null or runs inside a try block.
     */
    LocalFontShowInEditAdapter localFontAdapter;
    /**
     * Kept so onFontImported can mark it failed or dismiss it. It stays null when FeatureFlags
     * lets the import screen open directly.
     */
    FontImportDialog fontImportDialog;
    /**
     * Progress captured at touch start by backgroundSeekBar and spacingLineSeekBar, so a blocked
     * drag can be snapped back to it.
     */
    int savedProgress;
    @BindView(R.id.backgroundSeekBar)
    SeekBar backgroundSeekBar;
    @BindView(R.id.bottomBar)
    RelativeLayout bottomBar;
    /**
     * Index-matched with bottomRLList: selectBottomTab shows the panel at the same index as the
     * clicked button.
     */
    @BindViews({R.id.btnFont, R.id.btnColor, R.id.btnStroke, R.id.btnShadow, R.id.btnSpacing, R.id.btnBackground})
    List<ImageView> bottomBtnList;
    @BindViews({R.id.rlFont, R.id.rlColor, R.id.rlStroke, R.id.rlShadow, R.id.rlSpacing, R.id.rlBackground})
    List<RelativeLayout> bottomRLList;
    @BindView(R.id.btnBackground)
    ImageView btnBackground;
    @BindView(R.id.btnColor)
    ImageView btnColor;
    @BindView(R.id.btnFont)
    ImageView btnFont;
    @BindView(R.id.btnShadow)
    ImageView btnShadow;
    @BindView(R.id.btnSpacing)
    ImageView btnSpacing;
    @BindView(R.id.btnStroke)
    ImageView btnStroke;
    @BindView(R.id.colorOpacitySeekBar)
    SeekBar colorOpacitySeekBar;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.doContainer)
    RelativeLayout doContainer;
    /**
     * Measuring view. updateText sets its text size to 50, and fitTextView scales the real font
     * size from the width and height it lays out at.
     */
    @BindView(R.id.fixedTextView)
    FixedTextView fixedTextView;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivBackgroundAlpha)
    ImageView ivBackgroundAlpha;
    @BindView(R.id.ivBackgroundPanel)
    ImageView ivBackgroundPanel;
    @BindView(R.id.ivBackgroundPicker)
    ImageView ivBackgroundPicker;
    @BindView(R.id.ivColorPanel)
    ImageView ivColorPanel;
    @BindView(R.id.ivColorPicker)
    ImageView ivColorPicker;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.ivExpand)
    ImageView ivExpand;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    /**
     * ivRotateList, rlRotateMenuList and rotateSeekBarList are index-matched. selectRotateTab
     * highlights the menu and shows the seek bar at the tapped icon's index.
     */
    @BindViews({R.id.ivRotate1, R.id.ivRotate2, R.id.ivRotate3})
    List<ImageView> ivRotateList;
    @BindView(R.id.ivShadowPanel)
    ImageView ivShadowPanel;
    @BindView(R.id.ivShadowPicker)
    ImageView ivShadowPicker;
    @BindView(R.id.ivStrokePanel)
    ImageView ivStrokePanel;
    @BindView(R.id.ivStrokePicker)
    ImageView ivStrokePicker;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.llBackgroundLeftColor)
    LinearLayout llBackgroundLeftColor;
    @BindView(R.id.llBackgroundRightColor)
    LinearLayout llBackgroundRightColor;
    @BindView(R.id.llLeftColor)
    LinearLayout llLeftColor;
    @BindView(R.id.llRightColor)
    LinearLayout llRightColor;
    @BindView(R.id.llShadowLeftColor)
    LinearLayout llShadowLeftColor;
    @BindView(R.id.llShadowRightColor)
    LinearLayout llShadowRightColor;
    @BindView(R.id.llStrokeLeftColor)
    LinearLayout llStrokeLeftColor;
    @BindView(R.id.llStrokeRightColor)
    LinearLayout llStrokeRightColor;
    @BindView(R.id.llTextPanel)
    LinearLayout llTextPanel;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    /**
     * Full-size rendering surface holding mapTextView and its stroke view. generateBitmap
     * snapshots it as the bitmap that is cropped and shown.
     */
    @BindView(R.id.mapFrameLayout)
    FrameLayout mapFrameLayout;
    /**
     * Small rendering surface, drawn as white text on black. cutoutBitmap scans its snapshot to
     * find the text bounds used to crop the full render.
     */
    @BindView(R.id.mapSmallFrameLayout)
    FrameLayout mapSmallFrameLayout;
    @BindView(R.id.mapSmallStrokeTextView)
    FixedStrokeTextView mapSmallStrokeTextView;
    @BindView(R.id.mapSmallTextView)
    FixedTextView mapSmallTextView;
    @BindView(R.id.mapStrokeTextView)
    FixedStrokeTextView mapStrokeTextView;
    @BindView(R.id.mapTextView)
    FixedTextView mapTextView;
    @BindView(R.id.modeContainer)
    RelativeLayout modeContainer;
    /**
     * Shared by the text, stroke, shadow and background colour rows; each row appends one swatch
     * per entry.
     */
    int[] presetColors;
    /**
     * Side length of every colour swatch this class creates.
     */
    int colorSize;
    /**
     * Created lazily by updateText and reused. finishGenerate and dismissAndRun therefore dismiss
     * the same instance that was shown.
     */
    LoadingDialog loadingDialog;
    /**
     * Set at each updateText. finishGenerate measures elapsed time from it to keep the dialog
     * visible for at least 600 ms.
     */
    long startTime;
    @BindView(R.id.rlBackground)
    RelativeLayout rlBackground;
    @BindView(R.id.rlColor)
    RelativeLayout rlColor;
    @BindView(R.id.rlColorColor)
    RelativeLayout rlColorColor;
    @BindView(R.id.rlColorGradient)
    RelativeLayout rlColorGradient;
    @BindView(R.id.rlColorSubContainer)
    RelativeLayout rlColorSubContainer;
    @BindView(R.id.rlColorTexture)
    RelativeLayout rlColorTexture;
    @BindView(R.id.rlFont)
    RelativeLayout rlFont;
    @BindView(R.id.rlFontMenu)
    LinearLayout rlFontMenu;
    @BindView(R.id.rlFontSubWordArt)
    RelativeLayout rlFontSubArt;
    @BindView(R.id.rlFontSubBasic)
    RelativeLayout rlFontSubBasic;
    @BindView(R.id.rlMenu)
    RelativeLayout rlMenu;
    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;
    @BindView(R.id.rlRotate)
    RelativeLayout rlRotate;
    @BindViews({R.id.rlRotateMenu1, R.id.rlRotateMenu2, R.id.rlRotateMenu3})
    List<RelativeLayout> rlRotateMenuList;
    @BindView(R.id.rlShadow)
    RelativeLayout rlShadow;
    @BindView(R.id.rlShadowAutoHint)
    RelativeLayout rlShadowAutoHint;
    @BindView(R.id.rlShadowColor)
    RelativeLayout rlShadowColor;
    @BindView(R.id.rlShadowShape)
    RelativeLayout rlShadowShape;
    @BindView(R.id.rlShadowSubContainer)
    RelativeLayout rlShadowSubContainer;
    @BindView(R.id.rlSpacing)
    RelativeLayout rlSpacing;
    @BindView(R.id.rlStroke)
    RelativeLayout rlStroke;
    @BindView(R.id.rlStrokeAutoHint)
    RelativeLayout rlStrokeAutoHint;
    @BindView(R.id.rotateSeekBar1)
    NumberSeekBar rotateSeekBar1;
    @BindView(R.id.rotateSeekBar2)
    NumberSeekBar rotateSeekBar2;
    @BindView(R.id.rotateSeekBar3)
    NumberSeekBar rotateSeekBar3;
    @BindViews({R.id.rotateSeekBar1, R.id.rotateSeekBar2, R.id.rotateSeekBar3})
    List<SeekBar> rotateSeekBarList;
    @BindView(R.id.rvFont)
    RecyclerView rvFont;
    @BindView(R.id.rvFontArt)
    RecyclerView rvFontArt;
    @BindView(R.id.rvGradient)
    RecyclerView rvGradient;
    @BindView(R.id.rvTextContainer)
    RelativeLayout rvTextContainer;
    @BindView(R.id.rvTexture)
    RecyclerView rvTexture;
    // TextView主要用于生成合成图
    StrokeShadowTextView textView;
    @BindView(R.id.shadowAngleSeekBar)
    SeekBar shadowAngleSeekBar;
    @BindView(R.id.shadowBlurSeekBar)
    SeekBar shadowBlurSeekBar;
    @BindView(R.id.shadowOpacitySeekBar)
    SeekBar shadowOpacitySeekBar;
    @BindView(R.id.shadowSizeSeekBar)
    SeekBar shadowSizeSeekBar;
    @BindView(R.id.spacingCharacterSeekBar)
    SeekBar spacingCharacterSeekBar;
    @BindView(R.id.spacingLineSeekBar)
    SeekBar spacingLineSeekBar;
    @BindView(R.id.strokeSeekBar)
    SeekBar strokeSeekBar;
    // 用于展示生成后的bitmap
    MyImageView previewImage;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.toolsMenu)
    LinearLayout toolsMenu;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.topModeBar)
    RelativeLayout topModeBar;
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;
    @BindView(R.id.tvColorColor)
    TextView tvColorColor;
    @BindView(R.id.tvColorGradient)
    TextView tvColorGradient;
    @BindView(R.id.tvColorTexture)
    TextView tvColorTexture;
    @BindView(R.id.tvFontArt)
    TextView tvFontArt;
    @BindView(R.id.tvFontBasic)
    TextView tvFontBasic;
    @BindView(R.id.tvMode)
    TextView tvMode;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;
    @BindView(R.id.tvShadowColor)
    TextView tvShadowColor;
    @BindView(R.id.tvShadowShape)
    TextView tvShadowShape;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    /**
     * Created in initGradientList. Its selection is cleared whenever a plain colour or a texture
     * is applied.
     */
    FillGradientListAdapter gradientAdapter;
    TextTextureListAdapter textureAdapter;
    /**
     * shadowTabs and shadowRLs are filled together in initShadowControls and looked up by the same
     * index.
     */
    List<TextView> shadowTabs = new ArrayList<>();
    List<RelativeLayout> shadowRLs = new ArrayList<>();
    /**
     * colorTabs and colorRLs are index-matched in the order colour, gradient, texture.
     * selectColorTab's analytics branch relies on that order.
     */
    List<TextView> colorTabs = new ArrayList<>();
    List<RelativeLayout> colorRLs = new ArrayList<>();

    /**
     * Builds the sticker and its touch handling once the container has been laid out. It must run
     * only once: stickerView is added to stickerContainer here, and a view can have only one parent.
     */
    private void initSticker() {
        // If the project is not cached or its image has no readable size, nothing below runs. No
        // layer is bound, so onClick keeps ignoring taps.
        if (!loadProject()) {
            return;
        }
        Log.e(TAG, "onProjectSave: initData: Success");
        // Created on the first call only and placed inside container, so the sticker shares the
        // image's coordinate space.
        if (stickerContainer == null) {
            stickerContainer = new FrameLayout(this);
            container.addView(stickerContainer);
        }
        // Sized from the container's measured width and height as they stand at this point.
        RelativeLayout.LayoutParams frameLP = new RelativeLayout.LayoutParams(
                container.getWidth(),
                container.getHeight()
        );
        stickerContainer.setLayoutParams(frameLP);
        stickerContainer.addView(stickerView);
        stickerLayer.isInitialized = false;
        // Default sticker width is the shorter side of the image rectangle minus
        // TextStickerView.handleSize. For example, a 900x600 rect gives 600 minus handleSize.
        int maxWidth = (int) Math.min(imageRect.width, imageRect.height) - TextStickerView.handleSize;
        float maxWidthF = maxWidth;
        // Height follows mapTextView's aspect. With mapTextView at 400x200 (aspect 2) and maxWidth
        // 560, this is 280. A zero-height mapTextView makes the aspect infinite and the height 0.
        int maxHeight = (int) (maxWidthF / ((float) mapTextView.getWidth() / mapTextView.getHeight()));

        if (isModify) {
            // 修改状态，使用intent中传入的位置数据
            LayoutUtils.CropRect rect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");
            float k = imageRect.width / getIntent().getFloatExtra("canvasWidth", imageRect.width);   // the editor's canvas units to this view's pixels
            // Every field of the passed rect is scaled by k. For example, canvasWidth 2000 over
            // imageRect.width 1000 gives k 0.5, so (400, 200, 600, 300) becomes (200, 100, 300,
            // 150). Without the extra, k is 1.
            rect = new LayoutUtils.CropRect(rect.x * k, rect.y * k, rect.width * k, rect.height * k);
            float rotation = getIntent().getFloatExtra("rotation", 0.0F);
            // Width and height are set before init and again after it, so the intent's size wins
            // over anything init assigns.
            stickerLayer.width = rect.wInt();
            stickerLayer.height = rect.hInt();
            stickerLayer.init(maxWidthF, maxHeight, false);
            // Rotation comes straight from the intent in degrees. initRotateControls reads the
            // same extra to position its rotation bar.
            stickerLayer.rotation = rotation;
            stickerLayer.width = rect.wInt();
            stickerLayer.height = rect.hInt();
            stickerLayer.x = rect.x;
            stickerLayer.y = rect.y;
        } else {
            // 使用默认尺寸，居中放置
            stickerLayer.width = maxWidth;
            stickerLayer.height = maxHeight;
            float maxHeightF = maxHeight;
            stickerLayer.init(maxWidthF, maxHeightF, false);
            stickerLayer.width = maxWidth;
            stickerLayer.height = maxHeight;
            // Centres the default box. With a 1000x600 rect and a 560x280 box, x is 220 and y is
            // 160.
            stickerLayer.x = (imageRect.width - maxWidthF) / 2.0F;
            stickerLayer.y = (imageRect.height - maxHeightF) / 2.0F;
        }
        // Pushes the layer geometry and the image bounds into the sticker view. Every later
        // geometry change repeats this call.
        stickerView.bindLayer(stickerLayer, imageRect.width, imageRect.height);
        // region 处理触摸事件
        stickerView.setTouchCallback(new TextStickerView.StickerTouchCallback() {

            @Override
            public void onTouchMove(Layer layer, boolean isMoving, boolean isMovingAfterPinch) {
                LogUtil.log(TAG, "onTouchMoved: sticker>" + stickerView.getX() + ", " + stickerView.getY() + "///" + stickerView.getWidth() + ", " + stickerView.getHeight() + ", " + (float) stickerView.getWidth() / stickerView.getHeight());
                LogUtil.log(TAG, "onTouchMoved: layer>" + layer.x + ", " + layer.y + "///" + layer.width + ", " + layer.height + ", " + (float) layer.width / layer.height + "///" + layer.rotation);
                if (generatedBitmap != null && !generatedBitmap.isRecycled()) {
                    LogUtil.log(TAG, "onTouchMoved:bitmap> " + generatedBitmap.getWidth() + ", " + generatedBitmap.getHeight() + ", " + (float) generatedBitmap.getWidth() / generatedBitmap.getHeight());
                }
                // Copies layer x, y, rotation and size onto previewImage, which shows the
                // generated bitmap, so the bitmap stays aligned with the sticker frame during
                // every move.
                previewImage.setX(layer.x);
                previewImage.setY(layer.y);
                previewImage.setRotation(layer.rotation);
                // previewImage lives in tabContent, a FrameLayout, hence the FrameLayout params
                // cast.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
                lp.width = layer.width;
                lp.height = layer.height;
                previewImage.setLayoutParams(lp);
            }

            @Override
            public void onTransformIgnored(Layer layer) {

            }

            @Override
            public void onTouchStart(Layer layer) {

            }

            @Override
            public void onTouchEnd(Layer layer) {

            }
        });
        // Single tap and the edit handle both open the text input overlay. The delete handle asks
        // whether to abandon the whole edit instead of removing the sticker.
        stickerView.setOperationListener(new TextStickerView.StickerOperationListener() {
            @Override
            public void onDoubleTap(TextStickerView textStickerView) {
                Log.e(TAG, "onStickerDoubleClick: ");
            }

            @Override
            public void onSingleTap(TextStickerView textStickerView, float x, float y) {
                Log.e(TAG, "onStickerClick: ");
                openTextInput();
            }

            @Override
            public void onDeleteClick(TextStickerView textStickerView) {
                Log.e(TAG, "onDeleteClick: ");
                confirmDiscard();
            }

            @Override
            public void onEditClick(TextStickerView textStickerView) {
                openTextInput();
            }
        });
        // endregion

        // region 处理图像缩放
        touchPointView.listener = new TouchPointView.PointTouchListener() {
            // Last pointer position of a one-finger drag; null between gestures.
            PointF lastTouch;

            @Override
            public void onTouchDown(PointF point) {
                lastTouch = point;
            }

            @Override
            public void onTouchUp(PointF point) {
                lastTouch = null;
            }

            @Override
            public void onTouchMove(PointF point) {
                // A move without a preceding down starts from the current point, so its first
                // delta is zero.
                if (lastTouch == null) {
                    lastTouch = point;
                }
                float dx = point.x - lastTouch.x;
                float dy = point.y - lastTouch.y;
                lastTouch = point;

                // A drag moves the layer by the finger's delta in view pixels. The layer is then
                // rebound and the sticker's own move callback is reused, so previewImage follows.
                stickerLayer.x += dx;
                stickerLayer.y += dy;
                stickerView.bindLayer(stickerLayer, imageRect.width, imageRect.height);
                stickerView.getTouchCallback().onTouchMove(stickerLayer, true, true);
            }
        };
        // Two-finger gestures scale about the centre with a fixed aspect, and rotate the sticker
        // and preview together.
        touchPointView.twoTouchListener = new TouchPointView.TwoTouchCallback() {
            float baseX;
            float baseY;
            // Initial aspect taken from the layer when the listener is created. onPinchStart
            // recomputes it from the live size.
            double wh = (double) stickerLayer.width / stickerLayer.height;
            int baseWidth = 0;
            int baseHeight = 0;

            @Override
            public void onPinchStart() {
                // Captures size and position at pinch start. onScale multiplies these base values,
                // so its factor is treated as relative to the start of the pinch, and zoomScale is
                // reset to 1 to match.
                baseWidth = stickerLayer.width;
                baseHeight = stickerLayer.height;
                baseX = stickerLayer.x;
                baseY = stickerLayer.y;
                wh = (double) baseWidth / baseHeight;
                touchPointView.zoomScale = 1.0F;
            }

            @Override
            public void onScale(float scaleFactor) {
                // Width scales and height follows the saved aspect. A 400x200 base with factor 1.5
                // becomes 600x300, giving dw 100 and dh 50; x and y move back by those amounts so
                // the centre stays put.
                stickerLayer.width = (int) (baseWidth * scaleFactor);
                stickerLayer.height = (int) (stickerLayer.width / wh);
                // 从中心进行缩放，同步修改X轴与Y轴坐标
                float dw = (stickerLayer.width - baseWidth) / 2.0F;
                float dh = (stickerLayer.height - baseHeight) / 2.0F;
                stickerLayer.x = baseX - dw;
                stickerLayer.y = baseY - dh;
                // originWidth and originHeight follow the new size, the same way
                // applyGeneratedBitmap sets them after each generation.
                stickerLayer.originWidth = stickerLayer.width;
                stickerLayer.originHeight = stickerLayer.height;
                stickerView.bindLayer(stickerLayer, imageRect.width, imageRect.height);
                stickerView.getTouchCallback().onTouchMove(stickerLayer, false, false);
            }

            @Override
            public boolean onRotate(float dAngle) {
                LogUtil.log(TAG, "onDoubleRotate: " + dAngle);
                // Rotation accumulates each event's delta in degrees. It is applied directly to
                // the sticker and preview views without rebinding the layer, and false is returned
                // to TouchPointView.
                stickerLayer.rotation += dAngle;
                stickerView.setRotation(stickerLayer.rotation);
                previewImage.setRotation(stickerLayer.rotation);
                return false;
            }

            @Override
            public void onPinchEnd() {

            }

            @Override
            public int snapAxis(float rotation, float scale) {
                // Reports 0 for every rotation and scale.
                return 0;
            }
        };
        // endregion

        btnFont.callOnClick();
        binding.tvProgressHint.setVisibility(View.INVISIBLE);
        // First render, after which resetSelectState syncs every panel to textView. The font panel
        // was opened just above, which onClick allows only now that a layer is bound.
        refreshPreview();
        resetSelectState();
    }

    /**
     * 读取项目图片并按容器大小调整布局
     */
    private boolean loadProject() {
        // Returns false when the project is not cached or its image cannot be read; initSticker
        // then skips all sticker setup.
        Project project = DataManager2.getInstance().findCachedProject(projectId);
        if (project == null) {
            return false;
        }
        imagePath = project.getImagePath();
        // Bounds-only decode reads the image size without allocating pixels. outWidth and
        // outHeight stay non-positive when the file cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        LayoutUtils.LayoutSize layoutSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        // Fits the image's aspect inside the container's current size. The result drives the
        // layout below and the sticker sizing in initSticker.
        imageRect = LayoutUtils.fitCenter(layoutSize, (float) options.outWidth / options.outHeight);
        // Doubles the sample size until the decoded width, by integer division, no longer exceeds
        // the fitted width. A 4000 px wide image in a 900 px rect tries 4000, 2000 and 1000, then
        // stops at 8, decoding about 500 px wide.
        int inSampleSize = 1;
        while (imageRect.width < options.outWidth / inSampleSize) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
        ivImage.setImageBitmap(sourceBitmap);
        // Moves and resizes the container to the fitted rectangle, so its children, including the
        // sticker container, use the image's coordinate space.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        rlp.leftMargin = (int) imageRect.x;
        rlp.topMargin = (int) imageRect.y;
        rlp.width = (int) imageRect.width;
        rlp.height = (int) imageRect.height;
        container.setLayoutParams(rlp);

        return true;
    }

    /**
     * True when red, green and blue each differ by less than 3; alpha is not compared. For
     * example, 0xFF000000 and 0xFF020202 match, while 0xFF000000 and 0xFF030000 do not.
     */
    private boolean isSimilarColor(int cur, int colorInt, boolean updateBase) {
        int r = Color.red(cur);
        int g = Color.green(cur);
        int b = Color.blue(cur);
        Color.alpha(cur);
        int r2 = Color.red(colorInt);
        int g2 = Color.green(colorInt);
        int b2 = Color.blue(colorInt);
        Color.alpha(colorInt);
        if (Math.abs(r - r2) < 3 && Math.abs(g - g2) < 3 && Math.abs(b - b2) < 3) {
            return true;
        }
        return false;
    }

    /**
     * 按小图中与背景色相近的边缘，裁剪大图
     */
    private synchronized Bitmap cutoutBitmap(Bitmap origin, Bitmap mappingBitmap, int mappingColor, String fontName) {
        // A missing or recycled bitmap on either side yields null. generateBitmap then only
        // dismisses the dialog and runs its callback.
        if (mappingBitmap == null || mappingBitmap.isRecycled() || origin == null || origin.isRecycled()) {
            return null;
        }
        // Pixels are read row-major, so pixel (i, j) is pixels[width * j + i].
        int[] pixels = new int[origin.getWidth() * origin.getHeight()];
        origin.getPixels(pixels, 0, origin.getWidth(), 0, 0, origin.getWidth(), origin.getHeight());
        isSimilarColor(mappingColor, pixels[1], true);
        int l = 0, t = 0, b = 0, r = 0;
        // Left margin: scans columns left to right across the left half only, stopping at the
        // first column holding any non-background pixel. If none is found, l stays 0.
        outLeft:
        for (int i = 0; i < origin.getWidth() / 2; i++) {
            for (int j = 0; j < origin.getHeight(); j++) {
                if (!isSimilarColor(pixels[origin.getWidth() * j + i], mappingColor, false)) {
                    l = i;
                    break outLeft;
                }
            }
        }
        // Right margin, measured from the right edge: a first content column at i = width - 11
        // gives r = 10. Only the right half is scanned.
        outRight:
        for (int i = origin.getWidth() - 1; i > origin.getWidth() / 2; i--) {
            for (int j = 0; j < origin.getHeight(); j++) {
                if (!isSimilarColor(pixels[origin.getWidth() * j + i], mappingColor, false)) {
                    r = origin.getWidth() - 1 - i;
                    break outRight;
                }
            }
        }
        // Top and bottom scan whole rows. The bottom scan stops before row 0, and either margin
        // stays 0 when every scanned row is background.
        outTop:
        for (int j = 0; j < origin.getHeight(); j++) {
            for (int i = 0; i < origin.getWidth(); i++) {
                if (!isSimilarColor(pixels[origin.getWidth() * j + i], mappingColor, false)) {
                    t = j;
                    break outTop;
                }
            }
        }
        outBottom:
        for (int j = origin.getHeight() - 1; j > 0; j--) {
            for (int i = 0; i < origin.getWidth(); i++) {
                if (!isSimilarColor(pixels[origin.getWidth() * j + i], mappingColor, false)) {
                    b = origin.getHeight() - 1 - j;
                    break outBottom;
                }
            }
        }
        // 预览边界处理，收缩3dp
        int offset = ScreenUtil.dp2px(3.0F);
        // Margins found on the small render are reduced by a 3 dp offset, then scaled by the width
        // ratio. A small width of 100 and a full width of 500 give scale 5, so l = 10 with a 9 px
        // offset becomes 5 on the full render.
        float scale = (float) mappingBitmap.getWidth() / origin.getWidth();
        l = (int) ((l - offset) * scale);
        r = (int) ((r - offset) * scale);
        t = (int) ((t - offset) * scale);
        b = (int) ((b - offset) * scale);
        // Margins that go negative, or reach half the width for left and right or the full height
        // for top and bottom, fall back to 0. A top plus bottom larger than the height drops both,
        // so the crop never gets a negative size.
        if (l < 0 || l >= mappingBitmap.getWidth() / 2) {
            l = 0;
        }
        if (r < 0 || r >= mappingBitmap.getWidth() / 2) {
            r = 0;
        }
        if (t < 0 || t >= mappingBitmap.getHeight()) {
            t = 0;
        }
        if (b < 0 || b >= mappingBitmap.getHeight()) {
            b = 0;
        }
        if (t + b > mappingBitmap.getHeight()) {
            t = 0;
            b = 0;
        }
        Log.e(TAG, "asyncCutoutBitmap: " + mappingBitmap.getWidth() + ", " + mappingBitmap.getHeight() + ", " + mappingColor + "," + pixels[1] + " / " + l + ", " + t + ", " + r + ", " + b);
        // Crops the full render to the content box. A 500x200 render with l 5, t 3, r 8 and b 4
        // gives a 487x193 bitmap.
        return BitmapUtil.cropBitmap(mappingBitmap, l, t, mappingBitmap.getWidth() - l - r, mappingBitmap.getHeight() - t - b);
    }

    /**
     * Runs on a ThreadUtil worker. It snapshots both rendering surfaces, crops the full one to the
     * text, stacks any word-art header and footer images around it, optionally places the result
     * inside a bottom frame image, and posts the final bitmap to applyGeneratedBitmap.
     */
    private void generateBitmap(Runnable r) {
        // Locks on the TAG constant, so requests from quick successive edits compose one after
        // another.
        synchronized (TAG) {
            Log.e(TAG, "asyncGenerateBitmap:2 " + Thread.currentThread().getName());
            // fitTextView has already sized both views and set their text sizes, and scheduled
            // this run 32 ms later so the new layout has been applied.
            Bitmap preview = BitmapUtil.viewToBitmap(mapSmallFrameLayout);
            Bitmap result = BitmapUtil.viewToBitmap(mapFrameLayout);
            Log.e(TAG, "asyncGenerateBitmap:2-1 ");
            // Color.BLACK is the small render's background, set by copyToFillView and
            // copyToStrokeView when isSmall is true. Every non-black pixel therefore counts as
            // text when finding the bounds.
            Bitmap cutoutResult = cutoutBitmap(preview, result, Color.BLACK, textView.fontName);
            Log.e(TAG, "asyncGenerateBitmap:3 ");
            // On failure the loading dialog is still dismissed and the callback still runs, both
            // on the main thread.
            if (cutoutResult == null) {
                ThreadUtil.postToMain(() -> dismissAndRun(r));
                return;
            }
            // The two view snapshots are released once the crop has been taken from them.
            preview.recycle();
            result.recycle();
            Log.e(TAG, "asyncGenerateBitmap:3-0 ");
            // The cropped text width becomes the width every word-art image is scaled to.
            int width = cutoutResult.getWidth();

            // 贴图是否需要更新
            Log.e(TAG, "asyncGenerateBitmap:3-1 ");
            // dirty marks a word-art change. Only then are the header, footer and bottom images
            // reloaded at the current width, after the old ones are released.
            if (textView.dirty) {
                textView.dirty = false;
                textView.recycleBitmaps();
                if (!TextUtils.isEmpty(textView.headerImageName)) {
                    // Header and footer take the text colour's RGB with colorAlpha as the alpha
                    // byte: textColor 0xFF3366CC with colorAlpha 128 gives 0x803366CC. The bottom
                    // image takes backgroundColor unchanged.
                    textView.headerBitmap = TextArtHelper.instance.loadBitmap(textView.headerImageName, width,
                            textView.textColor & 0xffffff | textView.colorAlpha << 24);
                }
                if (!TextUtils.isEmpty(textView.footerImageName)) {
                    textView.footerBitmap = TextArtHelper.instance.loadBitmap(textView.footerImageName, width,
                            textView.textColor & 0xffffff | textView.colorAlpha << 24);
                }
                if (!TextUtils.isEmpty(textView.bottomImageName)) {
                    textView.bottomBitmap = TextArtHelper.instance.loadBitmap(textView.bottomImageName, width, textView.backgroundColor);
                }
            }

            // 合并背景（图片/颜色）与文字
            Bitmap tempBitmap = null;
            Log.e(TAG, "asyncGenerateBitmap:3-2 ");
            // Four layouts: header, text and footer stacked; header above text; text above footer;
            // or the cropped text alone when there is no header or footer image.
            if (!TextUtils.isEmpty(textView.headerImageName) && textView.headerBitmap != null) {
                // 图片上 文字下
                textView.headerBitmap = TextArtHelper.instance.tintBitmap(textView.headerBitmap, 0, textView.textColor & 0xffffff | textView.colorAlpha << 24,
                        textView.fillType == 0 ? null : textView.fillBitmap);
                mapTextView.backgroundBitmap = textView.headerBitmap;
                if (!TextUtils.isEmpty(textView.footerImageName) && textView.footerBitmap != null) {
                    // The footer is re-tinted with mode 1 and the header with mode 0. Each uses
                    // the fill bitmap only when fillType is not 0, and both are re-tinted on every
                    // generation, not only when dirty.
                    textView.footerBitmap = TextArtHelper.instance.tintBitmap(textView.footerBitmap, 1, textView.textColor & 0xffffff | textView.colorAlpha << 24,
                            textView.fillType == 0 ? null : textView.fillBitmap);
                    mapTextView.foregroundBitmap = textView.footerBitmap;

                    // Heights keep each image's aspect at the text width. An 800x200 header, an
                    // 800x100 footer and a 600x300 crop give heights 150 and 75, a 600x525 canvas,
                    // text at y 150 and the footer at y 450.
                    float hScale = (float) mapTextView.backgroundBitmap.getWidth() / mapTextView.backgroundBitmap.getHeight();
                    int height = (int) (width / hScale);
                    int footerHeight = (int) (width / ((float) mapTextView.foregroundBitmap.getWidth() / mapTextView.foregroundBitmap.getHeight()));
                    tempBitmap = Bitmap.createBitmap(width, cutoutResult.getHeight() + height + footerHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tempBitmap);
                    // The background colour is painted only when there is no bottom frame image.
                    // With a frame, the frame step below supplies the backdrop.
                    if (TextUtils.isEmpty(textView.bottomImageName) || textView.bottomBitmap == null) {
                        // 底色
                        canvas.drawColor(textView.backgroundColor);
                    }
                    // 文字
                    canvas.drawBitmap(cutoutResult, 0.0F, height, null);
                    // 上图片
                    canvas.drawBitmap(textView.headerBitmap, 0.0F, 0.0F, null);
                    // 下图片
                    canvas.drawBitmap(textView.footerBitmap, 0.0F, height + cutoutResult.getHeight(), null);
                } else {
                    // Header only: the canvas height is the crop height plus the scaled header
                    // height, and the header is drawn over the top band after the text.
                    int height = (int) (width / ((float) mapTextView.backgroundBitmap.getWidth() / mapTextView.backgroundBitmap.getHeight()));
                    tempBitmap = Bitmap.createBitmap(width, cutoutResult.getHeight() + height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tempBitmap);
                    if (TextUtils.isEmpty(textView.bottomImageName) || textView.bottomBitmap == null) {
                        // 底色
                        canvas.drawColor(textView.backgroundColor);
                    }
                    // 文字
                    canvas.drawBitmap(cutoutResult, 0.0F, height, null);
                    // 上图片
                    canvas.drawBitmap(textView.headerBitmap, 0.0F, 0.0F, null);
                }
            } else if (!TextUtils.isEmpty(textView.footerImageName) && textView.footerBitmap != null) {
                // 文字上 图片下
                textView.footerBitmap = TextArtHelper.instance.tintBitmap(textView.footerBitmap, 1, textView.textColor & 0xffffff | textView.colorAlpha << 24,
                        textView.fillType == 0 ? null : textView.fillBitmap);
                mapTextView.foregroundBitmap = textView.footerBitmap;

                // Footer only: text sits at the top and the footer directly under the crop.
                int height = (int) (width / ((float) mapTextView.foregroundBitmap.getWidth() / mapTextView.foregroundBitmap.getHeight()));
                tempBitmap = Bitmap.createBitmap(width, cutoutResult.getHeight() + height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tempBitmap);
                if (TextUtils.isEmpty(textView.bottomImageName) || textView.bottomBitmap == null) {
                    // 底色
                    canvas.drawColor(textView.backgroundColor);
                }
                // 文字
                canvas.drawBitmap(cutoutResult, 0.0F, 0.0F, null);
                // 下图片
                canvas.drawBitmap(textView.footerBitmap, 0.0F, cutoutResult.getHeight(), null);
            }
            Log.e(TAG, "asyncGenerateBitmap:3-3 ");
            Bitmap finalBitmap;
            // Without word-art images, the cropped text is the result as it stands.
            if (tempBitmap == null) {
                finalBitmap = cutoutResult;
            } else {
                finalBitmap = tempBitmap;
            }
            // Frame step: the output canvas takes the frame's aspect and is just large enough to
            // contain finalBitmap along the matching side.
            if (!TextUtils.isEmpty(textView.bottomImageName) && textView.bottomBitmap != null) {
                // 底图边框
                textView.bottomBitmap = TextArtHelper.instance.tintBitmap(textView.bottomBitmap, 2, textView.backgroundColor, null);
                mapTextView.overlayBitmap = textView.bottomBitmap;
                float frameScale = (float) mapTextView.overlayBitmap.getWidth() / mapTextView.overlayBitmap.getHeight();
                int framedWidth, framedHeight;
                // Content at least as wide as the frame aspect keeps its width, so a 600x525
                // result in a square frame gives a 600x600 canvas. A 300x600 result is narrower
                // and keeps its height, also giving 600x600.
                if ((float) finalBitmap.getWidth() / finalBitmap.getHeight() >= frameScale) {
                    framedWidth = finalBitmap.getWidth();
                    framedHeight = (int) (framedWidth / frameScale);
                } else {
                    framedHeight = finalBitmap.getHeight();
                    framedWidth = (int) (framedHeight * frameScale);
                }
                Log.e(TAG, "asyncGenerateBitmap:3-4 ");
                Bitmap framedBitmap = Bitmap.createBitmap(framedWidth, framedHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(framedBitmap);
                Matrix frameMatrix = new Matrix();
                float framedWidthF = framedWidth;
                // The same factor, taken from the width, is used on both axes. Because
                // framedWidth/framedHeight follows the frame aspect, the frame fills the canvas up to
                // rounding.
                frameMatrix.setScale(framedWidthF / mapTextView.overlayBitmap.getWidth(), framedWidthF / mapTextView.overlayBitmap.getWidth());
                canvas.drawBitmap(mapTextView.overlayBitmap, frameMatrix, null);
                Log.e(TAG, "asyncGenerateBitmap:3-5 ");
                // 文字按边框的内边距缩放后居中
                float[] insets = TextArtHelper.instance.findItem(textView.fontFile).bottomInsets();
                // The content's share of the frame is 1 minus insets[0] and insets[2]. Values
                // under 0.5 get 0.1 added, and a result outside 0..1 leaves the scale at 1. For
                // example, 0.2 and 0.2 give 0.6, 0.3 and 0.3 give 0.5, and 0.6 and 0.6 give -0.1,
                // which is ignored.
                float inset = 1.0F;
                if (insets != null) {
                    float value = 1.0F - insets[0] - insets[2];
                    // 适当扩边
                    if (value < 0.5) {
                        value = (float) (value + 0.1);
                    }
                    // 异常值过滤
                    if (!(value < 0.0F) && !(value > 1.0F)) {
                        inset = value;
                    }
                }
                Log.e(TAG, "asyncGenerateBitmap: inset scale" + inset);
                Matrix matrix = new Matrix();
                // preScale applies the inset scale before the translation, so the scaled content
                // is centred. A 600x600 canvas, a 600x525 result and inset 0.6 give a 360x315
                // image offset by (120, 142.5).
                matrix.setTranslate((framedWidthF - finalBitmap.getWidth() * inset) / 2.0F, (framedHeight - finalBitmap.getHeight() * inset) / 2.0F);
                matrix.preScale(inset, inset);
                Log.e(TAG, "asyncGenerateBitmap:3-6 ");
                canvas.drawBitmap(finalBitmap, matrix, null);
                Log.e(TAG, "asyncGenerateBitmap:3-7 ");
                // The pre-frame bitmap, which may be cutoutResult itself, is recycled once drawn,
                // and the framed bitmap becomes the result.
                if (finalBitmap != framedBitmap) {
                    finalBitmap.recycle();
                }
                finalBitmap = framedBitmap;
            }
            Log.e(TAG, "asyncGenerateBitmap:4 ");
            // Releases the crop unless it is the bitmap being returned. The isRecycled check
            // covers the case where the frame step has already recycled it.
            if (cutoutResult != finalBitmap && !cutoutResult.isRecycled()) {
                cutoutResult.recycle();
            }
            Log.e(TAG, "asyncGenerateBitmap:5 ");
            Bitmap bitmapToApply = finalBitmap;
            // View updates must run on the main thread, so the result is handed over there. The
            // local copy exists because the lambda can capture only effectively final variables.
            ThreadUtil.postToMain(() -> applyGeneratedBitmap(bitmapToApply, r));
        }
    }

    /**
     * Failure path from generateBitmap: closes the dialog if one exists and still runs the
     * caller's callback.
     */
    private void dismissAndRun(Runnable run) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        run.run();
    }

    /**
     * Main-thread half of generation: shows the new bitmap, then refits the sticker to its aspect.
     */
    private void applyGeneratedBitmap(Bitmap bitmap, Runnable r) {
        // The view switches to the new bitmap before the old one is recycled, so it never holds a
        // recycled bitmap.
        previewImage.setImageBitmap(bitmap);
        Log.e(TAG, "asyncGenerateBitmap:6 ");
        if (generatedBitmap != null && !generatedBitmap.isRecycled()) {
            generatedBitmap.recycle();
        }
        Log.e(TAG, "asyncGenerateBitmap:7 ");
        generatedBitmap = bitmap;
        Log.e(TAG, "asyncGenerateBitmap:8 ");
        // The new bitmap's aspect drives the sticker size. In mode 0, a width of 400 and aspect
        // 2.5 give height 160. In mode 1, a height of 160 and aspect 2 give width 320.
        float wh = (float) generatedBitmap.getWidth() / generatedBitmap.getHeight();
        Log.e(TAG, "onCreate: whScale = " + wh + ", " + stickerLayer.text);
        if (generateMode == 1) {
            stickerLayer.width = (int) (stickerLayer.height * wh);
        } else {
            stickerLayer.height = (int) (stickerLayer.width / wh);
        }
        stickerLayer.originWidth = stickerLayer.width;
        stickerLayer.originHeight = stickerLayer.height;
        Log.e(TAG, "asyncGenerateBitmap:9 ");
        // Receives generateMode before it is reset, so the sticker view knows which side was held.
        stickerView.updateLocationWithInnerLayer(generateMode);
        Log.e(TAG, "asyncGenerateBitmap:10 ");
        // Later generations fall back to keeping the width unless a handler sets the mode again.
        generateMode = 0;
        // finishGenerate runs 32 ms later, after the sticker view has had a frame to update.
        ThreadUtil.postToMainDelayed(() -> finishGenerate(r), 32L);
    }

    private void startGenerate(Runnable r) {
        // Single entry point fitTextView uses to start composition.
        generateBitmapAsync(r);
    }

    /**
     * Only the hand-off to the worker is synchronized here; generateBitmap takes its own lock.
     */
    private synchronized void generateBitmapAsync(Runnable r) {
        Log.e(TAG, "asyncGenerateBitmap:1 " + Thread.currentThread().getName());
        ThreadUtil.execute(() -> generateBitmap(r));
    }

    /**
     * Runs the caller's callback first, then keeps the loading dialog on screen until at least 600
     * ms after updateText began. 200 ms of work means dismissal 400 ms later, while 700 ms, or a
     * negative elapsed time, dismisses at once.
     */
    private void finishGenerate(Runnable r) {
        r.run();
        Log.e(TAG, "asyncGenerateBitmap:11 ");
        long useTime = System.currentTimeMillis() - startTime;
        if (useTime <= 500L && useTime >= 0L) {
            ThreadUtil.postToMainDelayed(() -> dismissLoadingDialog(), 600L - useTime);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Log.e(TAG, "asyncGenerateBitmap:12 ");
        }
    }

    private void dismissLoadingDialog() {
        // Delayed half of finishGenerate's minimum-display rule.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Log.e(TAG, "asyncGenerateBitmap:13 ");
    }

    /**
     * 更新各TextView参数，随后计算字号并合成贴图
     */
    private synchronized void updateText(Runnable r) {
        Log.e(TAG, "asyncTextView: \u5f00\u59cb\u6784\u5efa" + Thread.currentThread().getName());
        // One dialog instance is kept for all refreshes.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The dialog is shown, and made non-cancelable, only for the load states 1 and 2 that
        // TextArtHelper reports for textView. Otherwise generation runs without it.
        if (TextArtHelper.instance.getLoadState(textView) == 1 || TextArtHelper.instance.getLoadState(textView) == 2) {
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }
        // Start of the timing finishGenerate uses for the minimum dialog time.
        startTime = System.currentTimeMillis();
        // 初始化赋值
        copyToPreview(fixedTextView, textView);
        // The small views get a white-on-black copy for bound detection, and the full views get
        // the real colours. Both pairs share text, font, spacing and shadow, so their layouts
        // match in shape.
        copyToFillView(mapSmallTextView, textView, true);
        copyToStrokeView(mapSmallStrokeTextView, textView, true);
        copyToFillView(mapTextView, textView, false);
        copyToStrokeView(mapStrokeTextView, textView, false);

        // Base size 50 is the reference that fitTextView receives; the real size is scaled from
        // the width measured at this size.
        fixedTextView.getPaint().setTextSize(50);
        fixedTextView.invalidate();

        Log.e(TAG, "asyncTextView: \u521d\u59cb\u5316\u8d4b\u503c\u5b8c\u6210");
        // The 16 ms delay lets fixedTextView lay out at size 50 before its width and height are
        // read.
        fixedTextView.postDelayed(() -> fitTextView(50, r), 16L);
    }

    /**
     * Chooses a width, height and font size for the full and small rendering views from
     * fixedTextView's shape, then schedules composition. When the measurement is unusable, it only
     * runs the callback.
     */
    private void fitTextView(int baseSize, Runnable r) {
        // 参考fixedTextView的宽高，进行比较
        int baseWidth = fixedTextView.getWidth();
        int baseHeight = fixedTextView.getHeight();
        // Aspect of the text block at size 50; both rendering views keep it.
        float scale = (float) baseWidth / baseHeight;

        int currentWidth = container.getWidth();
        int currentHeight = (int) ((float) currentWidth / scale);

        // Scales the font so the text spans 80% of the container width. A 250x100 measurement in a
        // 1000 px container gives size 1000 * 50 / 250 * 0.8 = 160 and a 1000x400 view.
        float fitSize = (float) currentWidth * baseSize / baseWidth * 0.8F;
        Log.e(TAG, "asyncTextView: fitSize =" + fitSize + ", height = " + currentHeight);
        // A zero measured width or height makes these values NaN or infinite. Then no resize or
        // generation happens and r runs directly.
        if (!Float.isNaN(fitSize) && !Float.isInfinite(fitSize)) {
            try {
                // 判断高度是否超出
                int finalHeight = MyApplication.contentHeight - MyApplication.statusBarHeight - MyApplication.navigationBarHeight;
                float ratio = (float) container.getWidth() / finalHeight;
                String content = mapTextView.getText().toString();
                // Text narrower than the container-to-screen ratio has its width divided by 1.5
                // until the height fits or the width drops below 50. With width 1000, available
                // height 2000 (ratio 0.5) and aspect 0.25, width 666 gives height 2664, then 444
                // gives 1776 and stops.
                while (scale < ratio && currentWidth >= 50) {
                    currentWidth = (int) (currentWidth / 1.5);
                    currentHeight = (int) ((float) currentWidth / scale);
                    fitSize = (float) currentWidth * baseSize / baseWidth * 0.8F;
                    if (currentHeight < finalHeight) {
                        break;
                    }
                }

                // 判断文字中的表情符号
                if (Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]")
                        .matcher(content).find()) {
                    // When the text contains a character in the ranges above, the width keeps
                    // shrinking by 1.5 until the font size is below 100. For example, 160 becomes
                    // about 106.7 and then about 71.
                    while (!(fitSize < 100.0F)) {
                        currentWidth = (int) (currentWidth / 1.5);
                        currentHeight = (int) ((float) currentWidth / scale);
                        fitSize = (float) currentWidth * baseSize / baseWidth * 0.8F;
                    }
                }
            } catch (Exception e) {
            }

            // 调整View大小
            ViewGroup.LayoutParams lp1 = mapTextView.getLayoutParams();
            // The full view takes the chosen size.
            lp1.width = currentWidth;
            lp1.height = currentHeight;
            Log.e(TAG, "asyncTextView: " + mapTextView.getWidth() + ", " + mapTextView.getPaint().getTextSize() + "/" + currentWidth + ", " + fitSize);
            ViewGroup.LayoutParams lp2 = mapSmallTextView.getLayoutParams();
            // The small view is at most 100 dp wide, keeps the same aspect, and scales its font by
            // the same ratio. With 1000 px chosen, 100 dp equal to 300 px and aspect 2.5, it is
            // 300x120 with font size 160 * 300 / 1000 = 48.
            lp2.width = Math.min(ScreenUtil.dp2px(100.0F), currentWidth);
            lp2.height = (int) (lp2.width / scale);
            // 字号计算
            mapTextView.getPaint().setTextSize(fitSize);
            // The stroke view drawn with mapTextView gets the same size, so outline and fill line
            // up.
            mapTextView.strokeView.getPaint().setTextSize(fitSize);
            mapTextView.setLayoutParams(lp1);
            mapSmallTextView.getPaint().setTextSize(fitSize * lp2.width / currentWidth);
            mapSmallTextView.strokeView.getPaint().setTextSize(mapSmallTextView.getPaint().getTextSize());
            mapSmallTextView.setLayoutParams(lp2);
            // Both frames are invalidated and re-laid out, so the snapshot in generateBitmap sees
            // the new sizes.
            mapSmallFrameLayout.invalidate();
            mapSmallFrameLayout.requestLayout();

            mapFrameLayout.invalidate();
            mapFrameLayout.requestLayout();

            Log.e(TAG, "asyncTextView: \u7ed8\u5236-" + Thread.currentThread().getName());
            // 用于合成bitmap
            mapFrameLayout.postDelayed(() -> startGenerate(r), 32L);
            // Composition runs r when it finishes, so r must not also run here.
            return;
        }
        // Fallback when the measurement gave no usable size.
        r.run();
    }

    /**
     * 复制文字参数到描边层
     */
    private void copyToStrokeView(FixedStrokeTextView mapStrokeTextView, StrokeShadowTextView tv, boolean isSmall) {
        // Null guard for the view; copyToFillView has no such guard.
        if (mapStrokeTextView == null) {
            return;
        }
        mapStrokeTextView.setText(tv.getText());
        mapStrokeTextView.typeface = tv.typeface;
        mapStrokeTextView.setTypeface(mapStrokeTextView.typeface);
        mapStrokeTextView.setGravity(tv.getGravity());
        // The small copy is drawn in white, like the fill view, so both layers read as text
        // against the black background.
        if (isSmall) {
            mapStrokeTextView.setTextColorWithAlpha(Color.WHITE, tv.colorAlpha);
        } else {
            mapStrokeTextView.setTextColorWithAlpha(tv.outlineColor, tv.colorAlpha);
        }
        // Fill fields are plain reference assignments, so the stroke view draws with textView's
        // own fill bitmap.
        mapStrokeTextView.fillName = tv.fillImage;
        mapStrokeTextView.fillSource = tv.fillType;
        mapStrokeTextView.fillBitmap = tv.fillBitmap;
        // Outline size goes through setOutlineSize here, while copyToFillView assigns the field
        // directly.
        mapStrokeTextView.setOutlineSize(tv.outlineSize);
        // 阴影
        mapStrokeTextView.shadowColor = tv.shadowColor;
        mapStrokeTextView.shadowX = tv.shadowX;
        mapStrokeTextView.shadowY = tv.shadowY;
        mapStrokeTextView.shadowBlur = tv.shadowBlur;
        // shadowRadius receives textView.shadowDistance. buildTextLayer and applyLayer use the
        // same pairing with TextLayer.shadowRadius.
        mapStrokeTextView.shadowRadius = tv.shadowDistance;
        mapStrokeTextView.shadowAlpha = tv.shadowAlpha;
        // 间距
        mapStrokeTextView.setLineSpacing(0.0F, tv.getLineSpacingMultiplier());
        // Line spacing is copied as a multiplier with no added extra, and letter spacing as is,
        // the same as everywhere else in this class.
        mapStrokeTextView.setLetterSpacing(tv.getLetterSpacing());
        // 背景
        if (isSmall) {
            // The black background on the small copy is what cutoutBitmap treats as empty space.
            mapStrokeTextView.backgroundColor = Color.BLACK;
        } else {
            mapStrokeTextView.backgroundColor = tv.backgroundColor;
        }
        // Word-art names go under different field names here: headerImageName to bottomText, bottomImageName to
        // rightText, footerImageName to leftText, fontFile to topText. copyToFillView uses the same
        // pairing, and onConfirmClick and confirmText read mapTextView.topText.
        mapStrokeTextView.bottomText = tv.headerImageName;
        mapStrokeTextView.rightText = tv.bottomImageName;
        mapStrokeTextView.leftText = tv.footerImageName;
        mapStrokeTextView.topText = tv.fontFile;
        // Horizontal scrolling stops automatic wrapping, so lines break only at the newline
        // characters that onTextInputDone inserts.
        mapStrokeTextView.setHorizontallyScrolling(true);
        mapStrokeTextView.invalidate();
    }

    /**
     * 复制文字参数到填充层
     */
    private void copyToFillView(FixedTextView mTextView, StrokeShadowTextView tv, boolean isSmall) {
        // Same copy as copyToStrokeView but for the fill layer, plus the outline colour.
        mTextView.setText(tv.getText());
        mTextView.typeface = tv.typeface;
        mTextView.setTypeface(mTextView.typeface);
        mTextView.setGravity(tv.getGravity());
        if (isSmall) {
            mTextView.setTextColorWithAlpha(Color.WHITE, tv.colorAlpha);
        } else {
            mTextView.setTextColorWithAlpha(tv.textColor, tv.colorAlpha);
        }
        mTextView.fillName = tv.fillImage;
        mTextView.fillSource = tv.fillType;
        mTextView.fillBitmap = tv.fillBitmap;
        mTextView.outlineSize = tv.outlineSize;
        if (isSmall) {
            // The small copy gets white text with a red outline on black. Every non-black pixel,
            // outline included, counts toward the bounds in cutoutBitmap.
            mTextView.setOutlineColor(Color.RED);
        } else {
            mTextView.setOutlineColor(tv.outlineColor);
        }
        // 阴影
        mTextView.shadowColor = tv.shadowColor;
        mTextView.shadowX = tv.shadowX;
        mTextView.shadowY = tv.shadowY;
        mTextView.shadowBlur = tv.shadowBlur;
        mTextView.shadowRadius = tv.shadowDistance;
        mTextView.shadowAlpha = tv.shadowAlpha;
        // 间距
        mTextView.setLineSpacing(0.0F, tv.getLineSpacingMultiplier());
        mTextView.setLetterSpacing(tv.getLetterSpacing());
        // 背景
        if (isSmall) {
            mTextView.backgroundColor = Color.BLACK;
        } else {
            mTextView.backgroundColor = tv.backgroundColor;
        }
        mTextView.bottomText = tv.headerImageName;
        mTextView.rightText = tv.bottomImageName;
        mTextView.leftText = tv.footerImageName;
        mTextView.topText = tv.fontFile;
        mTextView.setHorizontallyScrolling(true);
        mTextView.invalidate();
    }

    /**
     * 复制文字参数到用于测量的TextView
     */
    private void copyToPreview(FixedTextView mTextView, StrokeShadowTextView tv) {
        // Copies text, font, gravity, outline size, shadow values, spacing and background colour,
        // but no text colour, fill or word-art names; fitTextView reads only this view's measured
        // size.
        mTextView.setText(tv.getText());
        mTextView.typeface = tv.typeface;
        mTextView.setTypeface(mTextView.typeface);
        mTextView.setGravity(tv.getGravity());
        mTextView.outlineSize = tv.outlineSize;
        mTextView.shadowX = tv.shadowX;
        mTextView.shadowY = tv.shadowY;
        mTextView.shadowBlur = tv.shadowBlur;
        mTextView.shadowRadius = tv.shadowDistance;
        mTextView.shadowAlpha = tv.shadowAlpha;
        mTextView.setLineSpacing(0.0F, tv.getLineSpacingMultiplier());
        mTextView.setLetterSpacing(tv.getLetterSpacing());
        mTextView.backgroundColor = tv.backgroundColor;
        mTextView.setHorizontallyScrolling(true);
        mTextView.invalidate();
    }

    private synchronized void refreshPreview() {
        // Runs the full update and composition with a completion that only logs. Handlers that
        // must record undo after the new size is known call updateText directly with their own
        // completion.
        updateText(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: \u6267\u884c\u5b8c\u6bd5 ");
            }
        });
    }

    private TextLayer buildTextLayer() {
        TextLayer layer = new TextLayer();
        // Before initSticker binds a layer, this returns a default TextLayer and leaves
        // stickerLayer untouched.
        if (stickerView == null || stickerView.getLayer() == null) {
            return layer;
        }
        // Style fields come from textView, and geometry from the sticker view's bound layer.
        layer.text = textView.getText().toString();
        layer.textFont = textView.fontName;
        layer.gravity = textView.getGravity();
        // 文字颜色
        layer.color = textView.textColor;
        layer.textColorImg = textView.fillImage;
        layer.textColorMode = textView.fillType;
        layer.textColorAlpha = textView.colorAlpha;
        // 描边
        layer.outlineSize = textView.outlineSize;
        layer.outlineColor = textView.outlineColor;
        // 阴影
        layer.shadowColor = textView.shadowColor;
        layer.shadowX = textView.shadowX;
        layer.shadowY = textView.shadowY;
        layer.shadowBlur = textView.shadowBlur;
        // shadowDistance is stored as shadowRadius and shadowAlpha as shadowOpacity; applyLayer
        // reverses both.
        layer.shadowRadius = textView.shadowDistance;
        layer.shadowOpacity = textView.shadowAlpha;
        // 排版
        layer.lineSpacingMult = textView.getLineSpacingMultiplier();
        layer.letterSpacing = textView.getLetterSpacing();
        layer.backgroundColor = textView.backgroundColor;
        // layout
        layer.x = stickerView.getLayer().x;
        layer.y = stickerView.getLayer().y;
        layer.width = stickerView.getLayer().width;
        layer.height = stickerView.getLayer().height;
        layer.rotation = stickerView.getLayer().rotation;
        layer.originWidth = stickerView.getLayer().originWidth;
        layer.originHeight = stickerView.getLayer().originHeight;
        // 艺术字贴图
        layer.headerImageName = textView.headerImageName;
        layer.footerImageName = textView.footerImageName;
        layer.bottomImageName = textView.bottomImageName;
        // fontFile is stored as wordartName, and needsRefresh and textTag as the local-font flag
        // and path. applyLayer maps them back the same way.
        layer.wordartName = textView.fontFile;
        layer.importFontFromLocal = textView.needsRefresh;
        layer.importFontLocalPath = textView.textTag;
        // Side effect: every snapshot is also copied into stickerLayer, so the layer that the
        // touch handlers and applyGeneratedBitmap edit carries the latest style.
        stickerLayer.copyFromTextLayer(layer);
        return layer;
    }

    private void saveAndExit() {
        // Saving starts 32 ms later on the main thread.
        previewImage.postDelayed(() -> showSaving(), 32L);
    }

    /**
     * ButterKnife routes these ids here. Each bottom-tab case marks its button, brings its panel
     * to the front of modeContainer, takes a currentLayer snapshot and flashes the panel name in
     * tvProgressHint.
     */
    @OnClick({R.id.ivBack, R.id.ivDone, R.id.btnFont, R.id.btnColor, R.id.btnStroke, R.id.btnShadow, R.id.btnSpacing, R.id.btnBackground, R.id.rlShadowAutoHint, R.id.rlStrokeAutoHint, R.id.ivExpand, R.id.ivDonePop, R.id.ivUndoPop, R.id.ivRedoPop})
    public void onClick(View view) {
        // Clicks are dropped until initSticker has bound a layer to stickerView.
        if (stickerView == null || stickerView.getLayer() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnBackground:
                selectBottomTab(btnBackground);
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u80cc\u666f");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Background);
                rlBackground.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlBackground);
                currentLayer = buildTextLayer();
                binding.tvProgressHint.setVisibility(View.VISIBLE);
                binding.tvProgressHint.setText(getString(R.string.Background));
                // Each tab posts its own hide after 1000 ms, and all six hide the same
                // tvProgressHint.
                ThreadUtil.postToMainDelayed(() -> hideBackgroundHint(), 1000L);
                break;
            case R.id.btnColor:
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u989c\u8272");
                selectBottomTab(btnColor);
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Color);
                rlColor.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlColor);
                currentLayer = buildTextLayer();
                binding.tvProgressHint.setVisibility(View.VISIBLE);
                binding.tvProgressHint.setText(getString(R.string.Color));
                ThreadUtil.postToMainDelayed(() -> hideColorHint(), 1000L);
                break;
            case R.id.btnFont:
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u5b57\u4f53");
                selectBottomTab(btnFont);
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Font);
                rlFont.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlFont);
                binding.tvProgressHint.setVisibility(View.VISIBLE);
                binding.tvProgressHint.setText(getString(R.string.Font));
                ThreadUtil.postToMainDelayed(() -> hideFontHint(), 1000L);
                currentLayer = buildTextLayer();
                break;
            case R.id.btnShadow:
                selectBottomTab(btnShadow);
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u9634\u5f71");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Shadow);
                rlShadow.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlShadow);
                currentLayer = buildTextLayer();
                binding.tvProgressHint.setVisibility(View.VISIBLE);
                binding.tvProgressHint.setText(getString(R.string.Shadow));
                ThreadUtil.postToMainDelayed(() -> hideShadowHint(), 1000L);
                break;
            case R.id.btnSpacing:
                selectBottomTab(btnSpacing);
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u95f4\u8ddd");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Spacing);
                rlSpacing.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlSpacing);
                currentLayer = buildTextLayer();
                binding.tvProgressHint.setVisibility(View.VISIBLE);
                binding.tvProgressHint.setText(getString(R.string.Spacing));
                ThreadUtil.postToMainDelayed(() -> hideSpacingHint(), 1000L);
                break;
            case R.id.btnStroke:
                selectBottomTab(btnStroke);
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u5b57\u8fb9");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Stroke);
                rlStroke.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlStroke);
                currentLayer = buildTextLayer();
                binding.tvProgressHint.setVisibility(View.VISIBLE);
                binding.tvProgressHint.setText(getString(R.string.Stroke));
                ThreadUtil.postToMainDelayed(() -> hideStrokeHint(), 1000L);
                break;
            case R.id.ivBack:
                confirmDiscard();
                break;
            case R.id.ivDone:
                onConfirmClick();
                break;
            case R.id.ivDonePop:
                onConfirmClick();
                break;
            case R.id.ivExpand:
                // Toggles the font list area; ivExpand is marked selected while the area is
                // collapsed.
                setTextContainerVisible(rvTextContainer.getVisibility() != View.VISIBLE);
                break;
            case R.id.ivRedoPop:
                // Pop-up undo and redo go through the same TextUndoManager listener as ivUndo and
                // ivRedo.
                TextUndoManager.instance.redo();
                break;
            case R.id.ivUndoPop:
                TextUndoManager.instance.undo();
                break;
            case R.id.rlShadowAutoHint:
                rlShadowAutoHint.setVisibility(View.GONE);
                break;
            case R.id.rlStrokeAutoHint:
                rlStrokeAutoHint.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void onConfirmClick() {
        // The gate applies only when the current font or fill needs Pro access.
        if (!hasProAccess()) {
            if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                // With no free use left, the VIP screen opens and nothing is saved. Its last
                // argument is 1 when word art is applied (mapTextView.topText holds fontFile) and
                // 0 otherwise.
                VipActivity.launchWithMenu(this, true, 2, !TextUtils.isEmpty(mapTextView.topText) ? 1 : 0);
                return;
            }
            // A true return means the free-limit dialog took over, and confirmation then happens
            // from its dismiss callback. A false return falls through and saves now.
            if (FreeLimitDialog.showGifThenShare(this, di -> onFreeLimitDismissed(di))) {
                return;
            }
        }
        confirmText();
    }

    /**
     * 当前字体和填充是否可以使用（Pro内容需要已购买）
     */
    private boolean hasProAccess() {
        // The font check applies only to a font marked pro == 1 while the user is not VIP; shop
        // 9's fields then decide.
        TextFontItem fontItem = TextFontHelper.instance.findFont(textView.fontName);
        if (fontItem != null && fontItem.pro == 1 && !BillingManager.isVip()) {
            Shop shop = ConfigManager.getInstance().getShopById(9);
            if (shop == null) {
                return false;
            }
            int showState = shop.getShowState();
            // With shop state 0, access needs the shop's sku to be purchased. With any other
            // state, access needs showState 0. A missing shop denies access.
            if (shop.state == 0) {
                if (!BillingManager.isPurchased(shop.sku)) {
                    return false;
                }
            } else if (showState != 0) {
                return false;
            }
        }
        // Fill checks: gradient (1) and texture (2) items marked pro need VIP. Plain colour, an
        // unknown fill name or a non-pro item passes.
        int fillType = textView.fillType;
        if (fillType == 1) {
            FillItem item = FillHelper.INSTANCE.findGradient(textView.fillImage);
            if (item != null && item.pro && !BillingManager.isVip()) {
                return false;
            }
        } else if (fillType == 2) {
            FillItem item = FillHelper.INSTANCE.findTexture(textView.fillImage);
            if (item != null && item.pro && !BillingManager.isVip()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 确认输出文字
     */
    private void confirmText() {
        EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57", "\u6587\u5b57\u786e\u5b9a");
        // 字体
        if (!TextUtils.isEmpty(mapTextView.topText)) {
            EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u827a\u672f\u5b57\u4f53_\u4fdd\u5b58" + mapTextView.topText);
            EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u827a\u672f\u5b57\u4f53\u786e\u5b9a");
        } else {
            EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u666e\u901a\u5b57\u4f53\u786e\u5b9a");
        }
        // Saving runs after the analytics, which are chosen by whether mapTextView.topText holds a
        // word-art name.
        saveAndExit();
    }

    private void onFreeLimitDismissed(DialogInterface dialogInterface) {
        confirmText();
    }

    private void showSaving() {
        // A dialog separate from loadingDialog covers the save. saveBitmapTask runs on a worker
        // and dismisses it.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        ThreadUtil.execute(() -> saveBitmapTask(dialog));
    }

    private void saveBitmapTask(LoadingDialog dialog) {
        // The saved image is whatever previewImage currently draws, at its current on-screen size.
        Bitmap bitmap = BitmapUtil.viewToBitmap(previewImage);
        // A null snapshot is reported as a memory problem, and the activity stays open.
        if (bitmap == null) {
            ThreadUtil.postToMain(() -> {
                dialog.dismiss();
                ToastUtil.show(R.string.MemoryLimited);
            });
            return;
        }
        // The file name is a FileUtils timestamp appended to the cache path for ".temp";
        // saveBitmapAsPng writes the PNG there.
        String targetPath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
        FileUtils.saveBitmapAsPng(bitmap, targetPath);
        // Finishing touches the intent and result, so it is posted back to the main thread.
        ThreadUtil.postToMain(() -> onBitmapSaved(dialog, targetPath));
    }

    private void onBitmapSaved(LoadingDialog dialog, String targetPath) {
        dialog.dismiss();
        finishWithResult(targetPath);
    }

    /**
     * Stores the final layer in TextUndoManager.targetLayer, which onCreate reapplies when reopened
     * with isModify. The result is set and the activity finished only if the intent's projectId
     * still finds a cached project. projectId is removed from the intent, so a second call reads
     * the default 0.
     */
    private void finishWithResult(String path) {
        TextLayer layer = buildTextLayer();
        float k = getIntent().getFloatExtra("canvasWidth", imageRect.width) / imageRect.width;   // back to the editor's canvas units
        // Geometry goes back to the caller's canvas units. canvasWidth 2000 over an imageRect
        // width of 1000 gives k 2, so a 300x150 layer at (200, 100) becomes 600x300 at (400, 200).
        // Rotation is unchanged.
        layer.x *= k;
        layer.y *= k;
        // Sizes are rounded to whole pixels, while x and y stay float.
        layer.width = Math.round(layer.width * k);
        layer.height = Math.round(layer.height * k);
        // Stored before the project check, so it is set even when no result follows.
        TextUndoManager.instance.targetLayer = layer;
        Project project;
        if (getIntent() != null) {
            Intent intent = getIntent();
            long id = intent.getLongExtra("projectId", 0L);
            intent.removeExtra("projectId");
            project = DataManager2.getInstance().findCachedProject(id);
        } else {
            project = null;
        }
        // Only a found project produces RESULT_OK with isModify and the image path. Otherwise the
        // activity stays open.
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("isModify", isModify);
            intent.putExtra("imagePath", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of finishing at once.
        confirmDiscard();
    }

    private void confirmDiscard() {
        TipsLeftRightDialog dialog = TipsLeftRightDialog.newInstance(this);
        dialog.show();
        // Texts are set after show. The left button (ok) finishes without a result, and the right
        // one (cancel) only closes the dialog.
        dialog.setTexts(getString(R.string.Do_you_want_to_give_up_text), getString(R.string.ok), getString(R.string.cancel));
        dialog.listener = new TipsLeftRightDialog.LeftRightListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                finish();
                EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57", "\u53d6\u6d88");
                EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57", "\u6587\u5b57\u53d6\u6d88");
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
            }
        };
    }

    /**
     * 处理返回字体数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Font import results carry a URI string in "extra_select_font", and copying runs on a
        // worker behind a loading dialog. A cancelled import does nothing.
        if (requestCode == FONT_IMPORT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String uriFilePath = data.getStringExtra("extra_select_font");
                LoadingDialog dialog = new LoadingDialog(this);
                dialog.show();
                ThreadUtil.execute(() -> importFontFile(uriFilePath, data, dialog));
            }
            return;
        }
        // Results for any other request code refresh the four lists and recheck Pro access.
        refreshAdapters();
    }

    private void refreshAdapters() {
        try {
            // All four adapters are built in onCreate. Any exception here, including one from
            // confirmRemoveFonts, is ignored.
            fontAdapter.notifyDataSetChanged();
            wordArtAdapter.notifyDataSetChanged();
            gradientAdapter.notifyDataSetChanged();
            textureAdapter.notifyDataSetChanged();
            // If the current font or fill still needs Pro access, the user is offered the removal
            // action.
            if (!hasProAccess()) {
                confirmRemoveFonts();
            }
        } catch (Exception ex) {

        }
    }

    private void confirmRemoveFonts() {
        // A one-item list; its only entry, at position 0, is handled in onRemoveFontItem.
        String[] data = {getString(R.string.Remove)};
        ActionListDialog listDialog = new ActionListDialog(this, data, null);
        listDialog.setTitleText(getString(R.string.Remove_all_Pro_Font));
        listDialog.setTitleTextSize(20.0F);
        listDialog.setItemHeight(ScreenUtil.dp2px(40.0F));
        // 设置动画
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 6.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(250L);
        animation.setStartOffset(0L);
        // Each item slides up, decelerating, from six times its own height over 250 ms. The
        // controller starts each next item 12% of the duration, 30 ms, after the previous one.
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation, 0.12F);
        layoutAnimationController.setInterpolator(new DecelerateInterpolator());
        listDialog.setLayoutAnimation(layoutAnimationController);
        listDialog.show();
        // The listener is attached after show, and every tap dismisses the dialog.
        listDialog.setOnItemClickListener((adapterView, view, position, id) -> onRemoveFontItem(listDialog, adapterView, view, position, id));
    }

    private void onFontImported(LoadingDialog dialog, boolean isImport, String targetPath) {
        // If the activity is already closing, nothing is touched, including the dialog.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        dialog.dismiss();
        // A failed copy or an unreadable font leaves the import dialog open in its failed state.
        if (!isImport) {
            if (fontImportDialog != null) {
                fontImportDialog.setFailedState(true);
            }
            return;
        }
        if (fontImportDialog != null) {
            fontImportDialog.dismiss();
        }
        // 刷新字体列表
        TextFontHelper.instance.importUserFont(targetPath);
        // After registering the file, the tab switches between list and empty state, the list
        // reloads, and its first row is selected once layout has run.
        updateLocalFontVisibility();
        localFontAdapter.setItems(TextFontHelper.instance.getUserFontList());
        binding.getRoot().post(() -> selectFirstLocalFont());
    }

    /**
     * Runs on a worker thread: copies the picked font into the import directory, checks that it
     * loads as a Typeface, and reports back on the UI thread.
     */
    private void importFontFile(String uriFilePath, Intent intent, LoadingDialog dialog) {
        Uri uri = Uri.parse(uriFilePath);
        String fileName = intent.getStringExtra("extra_select_font_file_name");
        if (TextUtils.isEmpty(fileName)) {
            // The fallback name adds a random 0..999 to the millisecond time as numbers before
            // appending .ttf. A time of 5000 and a random part of 42 give 5042.ttf.
            fileName = System.currentTimeMillis() + (int) (Math.random() * 1000.0) + ".ttf";
        }
        try {
            String dirPath = TextFontHelper.getImportFontDir();
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String targetPath = dirPath + fileName;
            boolean isImport;
            // Copies by file path where FeatureFlags says paths are readable, otherwise through
            // the content URI.
            if (FeatureFlags.canReadFilePath()) {
                isImport = com.prilaren.utils.FileUtils.copyFile(uriFilePath, targetPath);
            } else {
                isImport = UriFileUtil.copyUriToFile(this, targetPath, uri);
            }
            LogUtil.log(TAG, "onActivityResult: " + (isImport ? "true" : "false") + ", path=" + targetPath);
            if (isImport) {
                // 验证字体文件有效
                File targetFile = new File(targetPath);
                // A file that Typeface.createFromFile rejects with an exception is deleted, and
                // the import counts as failed.
                try {
                    Typeface typeface = Typeface.createFromFile(targetFile);
                    LogUtil.log(TAG, "onActivityResult: " + (typeface == null));
                } catch (Exception ex) {
                    LogUtil.logError(TAG, "onActivityResult: ", ex);
                    targetFile.delete();
                    isImport = false;
                }
            }

            boolean finalIsImport = isImport;
            // Exceptions thrown before this point, such as from creating the directory or copying,
            // are only printed, and onFontImported is not called.
            runOnUiThread(() -> onFontImported(dialog, finalIsImport, targetPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectFirstLocalFont() {
        if (localFontAdapter != null) {
            localFontAdapter.selectPosition(0);
        }
    }

    private void onRemoveFontItem(ActionListDialog listDialog, AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0, the only entry, clears word art from textView with the true flag and
        // deselects word art. It then re-renders and records the change under kind 2, the kind the
        // font lists also record.
        if (position == 0) {
            currentLayer = buildTextLayer();
            TextArtHelper.instance.clearWordArt(textView, true);
            if (wordArtAdapter != null) {
                wordArtAdapter.setSelectedItem(null);
            }
            refreshPreview();
            resetSelectState();
            TextLayer dst = buildTextLayer();
            TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 2));
        }
        listDialog.dismiss();
    }

    private void showLocalFontHint() {
        if (binding == null) {
            return;
        }
        // When the current font is a local one, the local tab opens and scrolls to its selected
        // row.
        if (textView.needsRefresh) {
            binding.tvFontLocal.callOnClick();
            binding.rvLocalFont.scrollToPosition(localFontAdapter.getSelectedPosition());
        }
        // The "new" badge shows until the local tab is first opened, placed 88 dp to the right of
        // the tab's x position.
        if (!PrefsManager.getInstance().getPrefs().getBoolean("sp.hasShowLocalFontNew", false)) {
            binding.ivLocalFontNew.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.ivLocalFontNew.getLayoutParams();
            lp.leftMargin = (int) binding.tvFontLocal.getX() + ScreenUtil.dp2px(88.0F);
            binding.ivLocalFontNew.setLayoutParams(lp);
        }
    }

    /**
     * One of six identical hide methods, one per tab; each only hides the shared tvProgressHint.
     */
    private void hideFontHint() {
        if (binding != null) {
            binding.tvProgressHint.setVisibility(View.INVISIBLE);
        }
    }

    private void hideSpacingHint() {
        if (binding != null) {
            binding.tvProgressHint.setVisibility(View.INVISIBLE);
        }
    }

    private void hideColorHint() {
        if (binding != null) {
            binding.tvProgressHint.setVisibility(View.INVISIBLE);
        }
    }

    private void hideBackgroundHint() {
        if (binding != null) {
            binding.tvProgressHint.setVisibility(View.INVISIBLE);
        }
    }

    private void hideStrokeHint() {
        if (binding != null) {
            binding.tvProgressHint.setVisibility(View.INVISIBLE);
        }
    }

    private void hideShadowHint() {
        if (binding != null) {
            binding.tvProgressHint.setVisibility(View.INVISIBLE);
        }
    }

    private void setTextContainerVisible(boolean visible) {
        // ivExpand's selected state is the inverse of the container's visibility.
        if (visible) {
            rvTextContainer.setVisibility(View.VISIBLE);
            ivExpand.setSelected(false);
        } else {
            rvTextContainer.setVisibility(View.GONE);
            ivExpand.setSelected(true);
        }
    }

    private void selectBottomTab(ImageView selected) {
        // Hides every panel and deselects every button, then shows the panel at the selected
        // button's index. A view not in the list leaves everything hidden.
        for (int i = 0; i < bottomBtnList.size(); i++) {
            bottomBtnList.get(i).setSelected(false);
            bottomRLList.get(i).setVisibility(View.INVISIBLE);
        }
        int index = bottomBtnList.indexOf(selected);
        if (index < 0) {
            return;
        }
        selected.setSelected(true);
        bottomRLList.get(index).setVisibility(View.VISIBLE);

        // 阴影
        if (selected == btnShadow) {
            // The shadow and stroke hints each show once: the first time the tab opens, a
            // preference flag is written, so later openings keep the hint hidden.
            if (!PrefsManager.getInstance().getPrefs().getBoolean("hasShowTextShadowHint", false)) {
                rlShadowAutoHint.setVisibility(View.VISIBLE);
                PrefsManager.getInstance().getPrefs().putBoolean("hasShowTextShadowHint", true);
            } else {
                rlShadowAutoHint.setVisibility(View.GONE);
            }
        } else {
            rlShadowAutoHint.setVisibility(View.GONE);
        }
        // 描边
        if (selected == btnStroke) {
            if (!PrefsManager.getInstance().getPrefs().getBoolean("hasShowTextStrokeHint", false)) {
                rlStrokeAutoHint.setVisibility(View.VISIBLE);
                PrefsManager.getInstance().getPrefs().putBoolean("hasShowTextStrokeHint", true);
            } else {
                rlStrokeAutoHint.setVisibility(View.GONE);
            }
        } else {
            rlStrokeAutoHint.setVisibility(View.GONE);
        }

        // The font tab shows the text panel in place of rlMenu; every other tab shows rlMenu.
        if (selected == btnFont) {
            llTextPanel.setVisibility(View.VISIBLE);
            rlMenu.setVisibility(View.INVISIBLE);
        } else {
            rlMenu.setVisibility(View.VISIBLE);
            llTextPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the swatch matching colorInt by red, green and blue only. The first match in the
     * history row wins, and the preset row is checked only when the history row had none. Swatches
     * are redrawn only when their state changed.
     */
    private void selectStrokeColor(int colorInt, boolean silent) {
        int r = Color.red(colorInt);
        int g = Color.green(colorInt);
        int b = Color.blue(colorInt);
        boolean completed = false;
        for (int i = 0; i < llStrokeLeftColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llStrokeLeftColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            boolean selected = colorView.selected;
            if (r2 == r && g2 == g && b2 == b) {
                if (!completed) {
                    colorView.selected = true;
                    completed = true;
                } else {
                    colorView.selected = false;
                }
            } else {
                colorView.selected = false;
            }
            if (selected != colorView.selected) {
                colorView.invalidate();
            }
        }
        for (int i = 0; i < llStrokeRightColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llStrokeRightColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            boolean selected = colorView.selected;
            // With no history match, every preset swatch with the same RGB is selected.
            if (r2 == r && g2 == g && b2 == b && !completed) {
                colorView.selected = true;
            } else {
                colorView.selected = false;
            }
            if (selected != colorView.selected) {
                colorView.invalidate();
            }
        }
        llStrokeLeftColor.invalidate();
        llStrokeRightColor.invalidate();
    }

    /**
     * Same matching rule as selectStrokeColor, over the two shadow rows.
     */
    private void selectShadowColor(int colorInt, boolean silent) {
        int r = Color.red(colorInt);
        int g = Color.green(colorInt);
        int b = Color.blue(colorInt);
        boolean completed = false;
        for (int i = 0; i < llShadowLeftColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llShadowLeftColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            boolean selected = colorView.selected;
            if (r2 == r && g2 == g && b2 == b) {
                if (!completed) {
                    colorView.selected = true;
                    completed = true;
                } else {
                    colorView.selected = false;
                }
            } else {
                colorView.selected = false;
            }
            if (selected != colorView.selected) {
                colorView.invalidate();
            }
        }
        for (int i = 0; i < llShadowRightColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llShadowRightColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            boolean selected = colorView.selected;
            if (r2 == r && g2 == g && b2 == b && !completed) {
                colorView.selected = true;
            } else {
                colorView.selected = false;
            }
            if (selected != colorView.selected) {
                colorView.invalidate();
            }
        }
        llShadowLeftColor.invalidate();
        llShadowRightColor.invalidate();
    }

    private void selectBackgroundColor(int colorInt, boolean silent) {
        // A colour of exactly 0 means no background: the transparent button is selected,
        // textView's background is cleared, every swatch is deselected, and a refresh runs unless
        // silent. A transparent non-zero colour such as 0x00FF0000 goes through the swatch branch
        // with alpha 0.
        if (colorInt == 0) {
            ivBackgroundAlpha.setSelected(true);
            textView.setBackgroundColorAndAlpha(0, 0);
            // 都不选择
            for (int i = 0; i < llBackgroundLeftColor.getChildCount(); i++) {
                CircleColorView colorView = (CircleColorView) llBackgroundLeftColor.getChildAt(i);
                boolean selected = colorView.selected;
                colorView.selected = false;
                if (selected) {
                    colorView.invalidate();
                }
            }
            for (int i = 0; i < llBackgroundRightColor.getChildCount(); i++) {
                CircleColorView colorView = (CircleColorView) llBackgroundRightColor.getChildAt(i);
                boolean selected = colorView.selected;
                colorView.selected = false;
                if (selected) {
                    colorView.invalidate();
                }
            }
            if (!silent) {
                refreshPreview();
            }
            return;
        }
        ivBackgroundAlpha.setSelected(false);
        int r = Color.red(colorInt);
        int g = Color.green(colorInt);
        int b = Color.blue(colorInt);
        int a = Color.alpha(colorInt);
        // The opacity bar follows the colour's alpha byte; for example, 0x88FFFFFF sets 136.
        backgroundSeekBar.setProgress(a);
        boolean completed = false;
        for (int i = 0; i < llBackgroundLeftColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llBackgroundLeftColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            boolean selected = colorView.selected;
            if (r2 == r && g2 == g && b2 == b) {
                if (!completed) {
                    colorView.selected = true;
                    completed = true;
                } else {
                    colorView.selected = false;
                }
            } else {
                colorView.selected = false;
            }
            if (selected != colorView.selected) {
                colorView.invalidate();
            }
        }
        for (int i = 0; i < llBackgroundRightColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llBackgroundRightColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            boolean selected = colorView.selected;
            if (r2 == r && g2 == g && b2 == b && !completed) {
                colorView.selected = true;
            } else {
                colorView.selected = false;
            }
            if (selected != colorView.selected) {
                colorView.invalidate();
            }
        }
        llBackgroundLeftColor.invalidate();
        llBackgroundRightColor.invalidate();
    }

    private void selectColorTab(TextView selected) {
        for (int i = 0; i < colorTabs.size(); i++) {
            colorTabs.get(i).setSelected(false);
            colorRLs.get(i).setVisibility(View.INVISIBLE);
        }
        // Index 0, index 1 and every other index each log their own analytics label.
        int index = colorTabs.indexOf(selected);
        // 事件统计
        if (index == 0) {
            EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_sub", "\u989c\u8272");
        } else if (index == 1) {
            EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_sub", "\u6e10\u53d8");
        } else {
            EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_sub", "\u6750\u8d28");
        }
        colorRLs.get(index).setVisibility(View.VISIBLE);
        selected.setSelected(true);
        // Bringing the panel to the front keeps it above its invisible siblings in
        // rlColorSubContainer.
        rlColorSubContainer.bringChildToFront(colorRLs.get(index));
    }

    private void selectShadowTab(TextView selected) {
        for (int i = 0; i < shadowTabs.size(); i++) {
            shadowTabs.get(i).setSelected(false);
            shadowRLs.get(i).setVisibility(View.INVISIBLE);
        }
        // Index-matched with shadowRLs.
        int index = shadowTabs.indexOf(selected);
        shadowRLs.get(index).setVisibility(View.VISIBLE);
        selected.setSelected(true);
        rlShadowSubContainer.bringChildToFront(shadowRLs.get(index));
    }

    private void selectTextColor(int colorInt, boolean silent) {
        int r = Color.red(colorInt);
        int g = Color.green(colorInt);
        int b = Color.blue(colorInt);
        // The opacity bar is set from textView.colorAlpha, not from colorInt's alpha byte.
        colorOpacitySeekBar.setProgress(textView.colorAlpha);
        boolean completed = false;

        // Matching is RGB-only, and only newly selected swatches are redrawn here.
        // resetSelectState calls clearTextColorSelection first, which redraws the deselected ones.
        for (int i = 0; i < llLeftColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llLeftColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            if (r2 == r && g2 == g && b2 == b) {
                if (!completed) {
                    colorView.selected = true;
                    colorView.invalidate();
                    completed = true;
                } else {
                    colorView.selected = false;
                }
            } else {
                colorView.selected = false;
            }
        }
        for (int i = 0; i < llRightColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llRightColor.getChildAt(i);
            int r2 = Color.red(colorView.fillColor);
            int g2 = Color.green(colorView.fillColor);
            int b2 = Color.blue(colorView.fillColor);
            if (r2 == r && g2 == g && b2 == b && !completed) {
                colorView.selected = true;
                colorView.invalidate();
            } else {
                colorView.selected = false;
            }
        }
        // 重新绘制
        llLeftColor.invalidate();
        llRightColor.invalidate();
    }

    /**
     * 打开文字输入框
     */
    private void openTextInput() {
        // Full-screen overlay: back closes it with no change, and done goes to onTextInputDone.
        TextInputLayout layout = TextInputLayout.create(this);
        layout.ivBack.setOnClickListener(view -> {
            layout.close();
            EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57", "\u9000\u51fa\u8f93\u5165");
        });
        layout.ivDone.setOnClickListener(view -> onTextInputDone(layout, view));
        // 去掉竖直居中部分，只保留水平方向
        layout.setCurrentGravity(textView.getGravity() & ~Gravity.CENTER_VERTICAL);
        // Seeds the field with the last accepted text, fully selected so typing replaces it.
        layout.textView.setText(text);
        layout.textView.selectAll();
        layout.showFullScreen();
    }

    private void onTextInputDone(TextInputLayout layout, View view) {
        // Input that is empty after trimming leaves the overlay open.
        String input = layout.textView.getText().toString().trim();
        if (input.length() == 0) {
            return;
        }
        // 最多50行
        String[] lines = input.split("\n");
        // The limit is checked on the typed lines and again after splitLine breaks long ones, so
        // 40 typed lines still fail if wrapping adds more than 10.
        if (lines.length > 50) {
            ToastUtil.showText(String.format(getString(R.string.text_line_limit), 50));
            return;
        }
        List<String> list = new ArrayList<>(50);
        for (int i = 0; i < lines.length; i++) {
            list.addAll(splitLine(lines[i]));
        }
        if (list.size() > 50) {
            ToastUtil.showText(String.format(getString(R.string.text_line_limit), 50));
            return;
        }
        // Pieces are rejoined with single newlines and no trailing one.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                buffer.append("\n");
            }
            buffer.append(list.get(i));
        }
        String result = buffer.toString();
        EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57", "\u8f93\u5165\u786e\u5b9a");
        // Snapshot before text and gravity change; the pair is recorded as kind 1.
        currentLayer = buildTextLayer();
        layout.textView.clearFocus();
        KeyboardUtils.hideKeyboard(layout.textView);
        text = result;
        Log.e(TAG, "onClick: LEFT = 3/RIGHT = 5/CENTER = 17");
        Log.e(TAG, "onClick: CUR = " + layout.textView.getGravity());
        // The horizontal choice from the overlay, plus vertical centring.
        gravity = layout.gravity | Gravity.CENTER_VERTICAL;
        textView.setText(text);
        textView.setGravity(gravity);
        TextLayer dst = buildTextLayer();
        TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 1));
        layout.close();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // The refresh starts 600 ms later behind its own dialog, after the overlay has closed and
        // the keyboard is hidden.
        ThreadUtil.postToMainDelayed(() -> dismissAndRefresh(dialog), 600L);
    }

    private void dismissAndRefresh(LoadingDialog dialog) {
        dialog.dismiss();
        refreshPreview();
    }

    /**
     * 按长度切分过长的一行，优先在空格处断开
     */
    private List<String> splitLine(String line) {
        List<String> list = new ArrayList<>();
        if (line == null) {
            return list;
        }
        // The limit is 30 characters, or 18 when the line averages more than 2 bytes per character
        // in the default charset (UTF-8 on Android). For example, 4 CJK characters take 12 bytes,
        // 3 per character.
        int maxLength = 30;
        if ((float) line.getBytes().length / line.length() > 2.0F) {
            maxLength = 18;
        }
        // An empty line gives 0/0, which is NaN and not above 2, so it keeps 30 and comes back as
        // one empty piece.
        if (line.length() <= maxLength) {
            list.add(line);
            return list;
        }
        // Each pass looks at the first maxLength characters. With no space it cuts hard there; a
        // space at index 0 is dropped; otherwise the piece ends before the last space and the rest
        // starts at that space.
        while (line.length() > maxLength) {
            String part = line.substring(0, maxLength);
            int lastIndexOf = part.lastIndexOf(" ");
            if (lastIndexOf == -1) {
                list.add(part);
                line = line.substring(maxLength);
                continue;
            }
            if (lastIndexOf == 0) {
                line = line.substring(1);
                continue;
            }
            list.add(line.substring(0, lastIndexOf));
            line = line.substring(lastIndexOf);
        }
        // The remainder is added as is, possibly with a leading space. A line of 25 'a', a space
        // and 14 'b' yields the 25 'a', then the 15 characters starting with the space.
        if (line.length() > 0) {
            list.add(line);
        }
        return list;
    }

    /**
     * Treats the point as fractions of the image size, scales them to sourceBitmap pixels, and
     * clamps to the last row and column. A 500x300 bitmap and (0.5, 1.0) read pixel (250, 299).
     */
    private int pickColorAt(PointF point) {
        int x = (int) (sourceBitmap.getWidth() * point.x);
        int y = (int) (sourceBitmap.getHeight() * point.y);
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        int px = x >= sourceBitmap.getWidth() ? sourceBitmap.getWidth() - 1 : x;
        int py = y >= sourceBitmap.getHeight() ? sourceBitmap.getHeight() - 1 : y;
        return sourceBitmap.getPixel(px, py);
    }

    private void initRotateControls() {
        for (int i = 0; i < ivRotateList.size(); i++) {
            ivRotateList.get(i).setOnClickListener(view -> selectRotateTab(view));
        }
        rotateSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act; programmatic setProgress calls are ignored.
                if (!fromUser) {
                    return;
                }
                // Bars 1 and 2 hold tilts centred on 50, so each value is progress - 50. Either
                // bar passes both tilts and the sticker's rotation to Rotate3dAnimation for
                // textView.
                float y = rotateSeekBar2.getProgress() - 50;
                Rotate3dAnimation.rotate(textView, progress - 50, y, stickerView.getRotation());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rotateSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                float x = rotateSeekBar1.getProgress() - 50;
                Rotate3dAnimation.rotate(textView, x, progress - 50, stickerView.getRotation());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rotateSeekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // Bar 3 maps progress to degrees, with 180 as zero; rotateLayer applies the result
                // to the sticker.
                stickerView.rotateLayer(progress - 180);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        float rotation = getIntent().getFloatExtra("rotation", 0.0F);
        // Start position comes from the intent's rotation. For example, 30 degrees sets progress
        // 210, and fractional degrees are truncated.
        rotateSeekBar3.setProgress((int) rotation + 180);
        // Opens the first rotation tab.
        ivRotateList.get(0).callOnClick();
    }

    private void selectRotateTab(View v) {
        for (int i = 0; i < ivRotateList.size(); i++) {
            // Clears every highlight and hides every bar, then shows the one at the tapped icon's
            // index.
            rlRotateMenuList.get(i).setBackground(null);
            rotateSeekBarList.get(i).setVisibility(View.INVISIBLE);
        }
        int index = ivRotateList.indexOf(v);
        if (index >= ivRotateList.size()) {
            return;
        }
        rotateSeekBarList.get(index).setVisibility(View.VISIBLE);
        rlRotateMenuList.get(index).setBackgroundResource(R.drawable.border_text_rotate);
    }

    //region 初始化代码

    private void initBackgroundColors() {
        // Shared handler for every background swatch, and for the no-colour button, which calls it
        // with null.
        CircleColorView.ColorClickListener clickListener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                // Snapshot first, then every swatch in both rows is deselected.
                currentLayer = buildTextLayer();
                ivBackgroundAlpha.setSelected(false);
                // 都不选择
                for (int i = 0; i < llBackgroundLeftColor.getChildCount(); i++) {
                    CircleColorView childView = (CircleColorView) llBackgroundLeftColor.getChildAt(i);
                    if (childView.selected) {
                        childView.selected = false;
                        childView.invalidate();
                    }
                }
                for (int i = 0; i < llBackgroundRightColor.getChildCount(); i++) {
                    CircleColorView childView = (CircleColorView) llBackgroundRightColor.getChildAt(i);
                    if (childView.selected) {
                        childView.selected = false;
                        childView.invalidate();
                    }
                }
                if (colorView != null) {
                    colorView.selected = true;
                    colorView.invalidate();
                    // Choosing a colour while opacity is 0 raises the bar to 0x88 (136), so the
                    // colour is visible.
                    if (backgroundSeekBar.getProgress() == 0 && colorView.fillColor != 0) {
                        backgroundSeekBar.setProgress(0x88);
                    }
                    textView.setBackgroundColorAndAlpha(colorView.fillColor, backgroundSeekBar.getProgress());
                    refreshPreview();
                    TextLayer dst = buildTextLayer();
                    // Recorded as kind 8, the kind every background change in this class uses.
                    TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 8));
                }
            }
        };
        ivBackgroundAlpha.setOnClickListener(v -> onBackgroundNoColor(clickListener, v));
        // History colours are inserted at index 0 from last to first, so the row ends up in array
        // order: [A, B, C] is added as C, B, A and reads A, B, C.
        int[] cacheColorArray = ColorPickerHistory.getInstance().getColorArray();
        if (cacheColorArray != null && cacheColorArray.length > 0) {
            for (int i = cacheColorArray.length - 1; i >= 0; i--) {
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = cacheColorArray[i];
                colorView.clickListener = clickListener;
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
                clp.rightMargin = ScreenUtil.dp2px(4.0F);
                colorView.setLayoutParams(clp);
                llBackgroundLeftColor.addView(colorView, 0);
            }
        }
        for (int i = 0; i < presetColors.length; i++) {
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = presetColors[i];
            colorView.selected = false;
            colorView.clickListener = clickListener;
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
            clp.rightMargin = ScreenUtil.dp2px(4.0F);
            llBackgroundRightColor.addView(colorView, clp);
        }
        backgroundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While no-colour is selected, user drags snap back to the progress saved at touch
                // start, and the touch-start toast explains why.
                if (ivBackgroundAlpha.isSelected() && fromUser) {
                    // 透明背景时禁止滑动
                    seekBar.setProgress(savedProgress);
                    return;
                }
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Transparent) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                savedProgress = seekBar.getProgress();
                if (ivBackgroundAlpha.isSelected()) {
                    ToastUtil.show(R.string.text_transparent_cannot_modify);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u9009\u62e9\u80cc\u666f\u989c\u8272_\u9009\u62e9\u4e0d\u900f\u660e\u5ea6");
                    binding.tvProgressHint.setVisibility(View.INVISIBLE);
                    if (ivBackgroundAlpha.isSelected()) {
                        seekBar.setProgress(savedProgress);
                        return;
                    }
                    currentLayer = buildTextLayer();
                    // Reapplies the current colour with the new opacity, re-renders, and records
                    // an undo pair.
                    textView.setBackgroundColorAndAlpha(textView.backgroundColor, seekBar.getProgress());
                    refreshPreview();
                    TextLayer dst = buildTextLayer();
                    TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 8));
                } catch (Exception ex) {

                }
            }
        });
        ivBackgroundPicker.setOnClickListener(v -> openBackgroundPicker(clickListener, v));
        ivBackgroundPanel.setOnClickListener(v -> openBackgroundColorWheel(clickListener, v));

        // Initial state comes from textView, silent so no refresh runs during onCreate.
        selectBackgroundColor(textView.backgroundColor, true);
    }

    private void openBackgroundPicker(CircleColorView.ColorClickListener clickListener, View v) {
        // Adds a full-size picker over the image. Each touch event samples sourceBitmap at the
        // touch position and shows the colour in the picker and in ivMovePickColor.
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 pickerView = new ColorPickerView2(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(pickerView, lp);
        // The shared back and done buttons are rebound each time a picker opens, so only the
        // newest picker's handlers are live.
        ivMovePickBack.setOnClickListener(mV -> cancelBackgroundPicker(pickerView, mV));
        ivMovePickDone.setOnClickListener(mV -> confirmBackgroundPicker(pickerView, clickListener, mV));
        pickerView.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickMove(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        // 初始位置居中
        container.post(() -> setupBackgroundPickerCenter(pickerView));
    }

    private void setupBackgroundPickerCenter(ColorPickerView2 pickerView) {
        // Posted so the container has its size; skipped if the bitmap has been recycled.
        if (container == null || pickerView == null || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        pickerView.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
        // Starts at the centre of both the view and the bitmap, so the first colour shown is the
        // image's centre pixel.
        int color = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        pickerView.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }

    private void cancelBackgroundPicker(ColorPickerView2 pickerView, View v) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(pickerView);
    }

    private void confirmBackgroundPicker(ColorPickerView2 pickerView, CircleColorView.ColorClickListener clickListener, View mV) {
        // 移除取色器
        container.removeView(pickerView);

        // The colour is read from the picker after it has been taken off screen.
        int colorInt = pickerView.color;
        rlPickerHint.setVisibility(View.GONE);
        // 判断是否需要替换
        if (llBackgroundLeftColor.getChildCount() == 5) {
            // With exactly 5 history swatches, the last one is removed before the new colour is
            // inserted at the front.
            llBackgroundLeftColor.removeViewAt(llBackgroundLeftColor.getChildCount() - 1);
        }
        CircleColorView lastView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0F);
        lastView.setLayoutParams(lp);
        lastView.fillColor = colorInt;
        llBackgroundLeftColor.addView(lastView, 0);
        lastView.clickListener = clickListener;
        // Clicking the new swatch applies it through the shared handler, which also records undo.
        lastView.callOnClick();
        // 添加至历史记录
        ColorPickerHistory.getInstance().addColor(colorInt);
    }

    private void openBackgroundColorWheel(CircleColorView.ColorClickListener clickListener, View v) {
        // The dialog opens on the current background colour.
        int initSelectedColor = textView.backgroundColor;
        new ColorPickerDialog.Builder(this, initSelectedColor)
                .setHexVisible(true).setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int color) {
                        // Cancel re-applies the colour passed back, or transparency when no-colour
                        // is selected, and re-renders without an undo record.
                        if (ivBackgroundAlpha.isSelected()) {
                            textView.setBackgroundColorAndAlpha(0, 0);
                        } else {
                            textView.setBackgroundColorAndAlpha(color, backgroundSeekBar.getProgress());
                        }
                        refreshPreview();
                    }

                    @Override
                    public void onConfirm(int color) {
                        // 判断是否需要替换
                        if (llBackgroundLeftColor.getChildCount() == 5) {
                            // Confirm adds the colour to the history row the same way the
                            // eyedropper does.
                            llBackgroundLeftColor.removeViewAt(llBackgroundLeftColor.getChildCount() - 1);
                        }
                        CircleColorView lastView = new CircleColorView(TextAdvanceActivity.this);
                        lastView.clickListener = clickListener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0F);
                        lastView.setLayoutParams(lp);
                        lastView.fillColor = color;
                        llBackgroundLeftColor.addView(lastView, 0);
                        lastView.callOnClick();
                        // 添加至历史记录
                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {

                    }
                }).build().show();
    }

    private void onBackgroundNoColor(CircleColorView.ColorClickListener clickListener, View v) {
        // Snapshot, then the shared handler with null only clears the swatch selection (and
        // retakes the same snapshot). Transparency is then applied and recorded as kind 8.
        currentLayer = buildTextLayer();
        clickListener.onColorClick(null);
        ivBackgroundAlpha.setSelected(true);
        textView.setBackgroundColorAndAlpha(0, 0);
        refreshPreview();
        TextLayer dst = buildTextLayer();
        TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 8));
    }

    private void initColorTab() {
        // Tab lists are filled in the order selectColorTab indexes them.
        colorTabs.add(tvColorColor);
        colorTabs.add(tvColorGradient);
        colorTabs.add(tvColorTexture);
        colorRLs.add(rlColorColor);
        colorRLs.add(rlColorGradient);
        colorRLs.add(rlColorTexture);
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectColorTab((TextView) view);
            }
        };
        tvColorColor.setOnClickListener(tabClickListener);
        tvColorTexture.setOnClickListener(tabClickListener);
        tvColorGradient.setOnClickListener(tabClickListener);
        // The colour sub-tab starts selected.
        tvColorColor.callOnClick();
        // Handler for text colour swatches: clears gradient, texture and swatch selections,
        // applies a solid colour, and records kind 3. Gradient, texture and opacity changes also
        // use kind 3.
        CircleColorView.ColorClickListener clickListener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                currentLayer = buildTextLayer();
                clearTextColorSelection();
                if (gradientAdapter != null) {
                    gradientAdapter.setSelectedItem(null);
                }
                if (textureAdapter != null) {
                    textureAdapter.setSelectedItem(null);
                }
                if (colorView != null) {
                    colorView.selected = true;
                    colorView.invalidate();
                    textView.setColorColor(colorView.fillColor);
                    refreshPreview();
                    TextLayer dst = buildTextLayer();
                    TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 3));
                }
            }
        };
        int[] cacheColorArray = ColorPickerHistory.getInstance().getColorArray();
        if (cacheColorArray != null && cacheColorArray.length > 0) {
            for (int i = cacheColorArray.length - 1; i >= 0; i--) {
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = cacheColorArray[i];
                colorView.clickListener = clickListener;
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
                clp.rightMargin = ScreenUtil.dp2px(4.0F);
                colorView.setLayoutParams(clp);
                llLeftColor.addView(colorView, 0);
            }
        }
        for (int i = 0; i < presetColors.length; i++) {
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = presetColors[i];
            // The first preset starts selected until resetSelectState syncs the row to textView.
            colorView.selected = i == 0;
            colorView.clickListener = clickListener;
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
            clp.rightMargin = ScreenUtil.dp2px(4.0F);
            llRightColor.addView(colorView, clp);
        }
        ivColorPicker.setOnClickListener(v -> openColorPicker(clickListener, v));
        ivColorPanel.setOnClickListener(v -> openColorWheel(clickListener, v));

        initGradientList();
        initTextureList();
        colorOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Transparent) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u9009\u62e9\u5b57\u8272_\u9009\u62e9\u4e0d\u900f\u660e\u5ea6");
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                currentLayer = buildTextLayer();
                // Opacity is applied from the bar's raw progress when the drag ends.
                textView.setColorAlpha(seekBar.getProgress());
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 3));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Deselects and redraws every selected swatch in both text colour rows.
     */
    private void clearTextColorSelection() {
        for (int i = 0; i < llLeftColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llLeftColor.getChildAt(i);
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
        for (int i = 0; i < llRightColor.getChildCount(); i++) {
            CircleColorView colorView = (CircleColorView) llRightColor.getChildAt(i);
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
    }

    private void initTextureList() {
        // Horizontal list of FillHelper textures; a tap applies the item.
        textureAdapter = new TextTextureListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvTexture.setLayoutManager(layoutManager);
        rvTexture.setAdapter(textureAdapter);
        textureAdapter.setItems(FillHelper.INSTANCE.getTextureItems());
        textureAdapter.setItemClickListener(item -> applyTexture(item));
    }

    private void applyTexture(FillItem item) {
        // A texture replaces any gradient or solid selection and is recorded as kind 3.
        currentLayer = buildTextLayer();
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        clearTextColorSelection();
        textView.setColorTexture(item);
        refreshPreview();
        TextLayer dst = buildTextLayer();
        TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 3));
    }

    private void openColorPicker(CircleColorView.ColorClickListener clickListener, View v) {
        // Same eyedropper flow as for the background, feeding the text colour handler.
        EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u5b57\u8272", "\u9009\u62e9\u5438\u8272\u5668");
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 pickerView = new ColorPickerView2(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(pickerView, lp);
        ivMovePickBack.setOnClickListener(mV -> cancelTextPicker(pickerView, mV));
        ivMovePickDone.setOnClickListener(mV -> confirmTextPicker(pickerView, clickListener, mV));
        pickerView.listener = new ColorPickerView2.PickerTouchListener() {

            @Override
            public void onPickMove(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        // 初始位置居中
        container.post(() -> setupTextPickerCenter(pickerView));
    }

    private void setupTextPickerCenter(ColorPickerView2 pickerView) {
        if (container == null || pickerView == null || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        pickerView.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
        int color = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        pickerView.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }

    private void cancelTextPicker(ColorPickerView2 pickerView, View mV) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(pickerView);
    }

    private void confirmTextPicker(ColorPickerView2 pickerView, CircleColorView.ColorClickListener clickListener, View mV) {
        EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u5b57\u8272", "\u4f7f\u7528\u5438\u8272\u5668");
        // 移除取色器
        container.removeView(pickerView);
        int color = pickerView.color;
        rlPickerHint.setVisibility(View.GONE);
        // 判断是否需要替换
        if (llLeftColor.getChildCount() == 5) {
            // The history row is limited the same way as the background row.
            llLeftColor.removeViewAt(llLeftColor.getChildCount() - 1);
        }
        CircleColorView lastView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0F);
        lastView.setLayoutParams(lp);
        lastView.fillColor = color;
        llLeftColor.addView(lastView, 0);
        lastView.clickListener = clickListener;
        lastView.callOnClick();
        // 添加至历史记录
        ColorPickerHistory.getInstance().addColor(color);
    }

    private void openColorWheel(CircleColorView.ColorClickListener clickListener, View v) {
        EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u5b57\u8272", "\u9009\u62e9\u8c03\u8272\u76d8");
        int initSelectedColor = textView.textColor;
        new ColorPickerDialog.Builder(this, initSelectedColor)
                .setHexVisible(true).setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onConfirm(int color) {
                        // 判断是否需要替换
                        if (llLeftColor.getChildCount() == 5) {
                            llLeftColor.removeViewAt(llLeftColor.getChildCount() - 1);
                        }
                        CircleColorView lastView = new CircleColorView(TextAdvanceActivity.this);
                        lastView.clickListener = clickListener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0F);
                        lastView.setLayoutParams(lp);
                        lastView.fillColor = color;
                        llLeftColor.addView(lastView, 0);
                        lastView.callOnClick();
                        // 添加至历史记录
                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    // Cancel changes nothing for text colour, unlike the background and shadow
                    // dialogs.
                    @Override
                    public void onCancel(int color) {

                    }

                    @Override
                    public void onColorPreview(int color) {

                    }
                }).build().show();
    }

    private void initGradientList() {
        // Horizontal list of FillHelper gradients; selecting one applies it.
        gradientAdapter = new FillGradientListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvGradient.setLayoutManager(layoutManager);
        rvGradient.setAdapter(gradientAdapter);
        gradientAdapter.setItems(FillHelper.INSTANCE.getGradientItems());
        gradientAdapter.setOnItemSelectedListener(item -> applyGradient(item));
    }

    private void applyGradient(FillItem item) {
        // A gradient replaces any texture or solid selection and is recorded as kind 3.
        currentLayer = buildTextLayer();
        if (textureAdapter != null) {
            textureAdapter.setSelectedItem(null);
        }
        clearTextColorSelection();
        textView.setColorGradient(item);
        refreshPreview();
        TextLayer dst = buildTextLayer();
        TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 3));
    }

    private void initUndoRedo() {
        ivRedo.setOnClickListener(v -> TextUndoManager.instance.redo());
        ivUndo.setOnClickListener(v -> TextUndoManager.instance.undo());
        // One listener serves both directions: undo applies the pair's first layer and redo its
        // second, each followed by a refresh and a panel resync.
        TextUndoManager.instance.listener = new TextUndoManager.TextUndoListener() {
            @Override
            public void onUndo(LayerPair layer) {
                applyLayer(layer.firstLayer);
                // Kind 2 (font changes): the font is recreated from the stored local path or the
                // font name, and the local-font flag and path are restored.
                if (layer.index == 2) {
                    // 更新字体
                    TextLayer first = layer.firstLayer;
                    if (first.importFontFromLocal) {
                        TextFontItem item = TextFontHelper.instance.findUserFontByPath(first.importFontLocalPath);
                        Typeface typeface = TextFontHelper.instance.createTypeface(item);
                        textView.setTypeface(typeface);
                        textView.needsRefresh = true;
                        textView.textTag = layer.firstLayer.importFontLocalPath;
                        textView.typeface = typeface;
                    } else {
                        TextFontItem item = TextFontHelper.instance.findFont(first.textFont);
                        Typeface typeface = TextFontHelper.instance.createTypeface(item);
                        textView.setTypeface(typeface);
                        textView.fontName = item.name;
                        textView.needsRefresh = false;
                        textView.typeface = typeface;
                    }
                }
                // Kind 6 (character spacing): the stored size is restored, and generateMode 1
                // keeps that height when the new bitmap arrives.
                if (layer.index == 6) {
                    stickerLayer.width = layer.firstLayer.width;
                    stickerLayer.height = layer.firstLayer.height;
                    generateMode = 1;
                }
                // Kind 11 (word-art selection): the size is restored, the mode is set to 2, and
                // dirty forces the word-art images to reload.
                if (layer.index == 11) {
                    // 艺术字
                    stickerLayer.width = layer.firstLayer.width;
                    stickerLayer.height = layer.firstLayer.height;
                    generateMode = 2;
                    textView.dirty = true;
                }
                refreshPreview();
                resetSelectState();
            }

            @Override
            public void onRedo(LayerPair layer) {
                // Mirror of onUndo using the second layer.
                applyLayer(layer.secondLayer);
                if (layer.index == 2) {
                    // 更新字体
                    TextLayer second = layer.secondLayer;
                    if (second.importFontFromLocal) {
                        TextFontItem item = TextFontHelper.instance.findUserFontByPath(second.importFontLocalPath);
                        Typeface typeface = TextFontHelper.instance.createTypeface(item);
                        textView.setTypeface(typeface);
                        textView.needsRefresh = true;
                        textView.textTag = layer.secondLayer.importFontLocalPath;
                        textView.typeface = typeface;
                    } else {
                        TextFontItem item = TextFontHelper.instance.findFont(second.textFont);
                        Typeface typeface = TextFontHelper.instance.createTypeface(item);
                        textView.setTypeface(typeface);
                        textView.fontName = item.name;
                        textView.needsRefresh = false;
                        textView.typeface = typeface;
                    }
                }
                if (layer.index == 6) {
                    stickerLayer.width = layer.secondLayer.width;
                    stickerLayer.height = layer.secondLayer.height;
                    generateMode = 1;
                }
                if (layer.index == 11) {
                    // 艺术字
                    stickerLayer.width = layer.secondLayer.width;
                    stickerLayer.height = layer.secondLayer.height;
                    generateMode = 2;
                    textView.dirty = true;
                }
                refreshPreview();
                resetSelectState();
            }
        };
    }

    private void initSpacingControls() {
        spacingCharacterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Spacing) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                Log.e(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
                try {
                    currentLayer = buildTextLayer();
                    // Letter spacing is (progress - 50) / 100; for example, 70 gives 0.2.
                    // generateMode 1 keeps the sticker height while its width follows.
                    textView.setLetterSpacing((seekBar.getProgress() - 50) / 100.0F);
                    generateMode = 1;
                    refreshPreview();
                    TextLayer dst = buildTextLayer();
                    TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 6));
                } catch (Exception ex) {

                }
            }
        });
        spacingLineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // 单行文字不支持行距
                if (textView.getText().toString().split("\n").length == 1) {
                    // For single-line text, drags snap back to the progress saved at touch start.
                    seekBar.setProgress(savedProgress);
                    return;
                }
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Spacing) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The saved progress and the toast apply only to single-line text.
                if (textView.getText().toString().split("\n").length == 1) {
                    savedProgress = seekBar.getProgress();
                    ToastUtil.show(R.string.Line_spacing_is_not_supported_for_one_line);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                if (textView.getText().toString().split("\n").length == 1) {
                    return;
                }
                // The multiplier is progress / 80 + 0.5, so 40 gives 1.0 and 0 gives 0.5.
                float space = seekBar.getProgress() / 80.0F + 0.5F;
                try {
                    currentLayer = buildTextLayer();
                    textView.setLineSpacing(0.0F, space);
                    refreshPreview();
                    TextLayer dst = buildTextLayer();
                    // Recorded as kind 10.
                    TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 10));
                } catch (Exception ex) {

                }
            }
        });
    }

    private void initStrokeControls() {
        // Stroke swatch handler: deselects all, selects the tapped swatch, sets outlineColor, and
        // records kind 4.
        CircleColorView.ColorClickListener clickListener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                currentLayer = buildTextLayer();
                rlStrokeAutoHint.setVisibility(View.GONE);
                // 都不选择
                for (int i = 0; i < llStrokeLeftColor.getChildCount(); i++) {
                    CircleColorView childView = (CircleColorView) llStrokeLeftColor.getChildAt(i);
                    if (childView.selected) {
                        childView.selected = false;
                        childView.invalidate();
                    }
                }
                for (int i = 0; i < llStrokeRightColor.getChildCount(); i++) {
                    CircleColorView childView = (CircleColorView) llStrokeRightColor.getChildAt(i);
                    if (childView.selected) {
                        childView.selected = false;
                        childView.invalidate();
                    }
                }
                colorView.selected = true;
                colorView.invalidate();
                textView.outlineColor = colorView.fillColor;
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 4));
            }
        };
        int[] cacheColorArray = ColorPickerHistory.getInstance().getColorArray();
        if (cacheColorArray != null && cacheColorArray.length > 0) {
            for (int i = cacheColorArray.length - 1; i >= 0; i--) {
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = cacheColorArray[i];
                colorView.clickListener = clickListener;
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
                clp.rightMargin = ScreenUtil.dp2px(4.0F);
                colorView.setLayoutParams(clp);
                llStrokeLeftColor.addView(colorView, 0);
            }
        }
        for (int i = 0; i < presetColors.length; i++) {
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = presetColors[i];
            // The first preset starts selected.
            colorView.selected = i == 0;
            colorView.clickListener = clickListener;
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
            clp.rightMargin = ScreenUtil.dp2px(4.0F);
            llStrokeRightColor.addView(colorView, clp);
        }
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Stroke) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                rlStrokeAutoHint.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentLayer = buildTextLayer();
                // Outline size is progress / 3, so 12 gives 4.0; resetSelectState maps back with *
                // 3.
                textView.outlineSize = seekBar.getProgress() / 3.0F;
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 4));
            }
        });
        ivStrokePicker.setOnClickListener(v -> openStrokePicker(clickListener, v));
        ivStrokePanel.setOnClickListener(v -> openStrokeColorWheel(clickListener, v));
    }

    private void openStrokePicker(CircleColorView.ColorClickListener clickListener, View v) {
        // Same eyedropper flow, feeding the stroke handler.
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 pickerView = new ColorPickerView2(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(pickerView, lp);
        ivMovePickBack.setOnClickListener(mV -> cancelStrokePicker(pickerView, mV));
        ivMovePickDone.setOnClickListener(mV -> confirmStrokePicker(pickerView, clickListener, mV));
        pickerView.listener = new ColorPickerView2.PickerTouchListener() {

            @Override
            public void onPickMove(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        // 初始位置居中
        container.post(() -> setupStrokePickerCenter(pickerView));
    }

    private void setupStrokePickerCenter(ColorPickerView2 pickerView) {
        if (container == null || pickerView == null || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        pickerView.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
        int color = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        pickerView.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }

    private void cancelStrokePicker(ColorPickerView2 pickerView, View mV) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(pickerView);
    }

    private void confirmStrokePicker(ColorPickerView2 pickerView, CircleColorView.ColorClickListener clickListener, View mV) {
        // 移除取色器
        container.removeView(pickerView);

        int color = pickerView.color;
        rlPickerHint.setVisibility(View.GONE);
        // 判断是否需要替换
        if (llStrokeLeftColor.getChildCount() == 5) {
            // The history row is limited to the same 5 swatches.
            llStrokeLeftColor.removeViewAt(llStrokeLeftColor.getChildCount() - 1);
        }
        CircleColorView lastView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0F);
        lastView.setLayoutParams(lp);
        lastView.fillColor = color;
        llStrokeLeftColor.addView(lastView, 0);
        lastView.clickListener = clickListener;
        lastView.callOnClick();
        // 添加至历史记录
        ColorPickerHistory.getInstance().addColor(color);
    }

    private void openStrokeColorWheel(CircleColorView.ColorClickListener clickListener, View v) {
        int initSelectedColor = textView.outlineColor;
        new ColorPickerDialog.Builder(this, initSelectedColor)
                .setHexVisible(true).setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onConfirm(int color) {
                        // 判断是否需要替换
                        if (llStrokeLeftColor.getChildCount() == 5) {
                            llStrokeLeftColor.removeViewAt(llStrokeLeftColor.getChildCount() - 1);
                        }
                        CircleColorView lastView = new CircleColorView(TextAdvanceActivity.this);
                        lastView.clickListener = clickListener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0F);
                        lastView.setLayoutParams(lp);
                        lastView.fillColor = color;
                        llStrokeLeftColor.addView(lastView, 0);
                        lastView.callOnClick();
                        // 添加至历史记录
                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onCancel(int color) {

                    }

                    @Override
                    public void onColorPreview(int color) {

                    }
                }).build().show();
    }

    private void initShadowControls() {
        shadowTabs.add(tvShadowShape);
        shadowTabs.add(tvShadowColor);
        shadowRLs.add(rlShadowShape);
        shadowRLs.add(rlShadowColor);
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectShadowTab((TextView) view);
            }
        };
        tvShadowShape.setOnClickListener(tabClickListener);
        tvShadowColor.setOnClickListener(tabClickListener);
        tvShadowShape.callOnClick();
        // Shadow swatch handler, recording kind 5 like every shadow bar below.
        CircleColorView.ColorClickListener clickListener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                currentLayer = buildTextLayer();
                rlShadowAutoHint.setVisibility(View.GONE);
                // 都不选择
                for (int i = 0; i < llShadowLeftColor.getChildCount(); i++) {
                    CircleColorView childView = (CircleColorView) llShadowLeftColor.getChildAt(i);
                    if (childView.selected) {
                        childView.selected = false;
                        childView.invalidate();
                    }
                }
                for (int i = 0; i < llShadowRightColor.getChildCount(); i++) {
                    CircleColorView childView = (CircleColorView) llShadowRightColor.getChildAt(i);
                    if (childView.selected) {
                        childView.selected = false;
                        childView.invalidate();
                    }
                }
                colorView.selected = true;
                colorView.invalidate();
                textView.shadowColor = colorView.fillColor;
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 5));
            }
        };

        int[] cacheColorArray = ColorPickerHistory.getInstance().getColorArray();
        if (cacheColorArray != null && cacheColorArray.length > 0) {
            for (int i = cacheColorArray.length - 1; i >= 0; i--) {
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = cacheColorArray[i];
                colorView.clickListener = clickListener;
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
                clp.rightMargin = ScreenUtil.dp2px(4.0F);
                colorView.setLayoutParams(clp);
                llShadowLeftColor.addView(colorView, 0);
            }
        }
        for (int i = 0; i < presetColors.length; i++) {
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = presetColors[i];
            // The second preset starts selected here.
            colorView.selected = i == 1;
            colorView.clickListener = clickListener;
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(colorSize, colorSize);
            clp.rightMargin = ScreenUtil.dp2px(4.0F);
            llShadowRightColor.addView(colorView, clp);
        }
        ivShadowPicker.setOnClickListener(v -> openShadowPicker(clickListener, v));
        ivShadowPanel.setOnClickListener(v -> openShadowColorWheel(clickListener, v));
        shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Size) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                rlShadowAutoHint.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentLayer = buildTextLayer();
                // Distance is progress / 20, so 40 gives 2.0.
                textView.shadowDistance = seekBar.getProgress() / 20.0F;
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 5));
            }
        });
        shadowAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Angle) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                rlShadowAutoHint.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentLayer = buildTextLayer();
                // The angle passed in degrees is progress + 45; resetSelectState recovers the
                // progress from shadowX.
                textView.setAngle(seekBar.getProgress() + 45);
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 5));
            }
        });
        shadowBlurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Blur) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                rlShadowAutoHint.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentLayer = buildTextLayer();
                // Blur is (progress + 2) / 10, so 8 gives 1.0.
                textView.shadowBlur = (seekBar.getProgress() + 2) / 10.0F;
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 5));
            }
        });
        shadowOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding.tvProgressHint.getVisibility() != View.VISIBLE && fromUser) {
                    binding.tvProgressHint.setVisibility(View.VISIBLE);
                }
                binding.tvProgressHint.setText(getString(R.string.Opacity) + ": " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                rlShadowAutoHint.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentLayer = buildTextLayer();
                // Opacity is the raw progress.
                textView.shadowAlpha = seekBar.getProgress();
                binding.tvProgressHint.setVisibility(View.INVISIBLE);
                refreshPreview();
                TextLayer dst = buildTextLayer();
                TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 5));
            }
        });
    }

    private void openShadowPicker(CircleColorView.ColorClickListener clickListener, View mV) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 pickerView = new ColorPickerView2(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(pickerView, lp);
        pickerView.listener = new ColorPickerView2.PickerTouchListener() {

            @Override
            public void onPickMove(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point startLocation, PointF lastLocation) {
                int color = pickColorAt(lastLocation);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        // The buttons are rebound after the touch listener here, with the same effect as in the
        // other pickers.
        ivMovePickBack.setOnClickListener(mV2 -> cancelShadowPicker(pickerView, mV2));
        ivMovePickDone.setOnClickListener(mV2 -> confirmShadowPicker(pickerView, clickListener, mV2));
        container.post(() -> setupShadowPickerCenter(pickerView));
    }

    private void setupShadowPickerCenter(ColorPickerView2 pickerView) {
        if (container == null || pickerView == null || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        // The centre point comes from the picker view's own size, where the other pickers use the
        // container's.
        pickerView.touchPoint = new Point(pickerView.getWidth() / 2, pickerView.getHeight() / 2);
        int color = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        pickerView.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }

    private void cancelShadowPicker(ColorPickerView2 pickerView, View mV) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(pickerView);
    }

    private void confirmShadowPicker(ColorPickerView2 pickerView, CircleColorView.ColorClickListener clickListener, View mV) {
        int color = pickerView.color;
        // 移除取色器
        container.removeView(pickerView);
        // The colour is shown at once. The previous value is then put back before the swatch
        // click, so the handler's snapshot holds the old colour.
        int previousColor = textView.shadowColor;
        textView.shadowColor = color;
        refreshPreview();
        rlPickerHint.setVisibility(View.GONE);
        // 判断是否需要替换
        if (llShadowLeftColor.getChildCount() == 5) {
            llShadowLeftColor.removeViewAt(llShadowLeftColor.getChildCount() - 1);
        }
        CircleColorView lastView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0F);
        lastView.setLayoutParams(lp);
        lastView.fillColor = color;
        llShadowLeftColor.addView(lastView, 0);
        lastView.clickListener = clickListener;
        // The listener snapshots the previous colour before applying the new one.
        textView.shadowColor = previousColor;
        lastView.callOnClick();
        // 添加至历史记录
        ColorPickerHistory.getInstance().addColor(color);
    }

    private void openShadowColorWheel(CircleColorView.ColorClickListener clickListener, View v) {
        int initSelectedColor = textView.shadowColor;
        new ColorPickerDialog.Builder(this, initSelectedColor)
                .setHexVisible(true).setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int color) {
                        // Cancel applies the colour passed back and re-renders without an undo
                        // record.
                        textView.shadowColor = color;
                        refreshPreview();
                    }

                    @Override
                    public void onConfirm(int color) {
                        // 判断是否需要替换
                        if (llShadowLeftColor.getChildCount() == 5) {
                            llShadowLeftColor.removeViewAt(llShadowLeftColor.getChildCount() - 1);
                        }
                        CircleColorView lastView = new CircleColorView(TextAdvanceActivity.this);
                        lastView.clickListener = clickListener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0F);
                        lastView.setLayoutParams(lp);
                        lastView.fillColor = color;
                        llShadowLeftColor.addView(lastView, 0);
                        lastView.callOnClick();
                        // 添加至历史记录
                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {

                    }
                }).build().show();
    }

    private void initFontList() {
        // Glide's memory cache is cleared here. The disk cache is cleared on a worker, since Glide
        // requires that call off the main thread.
        Glide.get(this).clearMemory();
        ThreadUtil.execute(() -> clearGlideCache());
        tvFontBasic.setOnClickListener(view -> onBasicFontTab(view));
        tvFontArt.setOnClickListener(view -> onArtFontTab(view));
        binding.tvFontLocal.setOnClickListener(view -> onLocalFontTab(view));
        // The basic tab starts selected.
        tvFontBasic.callOnClick();

        fontAdapter = new TextAdvanceFontItemAdapter();
        // Five-column grid of the fonts TextFontHelper lists.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        rvFont.setLayoutManager(layoutManager);
        rvFont.setAdapter(fontAdapter);
        rvFont.setClipToPadding(false);
        List<TextFontItem> data = TextFontHelper.instance.getFontList();
        fontAdapter.setItems(data);
        fontAdapter.setSelectListener(new TextAdvanceFontItemAdapter.SelectListener() {
            @Override
            public void onSelect(TextFontItem item) {
                currentLayer = buildTextLayer();
                // Choosing a basic font first removes any word art, unless fontFile is empty or
                // "Default".
                if (!TextUtils.isEmpty(textView.fontFile) && !textView.fontFile.equals("Default")) {
                    // 切换普通字体，清除艺术字
                    TextArtHelper.instance.clearWordArt(textView, false);
                }
                // 重置选中状态
                if (wordArtAdapter != null) {
                    wordArtAdapter.setSelectedItem(null);
                }
                if (localFontAdapter != null) {
                    localFontAdapter.selectItem(null);
                }
                Typeface typeface = TextFontHelper.instance.createTypeface(item);
                textView.setTypeface(typeface);
                textView.fontName = item.name;
                textView.typeface = typeface;
                // Marks the font as not imported; textTag holds a path only for imported fonts.
                textView.needsRefresh = false;
                textView.textTag = "";
                EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u9009\u62e9\u5b57\u4f53_" + item.name);
                EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u5b57\u4f53", "\u9009\u62e9\u5b57\u4f53" + item.name);
                // Undo is recorded 16 ms after composition finishes, so the snapshot carries the
                // sticker size fitted to the new font.
                updateText(new Runnable() {
                    private void refreshLayer() {
                        resetSelectState();
                        TextLayer dst = buildTextLayer();
                        TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 2));
                    }

                    @Override
                    public void run() {
                        ThreadUtil.postToMainDelayed(() -> refreshLayer(), 16L);
                    }
                });
            }
        });
        // The word-art list is built after the font list.
        initWordArtList();
        try {
            // Initial selection and scroll happen only when no word art is applied; exceptions are
            // ignored.
            if (TextUtils.isEmpty(textView.fontFile) || textView.fontFile.equals("Default")) {
                TextFontItem itemDefault = TextFontHelper.instance.findFont(textView.fontName);
                fontAdapter.selectItem(itemDefault);

                int index = TextFontHelper.instance.getFontList().indexOf(itemDefault);
                rvFont.scrollToPosition(index);
            }
        } catch (Exception ignored) {

        }
    }

    private void clearGlideCache() {
        Glide.get(this).clearDiskCache();
    }

    private void initWordArtList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        rvFontArt.setLayoutManager(layoutManager);
        wordArtAdapter = new TextWordArtItemAdapter();
        rvFontArt.setAdapter(wordArtAdapter);
        rvFontArt.setClipToPadding(false);
        List<TextArtItem> data = TextArtHelper.instance.getItems();
        wordArtAdapter.setItems(data);
        wordArtAdapter.setSelectListener(new TextWordArtItemAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(TextArtItem item) {
                Log.e(TAG, "onSelect: \u9009\u62e90" + Thread.currentThread().getName());
                currentLayer = buildTextLayer();
                Log.e(TAG, "onSelect: \u9009\u62e91");
                // applyItem sets the word-art fields on textView. generateMode 2 is passed to the
                // sticker view when the bitmap arrives.
                TextArtHelper.instance.applyItem(item, textView);
                if (!TextUtils.isEmpty(item.name)) {
                    EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u827a\u672f\u5b57\u4f53_\u9009\u62e9" + item.name);
                }
                Log.e(TAG, "onSelect: \u9009\u62e92");
                generateMode = 2;
                // Kind 11 is recorded on the main thread after composition, followed by a panel
                // resync.
                updateText(new Runnable() {
                    private void applyWordArt() {
                        Log.e(TAG, "onSelect: \u9009\u62e93");
                        TextLayer dst = buildTextLayer();
                        Log.e(TAG, "onSelect: \u9009\u62e93-2");
                        TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dst, 11));
                        Log.e(TAG, "onSelect: \u9009\u62e94");
                        resetSelectState();
                        Log.e(TAG, "onSelect: \u9009\u62e95");
                    }

                    @Override
                    public void run() {
                        ThreadUtil.postToMain(() -> applyWordArt());
                    }
                });
            }
        });
    }

    private void initLocalFonts() {
        // Without local font support, the tab and badge are hidden and localFontAdapter stays
        // null.
        if (!TextFontHelper.instance.isLocalFontEnabled()) {
            binding.ivLocalFontNew.setVisibility(View.GONE);
            binding.tvFontLocal.setVisibility(View.GONE);
            return;
        }
        binding.tvFontLocal.setVisibility(View.VISIBLE);
        View.OnClickListener importClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Where paths are readable, the import screen opens at once. Otherwise
                // FontImportDialog is shown first and starts the import from onImport.
                if (FeatureFlags.canReadFilePath()) {
                    EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u81ea\u5b9a\u4e49\u5b57\u4f53_\u6dfb\u52a0");
                    ImportFontsActivity.startForResult(TextAdvanceActivity.this, FONT_IMPORT_REQUEST_CODE);
                } else {
                    fontImportDialog = new FontImportDialog(TextAdvanceActivity.this, new FontImportDialog.Callback() {
                        @Override
                        public void onImport() {
                            EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u81ea\u5b9a\u4e49\u5b57\u4f53_\u6dfb\u52a0");
                            ImportFontsActivity.startForResult(TextAdvanceActivity.this, FONT_IMPORT_REQUEST_CODE);
                        }
                    });
                    fontImportDialog.show();
                }
            }
        };
        binding.btnLocalFontAdd.setOnClickListener(importClickListener);
        binding.btnLocalFontAddEmpty.setOnClickListener(importClickListener);
        binding.btnLocalFontImport.setOnClickListener(importClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.rvLocalFont.setLayoutManager(layoutManager);
        localFontAdapter = new LocalFontShowInEditAdapter(this, TextFontHelper.instance.getUserFontList());
        localFontAdapter.setSelectedListener(new LocalFontShowInEditAdapter.OnFontSelectListener() {
            @Override
            public void onSelect(TextFontItem item) {
                if (item != null && !TextUtils.isEmpty(item.importFontLocalPath)) {
                    // 字体文件已被删除
                    if (!new File(item.importFontLocalPath).exists()) {
                        // A missing file is reported and removed from the list, and the current
                        // font is left unchanged.
                        ToastUtil.show(R.string.font_deleted_hint);
                        TextFontHelper.instance.removeUserFont(item);
                        localFontAdapter.setItems(TextFontHelper.instance.getUserFontList());
                        return;
                    }
                    EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u81ea\u5b9a\u4e49\u5b57\u4f53_\u9009\u62e9\u81ea\u5b9a\u4e49\u5b57\u4f53");
                    currentLayer = buildTextLayer();
                    if (!TextUtils.isEmpty(textView.fontFile) && !textView.fontFile.equals("Default")) {
                        TextArtHelper.instance.clearWordArt(textView, false);
                    }
                    if (wordArtAdapter != null) {
                        wordArtAdapter.setSelectedItem(null);
                    }
                    if (fontAdapter != null) {
                        fontAdapter.selectItem(null);
                    }
                    Typeface typeface = TextFontHelper.instance.createTypeface(item);
                    textView.setTypeface(typeface);
                    textView.fontName = item.name;
                    textView.typeface = typeface;
                    // Imported fonts keep needsRefresh true and their path in textTag, which
                    // resetSelectState and undo use to find them again.
                    textView.needsRefresh = item.importFontFromLocal;
                    textView.textTag = item.importFontLocalPath;
                    EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u9009\u62e9\u5b57\u4f53_" + item.name);
                    EventTracker.eventWithLabel("\u7f16\u8f91\u9875\u9762", "\u5b57\u4f53", "\u9009\u62e9\u5b57\u4f53" + item.name);
                    updateText(new Runnable() {
                        private void refreshView() {
                            resetSelectState();
                            TextLayer dstLayer = buildTextLayer();
                            TextUndoManager.instance.recordAction(new LayerPair(currentLayer, dstLayer, 2));
                        }

                        @Override
                        public void run() {
                            ThreadUtil.postToMainDelayed(() -> refreshView(), 16L);
                        }
                    });
                    return;
                }
                // A null item, or one without a path, only shows the deleted-font message.
                ToastUtil.show(R.string.font_deleted_hint);
            }
        });
        binding.rvLocalFont.setAdapter(localFontAdapter);
        // Restores the selection for a local font. fontAdapter exists because onCreate calls
        // initFontList first.
        if (textView.needsRefresh) {
            fontAdapter.selectItem(null);
            TextFontItem item = TextFontHelper.instance.findUserFontByPath(textView.textTag);
            localFontAdapter.selectItem(item);
        }
        binding.getRoot().post(() -> showLocalFontHint());
    }

    private void updateLocalFontVisibility() {
        // Shows the list or the empty state depending on whether any user font exists. The extra
        // import row shows only when FeatureFlags enables it.
        boolean hasFonts = TextFontHelper.instance.getUserFontList().size() > 0;
        if (hasFonts) {
            binding.rlLocalFontList.setVisibility(View.VISIBLE);
            binding.rlLocalFontEmpty.setVisibility(View.GONE);
            if (!FeatureFlags.isImportEntryVisible()) {
                binding.llLocalFontImport.setVisibility(View.GONE);
            } else {
                binding.llLocalFontImport.setVisibility(View.VISIBLE);
            }
            CompatHelper.setMainCompatHint(binding.tvLocalFontHint);
        } else {
            binding.rlLocalFontList.setVisibility(View.GONE);
            binding.rlLocalFontEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void onLocalFontTab(View view) {
        EventTracker.event("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u81ea\u5b9a\u4e49\u5b57\u4f53");
        // Opening the tab records that the badge has been seen.
        PrefsManager.getInstance().getPrefs().putBoolean("sp.hasShowLocalFontNew", true);
        binding.ivLocalFontNew.setVisibility(View.GONE);
        tvFontBasic.setSelected(false);
        tvFontArt.setSelected(false);
        binding.tvFontLocal.setSelected(true);

        rlFontSubBasic.setVisibility(View.INVISIBLE);
        rlFontSubArt.setVisibility(View.INVISIBLE);
        binding.rlFontSubLocal.setVisibility(View.VISIBLE);
        setTextContainerVisible(true);
        updateLocalFontVisibility();
    }

    private void onArtFontTab(View view) {
        tvFontBasic.setSelected(false);
        tvFontArt.setSelected(true);
        binding.tvFontLocal.setSelected(false);

        rlFontSubBasic.setVisibility(View.INVISIBLE);
        rlFontSubArt.setVisibility(View.VISIBLE);
        binding.rlFontSubLocal.setVisibility(View.INVISIBLE);
        setTextContainerVisible(true);
    }

    private void onBasicFontTab(View view) {
        tvFontBasic.setSelected(true);
        tvFontArt.setSelected(false);
        binding.tvFontLocal.setSelected(false);

        rlFontSubBasic.setVisibility(View.VISIBLE);
        rlFontSubArt.setVisibility(View.INVISIBLE);
        binding.rlFontSubLocal.setVisibility(View.INVISIBLE);
        setTextContainerVisible(true);
    }

    //endregion

    /**
     * 把TextLayer的数据还原到textView
     */
    private void applyLayer(TextLayer layer) {
        // Restores textView's style from a snapshot; geometry is not touched here.
        if (layer == null) {
            return;
        }
        Typeface typeface;
        // The font comes from the stored local path for imported fonts, or else from the font
        // name.
        if (layer.importFontFromLocal) {
            typeface = TextFontHelper.instance.createTypeface(TextFontHelper.instance.findUserFontByPath(layer.importFontLocalPath));
        } else {
            typeface = TextFontHelper.instance.createTypeface(TextFontHelper.instance.findFont(layer.textFont));
        }
        textView.setTypeface(typeface);
        textView.typeface = typeface;
        textView.setText(layer.text);
        textView.setGravity(layer.gravity);
        textView.fontName = layer.textFont;
        textView.textColor = layer.color;
        textView.fillType = layer.textColorMode;
        textView.fillImage = layer.textColorImg;
        textView.colorAlpha = layer.textColorAlpha;
        // A stored alpha of 0 is restored as 255.
        if (textView.colorAlpha == 0) {
            textView.colorAlpha = 255;
        }
        textView.outlineSize = layer.outlineSize;
        textView.outlineColor = layer.outlineColor;
        textView.shadowColor = layer.shadowColor;
        textView.shadowX = layer.shadowX;
        textView.shadowY = layer.shadowY;
        textView.shadowBlur = layer.shadowBlur;
        textView.shadowDistance = layer.shadowRadius;
        textView.shadowAlpha = layer.shadowOpacity;
        textView.backgroundColor = layer.backgroundColor;
        textView.setLetterSpacing(layer.letterSpacing);
        float lineSpacingMult = layer.lineSpacingMult;
        // Multipliers below 0.5, and NaN, fall back to 1.0.
        textView.setLineSpacing(0.0F, !(lineSpacingMult >= 0.5F) ? 1.0F : lineSpacingMult);
        int fillType = textView.fillType;
        // Fill bitmaps are rebuilt from the stored gradient or texture name. For plain colour, the
        // previous fillBitmap is left in place.
        if (fillType == 1) {
            FillItem item = FillHelper.INSTANCE.findGradient(textView.fillImage);
            textView.fillBitmap = FillHelper.INSTANCE.getGradientBitmap(item);
        } else if (fillType == 2) {
            FillItem item = FillHelper.INSTANCE.findTexture(textView.fillImage);
            textView.fillBitmap = FillHelper.INSTANCE.getPatternBitmap(item);
        }
        textView.headerImageName = layer.headerImageName;
        textView.footerImageName = layer.footerImageName;
        textView.bottomImageName = layer.bottomImageName;
        textView.fontFile = layer.wordartName;
        // Any word art marks textView dirty, so generateBitmap reloads its images.
        if (!TextUtils.isEmpty(textView.fontFile)) {
            textView.dirty = true;
        }
        textView.needsRefresh = layer.importFontFromLocal;
        textView.textTag = layer.importFontLocalPath;
    }

    /**
     * 按textView的当前参数同步各面板的选中状态
     */
    private void resetSelectState() {
        Log.e(TAG, "resetSelectState: 1" + Thread.currentThread().getName());
        // Font selection: a local font selects its row in localFontAdapter, a word-art font clears
        // the basic selection, and otherwise the basic font is selected by name. Exceptions, such
        // as from a null adapter, are ignored.
        try {
            if (textView.needsRefresh) {
                fontAdapter.selectItem(null);
                TextFontItem item = TextFontHelper.instance.findUserFontByPath(textView.textTag);
                localFontAdapter.selectItem(item);
            } else {
                if (!TextUtils.isEmpty(textView.fontFile) && !textView.fontFile.equals("Default")) {
                    fontAdapter.selectItem(null);
                } else {
                    TextFontItem item = TextFontHelper.instance.findFont(textView.fontName);
                    fontAdapter.selectItem(item);
                }
                if (localFontAdapter != null) {
                    localFontAdapter.selectItem(null);
                }
            }
        } catch (Exception e) {
        }
        // The word-art selection is set only when fontFile matches an item; it is never cleared
        // here.
        TextArtItem artItem = TextArtHelper.instance.findItem(textView.fontFile);
        if (artItem != null) {
            wordArtAdapter.setSelectedItem(artItem);
        }
        // Fill type 0 selects the matching swatch, 1 the gradient and 2 the texture; the other two
        // lists are cleared.
        int fillType = textView.fillType;
        if (fillType == 0) {
            clearTextColorSelection();
            selectTextColor(textView.textColor, false);
            if (gradientAdapter != null) {
                gradientAdapter.setSelectedItem(null);
            }
            if (textureAdapter != null) {
                textureAdapter.setSelectedItem(null);
            }
        } else if (fillType == 1) {
            clearTextColorSelection();
            if (textureAdapter != null) {
                textureAdapter.setSelectedItem(null);
            }
            FillItem item = FillHelper.INSTANCE.findGradient(textView.fillImage);
            gradientAdapter.setSelectedItem(item);
        } else if (fillType == 2) {
            clearTextColorSelection();
            if (gradientAdapter != null) {
                gradientAdapter.setSelectedItem(null);
            }
            FillItem item = FillHelper.INSTANCE.findTexture(textView.fillImage);
            textureAdapter.setSelectedItem(item);
        }
        // The seek bars reverse the handlers' formulas: outline * 3, distance * 20, blur * 10 - 2,
        // line multiplier (m - 0.5) * 80, and letter spacing * 100 + 50.
        strokeSeekBar.setProgress((int) (textView.outlineSize * 3.0F));
        selectStrokeColor(textView.outlineColor, false);
        // The angle below is recovered as acos(shadowX / 10) in degrees minus 45, so shadowX 0
        // gives progress 45 and shadowX 10 gives -45.
        shadowSizeSeekBar.setProgress((int) (textView.shadowDistance * 20.0F));
        // 由阴影X偏移反推角度
        shadowAngleSeekBar.setProgress((int) (Math.acos(textView.shadowX / 10.0F) * 180.0 / Math.PI) - 45);
        shadowBlurSeekBar.setProgress((int) (textView.shadowBlur * 10.0F - 2.0F));
        shadowOpacitySeekBar.setProgress((int) textView.shadowAlpha);
        selectShadowColor(textView.shadowColor, false);
        spacingLineSeekBar.setProgress((int) ((textView.getLineSpacingMultiplier() - 0.5F) * 80.0F));
        spacingCharacterSeekBar.setProgress((int) (textView.getLetterSpacing() * 100.0F + 50.0F));
        // Passed false, so a background of exactly 0 triggers one more refreshPreview.
        selectBackgroundColor(textView.backgroundColor, false);
        Log.e(TAG, "resetSelectState: 2" + Thread.currentThread().getName());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // View binding inflates the layout, and ButterKnife binds the BindView fields to the same
        // views.
        binding = ActivityTextAdvanceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        // The style holder, sticker view and layer are created before any init call, because the
        // handlers and applyLayer use them.
        textView = new StrokeShadowTextView(this);
        stickerView = new TextStickerView(this);
        stickerLayer = new TextLayer();
        // Each fill view is paired with its stroke view. Below API level 29, both stroke views are
        // hidden.
        mapTextView.setStrokeView(mapStrokeTextView);
        mapSmallTextView.setStrokeView(mapSmallStrokeTextView);
        if (Build.VERSION.SDK_INT < 29) {
            mapStrokeTextView.setVisibility(View.GONE);
            mapSmallStrokeTextView.setVisibility(View.GONE);
        }
        text = getIntent().getStringExtra("text");
        // Gravity defaults to CENTER, with vertical centring added.
        gravity = getIntent().getIntExtra("gravity", Gravity.CENTER) | Gravity.CENTER_VERTICAL;
        projectId = getIntent().getLongExtra("projectId", 0L);
        sourceFlag = getIntent().getIntExtra("sourceFlag", 0);
        isModify = getIntent().getBooleanExtra("isModify", false);
        // Editing restores the saved style first; the intent's text and gravity then overwrite
        // those two fields.
        if (isModify) {
            applyLayer(TextUndoManager.instance.targetLayer);
        }
        textView.setText(text);
        textView.setGravity(gravity);
        previewImage = new MyImageView(this);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        tabContent.addView(previewImage);
        modeContainer.setVisibility(View.INVISIBLE);
        topModeBar.setVisibility(View.INVISIBLE);
        presetColors = FillHelper.INSTANCE.getColorArray();
        colorSize = CircleColorView.defaultSize;
        // Order matters: initFontList creates fontAdapter before initLocalFonts uses it, and every
        // panel exists before initUndoRedo's callbacks can run.
        initFontList();
        initLocalFonts();
        initColorTab();
        initSpacingControls();
        initStrokeControls();
        initShadowControls();
        initBackgroundColors();
        initRotateControls();
        initUndoRedo();
        // Sticker setup waits 16 ms for the first layout, because it reads the container's size.
        ivImage.postDelayed(() -> initSticker(), 16L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the decoded and generated bitmaps and textView's fill bitmap, and clears
        // TextUndoManager's shared state.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (generatedBitmap != null && !generatedBitmap.isRecycled()) {
            generatedBitmap.recycle();
        }
        if (textView != null) {
            textView.recycleFillBitmap();
        }
        TextUndoManager.instance.clear();
    }
}
