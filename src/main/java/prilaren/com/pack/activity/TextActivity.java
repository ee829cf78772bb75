/*
 * Edits the look and placement of one text layer drawn over a project image, and returns the
 * result as a rendered PNG. onCreate reads the intent extras, restores a passed-in layer when
 * modifying, builds every panel, and then defers initSticker. initSticker loads a downsampled copy
 * of the project image, sizes the container to it, and binds a StickerView whose touch callback
 * keeps textView's position, size and rotation in step with the layer. Each mode button snapshots
 * baseLayer and opens a panel: back restores the snapshot, while done records a before/after
 * LayerPair in TextUndoManager and turns the shared done button into save. Saving captures
 * textView on a worker thread, writes a PNG to the cache, returns its path, and leaves the final
 * layer, scaled back to canvas units, in TextUndoManager.targetLayer.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.TextFontItemAdapter;
import prilaren.com.pack.adapter.TextTextureListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.helper.TextUndoManager;
import prilaren.com.pack.layer.model.LayerPair;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.KeyboardUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.LayoutUtils.LayoutSize;
import prilaren.com.pack.util.Rotate3dAnimation;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.NumberSeekBar;
import prilaren.com.pack.view.StickerView;
import prilaren.com.pack.view.StrokeShadowTextView;
import prilaren.com.pack.view.StrokeText;
import prilaren.com.pack.view.TextInputLayout;

/**
 * Keeps all editing state in fields. ButterKnife injects the views in onCreate. ivDone serves as
 * the done button of every panel through the aliases colorDone, fontDone, strokeDone, spacingDone
 * and btnShadowBack, so each setOnClickListener on one of them replaces the previous handler on
 * that single view.
 */
public class TextActivity extends Activity {

