/*
 * Binds the views of TextAdvanceActivity's inflated layout into the activity's fields and routes
 * clicks on fourteen of them to the activity's one onClick method. The constructor looks up each
 * required view by resource id and casts it to the field's type. For clickable views it also keeps
 * the view in this binding and attaches a debounced listener that captures the activity. It then
 * regroups some views into five lists. unbind() reverses this: it nulls each activity field, then
 * detaches each stored listener so no view keeps a path back to the activity.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.FixedStrokeTextView;
import prilaren.com.pack.view.FixedTextView;
import prilaren.com.pack.view.NumberSeekBar;
import prilaren.com.pack.view.TouchPointView;

/**
 * ButterKnife binding for TextAdvanceActivity: finds its views in the inflated layout and routes
 * their clicks to onClick. unbind() clears both and may run only once.
 */
public class TextAdvanceActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind() sets it to null and treats null as the already-cleared
   * state; the click listeners capture the constructor parameter rather than reading this field.
   */
  private TextAdvanceActivity target;

  /**
   * Each View field in this group holds a view that received a click listener. It is kept only so
   * unbind() can remove that listener. ivDonePopView, ivUndoPopView and ivRedoPopView are the only
   * references to their views, because the activity has no fields for those three.
   */
  private View btnBackgroundView;

  private View btnColorView;

  private View btnFontView;

  private View btnShadowView;

  private View btnSpacingView;

  private View btnStrokeView;

  private View ivBackView;

  private View ivDoneView;

  private View ivExpandView;

  private View rlShadowAutoHintView;

  private View rlStrokeAutoHintView;

  private View ivDonePopView;

  private View ivUndoPopView;

  private View ivRedoPopView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set;
   * otherwise the first required lookup throws IllegalStateException.
   */
  @UiThread
  public TextAdvanceActivity_ViewBinding(TextAdvanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run top to bottom. The first id missing from source, or the first view of the wrong
   * type, throws and stops binding, leaving only the fields assigned before it.
   */
  @UiThread
  public TextAdvanceActivity_ViewBinding(final TextAdvanceActivity target, View source) {
    // Stored before any lookup so unbind() can reach the activity. The listeners below use the
    // final parameter instead, which is why unbind() must detach them explicitly.
    this.target = target;

    target.backgroundSeekBar = Utils.findRequiredViewAsType(source, R.id.backgroundSeekBar, "field 'backgroundSeekBar'", SeekBar.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", RelativeLayout.class);
    // Reused for every clickable view. Each is found once as a plain View, cast for the activity's
    // field, kept in this binding's field, then given its listener.
    View view;
    // The quoted text is used only in the exception message, so a failure names both the field and
    // the method whose binding broke.
    view = Utils.findRequiredView(source, R.id.btnBackground, "field 'btnBackground' and method 'onClick'");
    target.btnBackground = Utils.castView(view, R.id.btnBackground, "field 'btnBackground'", ImageView.class);
    btnBackgroundView = view;
    // The listener passes the clicked view through as p0, so every clickable view lands in the
    // same onClick, which must tell them apart by that view. Being debouncing, it ignores further
    // debounced clicks on any bound view until the re-enable step it posts to the main thread has
    // run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same find, cast, keep and listen sequence as btnBackground; only the id, the field and the
    // kept reference change.
    view = Utils.findRequiredView(source, R.id.btnColor, "field 'btnColor' and method 'onClick'");
    target.btnColor = Utils.castView(view, R.id.btnColor, "field 'btnColor'", ImageView.class);
    btnColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFont, "field 'btnFont' and method 'onClick'");
    target.btnFont = Utils.castView(view, R.id.btnFont, "field 'btnFont'", ImageView.class);
    btnFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShadow, "field 'btnShadow' and method 'onClick'");
    target.btnShadow = Utils.castView(view, R.id.btnShadow, "field 'btnShadow'", ImageView.class);
    btnShadowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSpacing, "field 'btnSpacing' and method 'onClick'");
    target.btnSpacing = Utils.castView(view, R.id.btnSpacing, "field 'btnSpacing'", ImageView.class);
    btnSpacingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStroke, "field 'btnStroke' and method 'onClick'");
    target.btnStroke = Utils.castView(view, R.id.btnStroke, "field 'btnStroke'", ImageView.class);
    btnStrokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a listener are found and cast in one call and get no field in this binding, so
    // unbind() only has to null them on the activity.
    target.colorOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.colorOpacitySeekBar, "field 'colorOpacitySeekBar'", SeekBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.doContainer = Utils.findRequiredViewAsType(source, R.id.doContainer, "field 'doContainer'", RelativeLayout.class);
    target.fixedTextView = Utils.findRequiredViewAsType(source, R.id.fixedTextView, "field 'fixedTextView'", FixedTextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivBackgroundAlpha = Utils.findRequiredViewAsType(source, R.id.ivBackgroundAlpha, "field 'ivBackgroundAlpha'", ImageView.class);
    target.ivBackgroundPanel = Utils.findRequiredViewAsType(source, R.id.ivBackgroundPanel, "field 'ivBackgroundPanel'", ImageView.class);
    target.ivBackgroundPicker = Utils.findRequiredViewAsType(source, R.id.ivBackgroundPicker, "field 'ivBackgroundPicker'", ImageView.class);
    target.ivColorPanel = Utils.findRequiredViewAsType(source, R.id.ivColorPanel, "field 'ivColorPanel'", ImageView.class);
    target.ivColorPicker = Utils.findRequiredViewAsType(source, R.id.ivColorPicker, "field 'ivColorPicker'", ImageView.class);
    // ivDone and ivExpand below follow the clickable pattern, so onClick receives these ImageViews
    // themselves as p0.
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onClick'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivExpand, "field 'ivExpand' and method 'onClick'");
    target.ivExpand = Utils.castView(view, R.id.ivExpand, "field 'ivExpand'", ImageView.class);
    ivExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    // ivRedo and ivUndo get no listener here. The clickable undo and redo controls are ivUndoPop
    // and ivRedoPop, which are bound near the end of the constructor.
    target.ivRedo = Utils.findRequiredViewAsType(source, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    target.ivShadowPanel = Utils.findRequiredViewAsType(source, R.id.ivShadowPanel, "field 'ivShadowPanel'", ImageView.class);
    target.ivShadowPicker = Utils.findRequiredViewAsType(source, R.id.ivShadowPicker, "field 'ivShadowPicker'", ImageView.class);
    target.ivStrokePanel = Utils.findRequiredViewAsType(source, R.id.ivStrokePanel, "field 'ivStrokePanel'", ImageView.class);
    target.ivStrokePicker = Utils.findRequiredViewAsType(source, R.id.ivStrokePicker, "field 'ivStrokePicker'", ImageView.class);
    target.ivUndo = Utils.findRequiredViewAsType(source, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    target.llBackgroundLeftColor = Utils.findRequiredViewAsType(source, R.id.llBackgroundLeftColor, "field 'llBackgroundLeftColor'", LinearLayout.class);
    target.llBackgroundRightColor = Utils.findRequiredViewAsType(source, R.id.llBackgroundRightColor, "field 'llBackgroundRightColor'", LinearLayout.class);
    target.llLeftColor = Utils.findRequiredViewAsType(source, R.id.llLeftColor, "field 'llLeftColor'", LinearLayout.class);
    target.llRightColor = Utils.findRequiredViewAsType(source, R.id.llRightColor, "field 'llRightColor'", LinearLayout.class);
    target.llShadowLeftColor = Utils.findRequiredViewAsType(source, R.id.llShadowLeftColor, "field 'llShadowLeftColor'", LinearLayout.class);
    target.llShadowRightColor = Utils.findRequiredViewAsType(source, R.id.llShadowRightColor, "field 'llShadowRightColor'", LinearLayout.class);
    target.llStrokeLeftColor = Utils.findRequiredViewAsType(source, R.id.llStrokeLeftColor, "field 'llStrokeLeftColor'", LinearLayout.class);
    target.llStrokeRightColor = Utils.findRequiredViewAsType(source, R.id.llStrokeRightColor, "field 'llStrokeRightColor'", LinearLayout.class);
    target.llTextPanel = Utils.findRequiredViewAsType(source, R.id.llTextPanel, "field 'llTextPanel'", LinearLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.mapFrameLayout = Utils.findRequiredViewAsType(source, R.id.mapFrameLayout, "field 'mapFrameLayout'", FrameLayout.class);
    target.mapSmallFrameLayout = Utils.findRequiredViewAsType(source, R.id.mapSmallFrameLayout, "field 'mapSmallFrameLayout'", FrameLayout.class);
    target.mapSmallStrokeTextView = Utils.findRequiredViewAsType(source, R.id.mapSmallStrokeTextView, "field 'mapSmallStrokeTextView'", FixedStrokeTextView.class);
    target.mapSmallTextView = Utils.findRequiredViewAsType(source, R.id.mapSmallTextView, "field 'mapSmallTextView'", FixedTextView.class);
    target.mapStrokeTextView = Utils.findRequiredViewAsType(source, R.id.mapStrokeTextView, "field 'mapStrokeTextView'", FixedStrokeTextView.class);
    target.mapTextView = Utils.findRequiredViewAsType(source, R.id.mapTextView, "field 'mapTextView'", FixedTextView.class);
    target.modeContainer = Utils.findRequiredViewAsType(source, R.id.modeContainer, "field 'modeContainer'", RelativeLayout.class);
    target.rlBackground = Utils.findRequiredViewAsType(source, R.id.rlBackground, "field 'rlBackground'", RelativeLayout.class);
    target.rlColor = Utils.findRequiredViewAsType(source, R.id.rlColor, "field 'rlColor'", RelativeLayout.class);
    target.rlColorColor = Utils.findRequiredViewAsType(source, R.id.rlColorColor, "field 'rlColorColor'", RelativeLayout.class);
    target.rlColorGradient = Utils.findRequiredViewAsType(source, R.id.rlColorGradient, "field 'rlColorGradient'", RelativeLayout.class);
    target.rlColorSubContainer = Utils.findRequiredViewAsType(source, R.id.rlColorSubContainer, "field 'rlColorSubContainer'", RelativeLayout.class);
    target.rlColorTexture = Utils.findRequiredViewAsType(source, R.id.rlColorTexture, "field 'rlColorTexture'", RelativeLayout.class);
    target.rlFont = Utils.findRequiredViewAsType(source, R.id.rlFont, "field 'rlFont'", RelativeLayout.class);
    target.rlFontMenu = Utils.findRequiredViewAsType(source, R.id.rlFontMenu, "field 'rlFontMenu'", LinearLayout.class);
    // The field rlFontSubArt is bound to the id rlFontSubWordArt, so the layout must keep that id
    // for this lookup to succeed.
    target.rlFontSubArt = Utils.findRequiredViewAsType(source, R.id.rlFontSubWordArt, "field 'rlFontSubArt'", RelativeLayout.class);
    target.rlFontSubBasic = Utils.findRequiredViewAsType(source, R.id.rlFontSubBasic, "field 'rlFontSubBasic'", RelativeLayout.class);
    target.rlMenu = Utils.findRequiredViewAsType(source, R.id.rlMenu, "field 'rlMenu'", RelativeLayout.class);
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.rlRotate = Utils.findRequiredViewAsType(source, R.id.rlRotate, "field 'rlRotate'", RelativeLayout.class);
    target.rlShadow = Utils.findRequiredViewAsType(source, R.id.rlShadow, "field 'rlShadow'", RelativeLayout.class);
    // These two auto-hint containers are RelativeLayouts yet still get listeners, so onClick also
    // receives layouts, not only ImageViews.
    view = Utils.findRequiredView(source, R.id.rlShadowAutoHint, "field 'rlShadowAutoHint' and method 'onClick'");
    target.rlShadowAutoHint = Utils.castView(view, R.id.rlShadowAutoHint, "field 'rlShadowAutoHint'", RelativeLayout.class);
    rlShadowAutoHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlShadowColor = Utils.findRequiredViewAsType(source, R.id.rlShadowColor, "field 'rlShadowColor'", RelativeLayout.class);
    target.rlShadowShape = Utils.findRequiredViewAsType(source, R.id.rlShadowShape, "field 'rlShadowShape'", RelativeLayout.class);
    target.rlShadowSubContainer = Utils.findRequiredViewAsType(source, R.id.rlShadowSubContainer, "field 'rlShadowSubContainer'", RelativeLayout.class);
    target.rlSpacing = Utils.findRequiredViewAsType(source, R.id.rlSpacing, "field 'rlSpacing'", RelativeLayout.class);
    target.rlStroke = Utils.findRequiredViewAsType(source, R.id.rlStroke, "field 'rlStroke'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlStrokeAutoHint, "field 'rlStrokeAutoHint' and method 'onClick'");
    target.rlStrokeAutoHint = Utils.castView(view, R.id.rlStrokeAutoHint, "field 'rlStrokeAutoHint'", RelativeLayout.class);
    rlStrokeAutoHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three are cast to NumberSeekBar here. The same views are cast to SeekBar again for
    // rotateSeekBarList, so both casts must succeed on each of them or binding throws.
    target.rotateSeekBar1 = Utils.findRequiredViewAsType(source, R.id.rotateSeekBar1, "field 'rotateSeekBar1'", NumberSeekBar.class);
    target.rotateSeekBar2 = Utils.findRequiredViewAsType(source, R.id.rotateSeekBar2, "field 'rotateSeekBar2'", NumberSeekBar.class);
    target.rotateSeekBar3 = Utils.findRequiredViewAsType(source, R.id.rotateSeekBar3, "field 'rotateSeekBar3'", NumberSeekBar.class);
    target.rvFont = Utils.findRequiredViewAsType(source, R.id.rvFont, "field 'rvFont'", RecyclerView.class);
    target.rvFontArt = Utils.findRequiredViewAsType(source, R.id.rvFontArt, "field 'rvFontArt'", RecyclerView.class);
    target.rvGradient = Utils.findRequiredViewAsType(source, R.id.rvGradient, "field 'rvGradient'", RecyclerView.class);
    target.rvTextContainer = Utils.findRequiredViewAsType(source, R.id.rvTextContainer, "field 'rvTextContainer'", RelativeLayout.class);
    target.rvTexture = Utils.findRequiredViewAsType(source, R.id.rvTexture, "field 'rvTexture'", RecyclerView.class);
    target.shadowAngleSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowAngleSeekBar, "field 'shadowAngleSeekBar'", SeekBar.class);
    target.shadowBlurSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowBlurSeekBar, "field 'shadowBlurSeekBar'", SeekBar.class);
    target.shadowOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.shadowOpacitySeekBar, "field 'shadowOpacitySeekBar'", SeekBar.class);
    target.shadowSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowSizeSeekBar, "field 'shadowSizeSeekBar'", SeekBar.class);
    target.spacingCharacterSeekBar = Utils.findRequiredViewAsType(source, R.id.spacingCharacterSeekBar, "field 'spacingCharacterSeekBar'", SeekBar.class);
    target.spacingLineSeekBar = Utils.findRequiredViewAsType(source, R.id.spacingLineSeekBar, "field 'spacingLineSeekBar'", SeekBar.class);
    target.strokeSeekBar = Utils.findRequiredViewAsType(source, R.id.strokeSeekBar, "field 'strokeSeekBar'", SeekBar.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.toolsMenu = Utils.findRequiredViewAsType(source, R.id.toolsMenu, "field 'toolsMenu'", LinearLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.topModeBar = Utils.findRequiredViewAsType(source, R.id.topModeBar, "field 'topModeBar'", RelativeLayout.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);
    target.tvColorColor = Utils.findRequiredViewAsType(source, R.id.tvColorColor, "field 'tvColorColor'", TextView.class);
    target.tvColorGradient = Utils.findRequiredViewAsType(source, R.id.tvColorGradient, "field 'tvColorGradient'", TextView.class);
    target.tvColorTexture = Utils.findRequiredViewAsType(source, R.id.tvColorTexture, "field 'tvColorTexture'", TextView.class);
    target.tvFontArt = Utils.findRequiredViewAsType(source, R.id.tvFontArt, "field 'tvFontArt'", TextView.class);
    target.tvFontBasic = Utils.findRequiredViewAsType(source, R.id.tvFontBasic, "field 'tvFontBasic'", TextView.class);
    target.tvMode = Utils.findRequiredViewAsType(source, R.id.tvMode, "field 'tvMode'", TextView.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    target.tvShadowColor = Utils.findRequiredViewAsType(source, R.id.tvShadowColor, "field 'tvShadowColor'", TextView.class);
    target.tvShadowShape = Utils.findRequiredViewAsType(source, R.id.tvShadowShape, "field 'tvShadowShape'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The three pop controls get only a listener. The message names just the method because there
    // is no activity field, and the view is kept solely so unbind() can detach it.
    view = Utils.findRequiredView(source, R.id.ivDonePop, "method 'onClick'");
    ivDonePopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndoPop, "method 'onClick'");
    ivUndoPopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedoPop, "method 'onClick'");
    ivRedoPopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each list re-finds views already bound above, so its entries are the same instances as the
    // single fields. listFilteringNull drops nulls, but required lookups throw instead of
    // returning null. This list therefore always holds six entries, in the order font, color,
    // stroke, shadow, spacing, background.
    target.bottomBtnList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.btnFont, "field 'bottomBtnList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.btnColor, "field 'bottomBtnList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.btnStroke, "field 'bottomBtnList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.btnShadow, "field 'bottomBtnList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.btnSpacing, "field 'bottomBtnList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.btnBackground, "field 'bottomBtnList'", ImageView.class));
    // Uses the same order as bottomBtnList, so the two lists match by position. For example, index
    // 2 is btnStroke there and rlStroke here.
    target.bottomRLList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rlFont, "field 'bottomRLList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlColor, "field 'bottomRLList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlStroke, "field 'bottomRLList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlShadow, "field 'bottomRLList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlSpacing, "field 'bottomRLList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlBackground, "field 'bottomRLList'", RelativeLayout.class));
    // Rotate icons ivRotate1 to ivRotate3 at indexes 0 to 2. This list is the activity's only
    // reference to them.
    target.ivRotateList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivRotate1, "field 'ivRotateList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivRotate2, "field 'ivRotateList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivRotate3, "field 'ivRotateList'", ImageView.class));
    // Menus rlRotateMenu1 to rlRotateMenu3 at indexes 0 to 2, in the same positions as
    // ivRotateList and rotateSeekBarList.
    target.rlRotateMenuList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rlRotateMenu1, "field 'rlRotateMenuList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlRotateMenu2, "field 'rlRotateMenuList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlRotateMenu3, "field 'rlRotateMenuList'", RelativeLayout.class));
    // Re-finds rotateSeekBar1 to rotateSeekBar3 typed as SeekBar, so entry 0 is the same object as
    // the NumberSeekBar field rotateSeekBar1.
    target.rotateSeekBarList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rotateSeekBar1, "field 'rotateSeekBarList'", SeekBar.class),
        Utils.findRequiredViewAsType(source, R.id.rotateSeekBar2, "field 'rotateSeekBarList'", SeekBar.class),
        Utils.findRequiredViewAsType(source, R.id.rotateSeekBar3, "field 'rotateSeekBarList'", SeekBar.class));
  }

  /**
   * After this returns, every bound field on the activity reads null, so it must run after the
   * activity's last use of them. A subclass that overrides it must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears target before anything else, so a second call fails the null check instead
    // of working on an activity whose fields are already null.
    TextAdvanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned so the activity stops holding the view tree. Any
    // field added to the constructor needs a matching line here, or its view stays referenced
    // after unbind.
    target.backgroundSeekBar = null;
    target.bottomBar = null;
    target.btnBackground = null;
    target.btnColor = null;
    target.btnFont = null;
    target.btnShadow = null;
    target.btnSpacing = null;
    target.btnStroke = null;
    target.colorOpacitySeekBar = null;
    target.container = null;
    target.doContainer = null;
    target.fixedTextView = null;
    target.ivBack = null;
    target.ivBackgroundAlpha = null;
    target.ivBackgroundPanel = null;
    target.ivBackgroundPicker = null;
    target.ivColorPanel = null;
    target.ivColorPicker = null;
    target.ivDone = null;
    target.ivExpand = null;
    target.ivImage = null;
    target.ivMovePickBack = null;
    target.ivMovePickColor = null;
    target.ivMovePickDone = null;
    target.ivRedo = null;
    target.ivShadowPanel = null;
    target.ivShadowPicker = null;
    target.ivStrokePanel = null;
    target.ivStrokePicker = null;
    target.ivUndo = null;
    target.llBackgroundLeftColor = null;
    target.llBackgroundRightColor = null;
    target.llLeftColor = null;
    target.llRightColor = null;
    target.llShadowLeftColor = null;
    target.llShadowRightColor = null;
    target.llStrokeLeftColor = null;
    target.llStrokeRightColor = null;
    target.llTextPanel = null;
    target.mainContainer = null;
    target.mapFrameLayout = null;
    target.mapSmallFrameLayout = null;
    target.mapSmallStrokeTextView = null;
    target.mapSmallTextView = null;
    target.mapStrokeTextView = null;
    target.mapTextView = null;
    target.modeContainer = null;
    target.rlBackground = null;
    target.rlColor = null;
    target.rlColorColor = null;
    target.rlColorGradient = null;
    target.rlColorSubContainer = null;
    target.rlColorTexture = null;
    target.rlFont = null;
    target.rlFontMenu = null;
    target.rlFontSubArt = null;
    target.rlFontSubBasic = null;
    target.rlMenu = null;
    target.rlPickerHint = null;
    target.rlRotate = null;
    target.rlShadow = null;
    target.rlShadowAutoHint = null;
    target.rlShadowColor = null;
    target.rlShadowShape = null;
    target.rlShadowSubContainer = null;
    target.rlSpacing = null;
    target.rlStroke = null;
    target.rlStrokeAutoHint = null;
    target.rotateSeekBar1 = null;
    target.rotateSeekBar2 = null;
    target.rotateSeekBar3 = null;
    target.rvFont = null;
    target.rvFontArt = null;
    target.rvGradient = null;
    target.rvTextContainer = null;
    target.rvTexture = null;
    target.shadowAngleSeekBar = null;
    target.shadowBlurSeekBar = null;
    target.shadowOpacitySeekBar = null;
    target.shadowSizeSeekBar = null;
    target.spacingCharacterSeekBar = null;
    target.spacingLineSeekBar = null;
    target.strokeSeekBar = null;
    target.tabContent = null;
    target.toolsMenu = null;
    target.topBar = null;
    target.topModeBar = null;
    target.touchPointView = null;
    target.tvColorColor = null;
    target.tvColorGradient = null;
    target.tvColorTexture = null;
    target.tvFontArt = null;
    target.tvFontBasic = null;
    target.tvMode = null;
    target.tvMovePickHint = null;
    target.tvShadowColor = null;
    target.tvShadowShape = null;
    target.tvTitle = null;
    // The lists are dropped whole; their elements are the same views as the single fields nulled
    // above.
    target.bottomBtnList = null;
    target.bottomRLList = null;
    target.ivRotateList = null;
    target.rlRotateMenuList = null;
    target.rotateSeekBarList = null;

    // Detaching removes the anonymous listener that captured the activity, so a view that outlives
    // this binding can no longer reach the activity or call its onClick.
    btnBackgroundView.setOnClickListener(null);
    btnBackgroundView = null;
    btnColorView.setOnClickListener(null);
    btnColorView = null;
    btnFontView.setOnClickListener(null);
    btnFontView = null;
    btnShadowView.setOnClickListener(null);
    btnShadowView = null;
    btnSpacingView.setOnClickListener(null);
    btnSpacingView = null;
    btnStrokeView.setOnClickListener(null);
    btnStrokeView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
    ivExpandView.setOnClickListener(null);
    ivExpandView = null;
    rlShadowAutoHintView.setOnClickListener(null);
    rlShadowAutoHintView = null;
    rlStrokeAutoHintView.setOnClickListener(null);
    rlStrokeAutoHintView = null;
    // The pop views are reachable only through these binding fields, so this is the only place
    // their listeners are removed.
    ivDonePopView.setOnClickListener(null);
    ivDonePopView = null;
    ivUndoPopView.setOnClickListener(null);
    ivUndoPopView = null;
    // Last of the fourteen clickable views. Each one kept by the constructor has a matching detach
    // and null in this method.
    ivRedoPopView.setOnClickListener(null);
    ivRedoPopView = null;
  }
}
