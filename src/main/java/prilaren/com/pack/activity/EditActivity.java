/*
 * Runs the layered editor for one Project, which is loaded or built from the intent. Once layout
 * is done, each layer gets a StickerView over a canvas fitted to the screen. A CPU render of the
 * visible layers feeds the preview, the project image the tools read and the saved result, while
 * the VideoPlayer draws the layers with their GL effects. Each tool's returned image goes, through
 * replaceImage and a HistoryManager record, into the layer that was targeted when the tool opened;
 * the panels change a layer's materials and record each change as it happens. HistoryManager calls
 * the apply* methods for undo and redo, and these end in layerChanged or rebuildViews.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.FileUtils;
import com.welnolix.perfectme.activity.edit.AbsActivity;
import com.welnolix.perfectme.activity.edit.CleanserActivity;
import com.welnolix.perfectme.activity.edit.LengthenActivity;
import com.welnolix.perfectme.activity.edit.TattooActivity;
import com.welnolix.perfectme.activity.gledit.GLFaceGeneralActivity;
import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.activity.gledit.GLSmoothActivity;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.effect.EffectFactory;
import graphics.filter.art.render.RenderConfig;
import prilaren.com.pack.account.UserManager;
import prilaren.com.pack.activity.neon.NeonFilter;
import prilaren.com.pack.activity.neon.NeonGroup;
import prilaren.com.pack.activity.neon.NeonHelper;
import prilaren.com.pack.activity.neon.NeonItem;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ArtStyleListAdapter;
import prilaren.com.pack.adapter.BlendListAdapter;
import prilaren.com.pack.adapter.CanvasSizeAdapter;
import prilaren.com.pack.adapter.EffectGroupAdapter;
import prilaren.com.pack.adapter.EffectListAdapter;
import prilaren.com.pack.adapter.ExposureAdapter;
import prilaren.com.pack.adapter.FilterFavoriteAdapter;
import prilaren.com.pack.adapter.FilterGroupAdapter;
import prilaren.com.pack.adapter.FilterListAdapter;
import prilaren.com.pack.adapter.ItemTouchListener;
import prilaren.com.pack.adapter.SimpleItemTouchHelperCallback;
import prilaren.com.pack.adapter.SkyFilterGroupAdapter;
import prilaren.com.pack.adapter.SkyFilterListAdapter;
import prilaren.com.pack.adapter.WatercolorAdapter;
import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.bean.ArtStyleGroup;
import prilaren.com.pack.bean.ArtType;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Effect;
import prilaren.com.pack.bean.EffectGroup;
import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.FilterGroup;
import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.OperatePositionBean;
import prilaren.com.pack.bean.PictureDemoFilterItem;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.bean.SkyFilterGroup;
import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.bean.adjust.Adjust;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.StyleLayer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.ShowLayersDialog;
import prilaren.com.pack.dialog.ShowSelectLayersDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.event.ChoseGuideMaterialEvent;
import prilaren.com.pack.event.ChoseMaterialEvent;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.download.ProgressListener;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.FavoriteFilterHelper;
import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.TextUndoManager;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveFinishDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.FilterFactory;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.undo.*;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.view.OkStickersLayout;
import prilaren.com.pack.view.ReshapeView;
import prilaren.com.pack.view.StickerView;
import prilaren.com.pack.view.VipRadioButton;
import prilaren.com.pack.bean.WatercolorFilter;
import prilaren.com.pack.manager.IntensityMixFactory;
import prilaren.com.pack.video.gpuimage.GpuFilterGroup;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;
import prilaren.com.pack.video.player.VideoPlayer;
import prilaren.com.pack.video.player.VideoSegment;
import sdk.art.preset.gl.OffscreenSurface;

/**
 * The editor hub. It shows the project's layers over a preview drawn on the CPU (which the save
 * writes), with the GL compositor (VideoPlayer) drawing them and their effects above it, opens each tool
 * screen for a result and writes the returned image back into the edited layer, recording every
 * change in HistoryManager so undo and redo work. Tools tell their results apart only by request
 * code.
 */