    @BindView(R.id.container)
    RelativeLayout container;
    /**
     * Not bound from the layout. initSticker creates it on first use and adds it to container; it
     * holds the StickerView and is sized to the container.
     */
    FrameLayout layerContainer;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.textView)
    StrokeShadowTextView textView;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.modeContainer)
    RelativeLayout modeContainer;
    @BindView(R.id.bottomBar)
    RelativeLayout bottomBar;
    @BindView(R.id.doContainer)
    RelativeLayout doContainer;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvMode)
    TextView tvMode;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.rlBackground)
    RelativeLayout rlBackground;
    @BindView(R.id.rlColor)
    RelativeLayout rlColor;
    @BindView(R.id.rlFont)
    RelativeLayout rlFont;
    @BindView(R.id.rlRotate)
    RelativeLayout rlRotate;
    @BindView(R.id.rlShadow)
    RelativeLayout rlShadow;
    @BindView(R.id.rlSpacing)
    RelativeLayout rlSpacing;
    @BindView(R.id.rlStroke)
    RelativeLayout rlStroke;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.btnFont)
    TextView btnFont;
    @BindView(R.id.btnColor)
    TextView btnColor;
    @BindView(R.id.btnStroke)
    TextView btnStroke;
    @BindView(R.id.btnShadow)
    TextView btnShadow;
    @BindView(R.id.btnSpacing)
    TextView btnSpacing;
    @BindView(R.id.btnType)
    TextView btnType;
    @BindView(R.id.rvFont)
    RecyclerView rvFont;
    @BindView(R.id.tvSpacingCharacter)
    TextView tvSpacingCharacter;
    @BindView(R.id.tvSpacingLine)
    TextView tvSpacingLine;
    @BindView(R.id.ivColorPicker)
    ImageView ivColorPicker;
    @BindView(R.id.ivColorPanel)
    ImageView ivColorPanel;
    @BindView(R.id.llLeftColor)
    LinearLayout llLeftColor;
    @BindView(R.id.llRightColor)
    LinearLayout llRightColor;
    @BindView(R.id.ivStrokePicker)
    ImageView ivStrokePicker;
    @BindView(R.id.ivStrokePanel)
    ImageView ivStrokePanel;
    @BindView(R.id.llStrokeLeftColor)
    LinearLayout llStrokeLeftColor;
    @BindView(R.id.llStrokeRightColor)
    LinearLayout llStrokeRightColor;
    @BindView(R.id.ivShadowPicker)
    ImageView ivShadowPicker;
    @BindView(R.id.ivShadowPanel)
    ImageView ivShadowPanel;
    @BindView(R.id.llShadowLeftColor)
    LinearLayout llShadowLeftColor;
    @BindView(R.id.llShadowRightColor)
    LinearLayout llShadowRightColor;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;

    @BindView(R.id.spacingCharacterSeekBar)
    SeekBar spacingCharacterSeekBar;
    @BindView(R.id.spacingLineSeekBar)
    SeekBar spacingLineSeekBar;
    @BindView(R.id.strokeSeekBar)
    SeekBar strokeSeekBar;
    @BindView(R.id.shadowSizeSeekBar)
    SeekBar shadowSizeSeekBar;
    @BindView(R.id.shadowAngleSeekBar)
    SeekBar shadowAngleSeekBar;
    @BindView(R.id.shadowBlurSeekBar)
    SeekBar shadowBlurSeekBar;
    @BindView(R.id.shadowOpacitySeekBar)
    SeekBar shadowOpacitySeekBar;
    @BindView(R.id.strokeTextView)
    StrokeText strokeTextView;
    @BindView(R.id.tvShadowSize)
    TextView tvShadowSize;
    @BindView(R.id.tvShadowAngle)
    TextView tvShadowAngle;
    @BindView(R.id.tvShadowColor)
    TextView tvShadowColor;
    @BindView(R.id.tvShadowBlur)
    TextView tvShadowBlur;
    @BindView(R.id.tvShadowOpacity)
    TextView tvShadowOpacity;
    @BindView(R.id.rlShadowSize)
    RelativeLayout rlShadowSize;
    @BindView(R.id.rlShadowAngle)
    RelativeLayout rlShadowAngle;
    @BindView(R.id.rlShadowColor)
    RelativeLayout rlShadowColor;
    @BindView(R.id.rlShadowBlur)
    RelativeLayout rlShadowBlur;
    @BindView(R.id.rlShadowOpacity)
    RelativeLayout rlShadowOpacity;
    @BindView(R.id.rlShadowSubContainer)
    RelativeLayout rlShadowSubContainer;
    @BindView(R.id.topModeBar)
    RelativeLayout topModeBar;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.btnShadowBack)
    View btnShadowBack;
    /**
     * Parallel to shadowPanels: tab i shows panel i, so both lists must be filled in the same
     * order, as setupShadowTabs does.
     */
    List<TextView> shadowTabs = new ArrayList<>();
    List<RelativeLayout> shadowPanels = new ArrayList<>();
    TextFontItemAdapter fontAdapter;

    /**
     * Decoded at a power-of-two sample size in loadProjectImage. The colour pickers sample it
     * through pixelAt and at its centre, and onDestroy recycles it. The picker code checks
     * isRecycled before reading it.
     */
    Bitmap sourceBitmap;
    @BindView(R.id.backgroundSeekBar)
    SeekBar backgroundSeekBar;
    @BindView(R.id.ivBackgroundPicker)
    ImageView ivBackgroundPicker;
    @BindView(R.id.ivBackgroundPanel)
    ImageView ivBackgroundPanel;
    @BindView(R.id.llBackgroundLeftColor)
    LinearLayout llBackgroundLeftColor;
    @BindView(R.id.llBackgroundRightColor)
    LinearLayout llBackgroundRightColor;
    @BindView(R.id.ivBackgroundAlpha)
    ImageView ivBackgroundAlpha;

    /**
     * Swatch colours from FillHelper that fill the right-hand rows of the text, stroke, shadow and
     * background panels.
     */
    int[] defaultColors;
    int colorSize;

    /**
     * imageRect is the image fitted inside the container in view pixels. Every conversion between
     * canvas units and view pixels divides or multiplies by its width.
     */
    String imagePath;
    CropRect imageRect;
    long projectId;

    String text;
    /**
     * Always stored with Gravity.CENTER_VERTICAL ORed in, by onCreate and onTextInputConfirm, so
     * the text stays vertically centred while the horizontal part varies.
     */
    int gravity;

    /**
     * True when an existing layer is being edited. Then onCreate restores
     * TextUndoManager.targetLayer, initSticker places the sticker from the "rect" extra, and the
     * result intent echoes the flag back.
     */
    boolean isModify = false;
    /**
     * When 1, applyTextLayout clicks btnFont once the first layout is done, so the screen opens
     * directly on the font panel.
     */
    int sourceFlag = 0;
    @BindView(R.id.tvColorColor)
    TextView tvColorColor;
    @BindView(R.id.tvColorTexture)
    TextView tvColorTexture;
    @BindView(R.id.tvColorGradient)
    TextView tvColorGradient;
    @BindView(R.id.rlColorSubContainer)
    RelativeLayout rlColorSubContainer;
    @BindView(R.id.rlColorColor)
    RelativeLayout rlColorColor;
    @BindView(R.id.rlColorGradient)
    RelativeLayout rlColorGradient;
    @BindView(R.id.rlColorTexture)
    RelativeLayout rlColorTexture;
    FillGradientListAdapter gradientAdapter;
    TextTextureListAdapter textureAdapter;
    @BindView(R.id.rvGradient)
    RecyclerView rvGradient;
    @BindView(R.id.rvTexture)
    RecyclerView rvTexture;
    /**
     * The same three views as rotateSeekBar1..3, listed so that index i lines up with ivRotateList
     * and rlRotateMenuList in onRotateMenuClick.
     */
    @BindViews({R.id.rotateSeekBar1, R.id.rotateSeekBar2, R.id.rotateSeekBar3})
    List<SeekBar> rotateSeekBarList;
    @BindView(R.id.rotateSeekBar1)
    NumberSeekBar rotateSeekBar1;
    @BindView(R.id.rotateSeekBar2)
    NumberSeekBar rotateSeekBar2;
    @BindView(R.id.rotateSeekBar3)
    NumberSeekBar rotateSeekBar3;
    @BindViews({R.id.ivRotate1, R.id.ivRotate2, R.id.ivRotate3})
    List<ImageView> ivRotateList;
    @BindViews({R.id.rlRotateMenu1, R.id.rlRotateMenu2, R.id.rlRotateMenu3})
    List<RelativeLayout> rlRotateMenuList;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.toolsMenu)
    LinearLayout toolsMenu;

    /**
     * Snapshot taken when a mode panel opens. Backing out of the panel reapplies it, and
     * confirming records it as the "before" half of the undo pair.
     */
    TextLayer baseLayer;
    View colorDone;
    View fontDone;
    View strokeDone;
    View spacingDone;

    /**
     * The layer handed to sticker.bindLayer. Each snapshotLayer call copies the current state into
     * it, and undo/redo rebind it to the sticker.
     */
    TextLayer editingLayer;

    StickerView sticker;

    /**
     * Closes the shadow panel and keeps its edits. It shows the bottom bar again, hides the mode
     * bars, points back at cancel and done at save, and pushes a pair tagged 5, from baseLayer to
     * the current state, onto the undo stack.
     */
    private void commitShadowEdit(TextLayer baseLayer) {
        doContainer.setVisibility(View.VISIBLE);

        // Replaces the handler that would have run enterShadowMode. From here on, back leaves the
        // whole screen without a result.
        ivBack.setOnClickListener(view -> {
            onShadowCancelClick(view);
        });

        EventTracker.logTaggedEvent("编辑页面", "阴影", "阴影确定");
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);

        // btnShadowBack is ivDone after the aliasing in onCreate, so this makes the shared done
        // button save the text instead of committing the panel again.
        btnShadowBack.setOnClickListener(view -> {
            onShadowDoneClick(view);
        });

        // snapshotLayer also writes into editingLayer, so the layer bound to the sticker matches
        // the "after" half of the recorded pair.
        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 5);
        TextUndoManager.instance.recordAction(pair);
    }

    int backgroundProgress;

    /**
     * Same sequence as commitShadowEdit for the stroke panel, recording a pair tagged 4.
     * strokeDone is ivDone, so the next done tap saves.
     */
    private void commitStrokeEdit(TextLayer baseLayer) {
        doContainer.setVisibility(View.VISIBLE);

        EventTracker.logTaggedEvent("编辑页面", "描边", "描边确定");
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);

        ivBack.setOnClickListener(view -> {
            onStrokeCancelClick(view);
        });
        strokeDone.setOnClickListener(view -> {
            onStrokeDoneClick(view);
        });

        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 4);
        TextUndoManager.instance.recordAction(pair);
    }

    /**
     * Same sequence for the rotate panel, recording a pair tagged 9, and rebinding ivDone directly
     * to save.
     */
    private void commitRotateEdit(TextLayer baseLayer) {
        doContainer.setVisibility(View.VISIBLE);

        EventTracker.logTaggedEvent("编辑页面", "文字旋转", "旋转确定");
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);

        ivBack.setOnClickListener(view -> {
            onRotateCancelClick(view);
        });
        ivDone.setOnClickListener(view -> {
            onRotateDoneClick(view);
        });

        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 9);
        TextUndoManager.instance.recordAction(pair);
    }

    /**
     * Commits the colour panel, but first checks locked fills. fillType 1 is looked up as a
     * gradient and 2 as a texture. If the matching FillItem is pro and billing is not ready,
     * VipActivity opens and the method returns before the panel closes or anything is recorded, so
     * the user stays in the colour panel. With fillType 0 neither check runs.
     */
    private void commitColorEdit(TextLayer baseLayer) {

        if (textView.fillType == 1) {
            FillItem gradient = FillHelper.INSTANCE.findGradient(textView.fillImage);
            if (gradient != null && gradient.pro && !BillingManager.isBillingReady()) {
                VipActivity.launchWithMenu(this, true, 2, 0);
                return;
            }
        } else if (textView.fillType == 2) {
            FillItem texture = FillHelper.INSTANCE.findTexture(textView.fillImage);
            if (texture != null && texture.pro && !BillingManager.isBillingReady()) {
                VipActivity.launchWithMenu(this, true, 2, 0);
                return;
            }
        }

        // Reached only when no lock applied: close the panel and hand back/done over to
        // cancel/save.
        doContainer.setVisibility(View.VISIBLE);
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);

        colorDone.setOnClickListener(view -> {
            onColorDoneClick(view);
        });
        ivBack.setOnClickListener(view -> {
            onColorCancelClick(view);
        });

        // Recorded last, so a blocked commit above leaves the undo stack untouched. The pair is
        // tagged 3.
        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 3);
        TextUndoManager.instance.recordAction(pair);
    }

    /**
     * Same sequence as the other commits for the background panel, tagged 8, with ivDone rebound
     * to save through onBackgroundPanelDone.
     */
    private void commitBackgroundEdit(TextLayer baseLayer) {
        doContainer.setVisibility(View.VISIBLE);

        EventTracker.logTaggedEvent("编辑页面", "背景", "背景确定");
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);

        ivBack.setOnClickListener(view -> {
            onBackgroundCancelClick(view);
        });
        ivDone.setOnClickListener(view -> {
            onBackgroundPanelDone(view);
        });

        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 8);
        TextUndoManager.instance.recordAction(pair);
    }

    /**
     * Commits the spacing panel with a pair tagged 6. Done is rebound through strokeDone, which is
     * the same ivDone view as spacingDone.
     */
    private void commitSpacingEdit(TextLayer baseLayer) {
        ivBack.setOnClickListener(view -> {
            onSpacingCancelClick(view);
        });

        doContainer.setVisibility(View.VISIBLE);

        EventTracker.logTaggedEvent("编辑页面", "间距", "点间距确定");
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
        strokeDone.setOnClickListener(view -> {
            onSpacingDoneClick(view);
        });

        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 6);
        TextUndoManager.instance.recordAction(pair);
    }

    /**
     * Commits the font panel. Unlike the other commits, the undo pair (tagged 2) is recorded
     * before the lock check, so it is already on the stack when VipActivity is launched.
     */
    private void commitFontEdit(TextLayer baseLayer) {
        TextLayer newLayer = snapshotLayer();
        LayerPair pair = new LayerPair(baseLayer, newLayer, 2);
        TextUndoManager.instance.recordAction(pair);

        TextFontItem fontItem = TextFontHelper.instance.findFont(textView.fontName);
        EventTracker.logTaggedEvent("编辑页面", "字体", "使用字体" + fontItem.name);

        // A pro font needs billing ready or an open shop entry with id 9. No shop entry means the
        // VIP screen. For shop.state 0, the entry's sku must already be unlocked. Any other state
        // blocks when showState is nonzero. Example: state 1 with showState 0 falls through and
        // the panel closes.
        if (fontItem.pro == 1 && !BillingManager.isBillingReady()) {
            Shop shop = ConfigManager.getInstance().getShopById(9);
            if (shop == null) {
                VipActivity.launchWithMenu(this, true, 2, 0);
                return;
            }
            int showState = shop.getShowState();
            if (shop.state == 0) {
                if (!BillingManager.isUnlockedSku(shop.sku)) {
                    VipActivity.launchWithMenu(this, true, 2, 0);
                    return;
                }
            } else if (showState != 0) {
                VipActivity.launchWithMenu(this, true, 2, 0);
                return;
            }
        }

        // Reached only when the font is usable: close the panel and route back/done to
        // cancel/save.
        doContainer.setVisibility(View.VISIBLE);
        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);

        ivBack.setOnClickListener(view -> {
            onFontCancelClick(view);
        });
        fontDone.setOnClickListener(view -> {
            onFontDoneClick(view);
        });
    }

    /**
     * Pushes every style field of a layer onto textView, without touching position or size.
     * Callers follow with onTransformed so the view is refitted. A null layer is ignored, which
     * covers a modify launch with no targetLayer set.
     */
    private void applyLayerToView(TextLayer layer) {
        if (layer == null) {
            return;
        }
        // The typeface is built from the font item found by name, so the layer only needs to carry
        // the font name.
        textView.setTypeface(TextFontHelper.instance.createTypeface(
                TextFontHelper.instance.findFont(layer.textFont)
        ));
        textView.setText(layer.text);
        textView.setGravity(layer.gravity);
        textView.fontName = layer.textFont;
        textView.textColor = layer.color;
        textView.fillType = layer.textColorMode;
        textView.fillImage = layer.textColorImg;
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
        // A stored multiplier of 1 or less becomes exactly 1, which matches the minimum the
        // line-spacing seek bar can produce (progress 0 gives 1.0). For example, 1.5 is kept and
        // 0.8 becomes 1.
        textView.setLineSpacing(0f, layer.lineSpacingMult > 1 ? layer.lineSpacingMult : 1f);
    }

    /**
     * Builds a fresh TextLayer from textView's style plus the sticker layer's geometry, and copies
     * the same values into editingLayer. Needs sticker to exist: onClick returns early until
     * initSticker has run, and undo and the panels only run after that.
     */
    private TextLayer snapshotLayer() {
        TextLayer layer = new TextLayer();
        layer.text = textView.getText().toString();
        layer.textFont = textView.fontName;
        layer.gravity = textView.getGravity();
        layer.color = textView.textColor;
        layer.textColorImg = textView.fillImage;
        layer.textColorMode = textView.fillType;
        layer.outlineSize = textView.outlineSize;
        layer.outlineColor = textView.outlineColor;
        layer.shadowColor = textView.shadowColor;
        layer.shadowX = textView.shadowX;
        layer.shadowY = textView.shadowY;
        layer.shadowBlur = textView.shadowBlur;
        layer.shadowRadius = textView.shadowDistance;
        layer.shadowOpacity = textView.shadowAlpha;
        layer.lineSpacingMult = textView.getLineSpacingMultiplier();
        layer.letterSpacing = textView.getLetterSpacing();
        layer.backgroundColor = textView.backgroundColor;

        // Geometry comes from the sticker's layer rather than from textView, because the sticker
        // owns position, size and rotation in view pixels.
        layer.x = sticker.getLayer().x;
        layer.y = sticker.getLayer().y;
        layer.width = sticker.getLayer().width;
        layer.height = sticker.getLayer().height;
        layer.rotation = sticker.getLayer().rotation;
        layer.originWidth = sticker.getLayer().originWidth;
        layer.originHeight = sticker.getLayer().originHeight;

        editingLayer.copyFromTextLayer(layer);
        return layer;
    }

    /**
     * Posted from onCreate so that it runs after onCreate returns. initSticker and
     * loadProjectImage read container's width and height, which have no value before layout.
     */
    private void initStickerLater() {
        // 初始化包含文字的图片
        initSticker();
    }

    /**
     * Pushes the layer geometry onto textView through the touch callback. textView is shown only
     * 32 ms later, in applyTextLayout, once the new size has been applied.
     */
    private void scheduleTextRefresh() {
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
        textView.invalidate();
        textView.postDelayed(this::applyTextLayout, 32);
    }

    /**
     * Seek bars 1 and 2 are centred at 50, so progress 50 means no tilt and 20 means -30 degrees.
     * The in-plane angle comes from the sticker layer.
     */
    private void applyTextLayout() {
        textView.setVisibility(View.VISIBLE);
        Rotate3dAnimation.rotate(textView, rotateSeekBar1.getProgress() - 50, rotateSeekBar2.getProgress() -
                50, sticker.getLayer().rotation);


        if (sourceFlag == 1) {
            btnFont.callOnClick();
        }
    }

    /**
     * Done in any committed state ends the screen by rendering and saving the text.
     */
    private void confirmTextEdit() {
        EventTracker.logTaggedEvent("编辑页面", "文字", "文字确定");
        scheduleSaving();
    }

    /**
     * Leaves the screen without a result, dropping every edit made here.
     */
    private void cancelTextEdit() {
        EventTracker.logTaggedEvent("编辑页面", "文字", "文字取消");
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds the StickerView that drives the text's geometry. If the project or its image cannot
     * be loaded, it returns without creating a sticker, and onClick then ignores every button. The
     * initial box is square, with side equal to the fitted image's shorter side minus
     * StickerView.iconSize.
     */
    private void initSticker() {
        if (!loadProjectImage()) return;
        Log.e("TextActivity", "onProjectSave: initData: Success");

        // Created once and reused, so repeated calls do not stack containers. A new sticker is
        // still added on each call.
        if (layerContainer == null) {
            layerContainer = new FrameLayout(this);
            container.addView(layerContainer);
        }
        sticker = new StickerView(this);
        editingLayer = new TextLayer();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight());
        layerContainer.setLayoutParams(layoutParams);

        layerContainer.addView(sticker);

        // 设置初始文字的位置
        TextLayer textLayer = editingLayer;

        textLayer.isInitialized = false;

        // Shorter side of the fitted image. For example, 1000x600 gives 600, then minus the
        // sticker's icon size.
        float s = imageRect.width > imageRect.height ? imageRect.height : imageRect.width;
        int sizeWithBorder = (int)s - StickerView.iconSize;

        // Modify path: the editor passes the old box in canvas units plus the canvas width. k
        // converts it into view pixels; for example, canvasWidth 2000 over imageRect.width 1000
        // gives k = 0.5, so a 400-wide box becomes 200.
        if (isModify) {
            CropRect rect = (CropRect) getIntent().getSerializableExtra("rect");
            float k = imageRect.width / getIntent().getFloatExtra("canvasWidth", imageRect.width);   // the editor's canvas units to this view's pixels
            rect = new CropRect(rect.x * k, rect.y * k, rect.width * k, rect.height * k);

            float finalRotation = getIntent().getFloatExtra("rotation", 0);

            editingLayer.width = rect.wInt();
            editingLayer.height = rect.hInt();

            // init is given the square default size, and width and height are assigned again
            // afterwards, so whatever init writes there is replaced by the incoming box.
            editingLayer.init(sizeWithBorder, sizeWithBorder, false);

            editingLayer.rotation = finalRotation;
            editingLayer.width = rect.wInt();
            editingLayer.height = rect.hInt();
            editingLayer.x = rect.x;
            editingLayer.y = rect.y;

        } else {
            // New text: a square box centred on the image, for example x = (1000 - 500) / 2 = 250
            // when the side is 500.
            textLayer.width = sizeWithBorder;
            textLayer.height = sizeWithBorder;
            textLayer.init(sizeWithBorder, sizeWithBorder, false);

            editingLayer.width = sizeWithBorder;
            editingLayer.height = sizeWithBorder;
            editingLayer.x = (imageRect.width - sizeWithBorder) / 2;
            editingLayer.y = (imageRect.height - sizeWithBorder) / 2;
        }

        // From here the sticker edits editingLayer in place, within bounds of the fitted image
        // size.
        sticker.bindLayer(editingLayer, imageRect.width, imageRect.height);

        // The central refresh path. Every style or geometry change calls onTransformed so textView
        // follows the layer's position and size, its text is refitted to the box, and the 3D and
        // in-plane rotation are reapplied.
        sticker.setTouchCallback(new StickerView.TouchCallback() {
            @Override
            public void onTransformed(Layer layer, boolean snappedX, boolean snappedY) {
                Log.e("TextActivity", "onTouchMoved: layer- " + snappedX + "," + snappedY + ", " + layer.x + "," + layer.y
                        + "," + layer.width + "," + layer.height + "," + layer.rotation);
                textView.setX(layer.x);
                textView.setY(layer.y);

                // 刷新
                textView.setLetterSpacing(textView.getLetterSpacing());

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // The text size is fitted while the view is 10 px larger than the box in each
                // direction, and then the view is set back to the exact box size.
                lp.width = layer.width + 10;
                lp.height = layer.height + 10;
                textView.setLayoutParams(lp);
                StrokeShadowTextView.fitTextSize(textView, layer.width, layer.height);

                lp.width = layer.width;
                lp.height = layer.height;
                textView.setLayoutParams(lp);

                textView.setText(textView.getText().toString());

                Rotate3dAnimation.rotate(textView, rotateSeekBar1.getProgress() - 50, rotateSeekBar2.getProgress() -
                        50, layer.rotation);

                // bring the rotation into the range of the rotation seek bar
                int degree = (int) layer.rotation + 180;
                while (degree < 0) {
                    degree += 360;
                }
                while(degree > 360) {
                    degree -= 360;
                }
                rotateSeekBar3.setProgress(degree);
            }

            @Override
            public void onTouchStarted(Layer layer) {

            }

            @Override
            public void onLayerReleased(Layer layer) {

            }

            @Override
            public void onZoomEnded(Layer layer) {

            }

            @Override
            public void onTouchEnded(Layer layer) {

            }
        });

        // A delete on the sticker leaves the screen as cancelled. Both edit and drag callbacks
        // reopen the text input.
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onTap(StickerView stickerView) {
                Log.e("TextActivity", "onStickerDoubleClick: ");
            }

            @Override
            public void onDelete(StickerView stickerView) {
                Log.e("TextActivity", "onDeleteClick: ");
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onEdit(StickerView stickerView) {
                showTextInputDialog();
            }

            @Override
            public void onDrag(StickerView stickerView, float rawX, float rawY) {
                Log.e("TextActivity", "onStickerClick: ");
                showTextInputDialog();
            }
        });

        // Gives the freshly added sticker 32 ms before the first geometry push.
        sticker.postDelayed(this::scheduleTextRefresh, 32);

    }

    /**
     * Runs on the main thread after the PNG is written: close the spinner, then set the result.
     */
    private void finishSaving(LoadingDialog dialog, String savePath) {
        dialog.dismiss();
        setResultAndFinish(savePath);
    }

    /**
     * Converts the final layer back to canvas units with k = canvasWidth / imageRect.width; for
     * example, 2000 / 1000 gives 2, so a 300-wide box becomes 600. The layer is handed over
     * through TextUndoManager.targetLayer, and only the PNG path and isModify travel in the
     * intent.
     */
    private void setResultAndFinish(String savePath) {
        TextLayer layer = snapshotLayer();
        float k = getIntent().getFloatExtra("canvasWidth", imageRect.width) / imageRect.width;   // back to the editor's canvas units
        layer.x *= k;
        layer.y *= k;
        layer.width = Math.round(layer.width * k);
        layer.height = Math.round(layer.height * k);
        TextUndoManager.instance.targetLayer = layer;

        Project project = null;
        if (getIntent() != null) {
            // The extra is removed after reading, so a second call in the same activity finds id
            // 0. The result is set, and the screen closed, only when a cached project is found.
            long projectId = getIntent().getLongExtra("projectId", 0);
            getIntent().removeExtra("projectId");
            project = DataManager2.getInstance().findCachedProject(projectId);
        }
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("isModify", isModify);
            intent.putExtra("imagePath", savePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Loads the project image, fits it inside the container, and resizes and offsets the container
     * to exactly the fitted rect. It returns false when the project is not cached or the file's
     * bounds cannot be read.
     */
    private boolean loadProjectImage() {

        Project project;
        if ((project = DataManager2.getInstance().findCachedProject(projectId)) == null) {
            return false;
        }

        imagePath = project.getImagePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, so the sample size can be chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            LayoutSize containerSize = new LayoutSize(container.getWidth(), container.getHeight());
            imageRect = LayoutUtils.fitInside(containerSize, (float) options.outWidth / options.outHeight);
            int inSampleSize = 1;
            // halve the decoded size until it is no wider than the fitted rect
            while (imageRect.width < options.outWidth / inSampleSize) {
                inSampleSize *= 2;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
            ivImage.setImageBitmap(sourceBitmap);
        } else {
            return false;
        }

        // After this, container's coordinate space is the fitted image itself, which the sticker
        // geometry and the pickers' relative positions rely on.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
        layoutParams.leftMargin = (int)imageRect.x;
        layoutParams.topMargin = (int)imageRect.y;
        layoutParams.width = (int)imageRect.width;
        layoutParams.height = (int)imageRect.height;
        container.setLayoutParams(layoutParams);

        return true;
    }

    // Maps a point relative to the image size to a pixel of the source bitmap, clamped to its bounds
    private int pixelAt(PointF point) {
        int x = (int) (sourceBitmap.getWidth() * point.x);
        int y = (int) (sourceBitmap.getHeight() * point.y);
        // For example, a point (0.5, 1.0) on a 500x400 bitmap gives (250, 400), and y is clamped
        // to 399 so getPixel stays in range.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= sourceBitmap.getWidth()) {
            x = sourceBitmap.getWidth() - 1;
        }
        if (y >= sourceBitmap.getHeight()) {
            y = sourceBitmap.getHeight() - 1;
        }
        return sourceBitmap.getPixel(x, y);
    }

    /**
     * Opens the full-screen text editor on the current text. The vertical-centre bit is stripped
     * so the editor only sees horizontal alignment, and all text is pre-selected for replacement.
     */
    private void showTextInputDialog() {
        TextInputLayout layout = TextInputLayout.create(this);

        layout.ivBack.setOnClickListener(view -> {
            onTextInputCancel(layout, view);
        });
        layout.ivDone.setOnClickListener(view -> {
            onTextInputConfirm(layout, view);
        });
        layout.setCurrentGravity(this.gravity & ~Gravity.CENTER_VERTICAL);
        layout.textView.setText(text);
        layout.textView.selectAll();
        layout.showFullScreen();
    }

    /**
     * Closes the editor without touching the text and shows the bottom bar again.
     */
    private void onTextInputCancel(TextInputLayout layout, View view) {
        layout.close();
        doContainer.setVisibility(View.VISIBLE);
        EventTracker.logTaggedEvent("编辑页面", "文字", "退出输入");
    }

    /**
     * Applies typed text and records it as an undoable step tagged 1. Input that is empty after
     * trimming is ignored and the editor stays open.
     */
    private void onTextInputConfirm(TextInputLayout layout, View view) {
        String input = layout.textView.getText().toString().trim();
        if (input.length() == 0) {
            return;
        }
        EventTracker.logTaggedEvent("编辑页面", "文字", "输入确定");
        doContainer.setVisibility(View.VISIBLE);
        // Taken before text and gravity change, so it is the "before" half of the pair.
        TextLayer oldLayer = snapshotLayer();
        layout.textView.clearFocus();
        KeyboardUtils.hideSoftInput(layout.textView);
        text = input;
        Log.e("TextActivity", "onClick: LEFT = 3/RIGHT = 5/CENTER = 17");
        Log.e("TextActivity", "onClick: CUR = " + layout.textView.getGravity());
        // keep the text vertically centered
        gravity = layout.gravity | Gravity.CENTER_VERTICAL;
        textView.setText(text);
        textView.setGravity(gravity);
        TextLayer newLayer = snapshotLayer();
        TextUndoManager.instance.recordAction(new LayerPair(oldLayer, newLayer, 1));
        layout.close();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // After 600 ms a spinner-covered refresh refits the new text to the box.
        ThreadUtil.postToMainDelayed(() -> refreshAfterInput(dialog), 600L);
    }

    private void refreshAfterInput(LoadingDialog dialog) {
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
        dialog.dismiss();
    }

    /**
     * Waits 32 ms so pending drawing of textView finishes before the capture.
     */
    private void scheduleSaving() {
        textView.postDelayed(() -> startSaving(), 32L);
    }

    /**
     * Shows a spinner and captures on a worker thread, so the encode and file write stay off the
     * main thread.
     */
    private void startSaving() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        ThreadUtil.execute(() -> saveTextBitmap(dialog));
    }

    /**
     * Runs on a worker thread. A null capture is reported as a memory limit on the main thread and
     * nothing is saved. Otherwise the PNG goes to the cache ".temp" folder under a timestamp name,
     * and the result is delivered on the main thread.
     */
    private void saveTextBitmap(LoadingDialog dialog) {
        Bitmap bitmap = BitmapUtil.captureView(textView);
        if (bitmap == null) {
            ThreadUtil.postToMain(() -> {
                dialog.dismiss();
                ToastUtil.show(R.string.MemoryLimited);
            });
            return;
        }
        String cachePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
        FileUtils.saveBitmapAsPng(bitmap, cachePath);
        ThreadUtil.postToMain(() -> finishSaving(dialog, cachePath));
    }

    /**
     * Redraws the font list on any returned result, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fontAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * System back cancels the whole edit, but still reports isModify in the result intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("isModify", isModify);
        setResult(RESULT_CANCELED, intent);
        finish();
        EventTracker.logTaggedEvent("编辑页面", "文字", "取消");
    }

    /**
     * Order matters. Extras are read and the modified layer is restored before any panel is built,
     * because setupFontList selects by textView.fontName and setupBackgroundPanel selects by
     * textView.backgroundColor. The sticker is created last, after layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ButterKnife.bind(this);

        // every mode confirms through the shared done button
        colorDone = fontDone = btnShadowBack = spacingDone = strokeDone = ivDone;

        text = getIntent().getStringExtra("text");
        // Defaults to full centring: CENTER with the vertical-centre bit ORed in.
        gravity = getIntent().getIntExtra("gravity", Gravity.CENTER) | Gravity.CENTER_VERTICAL;
        projectId = getIntent().getLongExtra("projectId", 0);
        sourceFlag = getIntent().getIntExtra("sourceFlag", 0);
        isModify = getIntent().getBooleanExtra("isModify", false);

        if (isModify) {
            applyLayerToView(TextUndoManager.instance.targetLayer);
        }

        // Text and gravity from the extras overwrite whatever the restored layer set.
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setGravity(gravity);
        modeContainer.setVisibility(View.INVISIBLE);
        topModeBar.setVisibility(View.INVISIBLE);

        defaultColors = FillHelper.INSTANCE.getColorArray();
        colorSize = CircleColorView.defaultSize;

        // setupBackgroundPanel may call resetBackgroundColor before any sticker exists, which is
        // why that method checks sticker for null.
        setupFontList();
        setupColorTabs();
        setupSpacingControls();
        setupStrokeControls();
        setupShadowTabs();
        setupBackgroundPanel();
        setupRotateControls();
        setupHistoryListener();

        ivImage.postDelayed(this::initStickerLater, 16);
    }

    /**
     * The undo stack lives in a singleton, so it is cleared here to keep one session's history out
     * of the next.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        TextUndoManager.instance.clear();
    }

    /**
     * Undo applies the pair's first layer and redo its second. Pairs tagged 2 (font commits) also
     * rebuild the typeface by name. The sticker is then rebound to editingLayer and refreshed.
     */
    private void setupHistoryListener() {
        ivRedo.setOnClickListener(view -> TextUndoManager.instance.redo());
        ivUndo.setOnClickListener(view -> TextUndoManager.instance.undo());

        TextUndoManager.instance.listener = new TextUndoManager.TextUndoListener() {
            @Override
            public void onUndo(LayerPair pair) {
                applyLayerToView(pair.firstLayer);
                if (pair.index == 2) {
                    TextFontItem fontItem = TextFontHelper.instance.findFont(pair.firstLayer.textFont);
                    textView.setTypeface(TextFontHelper.instance.createTypeface(fontItem));
                    textView.fontName = fontItem.name;
                    textView.typeface = TextFontHelper.instance.createTypeface(
                            TextFontHelper.instance.findFont(textView.fontName)
                    );
                }
                sticker.bindLayer(editingLayer, imageRect.width, imageRect.height);
                sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
            }

            @Override
            public void onRedo(LayerPair pair) {
                applyLayerToView(pair.secondLayer);
                if (pair.index == 2) {
                    TextFontItem fontItem = TextFontHelper.instance.findFont(pair.secondLayer.textFont);
                    textView.setTypeface(TextFontHelper.instance.createTypeface(fontItem));
                    textView.fontName = fontItem.name;
                    textView.typeface = TextFontHelper.instance.createTypeface(
                            TextFontHelper.instance.findFont(textView.fontName)
                    );
                }
                sticker.bindLayer(editingLayer, imageRect.width, imageRect.height);
                sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
            }
        };
    }

    /**
     * Fills the horizontal font strip. Selecting an item switches textView's font and refits the
     * text. At start the current font is selected and scrolled into view.
     */
    private void setupFontList() {
        fontAdapter = new TextFontItemAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFont.setLayoutManager(manager);
        rvFont.setAdapter(fontAdapter);
        List<TextFontItem> items = TextFontHelper.instance.getFontList();
        fontAdapter.setItems(items);
        fontAdapter.setSelectListener(new TextFontItemAdapter.SelectListener() {
            @Override
            public void onSelect(TextFontItem item) {
                textView.setTypeface(TextFontHelper.instance.createTypeface(item));
                textView.fontName = item.name;
                textView.typeface = TextFontHelper.instance.createTypeface(
                        TextFontHelper.instance.findFont(textView.fontName)
                );
                sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                EventTracker.logTaggedEvent("编辑页面", "字体", "选择字体" + item.name);
            }
        });
        TextFontItem fontItem = TextFontHelper.instance.findFont(textView.fontName);
        fontAdapter.selectItem(fontItem);
        // If the current font is not in the list, indexOf gives -1. Any exception from the scroll
        // is swallowed so setup continues.
        try {
            int position = TextFontHelper.instance.getFontList().indexOf(fontItem);
            rvFont.scrollToPosition(position);
        } catch (Exception e) {
        }
    }

    /**
     * Character spacing is progress / 100 em, so 25 gives 0.25. Line spacing is progress / 80 + 1,
     * so 40 gives 1.5. Character spacing is the tab shown first.
     */
    private void setupSpacingControls() {
        tvSpacingCharacter.setSelected(true);
        tvSpacingCharacter.setOnClickListener(view -> {
            showCharacterSpacing(view);
        });
        tvSpacingLine.setOnClickListener(view -> {
            showLineSpacing(view);
        });
        tvSpacingCharacter.callOnClick();
        spacingCharacterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A change that fires before the sticker exists would throw on sticker. The catch
                // drops that so the seek bar keeps working.
                try {
                    textView.setLetterSpacing(progress / 100f);
                    sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        spacingLineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float f = progress / 80f + 1f;
                try {
                    textView.setLineSpacing(0f, f);
                    sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Stroke colour swatches: picked colours on the left row, the defaults on the right with the
     * first selected. Selecting any swatch clears all others and sets the outline colour. Width is
     * progress / 3, so 30 gives 10.
     */
    private void setupStrokeControls() {
        CircleColorView.ColorClickListener listener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                // Children 0-1 and the last child of the left row are not swatches, so only
                // indices 2 up to count-2 are visited.
                for (int i = 2; i < llStrokeLeftColor.getChildCount() - 1; i++) {
                    CircleColorView v = (CircleColorView) llStrokeLeftColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                for (int i = 0; i < llStrokeRightColor.getChildCount(); i++) {
                    CircleColorView v = (CircleColorView) llStrokeRightColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                colorView.selected = true;
                colorView.invalidate();
                textView.outlineColor = colorView.fillColor;
                textView.invalidate();
            }
        };

        int[] historyColors = ColorPickerHistory.getInstance().getColorArray();
        if (historyColors != null && historyColors.length > 0) {
            // Iterating backwards while always inserting at index 2 leaves history in its stored
            // order. For example, [A, B] inserts B, then A in front of it, giving A, B.
            for (int i = historyColors.length - 1; i >= 0; i--) {
                int color = historyColors[i];
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = color;
                colorView.clickListener = listener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                lp.rightMargin = ScreenUtil.dp2px(4.0f);
                colorView.setLayoutParams(lp);
                llStrokeLeftColor.addView(colorView, 2);
            }
        }
        for (int i = 0; i < defaultColors.length; i++) {
            int color = defaultColors[i];
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = color;
            colorView.selected = i == 0;
            colorView.clickListener = listener;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
            lp.rightMargin = ScreenUtil.dp2px(4.0f);
            llStrokeRightColor.addView(colorView, lp);
        }
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textView.outlineSize = progress / 3.0f;
                textView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ivStrokePicker.setOnClickListener(v -> {
            startStrokePicker(listener, v);
        });
        ivStrokePanel.setOnClickListener(v -> {
            showStrokeColorDialog(listener, v);
        });
    }

    /**
     * Background colour panel. ivBackgroundAlpha marks "no background" and is deselected by any
     * swatch tap. The left row's swatches start at index 3. The seek bar sets background alpha,
     * and the panel's selection is synced to textView.backgroundColor at the end.
     */
    private void setupBackgroundPanel() {
        CircleColorView.ColorClickListener listener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                ivBackgroundAlpha.setSelected(false);
                for (int i = 3; i < llBackgroundLeftColor.getChildCount() - 1; i++) {
                    CircleColorView v = (CircleColorView) llBackgroundLeftColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                for (int i = 0; i < llBackgroundRightColor.getChildCount(); i++) {
                    CircleColorView v = (CircleColorView) llBackgroundRightColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                // resetBackgroundColor passes null to clear every swatch without choosing a new
                // one.
                if (colorView != null) {
                    colorView.selected = true;
                    colorView.invalidate();
                    textView.setBackgroundColorAndAlpha(colorView.fillColor, backgroundSeekBar.getProgress());
                    textView.invalidate();
                    sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                }
            }
        };
        ivBackgroundAlpha.setOnClickListener(v -> {
            resetBackgroundColor(listener, v);
        });
        int[] historyColors = ColorPickerHistory.getInstance().getColorArray();
        if (historyColors != null && historyColors.length > 0) {
            for (int i = historyColors.length - 1; i >= 0; i--) {
                int color = historyColors[i];
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = color;
                colorView.clickListener = listener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                lp.rightMargin = ScreenUtil.dp2px(4.0f);
                colorView.setLayoutParams(lp);
                llBackgroundLeftColor.addView(colorView, 3);
            }
        }
        for (int i = 0; i < defaultColors.length; i++) {
            int color = defaultColors[i];
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = color;
            colorView.selected = false;
            colorView.clickListener = listener;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
            lp.rightMargin = ScreenUtil.dp2px(4.0f);
            llBackgroundRightColor.addView(colorView, lp);
        }
        backgroundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the alpha. Programmatic setProgress calls, including the
                // snap-back below, return here.
                if (!fromUser) {
                    return;
                }
                try {
                    // a transparent background keeps the alpha bar where the drag started
                    if (ivBackgroundAlpha.isSelected()) {
                        seekBar.setProgress(backgroundProgress);
                    } else {
                        textView.setBackgroundColorAndAlpha(textView.backgroundColor, progress);
                        textView.invalidate();
                        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembered at touch start so that, while transparent is selected, the bar can be
                // put back where the drag began.
                backgroundProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ivBackgroundPicker.setOnClickListener(v -> {
            startBackgroundPicker(listener, v);
        });
        ivBackgroundPanel.setOnClickListener(v -> {
            showBackgroundColorDialog(listener, v);
        });

        syncBackgroundSelection(textView.backgroundColor);
    }

    /**
     * Chooses "no background": clears swatches, selects the transparent toggle, and sets colour
     * and alpha to 0. sticker can still be null here when called during onCreate through
     * syncBackgroundSelection.
     */
    private void resetBackgroundColor(CircleColorView.ColorClickListener listener, View v) {
        listener.onColorClick(null);
        ivBackgroundAlpha.setSelected(true);
        textView.setBackgroundColorAndAlpha(0, 0);
        textView.invalidate();
        if (sticker != null) {
            sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
        }
    }

    // Marks the swatches whose RGB matches the given background color; 0 means transparent
    private void syncBackgroundSelection(int color) {
        if (color == 0) {
            ivBackgroundAlpha.callOnClick();
            return;
        }
        // Compares only RGB, so alpha is ignored: 0x80FF0000 selects the FF0000 swatch. Each
        // swatch is set or cleared explicitly, without an invalidate.
        for (int i = 3; i < llBackgroundLeftColor.getChildCount() - 1; i++) {
            CircleColorView v = (CircleColorView) llBackgroundLeftColor.getChildAt(i);
            int red = Color.red(v.fillColor);
            int green = Color.green(v.fillColor);
            int blue = Color.blue(v.fillColor);
            int targetRed = Color.red(color);
            int targetGreen = Color.green(color);
            int targetBlue = Color.blue(color);
            if (red == targetRed && green == targetGreen && blue == targetBlue) {
                v.selected = true;
            } else {
                v.selected = false;
            }
        }
        for (int i = 0; i < llBackgroundRightColor.getChildCount(); i++) {
            CircleColorView v = (CircleColorView) llBackgroundRightColor.getChildAt(i);
            int red = Color.red(v.fillColor);
            int green = Color.green(v.fillColor);
            int blue = Color.blue(v.fillColor);
            int targetRed = Color.red(color);
            int targetGreen = Color.green(color);
            int targetBlue = Color.blue(color);
            if (red == targetRed && green == targetGreen && blue == targetBlue) {
                v.selected = true;
            } else {
                v.selected = false;
            }
        }
    }

    /**
     * Parallel lists for the three fill tabs: solid colour, gradient and texture, in that order.
     */
    List<TextView> colorTabs = new ArrayList<>();
    List<RelativeLayout> colorPanels = new ArrayList<>();

    /**
     * Fill panel. Tab i shows panel i. Swatches set a solid text colour and clear gradient and
     * texture selections. The picker and dialog add new swatches. The gradient and texture lists
     * are built at the end, which is why the swatch listener null-checks their adapters.
     */
    private void setupColorTabs() {
        colorTabs.add(tvColorColor);
        colorTabs.add(tvColorGradient);
        colorTabs.add(tvColorTexture);
        colorPanels.add(rlColorColor);
        colorPanels.add(rlColorGradient);
        colorPanels.add(rlColorTexture);

        View.OnClickListener tabsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColorTab((TextView) v);
            }
        };
        tvColorColor.setOnClickListener(tabsClickListener);
        tvColorTexture.setOnClickListener(tabsClickListener);
        tvColorGradient.setOnClickListener(tabsClickListener);
        tvColorColor.callOnClick();
        CircleColorView.ColorClickListener listener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                for (int i = 2; i < llLeftColor.getChildCount() - 1; i++) {
                    CircleColorView v = (CircleColorView) llLeftColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                for (int i = 0; i < llRightColor.getChildCount(); i++) {
                    CircleColorView v = (CircleColorView) llRightColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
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
                    textView.invalidate();
                }
            }
        };
        int[] historyColors = ColorPickerHistory.getInstance().getColorArray();
        if (historyColors != null && historyColors.length > 0) {
            for (int i = historyColors.length - 1; i >= 0; i--) {
                int color = historyColors[i];
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = color;
                colorView.clickListener = listener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                lp.rightMargin = ScreenUtil.dp2px(4.0f);
                colorView.setLayoutParams(lp);
                llLeftColor.addView(colorView, 2);
            }
        }
        // The first default colour starts selected.
        for (int i = 0; i < defaultColors.length; i++) {
            int color = defaultColors[i];
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = color;
            colorView.selected = i == 0;
            colorView.clickListener = listener;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
            lp.rightMargin = ScreenUtil.dp2px(4.0f);
            llRightColor.addView(colorView, lp);
        }
        ivColorPicker.setOnClickListener(v -> {
            startColorPicker(listener, v);
        });
        ivColorPanel.setOnClickListener(v -> {
            showColorPanelDialog(listener, v);
        });
        setupGradientList();
        setupTextureList();
    }

    /**
     * Same ranges as the swatch listener: left row from index 2 up to the last child (excluded),
     * and the whole right row.
     */
    private void clearColorSelection() {
        for (int i = 2; i < llLeftColor.getChildCount() - 1; i++) {
            CircleColorView v = (CircleColorView) llLeftColor.getChildAt(i);
            if (v.selected) {
                v.selected = false;
                v.invalidate();
            }
        }
        for (int i = 0; i < llRightColor.getChildCount(); i++) {
            CircleColorView v = (CircleColorView) llRightColor.getChildAt(i);
            if (v.selected) {
                v.selected = false;
                v.invalidate();
            }
        }
    }

    /**
     * Gradient strip. Choosing an item goes through applyGradientFill.
     */
    private void setupGradientList() {
        gradientAdapter = new FillGradientListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGradient.setLayoutManager(layoutManager);
        rvGradient.setAdapter(gradientAdapter);
        List<FillItem> data = FillHelper.INSTANCE.getGradientItems();
        gradientAdapter.setItems(data);
        gradientAdapter.setOnItemSelectedListener(item -> {
            applyGradientFill(item);
        });
    }

    /**
     * Texture strip. Choosing an item goes through applyTextureFill.
     */
    private void setupTextureList() {
        textureAdapter = new TextTextureListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTexture.setLayoutManager(layoutManager);
        rvTexture.setAdapter(textureAdapter);
        List<FillItem> data = FillHelper.INSTANCE.getTextureItems();
        textureAdapter.setItems(data);
        textureAdapter.setItemClickListener(item -> {
            applyTextureFill(item);
        });
    }

    /**
     * Gradient, texture and solid colour exclude each other in the UI: picking one clears the
     * selection of the other two.
     */
    private void applyGradientFill(FillItem item) {
        if (textureAdapter != null) {
            textureAdapter.setSelectedItem(null);
        }
        clearColorSelection();
        textView.setColorGradient(item);
    }

    private void applyTextureFill(FillItem item) {
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        clearColorSelection();
        textView.setColorTexture(item);
    }

    /**
     * Shadow panel with five tabs (size, angle, colour, blur, opacity), each mapping a seek bar to
     * one textView field. Colour swatches work like the stroke ones, except that the second
     * default colour starts selected.
     */
    private void setupShadowTabs() {
        shadowTabs.add(tvShadowSize);
        shadowTabs.add(tvShadowAngle);
        shadowTabs.add(tvShadowColor);
        shadowTabs.add(tvShadowBlur);
        shadowTabs.add(tvShadowOpacity);
        shadowPanels.add(rlShadowSize);
        shadowPanels.add(rlShadowAngle);
        shadowPanels.add(rlShadowColor);
        shadowPanels.add(rlShadowBlur);
        shadowPanels.add(rlShadowOpacity);

        View.OnClickListener tabsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectShadowTab((TextView) v);
            }
        };

        tvShadowSize.setOnClickListener(tabsClickListener);
        tvShadowAngle.setOnClickListener(tabsClickListener);
        tvShadowColor.setOnClickListener(tabsClickListener);
        tvShadowBlur.setOnClickListener(tabsClickListener);
        tvShadowOpacity.setOnClickListener(tabsClickListener);
        tvShadowSize.callOnClick();

        CircleColorView.ColorClickListener listener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView colorView) {
                for (int i = 2; i < llShadowLeftColor.getChildCount() - 1; i++) {
                    CircleColorView v = (CircleColorView) llShadowLeftColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                for (int i = 0; i < llShadowRightColor.getChildCount(); i++) {
                    CircleColorView v = (CircleColorView) llShadowRightColor.getChildAt(i);
                    if (v.selected) {
                        v.selected = false;
                        v.invalidate();
                    }
                }
                colorView.selected = true;
                colorView.invalidate();
                textView.shadowColor = colorView.fillColor;
                textView.invalidate();
            }
        };

        int[] historyColors = ColorPickerHistory.getInstance().getColorArray();
        if (historyColors != null && historyColors.length > 0) {
            for (int i = historyColors.length - 1; i >= 0; i--) {
                int color = historyColors[i];
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = color;
                colorView.clickListener = listener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                lp.rightMargin = ScreenUtil.dp2px(4.0f);
                colorView.setLayoutParams(lp);
                llShadowLeftColor.addView(colorView, 2);
            }
        }
        for (int i = 0; i < defaultColors.length; i++) {
            int color = defaultColors[i];
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = color;
            colorView.selected = i == 1;
            colorView.clickListener = listener;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
            lp.rightMargin = ScreenUtil.dp2px(4.0f);
            llShadowRightColor.addView(colorView, lp);
        }
        ivShadowPicker.setOnClickListener(v -> {
            startShadowPicker(listener, v);
        });
        ivShadowPanel.setOnClickListener(v -> {
            showShadowColorDialog(listener, v);
        });
        shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Distance is progress / 20, so 40 gives 2.0.
                textView.shadowDistance = progress / 20f;
                textView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle is offset by 45, so progress 0 means 45.
                textView.setAngle(progress + 45);
                textView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Opacity percent to 0..255: 100 gives 255.0 and 50 gives 127.5.
                textView.shadowAlpha = progress * 2.55;
                textView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowBlurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("TextActivity", "onProgressChanged: " + progress);
                // Offset by 2 so the blur never reaches 0: progress 0 gives 0.2 and 8 gives 1.0.
                textView.shadowBlur = (progress + 2) / 10.0f;
                textView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Three rotation bars. Bars 1 and 2 tilt textView around 50-centred offsets. Bar 3 sets the
     * sticker's in-plane angle as progress - 180. Each listener ignores non-user changes, so
     * onTransformed writing bar 3 does not feed back into applyLayerRotation.
     */
    private void setupRotateControls() {
        for (int i = 0; i < ivRotateList.size(); i++) {
            ivRotateList.get(i).setOnClickListener(v -> {
                onRotateMenuClick(v);
            });
        }

        rotateSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;

                float rotate2 = rotateSeekBar2.getProgress() - 50;
                Rotate3dAnimation.rotate(textView, progress - 50, rotate2,
                        sticker.getRotation());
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
                if (!fromUser) return;

                float rotate1 = rotateSeekBar1.getProgress() - 50;
                Rotate3dAnimation.rotate(textView, rotate1, progress - 50,
                        sticker.getRotation());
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
                if (!fromUser) return;

                sticker.applyLayerRotation(progress - 180);
                sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Starts bar 3 at the incoming angle: -30 becomes progress 150.
        float rotate = getIntent().getFloatExtra("rotation", 0);
        rotateSeekBar3.setProgress((int) rotate + 180);

        // Opens the first rotation tab by default.
        ivRotateList.get(0).callOnClick();
    }

    /**
     * Hides every rotation bar and highlight, then shows the bar and border for the tapped icon.
     */
    private void onRotateMenuClick(View v) {
        for (int i = 0; i < ivRotateList.size(); i++) {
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

    /**
     * Shows the character-spacing bar and marks its tab selected.
     */
    private void showCharacterSpacing(View v) {
        spacingCharacterSeekBar.setVisibility(View.VISIBLE);
        spacingLineSeekBar.setVisibility(View.INVISIBLE);
        tvSpacingCharacter.setSelected(true);
        tvSpacingLine.setSelected(false);
    }

    /**
     * Shows the line-spacing bar and marks its tab selected.
     */
    private void showLineSpacing(View v) {
        spacingCharacterSeekBar.setVisibility(View.INVISIBLE);
        spacingLineSeekBar.setVisibility(View.VISIBLE);
        tvSpacingCharacter.setSelected(false);
        tvSpacingLine.setSelected(true);
    }

    /**
     * The shadow panels overlap in one container, so the chosen one is also brought to the front
     * above the hidden ones.
     */
    private void selectShadowTab(TextView tab) {
        for (int i = 0; i < shadowTabs.size(); i++) {
            shadowTabs.get(i).setSelected(false);
            shadowPanels.get(i).setVisibility(View.INVISIBLE);
        }
        int index = shadowTabs.indexOf(tab);
        shadowPanels.get(index).setVisibility(View.VISIBLE);
        tab.setSelected(true);
        RelativeLayout rl = shadowPanels.get(index);
        rlShadowSubContainer.bringChildToFront(rl);
    }

    /**
     * Same tab switching as selectShadowTab for the three fill panels.
     */
    private void selectColorTab(TextView tab) {
        for (int i = 0; i < colorTabs.size(); i++) {
            colorTabs.get(i).setSelected(false);
            colorPanels.get(i).setVisibility(View.INVISIBLE);
        }
        int index = colorTabs.indexOf(tab);
        colorPanels.get(index).setVisibility(View.VISIBLE);
        tab.setSelected(true);
        RelativeLayout rl = colorPanels.get(index);
        rlColorSubContainer.bringChildToFront(rl);
    }

    /**
     * Eyedropper for the text colour. A full-size overlay is added over the image, and each press,
     * move or release samples sourceBitmap at the relative touch position. The hint bar's back and
     * done buttons are shared by all four pickers, so they are rebound every time a picker opens.
     */
    private void startColorPicker(CircleColorView.ColorClickListener listener, View v) {
        EventTracker.logTaggedEvent("编辑页面", "字色", "选择吸色器");
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 picker = new ColorPickerView2(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(picker, params);
        ivMovePickBack.setOnClickListener(v1 -> {
            onColorPickerBack(picker, v1);
        });
        ivMovePickDone.setOnClickListener(v1 -> {
            onColorPickerDone(picker, listener, v1);
        });
        picker.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickMove(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        // Posted so the container size used for the centre point is read after the overlay is
        // added.
        container.post(() -> initColorPickerCenter(picker));
    }

    /**
     * Starts the eyedropper at the centre of the image, showing the bitmap's centre pixel. It does
     * nothing if the bitmap is missing or recycled.
     */
    private void initColorPickerCenter(ColorPickerView2 picker) {
        if (container != null && picker != null) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                picker.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
                int pixel = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                picker.setColor(pixel);
                ivMovePickColor.setBackgroundColor(pixel);
            }
        }
    }

    /**
     * Discards the picked colour and removes the overlay.
     */
    private void onColorPickerBack(ColorPickerView2 picker, View v) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(picker);
    }

    /**
     * Applies the picked colour, adds it as a new swatch at the front of the left row, selects
     * that swatch, and records it in the shared history.
     */
    private void onColorPickerDone(ColorPickerView2 picker, CircleColorView.ColorClickListener listener, View v) {
        EventTracker.logTaggedEvent("编辑页面", "字色", "使用吸色器");
        container.removeView(picker);
        int color = picker.color;
        textView.setColorColor(color);
        textView.invalidate();
        rlPickerHint.setVisibility(View.GONE);
        // Caps the left row at 8 children: at 8, the swatch at index 6 is dropped before inserting
        // at 2, giving 8 → 7 → 8.
        if (llLeftColor.getChildCount() == 8) {
            llLeftColor.removeViewAt(6);
        }
        CircleColorView colorView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0f);
        colorView.setLayoutParams(lp);
        colorView.fillColor = color;
        llLeftColor.addView(colorView, 2);
        colorView.clickListener = listener;
        colorView.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Eyedropper for the background colour, set up the same way as startColorPicker.
     */
    private void startBackgroundPicker(CircleColorView.ColorClickListener listener, View v) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 picker = new ColorPickerView2(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(picker, params);
        ivMovePickBack.setOnClickListener(v1 -> {
            onBackgroundPickerBack(picker, v1);
        });
        ivMovePickDone.setOnClickListener(v1 -> {
            onBackgroundPickerDone(picker, listener, v1);
        });
        picker.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickMove(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        container.post(() -> initBackgroundPickerCenter(picker));
    }

    /**
     * Starts the background eyedropper at the image centre with the centre pixel, if the bitmap is
     * usable.
     */
    private void initBackgroundPickerCenter(ColorPickerView2 picker) {
        if (container != null && picker != null) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                picker.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
                int pixel = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                picker.setColor(pixel);
                ivMovePickColor.setBackgroundColor(pixel);
            }
        }
    }

    /**
     * Discards the picked background colour and removes the overlay.
     */
    private void onBackgroundPickerBack(ColorPickerView2 picker, View v) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(picker);
    }

    /**
     * Applies the picked colour with the bar's current alpha, refits the text, and adds a swatch.
     * This row starts its swatches one index later, so the cap is 9 children, removal is at 7, and
     * insertion is at 3.
     */
    private void onBackgroundPickerDone(ColorPickerView2 picker, CircleColorView.ColorClickListener listener, View v) {
        container.removeView(picker);
        int color = picker.color;
        textView.setBackgroundColorAndAlpha(color, backgroundSeekBar.getProgress());
        textView.invalidate();
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
        rlPickerHint.setVisibility(View.GONE);
        if (llBackgroundLeftColor.getChildCount() == 9) {
            llBackgroundLeftColor.removeViewAt(7);
        }
        CircleColorView colorView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0f);
        colorView.setLayoutParams(lp);
        colorView.fillColor = color;
        llBackgroundLeftColor.addView(colorView, 3);
        colorView.clickListener = listener;
        colorView.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Eyedropper for the shadow colour, set up the same way as startColorPicker.
     */
    private void startShadowPicker(CircleColorView.ColorClickListener listener, View v) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 picker = new ColorPickerView2(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(picker, params);
        picker.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickMove(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        ivMovePickBack.setOnClickListener(v1 -> {
            onShadowPickerBack(picker, v1);
        });
        ivMovePickDone.setOnClickListener(v1 -> {
            onShadowPickerDone(picker, listener, v1);
        });
        container.post(() -> initShadowPickerCenter(picker));
    }

    /**
     * Starts the shadow eyedropper at the image centre with the centre pixel, if the bitmap is
     * usable.
     */
    private void initShadowPickerCenter(ColorPickerView2 picker) {
        if (container != null && picker != null) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                picker.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
                int pixel = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                picker.setColor(pixel);
                ivMovePickColor.setBackgroundColor(pixel);
            }
        }
    }

    /**
     * Discards the picked shadow colour and removes the overlay.
     */
    private void onShadowPickerBack(ColorPickerView2 picker, View v) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(picker);
    }

    /**
     * Applies the picked shadow colour and adds it as a swatch, with the same 8-child cap as the
     * text colour row.
     */
    private void onShadowPickerDone(ColorPickerView2 picker, CircleColorView.ColorClickListener listener, View v) {
        int color = picker.color;
        container.removeView(picker);
        textView.shadowColor = color;
        textView.invalidate();
        rlPickerHint.setVisibility(View.GONE);
        if (llShadowLeftColor.getChildCount() == 8) {
            llShadowLeftColor.removeViewAt(6);
        }
        CircleColorView colorView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0f);
        colorView.setLayoutParams(lp);
        colorView.fillColor = color;
        llShadowLeftColor.addView(colorView, 2);
        colorView.clickListener = listener;
        colorView.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Eyedropper for the stroke colour, set up the same way as startColorPicker.
     */
    private void startStrokePicker(CircleColorView.ColorClickListener listener, View v) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 picker = new ColorPickerView2(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(picker, params);
        ivMovePickBack.setOnClickListener(v1 -> {
            onStrokePickerBack(picker, v1);
        });
        ivMovePickDone.setOnClickListener(v1 -> {
            onStrokePickerDone(picker, listener, v1);
        });
        picker.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickMove(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point point, PointF position) {
                int color = pixelAt(position);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        container.post(() -> initStrokePickerCenter(picker));
    }

    /**
     * Starts the stroke eyedropper at the image centre with the centre pixel, if the bitmap is
     * usable.
     */
    private void initStrokePickerCenter(ColorPickerView2 picker) {
        if (container != null && picker != null) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                picker.touchPoint = new Point(container.getWidth() / 2, container.getHeight() / 2);
                int pixel = sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                picker.setColor(pixel);
                ivMovePickColor.setBackgroundColor(pixel);
            }
        }
    }

    /**
     * Discards the picked stroke colour and removes the overlay.
     */
    private void onStrokePickerBack(ColorPickerView2 picker, View v) {
        rlPickerHint.setVisibility(View.GONE);
        container.removeView(picker);
    }

    /**
     * Applies the picked outline colour and adds it as a swatch, with the same 8-child cap.
     */
    private void onStrokePickerDone(ColorPickerView2 picker, CircleColorView.ColorClickListener listener, View v) {
        container.removeView(picker);
        int color = picker.color;
        textView.outlineColor = color;
        textView.invalidate();
        rlPickerHint.setVisibility(View.GONE);
        if (llStrokeLeftColor.getChildCount() == 8) {
            llStrokeLeftColor.removeViewAt(6);
        }
        CircleColorView colorView = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.rightMargin = ScreenUtil.dp2px(4.0f);
        colorView.setLayoutParams(lp);
        colorView.fillColor = color;
        llStrokeLeftColor.addView(colorView, 2);
        colorView.clickListener = listener;
        colorView.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Colour wheel for the text colour, seeded with the current colour. Previews apply live,
     * cancel restores the colour the dialog reports, and confirm adds a swatch exactly as the
     * eyedropper does.
     */
    private void showColorPanelDialog(CircleColorView.ColorClickListener listener, View v) {
        EventTracker.logTaggedEvent("编辑页面", "字色", "选择调色盘");
        int baseColor = textView.textColor;
        new ColorPickerDialog.Builder(this, baseColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int lastColor) {
                        textView.setColorColor(lastColor);
                        textView.invalidate();
                    }

                    @Override
                    public void onConfirm(int color) {
                        if (llLeftColor.getChildCount() == 8) {
                            llLeftColor.removeViewAt(6);
                        }
                        CircleColorView colorView = new CircleColorView(TextActivity.this);
                        colorView.clickListener = listener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0f);
                        colorView.setLayoutParams(lp);
                        colorView.fillColor = color;
                        llLeftColor.addView(colorView, 2);
                        colorView.callOnClick();

                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {
                        textView.setColorColor(color);
                        textView.invalidate();
                    }
                }).build().show();
    }

    /**
     * Colour wheel for the background. Cancel respects the transparent toggle: if it is selected,
     * colour and alpha go back to 0; otherwise the reported colour is restored at the bar's alpha.
     */
    private void showBackgroundColorDialog(CircleColorView.ColorClickListener listener, View v) {
        int baseColor = textView.backgroundColor;
        new ColorPickerDialog.Builder(this, baseColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int lastColor) {
                        if (ivBackgroundAlpha.isSelected()) {
                            textView.setBackgroundColorAndAlpha(0, 0);
                        } else {
                            textView.setBackgroundColorAndAlpha(lastColor, backgroundSeekBar.getProgress());
                        }
                        textView.invalidate();
                        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                    }

                    @Override
                    public void onConfirm(int color) {
                        if (llBackgroundLeftColor.getChildCount() == 9) {
                            llBackgroundLeftColor.removeViewAt(7);
                        }
                        CircleColorView colorView = new CircleColorView(TextActivity.this);
                        colorView.clickListener = listener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0f);
                        colorView.setLayoutParams(lp);
                        colorView.fillColor = color;
                        llBackgroundLeftColor.addView(colorView, 3);
                        colorView.callOnClick();

                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {
                        textView.setBackgroundColorAndAlpha(color, backgroundSeekBar.getProgress());
                        textView.invalidate();
                        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);
                    }
                }).build().show();
    }

    /**
     * Colour wheel for the shadow colour, with live preview, restore on cancel, and a new swatch
     * on confirm.
     */
    private void showShadowColorDialog(CircleColorView.ColorClickListener listener, View v) {
        int baseColor = textView.shadowColor;
        new ColorPickerDialog.Builder(this, baseColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int lastColor) {
                        textView.shadowColor = lastColor;
                        textView.invalidate();

                    }

                    @Override
                    public void onConfirm(int color) {
                        if (llShadowLeftColor.getChildCount() == 8) {
                            llShadowLeftColor.removeViewAt(6);
                        }
                        CircleColorView colorView = new CircleColorView(TextActivity.this);
                        colorView.clickListener = listener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0f);
                        colorView.setLayoutParams(lp);
                        colorView.fillColor = color;
                        llShadowLeftColor.addView(colorView, 2);
                        colorView.callOnClick();

                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {
                        textView.shadowColor = color;
                        textView.invalidate();
                    }
                }).build().show();
    }

    /**
     * Colour wheel for the outline colour, handled like the shadow dialog.
     */
    private void showStrokeColorDialog(CircleColorView.ColorClickListener listener, View v) {
        int baseColor = textView.outlineColor;
        new ColorPickerDialog.Builder(this, baseColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int lastColor) {
                        textView.outlineColor = lastColor;
                        textView.invalidate();

                    }

                    @Override
                    public void onConfirm(int color) {
                        if (llStrokeLeftColor.getChildCount() == 8) {
                            llStrokeLeftColor.removeViewAt(6);
                        }
                        CircleColorView colorView = new CircleColorView(TextActivity.this);
                        colorView.clickListener = listener;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lp.rightMargin = ScreenUtil.dp2px(4.0f);
                        colorView.setLayoutParams(lp);
                        colorView.fillColor = color;
                        llStrokeLeftColor.addView(colorView, 2);
                        colorView.callOnClick();

                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {
                        textView.outlineColor = color;
                        textView.invalidate();
                    }
                }).build().show();
    }

    /**
     * Back inside the rotate panel: reapplies the style snapshot taken on entry, resyncs the
     * background swatches, closes the panel, and turns back into a full cancel. Done keeps the
     * handler installed when the panel opened.
     */
    private void enterRotateMode(View v) {
        applyLayerToView(baseLayer);
        syncBackgroundSelection(baseLayer.backgroundColor);
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(v1 -> {
            onRotateBackClick(v1);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }
    /**
     * Back inside the background panel: restores the entry snapshot, including reselecting the
     * matching background swatch, and closes the panel.
     */
    private void enterBackgroundMode(View v) {
        applyLayerToView(baseLayer);
        syncBackgroundSelection(baseLayer.backgroundColor);
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(v1 -> {
            onBackgroundBackClick(v1);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }
    /**
     * Back inside the colour panel: restores the entry snapshot and closes the panel. Swatch
     * selection is not resynced.
     */
    private void enterColorMode(View view) {
        applyLayerToView(baseLayer);
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(view2 -> {
            onColorBackClick(view2);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }
    /**
     * Back inside the spacing panel: restores the entry snapshot, which includes letter and line
     * spacing, and closes the panel.
     */
    private void enterSpacingMode(View v) {
        applyLayerToView(baseLayer);
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(v1 -> {
            onSpacingBackClick(v1);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Back inside the stroke panel: restores the entry snapshot and closes the panel.
     */
    private void enterStrokeMode(View v) {
        applyLayerToView(baseLayer);
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(v1 -> {
            onStrokeBackClick(v1);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Back inside the shadow panel: restores the entry snapshot and closes the panel.
     */
    private void enterShadowMode(View v) {
        applyLayerToView(baseLayer);
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(v1 -> {
            onShadowBackClick(v1);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Back inside the font panel: only the font of the entry snapshot is put back, rebuilt by
     * name. Other style fields are left as they are.
     */
    private void enterFontMode(View view) {
        TextFontItem item = TextFontHelper.instance.findFont(baseLayer.textFont);
        textView.setTypeface(TextFontHelper.instance.createTypeface(item));

        textView.fontName = item.name;
        textView.typeface = TextFontHelper.instance.createTypeface(
                TextFontHelper.instance.findFont(textView.fontName)
        );
        sticker.getTouchCallback().onTransformed(sticker.getLayer(), false, false);

        ivBack.setOnClickListener(view2 -> {
            onFontBackClick(view2);
        });

        doContainer.setVisibility(View.VISIBLE);

        topModeBar.setVisibility(View.INVISIBLE);
        modeContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * After a panel is backed out of, back leaves the whole screen as cancelled.
     */
    private void onBackgroundBackClick(View v) {
        cancelTextEdit();
    }

    private void onColorBackClick(View v) {
        cancelTextEdit();
    }

    private void onFontBackClick(View v) {
        cancelTextEdit();
    }

    private void onRotateBackClick(View v) {
        cancelTextEdit();
    }

    private void onShadowBackClick(View v) {
        cancelTextEdit();
    }

    private void onSpacingBackClick(View v) {
        cancelTextEdit();
    }

    private void onStrokeBackClick(View v) {
        cancelTextEdit();
    }

    private void onBackgroundCancelClick(View v) {
        cancelTextEdit();
    }

    /**
     * After a panel is committed, done saves and returns the rendered text.
     */
    private void onBackgroundPanelDone(View v) {
        confirmTextEdit();
    }

    private void onColorDoneClick(View v) {
        confirmTextEdit();
    }

    private void onColorCancelClick(View v) {
        cancelTextEdit();
    }

    private void onFontCancelClick(View v) {
        cancelTextEdit();
    }

    private void onFontDoneClick(View v) {
        confirmTextEdit();
    }

    private void onRotateCancelClick(View v) {
        cancelTextEdit();
    }

    private void onRotateDoneClick(View v) {
        confirmTextEdit();
    }

    private void onShadowCancelClick(View v) {
        cancelTextEdit();
    }

    private void onShadowDoneClick(View v) {
        confirmTextEdit();
    }

    private void onSpacingCancelClick(View v) {
        cancelTextEdit();
    }

    private void onSpacingDoneClick(View v) {
        confirmTextEdit();
    }

    private void onStrokeCancelClick(View v) {
        cancelTextEdit();
    }

    private void onStrokeDoneClick(View v) {
        confirmTextEdit();
    }

    /**
     * Done inside a panel commits against the snapshot taken when that panel was opened.
     */
    private void onBackgroundDoneClick(View v) {
        commitBackgroundEdit(baseLayer);
    }

    private void onColorPanelClick(View v) {
        commitColorEdit(baseLayer);
    }

    private void onFontPickClick(View v) {
        commitFontEdit(baseLayer);
    }

    private void onRotateConfirmClick(View v) {
        commitRotateEdit(baseLayer);
    }

    private void onShadowButtonClick(View v) {
        commitShadowEdit(baseLayer);
    }

    private void onSpacingButtonClick(View v) {
        commitSpacingEdit(baseLayer);
    }

    private void onStrokeButtonClick(View v) {
        commitStrokeEdit(baseLayer);
    }

    /**
     * ButterKnife entry for the mode buttons and the top back/done buttons. Each mode hides the
     * bottom bar, shows its panel in front, snapshots baseLayer, and rebinds back to its enter
     * method and done to its commit method. Because those setOnClickListener calls replace
     * ButterKnife's handlers, the ivBack and ivDone cases here only run until a mode is first
     * opened.
     */
    @OnClick({R.id.btnFont, R.id.btnColor, R.id.btnStroke,
            R.id.btnBackground, R.id.btnShadow, R.id.btnSpacing,
            R.id.btnRotate, R.id.btnType, R.id.ivBack, R.id.ivDone})
    public void onClick(View v) {
        // Nothing responds until initSticker has created the sticker and its layer, since
        // snapshotLayer reads both.
        if (sticker == null || sticker.getLayer() == null) {
            return;
        }

        doContainer.setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            case R.id.btnBackground:
                EventTracker.logTaggedEvent("编辑页面", "背景", "点击次数");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Background);
                rlBackground.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlBackground);

                // The state on entry to the panel. Back restores it, and commit pairs it with the
                // edited state.
                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterBackgroundMode(v1);
                });

                ivDone.setOnClickListener(view -> {
                    onBackgroundDoneClick(view);
                });

                break;
            case R.id.btnColor:
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Color);
                rlColor.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlColor);

                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterColorMode(v1);
                });
                // colorDone is ivDone, so this replaces whatever handler the shared done button
                // had before.
                colorDone.setOnClickListener(v1 -> {
                    onColorPanelClick(v1);
                });
                break;
            case R.id.btnFont:
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Font);
                rlFont.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlFont);

                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterFontMode(v1);
                });
                fontDone.setOnClickListener(view -> {
                    onFontPickClick(view);
                });
                break;
            case R.id.btnRotate:
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Rotate);
                rlRotate.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlRotate);

                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterRotateMode(v1);
                });
                ivDone.setOnClickListener(view -> {
                    onRotateConfirmClick(view);
                });
                break;
            case R.id.btnShadow:
                EventTracker.logTaggedEvent("编辑页面", "阴影", "点击次数");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Shadow);
                rlShadow.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlShadow);

                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterShadowMode(v1);
                });
                btnShadowBack.setOnClickListener(view -> {
                    onShadowButtonClick(view);
                });
                break;
            case R.id.btnSpacing:
                EventTracker.logTaggedEvent("编辑页面", "间距", "点击次数");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Spacing);
                rlSpacing.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlSpacing);

                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterSpacingMode(v1);
                });
                spacingDone.setOnClickListener(view -> {
                    onSpacingButtonClick(view);
                });
                break;
            case R.id.btnStroke:
                EventTracker.logTaggedEvent("编辑页面", "描边", "点击次数");
                topModeBar.setVisibility(View.VISIBLE);
                tvMode.setText(R.string.Stroke);
                rlStroke.setVisibility(View.VISIBLE);
                modeContainer.setVisibility(View.VISIBLE);
                modeContainer.bringChildToFront(rlStroke);

                baseLayer = snapshotLayer();

                ivBack.setOnClickListener(v1 -> {
                    enterStrokeMode(v1);
                });
                strokeDone.setOnClickListener(view -> {
                    onStrokeButtonClick(view);
                });
                break;
            // Opens the text editor instead of a panel. The bottom bar stays hidden until the
            // editor is closed or confirmed.
            case R.id.btnType:
                showTextInputDialog();

                doContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivBack:
                cancelTextEdit();
                break;
            case R.id.ivDone:
                confirmTextEdit();
                break;
            default:
                break;
        }
    }

}