public class EditActivity extends Activity implements HistoryManager.HistoryApplier,
        StickerView.OperationListener, StickerView.TouchCallback, ShowLayersDialog.LayerMenuListener {

    /**
     * Request codes for startActivityForResult. Their numeric order matters: openTool gives every
     * default-case code from REQ_FACE (125) up, except REQ_ADD_PHOTO, the EditManager setup. That
     * covers face, body reshape, cleanser, lengthen, abs, tattoo and both smoothing screens.
     */
    private static final int REQ_CUTOUT = 101, REQ_ERASER = 102, REQ_BACKGROUND = 103, REQ_BLUR = 104,
            REQ_COLOR_SPLASH = 105, REQ_CROP = 106, REQ_DISPERSION = 107, REQ_DOODLE = 108,
            REQ_DOODLE_BRUSH = 109, REQ_BRUSHES = 110, REQ_FEATHER = 111, REQ_FILL = 112, REQ_FRAME = 113,
            REQ_MOSAIC = 114, REQ_OUTLINE = 115, REQ_PERSPECTIVE = 116, REQ_RESHAPE = 117,
            REQ_RETOUCH = 118, REQ_SHADOW = 119, REQ_SHAPE = 120, REQ_STAMP = 121, REQ_STICKER = 122,
            REQ_TEXT = 123, REQ_AGING = 124, REQ_FACE = 125, REQ_BODY_RESHAPE = 126, REQ_CLEANSER = 127,
            REQ_LENGTHEN = 128, REQ_ADD_PHOTO = 129, REQ_ABS = 130, REQ_TATTOO = 131, REQ_SMOOTH = 132,
            REQ_MANUAL_SMOOTH = 133, REQ_TEXT_ADVANCE = 134, REQ_REPLACE = 135;

    /**
     * Matched by index with TOOL_REQUESTS: the view at position i opens request i, so the two
     * arrays must keep the same length (34) and the same order.
     */
    private static final int[] TOOL_VIEW_IDS = {R.id.tvCutout, R.id.tvEraser, R.id.tvBackground, R.id.tvBlur,
            R.id.tvColorSplash, R.id.tvCrop, R.id.tvDispersion, R.id.tvDoodle, R.id.tvDoodleBrush,
            R.id.tvBrushes, R.id.tvFeather, R.id.tvFill, R.id.tvFrame, R.id.tvMosaic, R.id.tvOutline,
            R.id.tvPerspective, R.id.tvReshape, R.id.tvRetouch, R.id.tvShadow, R.id.tvShape, R.id.tvStamp,
            R.id.tvSticker, R.id.tvText, R.id.tvAging, R.id.tvFace, R.id.tvBodyReshape, R.id.tvCleanser,
            R.id.tvLengthen, R.id.tvAddPhoto, R.id.tvAbs, R.id.tvTattoo, R.id.tvSmooth, R.id.tvManualSmooth, R.id.tvTextAdvance};
    /**
     * Codes 101 to 134 in order. REQ_REPLACE (135) has no toolbar entry and is opened only from
     * the layer menu.
     */
    private static final int[] TOOL_REQUESTS = {REQ_CUTOUT, REQ_ERASER, REQ_BACKGROUND, REQ_BLUR,
            REQ_COLOR_SPLASH, REQ_CROP, REQ_DISPERSION, REQ_DOODLE, REQ_DOODLE_BRUSH, REQ_BRUSHES,
            REQ_FEATHER, REQ_FILL, REQ_FRAME, REQ_MOSAIC, REQ_OUTLINE, REQ_PERSPECTIVE, REQ_RESHAPE,
            REQ_RETOUCH, REQ_SHADOW, REQ_SHAPE, REQ_STAMP, REQ_STICKER, REQ_TEXT, REQ_AGING, REQ_FACE,
            REQ_BODY_RESHAPE, REQ_CLEANSER, REQ_LENGTHEN, REQ_ADD_PHOTO, REQ_ABS, REQ_TATTOO, REQ_SMOOTH,
            REQ_MANUAL_SMOOTH, REQ_TEXT_ADVANCE};

    /**
     * Set by VipActivity just before a dialog shown over the editor sends the user to another app.
     */
    public boolean isJumpingOut;

    /**
     * A null project after loadProject makes onCreate finish; every later method assumes it is
     * set.
     */
    private Project project;
    /**
     * Set when the project comes from a template or a lesson, and handed to each layer's init in
     * layoutCanvas.
     */
    private Template template;
    private TemplateProject templateProject;
    /**
     * The feature extra. Its imagePath fills the first plus slot, and its name and demo flag go to
     * the result screen.
     */
    private Feature feature;
    /**
     * 0 outside a lesson. Otherwise it picks the first tool, is passed to every tool along with a
     * stepIdx, and decides when finishLesson runs.
     */
    private int interactiveId;
    /** The tool whose result ends the lesson: the one of its last part (lesson 1 ends in the outline tool, at stepIdx 2). */
    private int lessonTool;
    /**
     * 1 when toolbox entry 7 asked for the eraser. openTool passes it once and resets it to 0, so
     * any later eraser opens with 0.
     */
    private int eraserFrom;

    /**
     * The area the canvas is fitted into; layoutCanvas reads its size after the first layout.
     */
    private View okStickersLayoutGrand;
    private FrameLayout flCanvas;
    private ImageView ivPreview;
    /**
     * Holds one StickerView per layer in project order, so the last child is the top layer.
     */
    private OkStickersLayout okStickersLayout;
    /** The GL compositor: the layers with their effects, drawn into the canvas' texture view. */
    private VideoPlayer player;

    /**
     * 0 until layoutCanvas runs, and openTool, save, exitEdit and the preview wait for it. Layer
     * rects are in these on-screen canvas units, and projectScale converts them to project pixels.
     */
    private float canvasW, canvasH;
    /** The canvas area's size when the canvas was first laid out (an open panel shrinks it later). */
    private float areaW, areaH;
    /**
     * The layer whose border is shown. It is null when none is picked, in which case targetView
     * falls back to the top layer.
     */
    private StickerView selectedView;
    /** The layer a tool is editing, kept until its result comes back. */
    private StickerView editingView;
    /** The bitmap handed to the face and body screens through EditManager. */
    private Bitmap faceSource;
    /**
     * Each layer's rect and rotation at its last recorded or rebound state, keyed by layer id;
     * commitPosition records a move only when the layer differs from this baseline.
     */
    private final Map<Long, OperatePositionBean> positions = new HashMap<>();

    /**
     * The shape replaceImage uses to record a step; HistoryManager's record methods are passed in
     * as method references.
     */
    private interface Recorder {
        void record(StickerView stickerView, Layer before, OperateImageBean source, OperateImageBean target);
    }

    /**
     * True when the user is not VIP and a layer uses a pro item, so the project may not be
     * exported.
     */
    public static boolean needsVip(Project project) {
        // A true BillingManager.isBillingReady() is treated as paid here, as it is in pickAdjust,
        // so nothing is checked. A null project or layer list needs nothing either.
        if (project == null || project.layers == null || BillingManager.isBillingReady()) {
            return false;
        }
        for (Layer l : project.layers) {
            // A layer needs VIP for a pro sticker or for any material whose getShowState() is 1;
            // the first such layer settles the answer.
            if (l.stickerPro
                    || (l.filter != null && l.filter.getShowState() == 1)
                    || (l.glitch != null && l.glitch.getShowState() == 1)
                    || (l.exposure != null && l.exposure.getShowState() == 1)
                    || (l.watercolor != null && l.watercolor.getShowState() == 1)
                    || (l.skyFilter != null && l.skyFilter.getShowState() == 1)
                    || (l.artStyle != null && l.artStyle.getShowState() == 1)
                    || (l.blend != null && l.blend.getShowState() == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up the views, loads the project and wires the toolbar. Anything that needs the canvas
     * size waits for the posted layoutCanvas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        okStickersLayoutGrand = findViewById(R.id.okStickersLayoutGrand);
        flCanvas = findViewById(R.id.flCanvas);
        ivPreview = findViewById(R.id.ivPreview);
        okStickersLayout = findViewById(R.id.okStickersLayout);

        // loadProject also reads feature and interactiveId from the intent, which the steps below
        // and autoOpenTool rely on.
        project = loadProject();
        if (project == null) {
            ToastUtil.showToast("Project error.");
            finish();
            return;
        }
        // HistoryManager is one shared instance. It is pointed at this project, and at this
        // activity as applier, before anything can be recorded, so its undo and redo end in the
        // apply* methods below.
        HistoryManager.INSTANCE.setProject(project);
        HistoryManager.INSTANCE.applier = this;
        // The compositor's segment uses the project's pixel size, not the size of the on-screen
        // canvas.
        player = new VideoPlayer(new VideoSegment(project.width, project.height), findViewById(R.id.textureView));
        player.setProject(project);

        // Back leaves without asking; exitEdit saves the project first.
        findViewById(R.id.ivBack).setOnClickListener(v -> exitEdit());
        // Undo and redo act on whatever HistoryManager holds, and the resulting state changes
        // arrive through the HistoryApplier callbacks.
        findViewById(R.id.ivUndo).setOnClickListener(v -> HistoryManager.INSTANCE.undo(false));
        findViewById(R.id.ivRedo).setOnClickListener(v -> HistoryManager.INSTANCE.redo());
        findViewById(R.id.tvSave).setOnClickListener(v -> save());
        // the advanced tutorials, whose materials come back as layers (onMaterialsChosen)
        findViewById(R.id.ivHelp).setOnClickListener(v -> startActivity(
                new Intent(this, TutorialAdvanceActivity.class).putExtra("fromEdit", true)));
        // Registered for the material events (onMaterialsChosen, onGuideMaterialChosen); onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        for (int i = 0; i < TOOL_VIEW_IDS.length; i++) {
            // Copied into a final local so that each lambda opens its own tool.
            final int request = TOOL_REQUESTS[i];
            findViewById(TOOL_VIEW_IDS[i]).setOnClickListener(v -> openTool(request));
        }
        // The panels and the layer list are built before the posted layoutCanvas runs.
        // layoutCanvas ends in refreshPreview, which notifies the layer list, and it may open a
        // panel.
        initPanels();
        initLayers();
        // The canvas is fitted into the area once it has been laid out.
        okStickersLayoutGrand.post(this::layoutCanvas);
        if (interactiveId == 0) {
            // outside a lesson, the two-lesson tutorial offers lesson 1 or 2, opened as a lesson
            MainActivity.showInteractiveTutorialIfReady(this, this::openLesson);
        }
    }

    /**
     * Chooses the source in this order: a cached project by projectId, then a new project from a
     * templateProject, then one from the lesson named by interactiveId. When none applies it
     * returns null.
     */
    private Project loadProject() {
        Intent intent = getIntent();
        // Read before the branches, so both are set whichever source wins.
        feature = (Feature) intent.getSerializableExtra("feature");
        interactiveId = intent.getIntExtra("interactiveId", 0);
        if (intent.hasExtra("projectId")) {
            // A cached project wins even when a template or a lesson is also named; template stays
            // null in that case.
            return DataManager2.getInstance().findCachedProject(intent.getLongExtra("projectId", 0));
        }
        templateProject = (TemplateProject) intent.getSerializableExtra("templateProject");
        if (templateProject != null) {
            template = templateProject.getTemplate();
            return DataManager2.getInstance().createProjectFromTemplate(templateProject);
        }
        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if (interactive != null) {
            template = interactive.getTemplate();
            return DataManager2.getInstance().createProjectFromInteractive(interactive);
        }
        return null;
    }

    /**
     * Runs once, posted from onCreate, after the area has been measured.
     */
    private void layoutCanvas() {
        // Kept for later refits in applyCanvasSize, which therefore ignore any size change caused
        // by an open panel.
        areaW = okStickersLayoutGrand.getWidth();
        areaH = okStickersLayoutGrand.getHeight();
        fitCanvas();

        // Every layer is initialised for the fitted canvas with its index and the template, then
        // gets its GL filters, all before any view exists.
        for (int i = 0; i < project.layers.size(); i++) {
            project.layers.get(i).init(canvasW, canvasH, template, i);
            buildFilters(project.layers.get(i));
        }
        // The order matters. The feature photo goes in before the views are built, and
        // autoOpenTool comes last because openTool returns early while canvasW is 0.
        placeFeaturePhoto();
        rebuildViews();
        refreshPreview();
        autoOpenTool();
    }

    /** Fits the canvas, at project.canvasSize's ratio or the project's, into the area measured at the start. */
    private void fitCanvas() {
        // The ratio is width over height of the chosen size; a 1080x1920 canvas size gives 0.5625.
        // Without a chosen size, the project's own size is used.
        float ratio = project.canvasSize != null
                ? project.canvasSize.width / (float) project.canvasSize.height
                : project.width / (float) project.height;
        CropRect fit = LayoutUtils.getFitRect(areaW, areaH, ratio);
        canvasW = fit.width;
        canvasH = fit.height;
        // The fitted size is truncated to whole pixels, and the frame is centred in the area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) canvasW, (int) canvasH);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        flCanvas.setLayoutParams(lp);
    }

    /** A template feature puts the user's photo into the template's first "+" slot. */
    private void placeFeaturePhoto() {
        // Nothing happens without a feature photo.
        if (feature == null || feature.params == null || feature.params.imagePath == null) {
            return;
        }
        for (Layer layer : project.layers) {
            // Only the first layer with showPlus gets the photo. The method returns right after,
            // so any other slots keep their plus.
            if (layer.showPlus) {
                layer.changeImage(feature.params.imagePath, project.id, true, true);
                // Cleared so the slot no longer counts as empty. refit then reshapes the layer's
                // rect to the photo's ratio about its centre.
                layer.showPlus = false;
                refit(layer, feature.params.imagePath);
                return;
            }
        }
    }

    /** Opens the tool or panel that the toolbox entry, the shop or the interactive tutorial names. */
    private void autoOpenTool() {
        // Stays 0 when no extra names a tool.
        int request = 0;
        // Panels open at once, while tools are only noted in request and opened once at the end. A
        // later switch's tool therefore replaces an earlier one's, and a second openPanel commits
        // the first panel's session.
        switch (getIntent().getIntExtra("toolboxIndex", 0)) {
            case 1: openPanel(PANEL_ART); break;
            case 3: openPanel(PANEL_ADJUST); break;
            // applyMagicFilter and showGlitchGroup run after openPanel because they use the
            // adapters its show methods build.
            case 9: openPanel(PANEL_FILTER); applyMagicFilter(getIntent().getIntExtra("toolboxSubIndex", -1)); break;
            case 11: openPanel(PANEL_GLITCH); showGlitchGroup(getIntent().getIntExtra("toolboxSubIndex", -1)); break;
            case 12: openPanel(PANEL_EXPOSURE); break;
            case 15: openPanel(PANEL_SKY); break;
            case 2: request = REQ_ERASER; break;
            case 4: request = REQ_STICKER; break;
            case 5: request = REQ_BRUSHES; break;
            case 6: request = REQ_SHAPE; break;
            // The same eraser as entry 2, but eraserFrom 1 goes with it.
            case 7: request = REQ_ERASER; eraserFrom = 1; break;
            case 8: request = REQ_AGING; break;
            case 13: request = REQ_TEXT; break;
            case 14: request = REQ_COLOR_SPLASH; break;
            case 16: request = REQ_BACKGROUND; break;
            case 17: request = REQ_FRAME; break;
        }
        // the shop ids of the material beans' getShop(), and of the shape and font shops the tools check
        switch (getIntent().getIntExtra("shopId", 0)) {
            case 1: openPanel(PANEL_ART); break;
            case 2: openPanel(PANEL_GLITCH); break;
            case 3: openPanel(PANEL_EXPOSURE); break;
            case 4: openPanel(PANEL_FILTER); break;
            case 5: openPanel(PANEL_WATERCOLOR); break;
            case 6: openPanel(PANEL_SKY); break;
            case 10: openPanel(PANEL_BLEND); break;
            case 8: request = REQ_SHAPE; break;
            case 9: request = REQ_TEXT; break;
            case 11: request = REQ_BRUSHES; break;
        }
        // A lesson's tool overrides any toolbox or shop tool.
        switch (interactiveId) {
            case 1: lessonTool = REQ_OUTLINE; request = REQ_ADD_PHOTO; break;   // then the eraser, then the outline (onActivityResult)
            case 2: request = REQ_CUTOUT; break;
            case 4: request = REQ_CROP; break;
            case 5: case 7: request = REQ_ERASER; break;
            case 8: request = REQ_COLOR_SPLASH; break;
            case 9: request = REQ_DISPERSION; break;
            case 11: request = REQ_DOODLE; break;
        }
        // For one-part lessons the first tool is also the last, so its result finishes the lesson;
        // lesson 1 already set the outline tool above. Outside a lesson, lessonTool is never
        // checked.
        if (lessonTool == 0) {
            lessonTool = request;
        }
        // openTool may still do nothing, for example when a layer tool finds no layer.
        if (request != 0) {
            openTool(request);
        }
    }

    // ── material panels: filters and favourites, glitch, art styles, blend, double exposure, watercolour, sky, neon ──

    private static final int PANEL_FILTER = 1, PANEL_GLITCH = 2, PANEL_ART = 3, PANEL_BLEND = 4,
            PANEL_EXPOSURE = 5, PANEL_WATERCOLOR = 6, PANEL_SKY = 7, PANEL_NEON = 8, PANEL_ADJUST = 9, PANEL_OPACITY = 10,
            PANEL_CANVAS = 11;
    /** HSL, Glow and Highlight, the last three of the adjust items, are pro. */
    private static final int ADJUST_PRO_FROM = 16;

    /**
     * The panel container, shown by openPanel and hidden by closePanel.
     */
    private View llPanel;
    /**
     * All list panels share rvPanel and swap adapters through showList. rvPanelGroups shows tabs
     * only for filters, glitches and sky.
     */
    private RecyclerView rvPanel, rvPanelGroups;
    /** The adjust items in Adjust.updateAdjustHint's order, and the slider for the item or the opacity. */
    private RadioGroup rgAdjust;
    /**
     * Holds the radio buttons in child order, so index i is adjustValue's case i.
     */
    private final List<VipRadioButton> adjustBtns = new ArrayList<>();
    /**
     * The adjust item picked last. It is kept between openings, so the panel reopens on it.
     */
    private int adjustItem;
    private SeekBar sbPanel;
    /**
     * 0 when no panel is open, otherwise one of the PANEL_ numbers.
     */
    private int panel;
    /** The layer the open panel edits. */
    private StickerView panelView;

    /**
     * Every group's filters flattened in group order, so a group starts at the sum of the earlier
     * groups' sizes.
     */
    private List<Filter> allFilters;
    /**
     * Held by FavoriteFilterHelper; toggleFavorite edits its list in place.
     */
    private FilterGroup favoriteGroup;
    /**
     * Each adapter is built the first time its panel opens and reused afterwards. The selection is
     * set again from the layer at each opening.
     */
    private FilterListAdapter filterListAdapter;
    private FilterFavoriteAdapter favoriteAdapter;
    private FilterGroupAdapter filterGroupAdapter;
    private EffectListAdapter effectListAdapter;
    private EffectGroupAdapter effectGroupAdapter;
    private ArtStyleListAdapter artStyleListAdapter;
    private BlendListAdapter blendListAdapter;
    private ExposureAdapter exposureAdapter;
    private WatercolorAdapter watercolorAdapter;
    private SkyFilterListAdapter skyFilterListAdapter;
    private SkyFilterGroupAdapter skyFilterGroupAdapter;
    private CanvasSizeAdapter canvasSizeAdapter;

    /**
     * Wires the panel lists, the done and cancel buttons, the adjust controls and the eleven panel
     * entries.
     */
    private void initPanels() {
        llPanel = findViewById(R.id.llPanel);
        rvPanel = findViewById(R.id.rvPanel);
        rvPanelGroups = findViewById(R.id.rvPanelGroups);
        rvPanel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvPanelGroups.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // the group tabs follow the list
        rvPanel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // -1 when the list has no items; that case is skipped.
                int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                if (first < 0) {
                    return;
                }
                // The adapter shows which list is in rvPanel, since all panels share it. For
                // filters, the flat position is shifted by the favourites count: with 5
                // favourites, list item 12 is passed as 17.
                if (rv.getAdapter() == filterListAdapter) {
                    // the favourites tab comes before the listed groups
                    filterGroupAdapter.selectGroupForPosition(first + favoriteGroup.filters.size());
                } else if (rv.getAdapter() == effectListAdapter) {
                    // Glitch positions are passed unchanged, with the original entry at 0. The sky
                    // list looks up the group of the item instead.
                    effectGroupAdapter.selectGroupForPosition(first);
                } else if (rv.getAdapter() == skyFilterListAdapter) {
                    skyFilterGroupAdapter.selectGroupOfItem(first);
                }
            }
        });
        // Done commits the session's picks; cancel passes false to the same commit.
        findViewById(R.id.ivPanelDone).setOnClickListener(v -> closePanel(true));
        findViewById(R.id.ivPanelCancel).setOnClickListener(v -> closePanel(false));
        initAdjust();
        // Listed in PANEL_ order, so which = i + 1 is the panel number, from tvFilter (1) up to
        // tvCanvas (11).
        int[] ids = {R.id.tvFilter, R.id.tvGlitch, R.id.tvArt, R.id.tvBlend, R.id.tvExposure, R.id.tvWatercolor, R.id.tvSky, R.id.tvNeon,
                R.id.tvAdjust, R.id.tvOpacity, R.id.tvCanvas};
        for (int i = 0; i < ids.length; i++) {
            final int which = i + 1;
            findViewById(ids[i]).setOnClickListener(v -> openPanel(which));
        }
    }

    /**
     * Shows the panel's list for the selected layer. Its picks are recorded as they come; done
     * commits them, cancel puts the layer back as it was when the panel opened.
     */
    private void openPanel(int which) {
        // Panels act on the selected layer, or on the top one; with no layers, no panel opens.
        StickerView sv = targetView();
        if (sv == null) {
            return;
        }
        // Switching panels without closing commits the open session, so a later cancel only covers
        // the new panel's picks.
        if (panel != 0) {
            HistoryManager.INSTANCE.commit(true);
        }
        panel = which;
        // panelView fixes the layer for the whole session, even if the selection changes
        // meanwhile.
        panelView = sv;
        Layer layer = sv.getLayer();
        rvPanelGroups.setVisibility(View.GONE);
        // The list serves the material panels (1 to 8) and the canvas sizes. Adjust shows its
        // items and slider; opacity shows only the slider.
        rvPanel.setVisibility(which < PANEL_ADJUST || which == PANEL_CANVAS ? View.VISIBLE : View.GONE);
        ((View) rgAdjust.getParent()).setVisibility(which == PANEL_ADJUST ? View.VISIBLE : View.GONE);
        sbPanel.setVisibility(which == PANEL_ADJUST || which == PANEL_OPACITY ? View.VISIBLE : View.GONE);
        switch (which) {
            case PANEL_FILTER: showFilters(layer); break;
            case PANEL_GLITCH: showGlitches(layer); break;
            case PANEL_ART: showArtStyles(layer); break;
            case PANEL_BLEND: showBlends(layer); break;
            case PANEL_EXPOSURE: showExposures(layer); break;
            case PANEL_WATERCOLOR: showWatercolors(layer); break;
            case PANEL_SKY: showSkyFilters(layer); break;
            case PANEL_NEON: showNeons(); break;
            case PANEL_ADJUST: showAdjust(layer); break;
            // opacityPercent in 0..1 is shown as 0..100; 0.35 gives 35.
            case PANEL_OPACITY: sbPanel.setProgress(Math.round(layer.opacityPercent * 100)); break;
            case PANEL_CANVAS: showCanvasSizes(); break;
        }
        llPanel.setVisibility(View.VISIBLE);
    }

    private void closePanel(boolean apply) {
        // commit(apply) ends the session HistoryManager collected; panel and panelView are cleared
        // after it.
        HistoryManager.INSTANCE.commit(apply);
        panel = 0;
        panelView = null;
        llPanel.setVisibility(View.GONE);
    }

    private void showList(RecyclerView.Adapter adapter, int position) {
        // setAdapter replaces whatever list was showing, and scrollToPositionWithOffset puts the
        // item at the start edge.
        rvPanel.setAdapter(adapter);
        ((LinearLayoutManager) rvPanel.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    private void showGroups(RecyclerView.Adapter adapter) {
        // Tabs appear only when a show method calls this; openPanel hides them first.
        rvPanelGroups.setAdapter(adapter);
        rvPanelGroups.setVisibility(View.VISIBLE);
    }

    /** The configured sizes after the project's own one; a pick is recorded and laid out like its undo. */
    private void showCanvasSizes() {
        // Built once. The original size, with id 0 and the project's pixel size, is put first in
        // the list.
        if (canvasSizeAdapter == null) {
            canvasSizeAdapter = new CanvasSizeAdapter();
            List<CanvasSize> sizes = new ArrayList<>(ConfigManager.getInstance().getCanvasSizes());
            sizes.add(0, new CanvasSize(0, getString(R.string.Original), project.width, project.height, "resize_icon_original.png", 0, null));
            canvasSizeAdapter.setSizes(sizes);
            // recordCanvasSize returns the operation, which is applied at once, so a pick lays out
            // the canvas exactly as its undo or redo does.
            canvasSizeAdapter.setOnCanvasSizeSelectedListener(size -> applyCanvasSize((CanvasSizeOperate) HistoryManager.INSTANCE.recordCanvasSize(size)));
        }
        // project.canvasSize stays null until a size is picked.
        canvasSizeAdapter.setSelectedSize(project.canvasSize);
        showList(canvasSizeAdapter, canvasSizeAdapter.getSelectedPosition());
    }

    // filters and favourites

    private void showFilters(Layer layer) {
        // On the first opening, favourites are loaded from disk and the flat list, the favourites
        // list and the tabs are built.
        if (filterListAdapter == null) {
            FavoriteFilterHelper.INSTANCE.loadLocalConfig();
            favoriteGroup = FavoriteFilterHelper.INSTANCE.favoriteGroup;
            List<FilterGroup> groups = ConfigManager.getInstance().getFilterGroups();
            allFilters = new ArrayList<>();
            for (FilterGroup group : groups) {
                allFilters.addAll(group.filters);
            }
            filterListAdapter = new FilterListAdapter();
            filterListAdapter.setFilters(allFilters);
            // Returning true lets the adapter select the filter after pickFilter has applied it. A
            // click on a filter toggles its favourite state, and a filter that is not downloaded
            // yet is fetched.
            filterListAdapter.setListener(new FilterListAdapter.FilterSelectListener() {
                @Override
                public boolean shouldSelectFilter(Filter filter) {
                    pickFilter(filter);
                    return true;
                }

                @Override
                public void onFilterClicked(Filter filter) {
                    toggleFavorite(filter);
                }

                @Override
                public void onFilterNotReady(Filter filter) {
                    downloadFilter(filter);
                }

                @Override
                public void onSelectedFilterClicked(Filter filter) {
                }
            });
            favoriteAdapter = new FilterFavoriteAdapter();
            favoriteAdapter.setFilters(favoriteGroup.filters);
            // The favourites list routes its picks, taps and downloads to the same three methods.
            favoriteAdapter.setListener(new FilterFavoriteAdapter.FavoriteListener() {
                @Override
                public boolean confirmSelection(Filter filter) {
                    pickFilter(filter);
                    return true;
                }

                @Override
                public void onFilterReselected(Filter filter) {
                }

                @Override
                public void onFilterTapped(Filter filter) {
                    toggleFavorite(filter);
                }

                @Override
                public void onFilterNeedsDownload(Filter filter) {
                    downloadFilter(filter);
                }
            });
            // The favourites tab comes first, then the groups in the order listed.
            List<FilterGroup> tabs = new ArrayList<>();
            tabs.add(favoriteGroup);
            tabs.addAll(groups);
            filterGroupAdapter = new FilterGroupAdapter();
            filterGroupAdapter.setGroups(tabs);
            // The favourites tab swaps in favoriteAdapter. Any other tab scrolls the flat list to
            // the group's first filter; for example, groups of 10 and 8 filters put the third
            // group at 18.
            filterGroupAdapter.setListener(group -> {
                if (group == favoriteGroup) {
                    showList(favoriteAdapter, 0);
                    return;
                }
                int position = 0;
                for (FilterGroup g : groups) {
                    if (g == group) {
                        break;
                    }
                    position += g.filters.size();
                }
                showList(filterListAdapter, position);
            });
        }
        // A layer with no filter shows Filter.original as picked.
        Filter current = layer.filter != null ? layer.filter : Filter.original;
        filterListAdapter.selectFilter(current);
        favoriteAdapter.selectFilter(current);
        showGroups(filterGroupAdapter);
        // Each opening shows the flat list at the layer's filter, even if the favourites were
        // showing last time.
        showList(filterListAdapter, filterListAdapter.getSelectedPosition());
    }

    /**
     * The filter is copied so the layer never shares the list's object. Then the step is recorded
     * and the layer is redrawn.
     */
    private void pickFilter(Filter filter) {
        Layer layer = panelView.getLayer();
        layer.filter = new Filter(filter);
        HistoryManager.INSTANCE.recordFilter(panelView);
        layerChanged(layer);
    }

    /** Fetches a filter's image from the server, as the filter list's tap does; both lists show its state. */
    private void downloadFilter(Filter filter) {
        // ING is set first so that both lists show progress; intermediate progress calls are
        // ignored.
        filter.downloadState = DownloadStatus.ING;
        favoriteAdapter.notifyDataSetChanged();
        DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(), (tag, done, total, status) -> {
            if (status == DownloadStatus.ING) {
                return;
            }
            // The final status is handled on the main thread. A failure shows the error dialog,
            // and any status is stored on the filter and in ConfigManager.
            ThreadUtil.postToMain(() -> {
                if (status == DownloadStatus.FAIL) {
                    new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
                }
                filter.downloadState = status;
                ConfigManager.getInstance().updateFilterState(filter);
                favoriteAdapter.notifyDataSetChanged();
                filterListAdapter.notifyDataSetChanged();
            });
        });
    }

    /** Marks or unmarks a favourite in every group and saves the favourites (filter_favorite.json). */
    private void toggleFavorite(Filter filter) {
        FavoriteFilterHelper helper = FavoriteFilterHelper.INSTANCE;
        // Adding is refused silently once MAX_FAVORITES are held; removing always goes through.
        boolean favorite = !filter.isFavorite;
        if (favorite && favoriteGroup.filters.size() >= FavoriteFilterHelper.MAX_FAVORITES) {
            return;
        }
        // A filter can appear in several groups as separate objects, so every entry with the same
        // id changes.
        for (Filter f : allFilters) {
            if (f.id == filter.id) {
                f.isFavorite = favorite;
            }
        }
        filter.isFavorite = favorite;
        // Iterates backwards so removals do not skip entries; duplicates of the id are removed
        // too.
        for (int i = favoriteGroup.filters.size() - 1; i >= 0; i--) {
            if (favoriteGroup.filters.get(i).id == filter.id) {
                favoriteGroup.filters.remove(i);
            }
        }
        // Integer.valueOf makes remove drop the id by value rather than by index.
        helper.favoriteIds.remove(Integer.valueOf(filter.id));
        // A new favourite goes to the front of both the list and the saved ids.
        if (favorite) {
            favoriteGroup.filters.add(0, filter);
            helper.favoriteIds.add(0, filter.id);
        }
        favoriteAdapter.onFavoriteChanged(filter);
        filterListAdapter.notifyDataSetChanged();
        helper.saveLocalConfig();
    }

    /** Toolbox 9: the magic filter at toolboxSubIndex is applied at once. */
    private void applyMagicFilter(int subIndex) {
        Filter filter;
        // Any failure to find the item or its filter, including the -1 default for a missing
        // extra, drops the pick.
        try {
            PictureDemoFilterItem item = PictureDemoHelper.instance.getMagicFilters().get(subIndex);
            filter = ConfigManager.getInstance().getFilterById(item.params.filterId);
        } catch (Exception e) {
            return;
        }
        // Only a real filter that is already downloaded is applied and shown; otherwise the panel
        // stays as it opened.
        if (filter.id != Filter.original.id && filter.downloadState == DownloadStatus.SUCCESS) {
            pickFilter(filter);
            filterListAdapter.selectFilter(filter);
            showList(filterListAdapter, filterListAdapter.getSelectedPosition());
        }
    }

    // glitch

    private void showGlitches(Layer layer) {
        if (effectListAdapter == null) {
            // The original glitch leads the flat list, so group positions are shifted by 1.
            List<Effect> effects = new ArrayList<>();
            effects.add(Effect.originalGlitch);
            for (EffectGroup group : ConfigManager.getInstance().getGlitchGroups()) {
                effects.addAll(group.effects);
            }
            effectListAdapter = new EffectListAdapter(this, 0);
            effectListAdapter.setEffects(effects);
            // Returning true lets the adapter mark the pick.
            effectListAdapter.setOnEffectSelectedListener(effect -> {
                pickGlitch(effect);
                return true;
            });
            effectGroupAdapter = new EffectGroupAdapter();
            effectGroupAdapter.setGroups(ConfigManager.getInstance().getGlitchGroups());
            effectGroupAdapter.setOnGroupSelectedListener(group ->
                    showGlitchGroup(ConfigManager.getInstance().getGlitchGroups().indexOf(group)));
        }
        effectListAdapter.setSelectedEffect(layer.glitch);
        showGroups(effectGroupAdapter);
        showList(effectListAdapter, effectListAdapter.getSelectedIndex());
    }

    /** Scrolls the glitch list to a group's first effect (toolbox 11 passes the group index). */
    private void showGlitchGroup(int index) {
        List<EffectGroup> groups = ConfigManager.getInstance().getGlitchGroups();
        // An index outside the groups, including -1 from a missing toolboxSubIndex, does nothing.
        if (index < 0 || index >= groups.size()) {
            return;
        }
        // Starts at 1 for the original entry; with groups of 6 and 4 effects, index 2 scrolls to
        // 11.
        int position = 1;
        for (int i = 0; i < index; i++) {
            position += groups.get(i).effects.size();
        }
        showList(effectListAdapter, position);
        effectGroupAdapter.selectGroupForPosition(position);
    }

    private void pickGlitch(Effect effect) {
        Layer layer = panelView.getLayer();
        Effect glitch = new Effect(effect);
        // id 0 is the original glitch and gets no GL filter; buildFilters leaves it without one
        // too.
        if (glitch.id != 0) {
            glitch.filter = FilterFactory.createFilter(glitch.name);
        }
        layer.glitch = glitch;
        HistoryManager.INSTANCE.recordGlitch(panelView);
        layerChanged(layer);
    }

    // art styles

    private void showArtStyles(Layer layer) {
        if (artStyleListAdapter == null) {
            List<ArtStyle> styles = new ArrayList<>();
            styles.add(ArtStyle.original);
            for (ArtStyleGroup group : ConfigManager.getInstance().getArtStyleGroups()) {
                styles.addAll(group.artStyles);
            }
            artStyleListAdapter = new ArtStyleListAdapter(this);
            artStyleListAdapter.setStyles(styles);
            artStyleListAdapter.setSelectListener(new ArtStyleListAdapter.OnArtStyleSelectListener() {
                @Override
                public boolean canSelect(ArtStyle style) {
                    pickArtStyle(style);
                    return true;
                }

                @Override
                public void onSelect(ArtStyle style) {
                }
            });
        }
        // The style list is flat, with ArtStyle.original first and no tabs.
        artStyleListAdapter.selectStyle(layer.artStyle);
        showList(artStyleListAdapter, artStyleListAdapter.getSelectedPosition());
    }

    /**
     * A style always starts from the layer's unstyled image. Effect styles are rendered into a
     * new image of the same size; a cartoon style gets its art effect for the compositor.
     */
    private void pickArtStyle(ArtStyle style) {
        Layer layer = panelView.getLayer();
        // before keeps the whole layer and its art style for undo.
        Layer before = new Layer();
        before.copyFromLayer(layer, true);
        before.artStyle = layer.artStyle;
        OperateImageBean source = layer.getImageBean(project.id);
        // The layer's unstyled image. Every style, the original included, starts from it, so
        // styles never stack.
        String original = layer.getArtStyleOriginalImage(project.id, true);
        ArtStyle applied = new ArtStyle(style);
        // Styles other than the two rendered cartoon types keep the unstyled image as the layer's
        // picture.
        String path = original;
        // Only Cartoon_1 and Cartoon_2 are rendered on the CPU here. If the callback has not
        // filled result[0] by the time render returns, path stays the unstyled image.
        if (applied.getType() == ArtType.Cartoon_1 || applied.getType() == ArtType.Cartoon_2) {
            Bitmap bitmap = BitmapUtil.decodeFile(original);
            Bitmap[] result = new Bitmap[1];
            applied.render(bitmap, b -> result[0] = b);
            if (result[0] != null) {
                // nanoTime gives each rendered style its own temp file.
                path = PathManager.getInstance().getTempDir() + System.nanoTime() + ".png";
                BitmapUtil.saveBitmap(result[0], path);
                result[0].recycle();
            }
            // The decoded source is recycled whether or not a result came back.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        layer.changeImage(path, project.id, true, true);
        // Set after changeImage; a style of type ArtType.Cartoon gets its art effect here.
        layer.artStyle = withArtEffect(applied, original);
        HistoryManager.INSTANCE.recordArt(panelView, before, source, layer.getImageBean(project.id));
        layerChanged(layer);
    }

    /** A cartoon style is drawn by its art effect, made for the unstyled photo. */
    private ArtStyle withArtEffect(ArtStyle style, String photoPath) {
        // Only the Cartoon type gets an effect, and only once per style object. The render config
        // uses the photo's pixel size for both of its sizes, read from the file's bounds without
        // decoding the pixels.
        if (style != null && style.artEffect == null && style.getType() == ArtType.Cartoon) {
            BitmapFactory.Options bounds = BitmapUtil.decodeBounds(photoPath);
            style.artEffect = EffectFactory.create(style.name, this,
                    new RenderConfig(bounds.outWidth, bounds.outHeight, bounds.outWidth, bounds.outHeight), photoPath);
        }
        return style;
    }

    // blend

    private void showBlends(Layer layer) {
        if (blendListAdapter == null) {
            List<Blend> blends = new ArrayList<>();
            blends.add(Blend.original);
            blends.addAll(ConfigManager.getInstance().getBlends());
            blendListAdapter = new BlendListAdapter();
            blendListAdapter.setBlends(blends);
            blendListAdapter.setSelectListener(blend -> {
                Layer l = panelView.getLayer();
                // Copied like every material, then recorded and redrawn; returning true lets the
                // adapter mark it.
                l.blend = new Blend(blend);
                HistoryManager.INSTANCE.recordBlend(panelView);
                layerChanged(l);
                return true;
            });
        }
        blendListAdapter.setSelectedBlend(layer.blend);
        showList(blendListAdapter, blendListAdapter.getSelectedPosition());
    }

    // double exposure

    private void showExposures(Layer layer) {
        if (exposureAdapter == null) {
            List<Exposure> exposures = new ArrayList<>();
            exposures.add(Exposure.original);
            exposures.addAll(ConfigManager.getInstance().getExposures());
            exposureAdapter = new ExposureAdapter();
            exposureAdapter.setExposures(exposures);
            exposureAdapter.setListener(new ExposureAdapter.ExposureListener() {
                @Override
                public void onSelected(Exposure exposure) {
                }

                @Override
                public boolean onApplied(Exposure exposure) {
                    // Only onApplied changes the layer; onSelected is left empty.
                    Layer l = panelView.getLayer();
                    l.exposure = new Exposure(exposure);
                    HistoryManager.INSTANCE.recordDoubleExposure(panelView);
                    layerChanged(l);
                    return true;
                }
            });
        }
        exposureAdapter.select(layer.exposure);
        showList(exposureAdapter, exposureAdapter.findSelectedPosition());
    }

    // watercolour

    private void showWatercolors(Layer layer) {
        if (watercolorAdapter == null) {
            List<Watercolor> watercolors = new ArrayList<>();
            watercolors.add(Watercolor.original);
            watercolors.addAll(ConfigManager.getInstance().getWatercolors());
            watercolorAdapter = new WatercolorAdapter();
            watercolorAdapter.setWatercolors(watercolors);
            watercolorAdapter.setListener(new WatercolorAdapter.WatercolorListener() {
                @Override
                public void onSelectedClick(Watercolor watercolor) {
                }

                @Override
                public boolean confirmSelect(Watercolor watercolor) {
                    // Only confirmSelect changes the layer.
                    Layer l = panelView.getLayer();
                    l.watercolor = new Watercolor(watercolor);
                    HistoryManager.INSTANCE.recordWatercolor(panelView);
                    layerChanged(l);
                    return true;
                }
            });
        }
        watercolorAdapter.setSelectedWatercolor(layer.watercolor);
        showList(watercolorAdapter, watercolorAdapter.getSelectedIndex());
    }

    // sky

    private void showSkyFilters(Layer layer) {
        if (skyFilterListAdapter == null) {
            List<SkyFilterGroup> groups = ConfigManager.getInstance().getSkyFilterGroups();
            List<SkyFilter> filters = new ArrayList<>();
            filters.add(SkyFilter.original);
            for (SkyFilterGroup group : groups) {
                filters.addAll(group.skyFilters);
            }
            skyFilterListAdapter = new SkyFilterListAdapter();
            skyFilterListAdapter.setFilters(filters);
            skyFilterListAdapter.setListener(new SkyFilterListAdapter.SkyFilterSelectListener() {
                @Override
                public boolean canApply(SkyFilter skyFilter) {
                    // canApply applies the pick and returns true so that the adapter marks it.
                    Layer l = panelView.getLayer();
                    l.skyFilter = new SkyFilter(skyFilter);
                    HistoryManager.INSTANCE.recordSky(panelView);
                    layerChanged(l);
                    return true;
                }

                @Override
                public void onFilterReselected(SkyFilter skyFilter) {
                }
            });
            skyFilterGroupAdapter = new SkyFilterGroupAdapter();
            skyFilterGroupAdapter.setGroups(groups);
            skyFilterGroupAdapter.setOnGroupSelectListener(group -> {
                // Starts at 1 because SkyFilter.original leads the flat list.
                int position = 1;
                for (SkyFilterGroup g : groups) {
                    if (g == group) {
                        break;
                    }
                    position += g.skyFilters.size();
                }
                showList(skyFilterListAdapter, position);
            });
        }
        skyFilterListAdapter.setSelectedFilter(layer.skyFilter);
        showGroups(skyFilterGroupAdapter);
        showList(skyFilterListAdapter, skyFilterListAdapter.getSelectedIndex());
    }

    // neon

    private void showNeons() {
        // Built again at each opening, with one text row per item across all neon groups. A tap
        // downloads the item before applying it.
        List<NeonItem> items = new ArrayList<>();
        for (NeonGroup group : NeonHelper.getInstance().getGroups()) {
            items.addAll(group.items);
        }
        showList(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                // The padding is in pixels.
                tv.setPadding(24, 24, 24, 24);
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                NeonItem item = items.get(position);
                ((TextView) holder.itemView).setText(item.name);
                holder.itemView.setOnClickListener(v -> downloadNeon(item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        }, 0);
    }

    /** The item's pictures are downloaded one after another, then drawn over the layer. */
    private void downloadNeon(NeonItem item) {
        // The panel's layer is captured now. pickNeon compares it with panelView when the download
        // ends, so a closed or switched panel drops the result.
        StickerView sv = panelView;
        NeonHelper.downloadPics(item, new ProgressListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onCompleted(boolean success) {
                // The result is posted to the UI thread, where panel state and views are touched.
                runOnUiThread(() -> {
                    if (success) {
                        pickNeon(sv, item);
                    } else {
                        ToastUtil.showToast(R.string.Network_error_Please_try_again);
                    }
                });
            }
        });
    }

    /**
     * NeonFilter draws the layer's image and the item's pictures (its four inputs, in that order)
     * on an offscreen surface of the image's size; the read-back becomes the layer's image. Like a
     * tool's result it is recorded once and the panel closes (a cancelled session would not put a
     * neon step back).
     */
    private void pickNeon(StickerView sv, NeonItem item) {
        // Decoded only while the panel still edits sv; a null image ends the method.
        Bitmap image = sv == panelView ? BitmapUtil.decodeFile(sv.getLayer().getImagePath(project.id)) : null;
        if (image == null) {
            return;
        }
        int w = image.getWidth(), h = image.getHeight();
        // The offscreen surface, at the image's size, provides the GL context that the textures
        // and readPixels need, so it is created before any texture.
        OffscreenSurface surface = new OffscreenSurface();
        surface.create(w, h);
        // Slot 0 is the layer's image. Slots 1 to 3 take the first three pictures and stay 0 where
        // a picture is missing or fails to decode.
        int[] textures = {GlUtils.createTexture(image), 0, 0, 0};
        for (int i = 0; item.pics != null && i < item.pics.size() && i < 3; i++) {
            Bitmap pic = BitmapUtil.decodeFile(item.pics.get(i).getSourceLocalPath());
            if (pic != null) {
                textures[i + 1] = GlUtils.createTexture(pic);
                pic.recycle();
            }
        }
        NeonFilter filter = new NeonFilter();
        // The ratio is the image's width over its height; an 800x600 image gives 1.333.
        filter.setRatio(w / (float) h);
        filter.setAffine(0.5f, 0.5f);
        filter.setScale(1f);
        filter.setOpacity(1f);
        filter.setHueAdjust(50f);
        filter.setHideNeon(0);
        filter.draw(textures[0], textures[1], textures[2], textures[3]);
        // Read back at the image's size, after the draw and before the filter and surface are
        // released.
        Bitmap result = GlUtils.readPixels(w, h, true);
        filter.release();
        surface.release();
        image.recycle();
        String path = PathManager.getInstance().getTempDir() + System.nanoTime() + ".png";
        BitmapUtil.saveBitmap(result, path);
        // The neon image keeps the layer's rect, so no geometry step is passed.
        replaceImage(sv, path, null, (v, before, source, target) ->
                HistoryManager.INSTANCE.recordNeon(v, before, source, target, 38));
        // closePanel(true) commits, so a cancel has nothing left to revert.
        closePanel(true);
    }

    // adjust and opacity

    private void initAdjust() {
        rgAdjust = findViewById(R.id.rgAdjust);
        // From ADJUST_PRO_FROM (16) on, the items show the VIP mark; a click on any item picks it.
        for (int i = 0; i < rgAdjust.getChildCount(); i++) {
            final int item = i;
            adjustBtns.add((VipRadioButton) rgAdjust.getChildAt(i));
            adjustBtns.get(i).setVip(i >= ADJUST_PRO_FROM);
            adjustBtns.get(i).setOnClickListener(v -> pickAdjust(item));
        }
        sbPanel = findViewById(R.id.sbPanel);
        sbPanel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from pickAdjust and openPanel are ignored, so showing a value
                // never changes the layer.
                if (!fromUser) {
                    return;
                }
                Layer layer = panelView.getLayer();
                if (panel == PANEL_OPACITY) {
                    // Maps the slider's 0..100 to 0..1; 35 gives 0.35.
                    layer.opacityPercent = progress / 100f;
                } else {
                    // adjustValue writes the slider value into the picked item's field, and the
                    // hints then refresh the buttons.
                    adjustValue(layer.adjust, adjustItem, progress);
                    layer.adjust.updateAdjustHint(adjustBtns);
                }
                layerChanged(layer);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // One history step per drag, recorded when the finger lifts.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (panel == PANEL_OPACITY) {
                    HistoryManager.INSTANCE.recordOpacity(panelView);
                } else {
                    HistoryManager.INSTANCE.recordAdjust(panelView);
                }
            }
        });
    }

    private void showAdjust(Layer layer) {
        // A layer without adjust values gets a fresh set, so every item has a value to show.
        if (layer.adjust == null) {
            layer.adjust = new Adjust();
        }
        layer.adjust.updateAdjustHint(adjustBtns);
        // Reopens on the item picked last time.
        pickAdjust(adjustItem);
    }

    /** Selects an item and puts its value on the slider; a pro item opens the paywall while unpaid. */
    private void pickAdjust(int item) {
        // A pro item while unpaid keeps the previous item checked and opens VipActivity instead.
        if (item >= ADJUST_PRO_FROM && !BillingManager.isBillingReady()) {
            adjustBtns.get(adjustItem).setChecked(true);
            VipActivity.launchWithMenu(this, true, 1, 4);
            return;
        }
        adjustItem = item;
        adjustBtns.get(item).setChecked(true);
        // Passing -1 reads without writing. HSL has no case and returns -1, which hides the
        // slider.
        int value = adjustValue(panelView.getLayer().adjust, item, -1);
        // HSL holds a value per colour, not one slider value
        sbPanel.setVisibility(value < 0 ? View.INVISIBLE : View.VISIBLE);
        sbPanel.setProgress(value);
    }

    /** Sets the item's value when value >= 0, and returns it (-1 for HSL). */
    private static int adjustValue(Adjust a, int item, int value) {
        // Each case writes only when set is true and returns the assignment's value. For example,
        // (2, 70) sets contrast to 70 and returns 70, while (2, -1) returns the current contrast.
        boolean set = value >= 0;
        switch (item) {
            case 0: return set ? (a.grainProgress = value) : a.grainProgress;
            case 1: return set ? (a.exposureProgress = value) : a.exposureProgress;
            case 2: return set ? (a.contrastProgress = value) : a.contrastProgress;
            case 3: return set ? (a.saturationProgress = value) : a.saturationProgress;
            case 4: return set ? (a.vibranceProgress = value) : a.vibranceProgress;
            case 5: return set ? (a.sharpenProgress = value) : a.sharpenProgress;
            case 6: return set ? (a.hueProgress = value) : a.hueProgress;
            case 7: return set ? (a.tempProgress = value) : a.tempProgress;
            case 8: return set ? (a.highlightsProgress = value) : a.highlightsProgress;
            case 9: return set ? (a.shadowsProgress = value) : a.shadowsProgress;
            case 10: return set ? (a.blurProgress = value) : a.blurProgress;
            case 11: return set ? (a.brightnessProgress = value) : a.brightnessProgress;
            case 12: return set ? (a.ambianceProgress = value) : a.ambianceProgress;
            case 13: return set ? (a.vignetteProgress = value) : a.vignetteProgress;
            case 14: return set ? (a.fadeProgress = value) : a.fadeProgress;
            case 15: return set ? (a.tintProgress = value) : a.tintProgress;
            // 16 (HSL) has no case and falls through to -1; 17 and 18 are glow and highlight.
            case 17: return set ? (a.glowProgress = value) : a.glowProgress;
            // highlight.intensity is rounded for the slider; a write stores the whole slider
            // value.
            case 18: return Math.round(set ? (a.highlight.intensity = value) : a.highlight.intensity);
            default: return -1;
        }
    }

    // ── layer views ──

    private void rebuildViews() {
        // All views are recreated from project.layers in order, and the selection is dropped with
        // them.
        okStickersLayout.removeAllViews();
        selectedView = null;
        for (Layer layer : project.layers) {
            addStickerView(layer);
        }
    }

    private StickerView addStickerView(Layer layer) {
        StickerView sv = new StickerView(this);
        // Inserted at the layer's index in project.layers, so the view order matches the draw
        // order.
        okStickersLayout.addView(sv, project.layers.indexOf(layer), new FrameLayout.LayoutParams(0, 0));
        sv.bindLayer(layer, canvasW, canvasH);
        sv.setOperationListener(this);
        sv.setTouchCallback(this);
        sv.setShowBorderAndIcon(false);
        // The new view's rect becomes the baseline for commitPosition.
        positions.put(layer.id, positionOf(layer));
        return sv;
    }

    private StickerView findView(long layerId) {
        // A linear scan that returns null when the layer has no view, for example after
        // removeLayer.
        for (int i = 0; i < okStickersLayout.getChildCount(); i++) {
            View child = okStickersLayout.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).getLayer().id == layerId) {
                return (StickerView) child;
            }
        }
        return null;
    }

    private void select(StickerView sv) {
        // Only one view shows its border at a time.
        if (selectedView != null && selectedView != sv) {
            selectedView.setShowBorderAndIcon(false);
        }
        selectedView = sv;
        sv.setShowBorderAndIcon(true);
    }

    /** The selected layer, or the top one when nothing is selected. */
    private StickerView targetView() {
        if (selectedView != null) {
            return selectedView;
        }
        // The last child is the top layer, since the views follow project order.
        int count = okStickersLayout.getChildCount();
        return count == 0 ? null : (StickerView) okStickersLayout.getChildAt(count - 1);
    }

    /** Re-applies the layer's fields to its view and redraws the preview. */
    private void layerChanged(Layer layer) {
        // the compositor rebuilds the layer's effects
        layer.isChangeTexture = true;
        // Missing GL filters are rebuilt before the view is rebound.
        buildFilters(layer);
        StickerView sv = findView(layer.id);
        if (sv != null) {
            // The view's scale is reset before rebinding, so its size comes from the layer fields
            // alone.
            sv.setScaleX(1);
            sv.setScaleY(1);
            sv.bindLayer(layer, canvasW, canvasH);
        }
        // The baseline is refreshed here too, so a change made through this path is not recorded
        // again as a move.
        positions.put(layer.id, positionOf(layer));
        refreshPreview();
    }

    /**
     * The GL filters the compositor draws for a layer's glitch, double exposure and watercolour, where
     * missing (a reopened project, an undone pick, or after the compositor released them).
     */
    private static void buildFilters(Layer layer) {
        // Glitch id 0 is the original and needs no filter.
        if (layer.glitch != null && layer.glitch.id != 0 && layer.glitch.filter == null) {
            layer.glitch.filter = FilterFactory.createFilter(layer.glitch.name);
        }
        if (layer.exposure != null && layer.exposure.filter == null) {
            layer.exposure.filter = blendGroup(layer.exposure.getFileDir(), layer.exposure.getFilters());
        }
        if (layer.watercolor != null && layer.watercolor.filter == null) {
            layer.watercolor.filter = blendGroup(layer.watercolor.getFileDir(), layer.watercolor.getFilters());
        }
    }

    /** Each item's image blended over the layer by its mode name (screen, multiply ...) at its percent. */
    private static GpuFilterGroup blendGroup(String dir, List<WatercolorFilter> items) {
        // With no items the material keeps a null filter, and the next buildFilters tries again.
        if (items == null) {
            return null;
        }
        GpuFilterGroup group = new GpuFilterGroup();
        for (WatercolorFilter item : items) {
            // Each item's mode name and percent pick its mixer, and its image is decoded from the
            // material's folder.
            ScaledMixtureFilter mixer = IntensityMixFactory.getInstance().createMixer(item.type, item.percent);
            mixer.setBitmap(BitmapUtil.decodeFile(dir + item.image));
            group.add(mixer);
        }
        return group;
    }

    private void addNewLayer(Layer layer) {
        // A layer that has not been placed yet gets init's default place on the canvas.
        if (!layer.isInitialized) {
            layer.init(canvasW, canvasH);
        }
        // Callers put the layer into project.layers first, so the view lands at its index. The
        // layer is then selected, recorded as an add and drawn.
        select(addStickerView(layer));
        HistoryManager.INSTANCE.recordAddLayer(layer);
        refreshPreview();
    }

    private void insertLayer(Layer layer, int index) {
        // Adds to the project and the canvas without recording; undo, redo and merges use it.
        project.addLayer(layer, index);
        addStickerView(layer);
    }

    private void removeLayer(long layerId) {
        // The layer or its view may be missing; each is removed only if it was found.
        Layer layer = project.getLayerById(layerId);
        StickerView sv = findView(layerId);
        if (layer != null) {
            project.layers.remove(layer);
        }
        if (sv != null) {
            okStickersLayout.removeView(sv);
        }
        if (sv == selectedView) {
            selectedView = null;
        }
    }

    /**
     * A snapshot of the layer's rect and rotation, compared field by field in commitPosition.
     */
    private static OperatePositionBean positionOf(Layer layer) {
        OperatePositionBean bean = new OperatePositionBean();
        bean.x = layer.x;
        bean.y = layer.y;
        bean.rotation = layer.rotation;
        bean.width = layer.width;
        bean.height = layer.height;
        return bean;
    }

    private void commitPosition(Layer layer) {
        OperatePositionBean before = positions.get(layer.id);
        OperatePositionBean now = positionOf(layer);
        // A step is recorded only when a field differs from the baseline. A touch that moved
        // nothing, or a layer with no baseline, records nothing.
        if (before != null && (before.x != now.x || before.y != now.y || before.rotation != now.rotation
                || before.width != now.width || before.height != now.height)) {
            HistoryManager.INSTANCE.recordPosition(findView(layer.id), before, now);
        }
        // The baseline always moves on, so the next gesture is compared with this state.
        positions.put(layer.id, now);
        refreshPreview();
    }

    @Override
    public void onDelete(StickerView stickerView) {
        // Recorded first, while the layer and its view are still in place.
        HistoryManager.INSTANCE.recordDeleteLayer(stickerView);
        removeLayer(stickerView.getLayer().id);
        refreshPreview();
    }

    @Override
    public void onEdit(StickerView stickerView) {
        select(stickerView);
        Layer layer = stickerView.getLayer();
        // Text layers reopen the text tool, and style layers the tool that drew them; other layers
        // do nothing.
        if (layer instanceof TextLayer) {
            openTool(REQ_TEXT);
        } else if (layer instanceof StyleLayer) {
            openTool(((StyleLayer) layer).type == StyleLayer.Type.BRUSHES ? REQ_BRUSHES : REQ_DOODLE);
        }
    }

    @Override
    public void onTap(StickerView stickerView) {
        select(stickerView);
    }

    @Override
    public void onDrag(StickerView stickerView, float rawX, float rawY) {
        select(stickerView);
    }

    @Override
    public void onLayerReleased(Layer layer) {
    }

    /**
     * Moves and zooms are recorded when the touch or zoom ends, not while it runs.
     */
    @Override
    public void onTouchEnded(Layer layer) {
        commitPosition(layer);
    }

    @Override
    public void onTouchStarted(Layer layer) {
    }

    @Override
    public void onTransformed(Layer layer, boolean snappedX, boolean snappedY) {
    }

    @Override
    public void onZoomEnded(Layer layer) {
        commitPosition(layer);
    }

    // ── layer list and layer menus ──

    private RecyclerView rvLayers;
    /** The merge panel while it is open, and the layers picked in it. */
    private ShowSelectLayersDialog mergePanel;
    /**
     * The picked layers, by identity. They are merged in project order, not in the order they were
     * picked.
     */
    private final List<Layer> mergeLayers = new ArrayList<>();
    /** The layer order when a row drag began. */
    private List<Layer> dragStart;

    /**
     * One row per layer, in project order. A tap selects the layer and opens its menu (while the
     * merge panel is open it picks the layer instead); a long press drags it to another place.
     */
    private void initLayers() {
        rvLayers = findViewById(R.id.rvLayers);
        rvLayers.setLayoutManager(new LinearLayoutManager(this));
        // Rows are 48 dp square thumbnails.
        int size = ScreenUtil.dp2px(48);
        rvLayers.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView iv = new ImageView(parent.getContext());
                iv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(iv) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Layer layer = project.layers.get(position);
                ((ImageView) holder.itemView).setImageBitmap(BitmapUtil.decodeScaled(layer.getImagePath(project.id), size, size));
                // Picked layers show grey while the merge panel is open.
                holder.itemView.setBackgroundColor(mergeLayers.contains(layer) ? Color.LTGRAY : Color.TRANSPARENT);
                // The position is read at click time, since rows move while dragging.
                holder.itemView.setOnClickListener(v -> clickLayerRow(v, holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return project.layers.size();
            }
        });
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(new ItemTouchListener() {
            @Override
            public void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The project list itself changes at every move step, without recording. Dragging
                // from 3 to 1 removes index 3 and inserts that layer at 1.
                int a = from.getAdapterPosition(), b = to.getAdapterPosition();
                project.layers.add(b, project.layers.remove(a));
                rvLayers.getAdapter().notifyItemMoved(a, b);
            }

            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
                // A snapshot of the order when the drag starts.
                dragStart = new ArrayList<>(project.layers);
            }

            @Override
            public void onItemReleased(RecyclerView.ViewHolder viewHolder) {
                // The whole drag becomes one swap step, compared by list equality, so dropping a
                // row back in place records nothing. The views are rebuilt so the canvas order
                // follows the list.
                if (dragStart != null && !dragStart.equals(project.layers)) {
                    HistoryManager.INSTANCE.recordSwap(dragStart, project.layers);
                    rebuildViews();
                    refreshPreview();
                }
                dragStart = null;
            }

            @Override
            public void onItemClear(RecyclerView.ViewHolder viewHolder) {
            }
        })).attachToRecyclerView(rvLayers);
    }

    private void clickLayerRow(View row, int position) {
        // Guards against -1 (no position) and a stale row.
        if (position < 0 || position >= project.layers.size()) {
            return;
        }
        Layer layer = project.layers.get(position);
        if (mergePanel != null) {
            // remove returns false when the layer was not picked, so one tap adds it and the next
            // tap removes it.
            if (!mergeLayers.remove(layer)) {
                mergeLayers.add(layer);
            }
            mergePanel.updateSelectionCount(mergeLayers);
            rvLayers.getAdapter().notifyItemChanged(position);
            return;
        }
        StickerView sv = findView(layer.id);
        select(sv);
        int[] location = new int[2];
        // The row's screen y places the layer menu.
        row.getLocationOnScreen(location);
        new ShowLayersDialog(this, sv, rvLayers, location[1], this).show();
    }

    @Override
    public void onRowTouched(int distanceInRow, int position) {
        // Selects the touched row's layer; a position past the end of the list is ignored.
        if (position < project.layers.size()) {
            select(findView(project.layers.get(position).id));
        }
    }

    @Override
    public void onMenuAction(int menuIdx) {
        // Menu actions act on the selected layer; nothing happens without one.
        StickerView sv = selectedView;
        if (sv == null) {
            return;
        }
        Layer layer = sv.getLayer();
        switch (menuIdx) {
            case 0:
                // The copy goes just above the original and is recorded as an add.
                Layer copy = layer.duplicateLayer(project.id);
                project.addLayer(copy, project.layers.indexOf(layer) + 1);
                addNewLayer(copy);
                break;
            case 1: openTool(REQ_REPLACE); break;
            case 2:
                // A merge starts with this layer picked. More are picked by tapping rows, which
                // clickLayerRow handles while mergePanel is set.
                mergeLayers.clear();
                mergeLayers.add(layer);
                mergePanel = new ShowSelectLayersDialog(this, findViewById(R.id.rlMerge), this::mergeSelected, this::closeMerge);
                mergePanel.show();
                mergePanel.updateSelectionCount(mergeLayers);
                rvLayers.getAdapter().notifyDataSetChanged();
                break;
            case 3: onDelete(sv); break;
            // Lock and hide are not recorded in the history.
            case 4: sv.setLock(!sv.isLocked()); break;
            case 5: onEdit(sv); break;
            case 6: sv.setHide(!sv.isLayerHidden()); refreshPreview(); break;
        }
    }

    /**
     * The picked layers, drawn in project order, become one canvas-sized image layer just above
     * the top one; then they leave (applyMerge redoes it in the same order).
     */
    private void mergeSelected() {
        // Collected in project order, so the lowest picked layer is drawn first.
        List<Layer> sources = new ArrayList<>();
        for (Layer l : project.layers) {
            if (mergeLayers.contains(l)) {
                sources.add(l);
            }
        }
        // Rendered at project pixel scale with only the picked layers, so the bitmap has the
        // canvas's shape at project pixels.
        Bitmap bitmap = render(projectScale(), null, sources);
        String path = PathManager.getInstance().getTempDir() + System.nanoTime() + ".png";
        BitmapUtil.saveBitmap(bitmap, path);
        bitmap.recycle();
        ImageLayer merged = new ImageLayer(project.id, path);
        // The merged layer covers the whole canvas, matching the render.
        merged.init(new CropRect(0, 0, canvasW, canvasH));
        // Inserted above the topmost picked layer while the sources are still in the list, so the
        // index is valid. The step is recorded before the sources are removed.
        insertLayer(merged, project.layers.indexOf(sources.get(sources.size() - 1)) + 1);
        HistoryManager.INSTANCE.recordMergeLayers(sources, merged);
        for (Layer l : sources) {
            removeLayer(l.id);
        }
        select(findView(merged.id));
        closeMerge();
    }

    private void closeMerge() {
        // Clears the merge state; refreshPreview also redraws the rows without highlights.
        mergePanel = null;
        mergeLayers.clear();
        refreshPreview();
    }

    // ── preview and composite ──

    /**
     * Draws the visible layers at their canvas rects, flips, rotation and opacity. scale maps
     * canvas units to output pixels; skip leaves one layer out.
     */
    private Bitmap render(float scale, Layer skip) {
        // Draws all layers in project order.
        return render(scale, skip, project.layers);
    }

    private Bitmap render(float scale, Layer skip, List<Layer> layers) {
        // The output is the canvas size times scale, and at least 1x1; a 360x640 canvas at scale 3
        // gives 1080x1920.
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(canvasW * scale)),
                Math.max(1, Math.round(canvasH * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (Layer layer : layers) {
            float w = layer.width * scale, h = layer.height * scale;
            // Skips the excluded layer, hidden layers and any layer smaller than one pixel at this
            // scale.
            if (layer == skip || layer.isHide || w < 1 || h < 1) {
                continue;
            }
            Bitmap bitmap = BitmapUtil.decodeScaled(layer.getImagePath(project.id), Math.round(w), Math.round(h), false);
            if (bitmap == null) {
                continue;
            }
            Matrix matrix = new Matrix();
            // The bitmap is stretched to the layer's scaled rect, flipped and rotated about that
            // rect's centre, then moved to the scaled position. A layer at x 10 with scale 3 is
            // drawn from x 30.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.FILL);
            matrix.postScale(layer.isHFlip ? -1 : 1, layer.isVFlip ? -1 : 1, w / 2, h / 2);
            matrix.postRotate(layer.rotation, w / 2, h / 2);
            matrix.postTranslate(layer.x * scale, layer.y * scale);
            // Maps opacity 0..1 to alpha 0..255; 0.5 gives 128.
            paint.setAlpha(Math.round(255 * layer.opacityPercent));
            canvas.drawBitmap(bitmap, matrix, paint);
            bitmap.recycle();
        }
        return out;
    }

    /** Canvas units to the project's pixel size. */
    private float projectScale() {
        // The chosen canvas size, or the project's own, over the on-screen width; 1080 over a
        // 360-wide canvas gives 3.
        float width = project.canvasSize != null ? project.canvasSize.width : project.width;
        return width / canvasW;
    }

    private void refreshPreview() {
        // Refreshes the compositor and the layer rows. Once the canvas has a size, it also redraws
        // the CPU preview at screen scale.
        player.refreshView();
        rvLayers.getAdapter().notifyDataSetChanged();
        if (canvasW > 0) {
            ivPreview.setImageBitmap(render(1f, null));
        }
    }

    /** Writes the composite to a temp file; skip leaves the edited layer out (the backdrop). */
    private String saveComposite(Layer skip) {
        // Each call writes a new temp file at project scale.
        Bitmap bitmap = render(projectScale(), skip);
        String path = PathManager.getInstance().getTempDir() + System.nanoTime() + ".png";
        BitmapUtil.saveBitmap(bitmap, path);
        bitmap.recycle();
        return path;
    }

    // ── tools ──

    private Intent layerIntent(Class<?> tool, Layer layer) {
        // Builds what every layer tool reads: the layer's image and its pixel size, the composite
        // without this layer as the backdrop, and the layer's canvas rect, rotation and index.
        Intent intent = new Intent(this, tool);
        String imagePath = layer.getImagePath(project.id);
        BitmapFactory.Options bounds = BitmapUtil.decodeBounds(imagePath);
        intent.putExtra("projectId", project.id);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("imageWidth", bounds.outWidth);
        intent.putExtra("imageHeight", bounds.outHeight);
        intent.putExtra("projectImagePath", saveComposite(layer));
        intent.putExtra("rect", new CropRect(layer.x, layer.y, layer.width, layer.height));
        intent.putExtra("rotation", layer.rotation);
        intent.putExtra("layerIndex", project.layers.indexOf(layer));
        return intent;
    }

    private void openTool(int request) {
        // Nothing opens before layoutCanvas has sized the canvas.
        if (canvasW <= 0) {
            return;
        }
        // Tools that read the project image decode result.png, so it must show the current layers.
        Bitmap composite = render(projectScale(), null);
        // Written before the layer-specific cases. Some of them overwrite it with a composite that
        // leaves the edited layer out.
        BitmapUtil.saveBitmap(composite, project.getImagePath());
        composite.recycle();
        project.editTime = System.currentTimeMillis();

        // The layer the result goes back into. Cases that add a new layer clear it, so their
        // result adds one instead.
        editingView = targetView();
        Layer layer = editingView == null ? null : editingView.getLayer();
        Intent intent;
        switch (request) {
            case REQ_STICKER:
                intent = new Intent(this, StickerImageActivity.class);
                intent.putExtra("projectId", project.id);
                break;
            case REQ_ADD_PHOTO:
            case REQ_REPLACE:
                intent = new Intent(this, NewProjectActivity.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("willHideCanvas", true);
                break;
            case REQ_TEXT:
            case REQ_TEXT_ADVANCE:
                intent = new Intent(this, request == REQ_TEXT ? TextActivity.class : TextAdvanceActivity.class);
                intent.putExtra("projectId", project.id);
                // Only a selected text layer is edited; targetView's fallback to the top layer
                // does not count.
                if (layer instanceof TextLayer && layer == selectedLayer()) {
                    TextLayer textLayer = (TextLayer) layer;
                    TextUndoManager.instance.targetLayer = textLayer;
                    intent.putExtra("isModify", true);
                    intent.putExtra("text", textLayer.text);
                    intent.putExtra("gravity", textLayer.gravity);
                    intent.putExtra("rect", new CropRect(layer.x, layer.y, layer.width, layer.height));
                    intent.putExtra("rotation", layer.rotation);
                    BitmapUtil.saveBitmap(render(projectScale(), layer), project.getImagePath());   // the tool draws the text itself
                } else {
                    editingView = null;
                }
                break;
            case REQ_DOODLE:
            case REQ_DOODLE_BRUSH:
            case REQ_BRUSHES:
            case REQ_MOSAIC:
                intent = new Intent(this, request == REQ_DOODLE ? DoodleActivity.class
                        : request == REQ_DOODLE_BRUSH ? DoodleBrushActivity.class
                        : request == REQ_BRUSHES ? BrushesActivity.class : MosaicActivity.class);
                intent.putExtra("projectId", project.id);
                // Mosaic always makes a new layer.
                if (layer instanceof StyleLayer && layer == selectedLayer() && request != REQ_MOSAIC) {
                    intent.putExtra("layerId", layer.id);
                    BitmapUtil.saveBitmap(render(projectScale(), layer), project.getImagePath());   // the tool draws the layer itself
                } else {
                    editingView = null;
                }
                break;
            case REQ_FRAME:
                // A selected framed layer is edited in place. Otherwise a new frame covers the
                // whole canvas, over the full composite.
                if (layer != null && layer.frame != null && layer == selectedLayer()) {
                    intent = layerIntent(FrameActivity.class, layer);
                    intent.putExtra("isModify", true);
                    intent.putExtra("layerId", layer.id);
                    intent.putExtra("frame", layer.frame);
                } else {
                    editingView = null;
                    intent = new Intent(this, FrameActivity.class);
                    intent.putExtra("projectId", project.id);
                    intent.putExtra("projectImagePath", project.getImagePath());
                    intent.putExtra("rect", new CropRect(0, 0, canvasW, canvasH));
                }
                break;
            default:
                // Layer tools need a layer.
                if (layer == null) {
                    return;
                }
                intent = layerIntent(toolClass(request), layer);
                if (request == REQ_ERASER) {
                    intent.putExtra("eraserFrom", eraserFrom);
                    // Passed once, then reset.
                    eraserFrom = 0;
                } else if (request == REQ_CUTOUT) {
                    intent.putExtra("fromType", 1);
                    // The cutout screen reads the layer's image from PathHistoryHelper.
                    PathHistoryHelper.getInstance().originBitmap = BitmapUtil.decodeFile(layer.getImagePath(project.id));
                } else if (request == REQ_RESHAPE && layer.reshapeVertexes != null) {
                    intent.putExtra("reshapeVertexes", layer.reshapeVertexes);
                } else if (request == REQ_AGING) {
                    intent.putExtra("toolboxIndex", getIntent().getIntExtra("toolboxIndex", 0));
                } else if (request >= REQ_FACE && request != REQ_ADD_PHOTO) {
                    // The face and body screens read their source from EditManager.
                    Bitmap bitmap = BitmapUtil.decodeFile(layer.getImagePath(project.id));
                    // The same bitmap serves as the original, detect and current one. faceSource
                    // keeps it so that applyEditManagerResult can tell whether the screen replaced
                    // it.
                    EditManager.getInstance().setOrigBitmap(bitmap);
                    EditManager.getInstance().setDetectBitmap(bitmap);
                    EditManager.getInstance().setCurBitmap(bitmap);
                    faceSource = bitmap;
                    if (request == REQ_ABS || request == REQ_TATTOO) {
                        DataManager.getInstance().init(this);
                        DataManager.getInstance().loadTrialStatus();
                    }
                    if (request == REQ_ABS) {
                        intent.putExtra("type", 2);
                    }
                }
                break;
        }
        intent.putExtra("canvasWidth", canvasW);   // the tools that place a layer scale their view's pixels by it
        if (interactiveId != 0) {
            intent.putExtra("interactiveId", interactiveId);
            // lesson 1's parts read steps 0 (album), 1 (eraser) and 2 (outline); every other tool reads step 1
            intent.putExtra("stepIdx", interactiveId != 1 ? 1 : request == REQ_OUTLINE ? 2 : request == REQ_ADD_PHOTO ? 0 : 1);
        }
        // The request code comes back with the result and picks its handling.
        startActivityForResult(intent, request);
    }

    private Layer selectedLayer() {
        return selectedView == null ? null : selectedView.getLayer();
    }

    private static Class<?> toolClass(int request) {
        switch (request) {
            case REQ_CUTOUT: return CutoutActivity.class;
            case REQ_ERASER: return EraserActivity.class;
            case REQ_BACKGROUND: return BackgroundActivity.class;
            case REQ_BLUR: return BlurActivity.class;
            case REQ_COLOR_SPLASH: return ColorSplashActivity.class;
            case REQ_CROP: return CropActivity.class;
            case REQ_DISPERSION: return DispersionActivity.class;
            case REQ_FEATHER: return FeatherActivity.class;
            case REQ_FILL: return FillActivity.class;
            case REQ_OUTLINE: return OutlineActivity.class;
            case REQ_PERSPECTIVE: return PerspectiveActivity.class;
            case REQ_RESHAPE: return ReshapeActivity.class;
            case REQ_RETOUCH: return RetouchActivity.class;
            case REQ_SHADOW: return ShadowActivity.class;
            case REQ_SHAPE: return ShapeActivity.class;
            case REQ_STAMP: return StampActivity.class;
            case REQ_AGING: return AgingActivity.class;
            case REQ_FACE: return GLFaceGeneralActivity.class;
            case REQ_BODY_RESHAPE: return GLReshapeActivity.class;
            case REQ_CLEANSER: return CleanserActivity.class;
            case REQ_ABS: return AbsActivity.class;
            case REQ_TATTOO: return TattooActivity.class;
            case REQ_SMOOTH: return GLSmoothActivity.class;
            case REQ_MANUAL_SMOOTH: return GLManualSmoothActivity.class;
            // The only code reaching this default without a case of its own is REQ_LENGTHEN.
            default: return LengthenActivity.class;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Taken and cleared first, so the result goes to the layer targeted when the tool opened,
        // and no later result reuses it.
        StickerView sv = editingView;
        editingView = null;
        // These four screens answer through EditManager whatever the result code is;
        // applyEditManagerResult compares bitmaps to see whether anything changed.
        if (requestCode == REQ_ABS || requestCode == REQ_TATTOO || requestCode == REQ_SMOOTH
                || requestCode == REQ_MANUAL_SMOOTH) {
            applyEditManagerResult(sv);
            return;
        }
        // A cancelled tool, missing data or a missing project leaves everything as it was.
        if (resultCode != RESULT_OK || data == null || project == null) {
            return;
        }
        String path = data.getStringExtra("imagePath");
        HistoryManager h = HistoryManager.INSTANCE;
        switch (requestCode) {
            case REQ_STICKER: {
                // The sticker is found by name; an unknown name adds nothing.
                StickerItem item = StickerHelper.instance.findItemByName(data.getStringExtra("stickerName"));
                if (item != null) {
                    ImageLayer layer = project.addImageLayer(item.getImagePath());
                    layer.stickerName = item.name;
                    // stickerPro is what needsVip checks for stickers.
                    layer.stickerPro = item.isPro();
                    StickerHelper.instance.addRecentItem(item);
                    addNewLayer(layer);
                }
                break;
            }
            case REQ_ADD_PHOTO:
                if (path != null) {
                    addNewLayer(project.addImageLayer(path));
                }
                break;
            case REQ_TEXT:
            case REQ_TEXT_ADVANCE:
                applyTextResult(sv, path);
                break;
            case REQ_DOODLE:
            case REQ_DOODLE_BRUSH:
            case REQ_BRUSHES:
            case REQ_MOSAIC: {
                CropRect rect = (CropRect) data.getSerializableExtra("rect");
                // With a captured layer and isModify, the layer's image is replaced. Otherwise a
                // new layer is made: a plain image layer for mosaic and a style layer for brushes
                // or doodle. It is placed by the tool's rect when the tool sent one.
                if (sv != null && data.getBooleanExtra("isModify", false)) {
                    // the tool's picture already holds the layer turned by its rotation
                    replaceImage(sv, path, l -> {
                        if (rect != null) {
                            l.init(rect);
                            l.rotation = 0;
                        }
                    }, h::recordLayerChangeView);
                } else if (path != null) {
                    Layer layer = requestCode == REQ_MOSAIC ? project.addImageLayer(path)
                            : project.addStyleLayer(path, requestCode == REQ_BRUSHES
                            ? StyleLayer.Type.BRUSHES : StyleLayer.Type.DOODLE);
                    if (rect != null) {
                        layer.init(rect);
                    }
                    addNewLayer(layer);
                }
                break;
            }
            case REQ_FRAME: {
                Frame frame = (Frame) data.getSerializableExtra("frame");
                CropRect rect = (CropRect) data.getSerializableExtra("rect");
                // Without a rect, the frame covers the whole canvas.
                CropRect place = rect != null ? rect : new CropRect(0, 0, canvasW, canvasH);
                float rotation = data.getFloatExtra("rotation", 0);
                if (sv != null && data.getBooleanExtra("isModify", false)) {
                    replaceImage(sv, path, l -> {
                        l.frame = frame;
                        // frame.opacity is a percent; 80 gives 0.8.
                        l.opacityPercent = frame.opacity / 100f;
                        l.init(place);
                        l.rotation = rotation;
                    }, h::recordLayerChangeView);
                } else if (path != null) {
                    ImageLayer layer = project.addImageLayer(path);
                    layer.frame = frame;
                    layer.opacityPercent = frame.opacity / 100f;
                    layer.init(place);
                    layer.rotation = rotation;
                    addNewLayer(layer);
                }
                break;
            }
            case REQ_ERASER: {
                String eraserPath = data.getStringExtra("eraserPath");
                CropRect rect = (CropRect) data.getSerializableExtra("resultRect");
                float rotation = data.getFloatExtra("rotation", 0);
                replaceImage(sv, path, l -> {
                    if (eraserPath != null) {
                        // The tool's eraser image is copied to the layer's eraser handle path.
                        FileUtils.copyFile(eraserPath, l.getEraserHandleImage(project.id));
                    }
                    if (rect != null) {
                        l.init(rect);
                    }
                    // The rotation defaults to 0 when the tool sends none.
                    l.rotation = rotation;
                }, h::recordEraser);
                break;
            }
            case REQ_CROP: {
                CropRect c = (CropRect) data.getSerializableExtra("cropRect");
                replaceImage(sv, path, l -> {
                    if (c != null) {
                        // cropRect is a fraction of the layer's rect. A layer at (100, 50) sized
                        // 200x100 with c = (0.25, 0.1, 0.5, 0.8) becomes (150, 60) sized 100x80.
                        l.init(new CropRect(l.x + c.x * l.width, l.y + c.y * l.height,
                                c.width * l.width, c.height * l.height));
                    }
                }, h::recordCrop);
                break;
            }
            case REQ_OUTLINE:
            case REQ_SHADOW: {
                int outline = data.getIntExtra("outline", 0);
                // The rect grows by the outline on each side, so its centre stays put. An outline
                // of 10 on a 200x100 layer at (50, 50) gives (40, 40) sized 220x120.
                replaceImage(sv, path, l -> l.init(new CropRect(l.x - outline, l.y - outline,
                        l.width + 2 * outline, l.height + 2 * outline)),
                        requestCode == REQ_OUTLINE ? h::recordOutline : h::recordShadow);
                break;
            }
            case REQ_PERSPECTIVE:
            case REQ_RESHAPE: {
                float[] vertexes = data.getFloatArrayExtra("reshapeVertexes");
                CropRect frameRect = (CropRect) data.getSerializableExtra("frameRect");
                int[] size = data.getIntArrayExtra("reshapeCanvasSize");
                replaceImage(sv, path, l -> {
                    l.reshapeVertexes = vertexes;
                    l.reshapeResultRect = frameRect;
                    l.reshapeCanvasSize = size;
                    if (requestCode == REQ_RESHAPE && vertexes != null && frameRect != null) {
                        // the reshape PNG is the corners' bounds on the screen where frameRect showed the
                        // layer: it keeps that place and scale, not the layer's centre
                        Rect b = ReshapeView.toBounds(vertexes);
                        // k turns the tool's screen pixels into canvas units. A 300-unit layer
                        // shown 600 px wide gives 0.5, so corners bounded at left 120 with a
                        // frameRect.x of 20 move x by 50.
                        float k = l.width / frameRect.width;
                        l.init(new CropRect(l.x + (b.left - frameRect.x) * k, l.y + (b.top - frameRect.y) * k,
                                b.width() * k, b.height() * k));
                    } else {
                        // Perspective, or a reshape without vertexes or a frame, keeps the layer's
                        // centre and fits the new picture's ratio.
                        refit(l, path);
                    }
                }, requestCode == REQ_PERSPECTIVE ? h::recordPerspective : h::recordReshape);
                break;
            }
            case REQ_FILL: {
                String fillUseName = data.getStringExtra("fillUseName");
                replaceImage(sv, path, l -> l.fillUseName = fillUseName, h::recordFill);
                break;
            }
            case REQ_BACKGROUND: {
                // the background goes under the photo at its place and a copy of the photo, shrunk to
                // scale about its centre, takes the photo's; one step, undone like a reorder
                if (sv == null || path == null) {
                    break;
                }
                // A missing scale keeps the copy at full size.
                float scale = data.getFloatExtra("scale", 1f);
                Layer photo = sv.getLayer();
                ImageLayer background = new ImageLayer(project.id, path);
                background.init(new CropRect(photo.x, photo.y, photo.width, photo.height));
                background.rotation = photo.rotation;
                Layer scaled = photo.duplicateLayer(project.id);
                // For example, a 200x100 photo at (0, 0) with scale 0.8 becomes 160x80 at (20,
                // 10).
                scaled.init(new CropRect(photo.x + photo.width * (1 - scale) / 2,
                        photo.y + photo.height * (1 - scale) / 2, photo.width * scale, photo.height * scale));
                List<Layer> after = new ArrayList<>(project.layers);
                // The copy takes the photo's slot and the background goes just below it; the
                // original photo leaves the list.
                after.set(after.indexOf(photo), scaled);
                after.add(after.indexOf(scaled), background);
                // Recorded as a swap of whole lists and applied at once, so undo brings back the
                // old list.
                applySwap((SwapAction) h.recordSwap(project.layers, after), false);
                break;
            }
            case REQ_LENGTHEN: {
                float aspect = data.getFloatExtra("aspect", 0);
                replaceImage(sv, path, l -> {
                    if (aspect > 0) {
                        // aspect is width over height. The height is recomputed and the rect stays
                        // centred vertically: width 200, height 100 and aspect 1 give height 200
                        // at y − 50.
                        float height = l.width / aspect;
                        l.init(new CropRect(l.x, l.y + (l.height - height) / 2, l.width, height));
                    }
                }, h::recordLayerChangeView);
                break;
            }
            case REQ_CUTOUT: replaceImage(sv, path, l -> refit(l, path), h::recordCutout); break;
            case REQ_REPLACE: replaceImage(sv, path, l -> refit(l, path), h::recordLayerMove); break;
            case REQ_BLUR: replaceImage(sv, path, null, h::recordBlur); break;
            case REQ_COLOR_SPLASH: replaceImage(sv, path, null, h::recordColorSplash); break;
            case REQ_DISPERSION: replaceImage(sv, path, null, h::recordDispersion); break;
            case REQ_FEATHER: replaceImage(sv, path, null, h::recordFeather); break;
            case REQ_RETOUCH: replaceImage(sv, path, null, h::recordRetouch); break;
            case REQ_STAMP: replaceImage(sv, path, null, h::recordStamp); break;
            case REQ_AGING: replaceImage(sv, path, null, h::recordAging); break;
            case REQ_SHAPE: replaceImage(sv, path, l -> refit(l, path), h::recordLayerChangeView); break;
            // The face, body reshape and cleanser screens end up here.
            default: replaceImage(sv, path, null, h::recordLayerChangeView); break;
        }
        // Only lessonTool's result finishes the lesson; in lesson 1, the photo and eraser results
        // open the next part instead. A cancelled tool returned above, so the lesson stays where
        // it was.
        if (interactiveId != 0 && requestCode == lessonTool) {
            finishLesson();
        } else if (interactiveId == 1 && (requestCode == REQ_ADD_PHOTO || requestCode == REQ_ERASER)) {
            openTool(requestCode == REQ_ADD_PHOTO ? REQ_ERASER : REQ_OUTLINE);   // lesson 1's next part
        }
    }

    /** The lesson's last tool has returned: the lesson counts as finished and the finish dialog offers what comes next. */
    private void finishLesson() {
        InteractiveManager manager = InteractiveManager.getInstance();
        Interactive lesson = manager.findInteractiveById(interactiveId);
        if (lesson == null) {
            return;
        }
        // Marked finished and recent before the dialog shows.
        lesson.isFinished = true;
        manager.setFinishInteractive(lesson.id, true);
        manager.setRecentInteractiveId(lesson.id);
        Interactive next = manager.getNextInteractive(lesson.id);
        // The dialog offers a way home, the next lesson, or replaying this one.
        new InteractiveFinishDialog(this, lesson, next, false, () -> {
            EventBus.getDefault().post(new BaseEvent(BaseEvent.InteractiveFinishBackToHome));
            exitEdit();
        }, () -> openLesson(next), null, () -> openLesson(lesson), null).show();
    }

    /** Leaves this lesson for the given one (downloaded first if need be), in a new editor. */
    private void openLesson(Interactive lesson) {
        // A lesson that is not downloaded yet is fetched first. The callback calls this method
        // again once the download has succeeded and was not cancelled.
        if (lesson.downloadState != DownloadStatus.SUCCESS) {
            lesson.downloadAndLoading(this, canceled -> {
                if (lesson.downloadState == DownloadStatus.SUCCESS && !canceled) {
                    openLesson(lesson);
                }
            });
            return;
        }
        // exitEdit saves and finishes this editor before the new one starts.
        exitEdit();
        startActivity(new Intent(this, EditActivity.class).putExtra("interactiveId", lesson.id));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaterialsChosen(ChoseMaterialEvent event) {
        for (TutorialAdvance.Material material : event.materials) {
            // Each material becomes its own image layer, recorded as an add.
            addNewLayer(project.addImageLayer(material.getFilePath()));
        }
        if (project.hasImported == null) {
            project.hasImported = new HashMap<>();
        }
        // Marks the tutorial as imported into this project, by name.
        project.hasImported.put(event.tutorialName, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideMaterialChosen(ChoseGuideMaterialEvent event) {
        addNewLayer(project.addImageLayer(event.filePath));
    }

    /**
     * Abs, Tattoo and the smoothing screens return no image: their result is EditManager's current
     * bitmap, which they replace only when the edit was applied.
     */
    private void applyEditManagerResult(StickerView sv) {
        Bitmap result = EditManager.getInstance().getCurBitmap();
        // faceSource is cleared whatever happens, so a stale source is never compared next time.
        Bitmap source = faceSource;
        faceSource = null;
        // Nothing is applied when the screen left the source bitmap in place (the same object) or
        // when the result is gone.
        if (result == null || result == source || result.isRecycled() || project == null) {
            return;
        }
        String path = PathManager.getInstance().getTempDir() + System.nanoTime() + ".png";
        BitmapUtil.saveBitmap(result, path);
        replaceImage(sv, path, null, HistoryManager.INSTANCE::recordLayerChangeView);
    }

    private interface LayerEdit {
        void apply(Layer layer);
    }

    /**
     * Puts the tool's image into the layer, lets geometry adjust its fields and records the step
     * with the images before and after.
     */
    private void replaceImage(StickerView sv, String path, LayerEdit geometry, Recorder recorder) {
        // A missing captured layer or a missing path does nothing, so a result whose tool lost its
        // layer is dropped.
        if (sv == null || path == null) {
            return;
        }
        Layer layer = sv.getLayer();
        // The copy and the first image bean are taken before changeImage, and the second bean
        // after the geometry step, so the record holds both sides.
        Layer before = new Layer();
        before.copyFromLayer(layer, true);
        OperateImageBean source = layer.getImageBean(project.id);
        layer.changeImage(path, project.id, true, true);
        if (geometry != null) {
            // Geometry runs after the image change, so refit reads the new file's size.
            geometry.apply(layer);
        }
        OperateImageBean target = layer.getImageBean(project.id);
        recorder.record(sv, before, source, target);
        layerChanged(layer);
    }

    /** Fits an image of another shape into the layer's rect, keeping its centre. */
    private static void refit(Layer layer, String path) {
        BitmapFactory.Options bounds = BitmapUtil.decodeBounds(path);
        // An unreadable image leaves the rect as it was.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        // Fits the new image's ratio into the rect; a 200x200 rect and a 400x200 image give
        // 200x100, moved down 50 to keep the centre.
        CropRect fit = LayoutUtils.getFitRect(layer.width, layer.height, bounds.outWidth / (float) bounds.outHeight);
        layer.init(new CropRect(layer.x + fit.x, layer.y + fit.y, fit.width, fit.height));
    }

    /**
     * TextActivity leaves the final text layer in TextUndoManager. The new image gets its own file
     * name so the previous one stays for undo.
     */
    private void applyTextResult(StickerView sv, String path) {
        // TextUndoManager.targetLayer holds the tool's final text layer; for an edit, openTool set
        // it to the layer being edited.
        TextLayer result = TextUndoManager.instance.targetLayer;
        if (path == null || result == null) {
            return;
        }
        // An existing text layer is changed in place; otherwise a new text layer is added.
        if (sv != null && sv.getLayer() instanceof TextLayer) {
            TextLayer layer = (TextLayer) sv.getLayer();
            TextLayer before = new TextLayer();
            before.copyFromTextLayer(layer, true);
            String previousPath = layer.getImagePath(project.id);
            layer.copyFromTextLayer(result);
            layer.image = System.nanoTime() + ".png";
            // The tool's image is copied under the new name, and the previous path goes into the
            // record.
            FileUtils.copyFile(path, layer.getImagePath(project.id));
            HistoryManager.INSTANCE.recordTextChange(sv, before, previousPath, layer.getImagePath(project.id), null, null);
            layerChanged(layer);
        } else {
            TextLayer layer = project.addTextLayer(path);
            // A result is copied only when it has a size; otherwise addNewLayer's init places the
            // new layer.
            if (result.width > 0 && result.height > 0) {
                layer.copyFromTextLayer(result);
                layer.isInitialized = true;
            }
            addNewLayer(layer);
        }
    }

    // ── save and leave ──

    private void save() {
        // There is nothing to save before the canvas has a size.
        if (canvasW <= 0) {
            return;
        }
        // Pro items open the paywall instead of saving while the user is unpaid.
        if (needsVip(project)) {
            VipActivity.launch(this, false);
            return;
        }
        // The composite is saved at project scale, in HD when the user's setting asks for it.
        project.saveProject(render(projectScale(), null), UserManager.getInstance().isSaveHDImage());
        // the share page is the free users' one (free-result pages, output format); VIP users get the HD save page
        Intent intent = new Intent(this, BillingManager.isVip() ? ResultActivity.class : ResultShareActivity.class);
        intent.putExtra("projectId", project.id);
        // These int extras are forwarded as received, or as 0 when absent.
        for (String key : new String[]{"fromCollageType", "fromTutorialType", "toolboxIndex", "haveUseToolboxDemo", "newPackType"}) {
            intent.putExtra(key, getIntent().getIntExtra(key, 0));
        }
        intent.putExtra("analysisCategory", getIntent().getStringExtra("analysisCategory"));
        if (feature != null) {
            intent.putExtra("featureName", feature.name);
            intent.putExtra("haveUseFeatureDemo", feature.haveUseFeatureDemo);
        }
        if (templateProject != null) {
            intent.putExtra("templateProjectName", templateProject.name);
        }
        startActivity(intent);
    }

    /**
     * Closes the editor without asking: writes the project, tells the home screen to reload and
     * drops the history.
     */
    public void exitEdit() {
        // Saves only once the canvas has a size, so a project that never laid out is not
        // overwritten.
        if (project != null && canvasW > 0) {
            project.saveProject(render(projectScale(), null), false);
        }
        EventBus.getDefault().post(new BaseEvent(BaseEvent.EditBackToHome));
        // The history is dropped, so the next editor starts with none.
        HistoryManager.INSTANCE.clear();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The compositor's GL resources are released with the activity.
            player.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always leaves through exitEdit, which saves without asking.
        exitEdit();
    }

    // ── HistoryApplier ──

    private Layer layerOf(UndoOperate op) {
        return op == null ? null : project.getLayerById(op.layerId);
    }

    /**
     * Before/after operations: enabled false shows the source side, true the target side.
     */
    private void applyPair(UndoOperate op, Layer source, Layer target, OperateImageBean sourceBean,
                           OperateImageBean targetBean) {
        // Undo and redo share this method: enabled true shows the target side, false the source
        // side.
        Layer layer = layerOf(op);
        if (layer == null) {
            return;
        }
        OperateImageBean bean = op.enabled ? targetBean : sourceBean;
        // The fields are copied first. The image follows, along with its eraser handle image when
        // one was recorded.
        layer.copyFromLayer(op.enabled ? target : source);
        if (bean != null && bean.showImage != null) {
            layer.changeImageOperate(bean.showImage, project.id);
            if (bean.eraserHandlerImage != null) {
                FileUtils.copyFile(bean.eraserHandlerImage, layer.getEraserHandleImage(project.id));
            }
        }
        layerChanged(layer);
    }

    @Override
    public void applyAddLayer(LayerIndexOperate op) {
        // Undoing an add and redoing a delete carry no layer: remove it. Otherwise re-insert it.
        if (op.layer == null) {
            removeLayer(op.layerId);
        } else {
            // Re-inserted at its recorded index.
            insertLayer(op.layer, op.index);
        }
        refreshPreview();
    }

    @Override
    public void applyDeleteLayer(DeleteLayerAction op) {
        // Deletes are undone and redone by the same insert or remove.
        applyAddLayer(op);
    }

    @Override
    public void applyBlend(BlendOperate op) {
        Layer l = layerOf(op);
        if (l != null) { l.blend = op.blend; layerChanged(l); }
    }

    @Override
    public void applyFilter(FilterAction op) {
        Layer l = layerOf(op);
        if (l != null) { l.filter = op.filter; layerChanged(l); }
    }

    @Override
    public void applyFilterLayer(FilterLayerAction op) {
        Layer l = layerOf(op);
        if (l != null) { l.filter = op.filter; layerChanged(l); }
    }

    @Override
    public void applySky(SkyFilterOperate op) {
        Layer l = layerOf(op);
        if (l != null) { l.skyFilter = op.skyFilter; layerChanged(l); }
    }

    @Override
    public void applyGlitch(GlitchAction op) {
        Layer l = layerOf(op);
        if (l != null) { l.glitch = op.glitch; layerChanged(l); }
    }

    @Override
    public void applyDoubleExposure(DoubleExposureAction op) {
        Layer l = layerOf(op);
        if (l != null) { l.exposure = op.effect; layerChanged(l); }
    }

    @Override
    public void applyWatercolor(WatercolorAction op) {
        Layer l = layerOf(op);
        if (l != null) { l.watercolor = op.effect; layerChanged(l); }
    }

    @Override
    public void applyAdjust(AdjustOperate op) {
        Layer l = layerOf(op);
        // Copied so that later slider changes do not alter the history entry.
        if (l != null) { l.adjust = new Adjust(op.adjust); layerChanged(l); }
    }

    @Override
    public void applyOpacity(OpacityOperate op) {
        Layer l = layerOf(op);
        if (l != null) { l.opacityPercent = op.opacity; layerChanged(l); }
    }

    @Override
    public void applyRotate(FlipRotateOperate op) {
        Layer l = layerOf(op);
        if (l != null) {
            l.rotation = op.rotation;
            l.isHFlip = op.horizontalFlip;
            l.isVFlip = op.verticalFlip;
            layerChanged(l);
        }
    }

    @Override
    public void applyPosition(PositionOperate op) {
        Layer l = layerOf(op);
        if (l != null) {
            l.x = op.posX;
            l.y = op.posY;
            l.rotation = op.rotation;
            l.width = op.width;
            l.height = op.height;
            layerChanged(l);
        }
    }

    @Override
    public void applyCanvasSize(CanvasSizeOperate op) {
        project.canvasSize = op.canvasSize;
        // the layers keep their size and stay centred on the refitted canvas
        float oldW = canvasW, oldH = canvasH;
        // Refitted into the area measured at the start; a canvas going from 360x640 to 360x360
        // moves every layer by (0, −140).
        fitCanvas();
        for (Layer l : project.layers) {
            l.x += (canvasW - oldW) / 2;
            l.y += (canvasH - oldH) / 2;
        }
        // The views are rebuilt for the new canvas size.
        rebuildViews();
        if (canvasSizeAdapter != null) {
            canvasSizeAdapter.setSelectedSize(op.canvasSize);
        }
        refreshPreview();
    }

    @Override
    public void applySwap(SwapAction op, boolean undo) {
        // A copy, because row drags change project.layers in place and must not alter the recorded
        // lists.
        project.layers = new ArrayList<>(undo ? op.sourceLayers : op.targetLayers);
        rebuildViews();
        refreshPreview();
    }

    @Override
    public void applyMerge(LayerListOperate op) {
        // Redo reinserts the merged layer and removes the sources. Undo removes the merged layer
        // and puts each source back at its saved index.
        if (op.enabled) {
            insertLayer(op.layer, op.position);
            for (Layer l : op.layers) {
                removeLayer(l.id);
            }
        } else {
            removeLayer(op.layer.id);
            for (int i = 0; i < op.layers.size(); i++) {
                insertLayer(op.layers.get(i), op.indexes.get(i));
            }
        }
        refreshPreview();
    }

    @Override
    public void applyTextChange(TextOperate op) {
        Layer l = layerOf(op);
        // Only a text layer with a recorded text state changes; a recorded label image is shown as
        // well.
        if (l instanceof TextLayer && op.textLayer != null) {
            ((TextLayer) l).copyFromTextLayer(op.textLayer);
            if (op.label != null) {
                l.changeImageOperate(op.label, project.id);
            }
            layerChanged(l);
        }
    }

    /**
     * Undo and redo both pass the state to show in previewLayer / artStyle (an earlier operation's
     * target side); a fresh operation without them means no art style: the original image.
     */
    @Override
    public void applyArt(ArtStyleOperate op) {
        Layer l = layerOf(op);
        if (l == null) {
            return;
        }
        // The layer's unstyled image, read with false.
        String original = l.getArtStyleOriginalImage(project.id, false);
        if (op.previewLayer != null) {
            l.copyFromLayer(op.previewLayer);
            // The recorded target image, when there is one, replaces the layer's picture.
            if (op.targetBean != null && op.targetBean.showImage != null) {
                l.changeImage(op.targetBean.showImage, project.id, true, true);
            }
            l.artStyle = withArtEffect(op.artStyle, original);
        } else {
            // Falls back to the unstyled image only if that file still exists.
            if (new File(original).exists()) {
                l.changeImage(original, project.id, true, true);
            }
            l.artStyle = null;
        }
        layerChanged(l);
    }

    @Override
    public void applyDispersion(DispersionAction op) {
        // All the image-replacing tools undo and redo through applyPair.
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyColorSplash(ColorSplashOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyBlur(BlurOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyRetouch(RetouchOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyFill(FillAction op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyStamp(StampOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyFeather(FeatherAction op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyAging(AgingOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyNeon(NeonOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyEraser(EraserOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyCrop(CropAction op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyReshape(ReshapeOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyLayerMove(LayerPairOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyLayerChange(LayerChangeOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyShadow(ShadowOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyCutout(CutoutAction op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyOutline(OutlineOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }

    @Override
    public void applyPerspective(PerspectiveOperate op) {
        applyPair(op, op.sourceLayer, op.targetLayer, op.sourceBean, op.targetBean);
    }
}
