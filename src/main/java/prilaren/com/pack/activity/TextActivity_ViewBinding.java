/*
 * Binds TextActivity's many view fields, three three-element view lists and ten click handlers to
 * views in one inflated layout. Every lookup goes through the required-view helpers, so the first
 * id missing from the root, or a view of the wrong class, aborts construction with an exception.
 * Ten clickable views are kept in fields of this binding, and each one's listener forwards the
 * clicked view to the activity's single onClick. The one-argument constructor uses the window's
 * decor view as root, so the activity's content must be set first. unbind() must run once, on the
 * UI thread: it nulls the activity's fields and lists, then removes the ten listeners.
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

import prilaren.com.pack.view.NumberSeekBar;
import prilaren.com.pack.view.StrokeShadowTextView;
import prilaren.com.pack.view.StrokeText;

/**
 * ButterKnife binding for TextActivity: finds its views in the inflated layout and routes their
 * clicks to onClick. unbind() clears both and may run only once.
 */
public class TextActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(); a second call that finds it null throws instead of clearing again.
   */
  private TextActivity target;

  /**
   * Each xxxView field is kept only so unbind() can remove that view's listener. btnBackground and
   * btnRotate are reachable only through their fields here, because the activity has no field for
   * them.
   */
  private View ivBackView;

  private View ivDoneView;

  private View btnFontView;

  private View btnColorView;

  private View btnStrokeView;

  private View btnShadowView;

  private View btnSpacingView;

  private View btnTypeView;

  private View btnBackgroundView;

  private View btnRotateView;

  /**
   * Uses the decor view as the search root, which holds the activity's views only once its content
   * is set; called earlier, the first required lookup throws.
   */
  @UiThread
  public TextActivity_ViewBinding(TextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Order matters only for failure: an exception on any lookup leaves the earlier assignments and
   * listeners as they are, and the caller never gets a binding to unbind.
   */
  @UiThread
  public TextActivity_ViewBinding(final TextActivity target, View source) {
    this.target = target;

    // The quoted text is only used in the exception message when container is missing from source
    // or is not a RelativeLayout.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", StrokeShadowTextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.modeContainer = Utils.findRequiredViewAsType(source, R.id.modeContainer, "field 'modeContainer'", RelativeLayout.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", RelativeLayout.class);
    target.doContainer = Utils.findRequiredViewAsType(source, R.id.doContainer, "field 'doContainer'", RelativeLayout.class);
    View view;
    // The View found here is both cast into ivBack for the activity and stored in ivBackView for
    // unbind(), so the activity field and the binding refer to the same object.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a click that comes before the main thread has run the
    // re-enable task posted by an earlier debounced click. That holds across all debounced views,
    // so tapping ivBack and then ivDone in quick succession delivers only the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the constructor's final parameter rather than this.target, so it keeps calling the
        // activity until the listener itself is removed.
        target.onClick(p0);
      }
    });
    target.tvMode = Utils.findRequiredViewAsType(source, R.id.tvMode, "field 'tvMode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onClick'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The seven panel layouts are all required RelativeLayouts; removing any of these ids from the
    // layout makes construction throw.
    target.rlBackground = Utils.findRequiredViewAsType(source, R.id.rlBackground, "field 'rlBackground'", RelativeLayout.class);
    target.rlColor = Utils.findRequiredViewAsType(source, R.id.rlColor, "field 'rlColor'", RelativeLayout.class);
    target.rlFont = Utils.findRequiredViewAsType(source, R.id.rlFont, "field 'rlFont'", RelativeLayout.class);
    target.rlRotate = Utils.findRequiredViewAsType(source, R.id.rlRotate, "field 'rlRotate'", RelativeLayout.class);
    target.rlShadow = Utils.findRequiredViewAsType(source, R.id.rlShadow, "field 'rlShadow'", RelativeLayout.class);
    target.rlSpacing = Utils.findRequiredViewAsType(source, R.id.rlSpacing, "field 'rlSpacing'", RelativeLayout.class);
    target.rlStroke = Utils.findRequiredViewAsType(source, R.id.rlStroke, "field 'rlStroke'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    // Unlike the image buttons above, the btn* views are checked against TextView, so a layout
    // that swaps one for an ImageView fails here.
    view = Utils.findRequiredView(source, R.id.btnFont, "field 'btnFont' and method 'onClick'");
    target.btnFont = Utils.castView(view, R.id.btnFont, "field 'btnFont'", TextView.class);
    btnFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnColor, "field 'btnColor' and method 'onClick'");
    target.btnColor = Utils.castView(view, R.id.btnColor, "field 'btnColor'", TextView.class);
    btnColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStroke, "field 'btnStroke' and method 'onClick'");
    target.btnStroke = Utils.castView(view, R.id.btnStroke, "field 'btnStroke'", TextView.class);
    btnStrokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShadow, "field 'btnShadow' and method 'onClick'");
    target.btnShadow = Utils.castView(view, R.id.btnShadow, "field 'btnShadow'", TextView.class);
    btnShadowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSpacing, "field 'btnSpacing' and method 'onClick'");
    target.btnSpacing = Utils.castView(view, R.id.btnSpacing, "field 'btnSpacing'", TextView.class);
    btnSpacingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnType, "field 'btnType' and method 'onClick'");
    target.btnType = Utils.castView(view, R.id.btnType, "field 'btnType'", TextView.class);
    btnTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Checked against the androidx RecyclerView class.
    target.rvFont = Utils.findRequiredViewAsType(source, R.id.rvFont, "field 'rvFont'", RecyclerView.class);
    target.tvSpacingCharacter = Utils.findRequiredViewAsType(source, R.id.tvSpacingCharacter, "field 'tvSpacingCharacter'", TextView.class);
    target.tvSpacingLine = Utils.findRequiredViewAsType(source, R.id.tvSpacingLine, "field 'tvSpacingLine'", TextView.class);
    // The color, stroke, shadow and background groups follow one shape: a picker ImageView, a
    // panel ImageView and left and right LinearLayouts, each required and type-checked.
    target.ivColorPicker = Utils.findRequiredViewAsType(source, R.id.ivColorPicker, "field 'ivColorPicker'", ImageView.class);
    target.ivColorPanel = Utils.findRequiredViewAsType(source, R.id.ivColorPanel, "field 'ivColorPanel'", ImageView.class);
    target.llLeftColor = Utils.findRequiredViewAsType(source, R.id.llLeftColor, "field 'llLeftColor'", LinearLayout.class);
    target.llRightColor = Utils.findRequiredViewAsType(source, R.id.llRightColor, "field 'llRightColor'", LinearLayout.class);
    target.ivStrokePicker = Utils.findRequiredViewAsType(source, R.id.ivStrokePicker, "field 'ivStrokePicker'", ImageView.class);
    target.ivStrokePanel = Utils.findRequiredViewAsType(source, R.id.ivStrokePanel, "field 'ivStrokePanel'", ImageView.class);
    target.llStrokeLeftColor = Utils.findRequiredViewAsType(source, R.id.llStrokeLeftColor, "field 'llStrokeLeftColor'", LinearLayout.class);
    target.llStrokeRightColor = Utils.findRequiredViewAsType(source, R.id.llStrokeRightColor, "field 'llStrokeRightColor'", LinearLayout.class);
    target.ivShadowPicker = Utils.findRequiredViewAsType(source, R.id.ivShadowPicker, "field 'ivShadowPicker'", ImageView.class);
    target.ivShadowPanel = Utils.findRequiredViewAsType(source, R.id.ivShadowPanel, "field 'ivShadowPanel'", ImageView.class);
    target.llShadowLeftColor = Utils.findRequiredViewAsType(source, R.id.llShadowLeftColor, "field 'llShadowLeftColor'", LinearLayout.class);
    target.llShadowRightColor = Utils.findRequiredViewAsType(source, R.id.llShadowRightColor, "field 'llShadowRightColor'", LinearLayout.class);
    // These move-pick views are assigned to the activity but get no listener from this binding.
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    // Plain SeekBar checks; the rotate bars further down are checked against NumberSeekBar
    // instead.
    target.spacingCharacterSeekBar = Utils.findRequiredViewAsType(source, R.id.spacingCharacterSeekBar, "field 'spacingCharacterSeekBar'", SeekBar.class);
    target.spacingLineSeekBar = Utils.findRequiredViewAsType(source, R.id.spacingLineSeekBar, "field 'spacingLineSeekBar'", SeekBar.class);
    target.strokeSeekBar = Utils.findRequiredViewAsType(source, R.id.strokeSeekBar, "field 'strokeSeekBar'", SeekBar.class);
    target.shadowSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowSizeSeekBar, "field 'shadowSizeSeekBar'", SeekBar.class);
    target.shadowAngleSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowAngleSeekBar, "field 'shadowAngleSeekBar'", SeekBar.class);
    target.shadowBlurSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowBlurSeekBar, "field 'shadowBlurSeekBar'", SeekBar.class);
    target.shadowOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.shadowOpacitySeekBar, "field 'shadowOpacitySeekBar'", SeekBar.class);
    // The view must be a StrokeText, a different class from the StrokeShadowTextView bound to
    // textView.
    target.strokeTextView = Utils.findRequiredViewAsType(source, R.id.strokeTextView, "field 'strokeTextView'", StrokeText.class);
    // Shadow labels and their row layouts are bound one by one; the binding builds no list for
    // them, unlike the rotate views.
    target.tvShadowSize = Utils.findRequiredViewAsType(source, R.id.tvShadowSize, "field 'tvShadowSize'", TextView.class);
    target.tvShadowAngle = Utils.findRequiredViewAsType(source, R.id.tvShadowAngle, "field 'tvShadowAngle'", TextView.class);
    target.tvShadowColor = Utils.findRequiredViewAsType(source, R.id.tvShadowColor, "field 'tvShadowColor'", TextView.class);
    target.tvShadowBlur = Utils.findRequiredViewAsType(source, R.id.tvShadowBlur, "field 'tvShadowBlur'", TextView.class);
    target.tvShadowOpacity = Utils.findRequiredViewAsType(source, R.id.tvShadowOpacity, "field 'tvShadowOpacity'", TextView.class);
    target.rlShadowSize = Utils.findRequiredViewAsType(source, R.id.rlShadowSize, "field 'rlShadowSize'", RelativeLayout.class);
    target.rlShadowAngle = Utils.findRequiredViewAsType(source, R.id.rlShadowAngle, "field 'rlShadowAngle'", RelativeLayout.class);
    target.rlShadowColor = Utils.findRequiredViewAsType(source, R.id.rlShadowColor, "field 'rlShadowColor'", RelativeLayout.class);
    target.rlShadowBlur = Utils.findRequiredViewAsType(source, R.id.rlShadowBlur, "field 'rlShadowBlur'", RelativeLayout.class);
    target.rlShadowOpacity = Utils.findRequiredViewAsType(source, R.id.rlShadowOpacity, "field 'rlShadowOpacity'", RelativeLayout.class);
    target.rlShadowSubContainer = Utils.findRequiredViewAsType(source, R.id.rlShadowSubContainer, "field 'rlShadowSubContainer'", RelativeLayout.class);
    target.topModeBar = Utils.findRequiredViewAsType(source, R.id.topModeBar, "field 'topModeBar'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    // Fetched without a type check, so any view with this id is accepted; it throws only if the id
    // is missing.
    target.btnShadowBack = Utils.findRequiredView(source, R.id.btnShadowBack, "field 'btnShadowBack'");
    // The background group adds a SeekBar and an alpha ImageView to the picker, panel and
    // left/right color layout shape.
    target.backgroundSeekBar = Utils.findRequiredViewAsType(source, R.id.backgroundSeekBar, "field 'backgroundSeekBar'", SeekBar.class);
    target.ivBackgroundPicker = Utils.findRequiredViewAsType(source, R.id.ivBackgroundPicker, "field 'ivBackgroundPicker'", ImageView.class);
    target.ivBackgroundPanel = Utils.findRequiredViewAsType(source, R.id.ivBackgroundPanel, "field 'ivBackgroundPanel'", ImageView.class);
    target.llBackgroundLeftColor = Utils.findRequiredViewAsType(source, R.id.llBackgroundLeftColor, "field 'llBackgroundLeftColor'", LinearLayout.class);
    target.llBackgroundRightColor = Utils.findRequiredViewAsType(source, R.id.llBackgroundRightColor, "field 'llBackgroundRightColor'", LinearLayout.class);
    target.ivBackgroundAlpha = Utils.findRequiredViewAsType(source, R.id.ivBackgroundAlpha, "field 'ivBackgroundAlpha'", ImageView.class);
    // Three label TextViews and their three RelativeLayout panels are bound as separate fields.
    target.tvColorColor = Utils.findRequiredViewAsType(source, R.id.tvColorColor, "field 'tvColorColor'", TextView.class);
    target.tvColorTexture = Utils.findRequiredViewAsType(source, R.id.tvColorTexture, "field 'tvColorTexture'", TextView.class);
    target.tvColorGradient = Utils.findRequiredViewAsType(source, R.id.tvColorGradient, "field 'tvColorGradient'", TextView.class);
    target.rlColorSubContainer = Utils.findRequiredViewAsType(source, R.id.rlColorSubContainer, "field 'rlColorSubContainer'", RelativeLayout.class);
    target.rlColorColor = Utils.findRequiredViewAsType(source, R.id.rlColorColor, "field 'rlColorColor'", RelativeLayout.class);
    target.rlColorGradient = Utils.findRequiredViewAsType(source, R.id.rlColorGradient, "field 'rlColorGradient'", RelativeLayout.class);
    target.rlColorTexture = Utils.findRequiredViewAsType(source, R.id.rlColorTexture, "field 'rlColorTexture'", RelativeLayout.class);
    target.rvGradient = Utils.findRequiredViewAsType(source, R.id.rvGradient, "field 'rvGradient'", RecyclerView.class);
    target.rvTexture = Utils.findRequiredViewAsType(source, R.id.rvTexture, "field 'rvTexture'", RecyclerView.class);
    // Each rotate bar is checked against NumberSeekBar; the same views are looked up again below
    // for rotateSeekBarList.
    target.rotateSeekBar1 = Utils.findRequiredViewAsType(source, R.id.rotateSeekBar1, "field 'rotateSeekBar1'", NumberSeekBar.class);
    target.rotateSeekBar2 = Utils.findRequiredViewAsType(source, R.id.rotateSeekBar2, "field 'rotateSeekBar2'", NumberSeekBar.class);
    target.rotateSeekBar3 = Utils.findRequiredViewAsType(source, R.id.rotateSeekBar3, "field 'rotateSeekBar3'", NumberSeekBar.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    // ivUndo and ivRedo are bound as fields only; this binding sets no listener on them, so their
    // clicks do not reach onClick through it.
    target.ivUndo = Utils.findRequiredViewAsType(source, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    target.ivRedo = Utils.findRequiredViewAsType(source, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    target.toolsMenu = Utils.findRequiredViewAsType(source, R.id.toolsMenu, "field 'toolsMenu'", LinearLayout.class);
    // Click-only view: the activity gets no btnBackground field, and btnBackgroundView is the
    // binding's only reference.
    view = Utils.findRequiredView(source, R.id.btnBackground, "method 'onClick'");
    btnBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Also click-only; btnRotateView is kept solely so unbind() can detach its listener.
    view = Utils.findRequiredView(source, R.id.btnRotate, "method 'onClick'");
    btnRotateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These are the same ids as rotateSeekBar1 to rotateSeekBar3, so rotateSeekBarList.get(0) is
    // the very view held in rotateSeekBar1. Each element is checked only as a SeekBar here. All
    // three lookups are required, so the null filter never shortens the list.
    target.rotateSeekBarList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rotateSeekBar1, "field 'rotateSeekBarList'", SeekBar.class),
        Utils.findRequiredViewAsType(source, R.id.rotateSeekBar2, "field 'rotateSeekBarList'", SeekBar.class),
        Utils.findRequiredViewAsType(source, R.id.rotateSeekBar3, "field 'rotateSeekBarList'", SeekBar.class));
    // ivRotate1 to ivRotate3 get no individual fields, so this list, in order 1, 2, 3, is the
    // activity's only access to them; index i matches index i in rotateSeekBarList.
    target.ivRotateList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivRotate1, "field 'ivRotateList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivRotate2, "field 'ivRotateList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivRotate3, "field 'ivRotateList'", ImageView.class));
    // rlRotateMenu1 to rlRotateMenu3 are likewise reachable only through this list, in the same 1,
    // 2, 3 order as the other two rotate lists.
    target.rlRotateMenuList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rlRotateMenu1, "field 'rlRotateMenuList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlRotateMenu2, "field 'rlRotateMenuList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlRotateMenu3, "field 'rlRotateMenuList'", RelativeLayout.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is cleared before anything else, so a second call hits the null check and throws
    // IllegalStateException.
    TextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned, including ivUndo and ivRedo, which had no
    // listeners.
    target.container = null;
    target.ivImage = null;
    target.textView = null;
    target.topBar = null;
    target.modeContainer = null;
    target.bottomBar = null;
    target.doContainer = null;
    target.ivBack = null;
    target.tvMode = null;
    target.ivDone = null;
    target.rlBackground = null;
    target.rlColor = null;
    target.rlFont = null;
    target.rlRotate = null;
    target.rlShadow = null;
    target.rlSpacing = null;
    target.rlStroke = null;
    target.mainContainer = null;
    target.btnFont = null;
    target.btnColor = null;
    target.btnStroke = null;
    target.btnShadow = null;
    target.btnSpacing = null;
    target.btnType = null;
    target.rvFont = null;
    target.tvSpacingCharacter = null;
    target.tvSpacingLine = null;
    target.ivColorPicker = null;
    target.ivColorPanel = null;
    target.llLeftColor = null;
    target.llRightColor = null;
    target.ivStrokePicker = null;
    target.ivStrokePanel = null;
    target.llStrokeLeftColor = null;
    target.llStrokeRightColor = null;
    target.ivShadowPicker = null;
    target.ivShadowPanel = null;
    target.llShadowLeftColor = null;
    target.llShadowRightColor = null;
    target.ivMovePickColor = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.rlPickerHint = null;
    target.spacingCharacterSeekBar = null;
    target.spacingLineSeekBar = null;
    target.strokeSeekBar = null;
    target.shadowSizeSeekBar = null;
    target.shadowAngleSeekBar = null;
    target.shadowBlurSeekBar = null;
    target.shadowOpacitySeekBar = null;
    target.strokeTextView = null;
    target.tvShadowSize = null;
    target.tvShadowAngle = null;
    target.tvShadowColor = null;
    target.tvShadowBlur = null;
    target.tvShadowOpacity = null;
    target.rlShadowSize = null;
    target.rlShadowAngle = null;
    target.rlShadowColor = null;
    target.rlShadowBlur = null;
    target.rlShadowOpacity = null;
    target.rlShadowSubContainer = null;
    target.topModeBar = null;
    target.tabContent = null;
    target.btnShadowBack = null;
    target.backgroundSeekBar = null;
    target.ivBackgroundPicker = null;
    target.ivBackgroundPanel = null;
    target.llBackgroundLeftColor = null;
    target.llBackgroundRightColor = null;
    target.ivBackgroundAlpha = null;
    target.tvColorColor = null;
    target.tvColorTexture = null;
    target.tvColorGradient = null;
    target.rlColorSubContainer = null;
    target.rlColorColor = null;
    target.rlColorGradient = null;
    target.rlColorTexture = null;
    target.rvGradient = null;
    target.rvTexture = null;
    target.rotateSeekBar1 = null;
    target.rotateSeekBar2 = null;
    target.rotateSeekBar3 = null;
    target.tvMovePickHint = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.toolsMenu = null;
    // The lists are dropped as whole objects; the views inside them were already nulled above as
    // individual fields or exist only in these lists.
    target.rotateSeekBarList = null;
    target.ivRotateList = null;
    target.rlRotateMenuList = null;

    // Removing each listener breaks the link from the view to the activity. All ten stored views
    // are non-null because the constructor assigned each one before it could return.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
    btnFontView.setOnClickListener(null);
    btnFontView = null;
    btnColorView.setOnClickListener(null);
    btnColorView = null;
    btnStrokeView.setOnClickListener(null);
    btnStrokeView = null;
    btnShadowView.setOnClickListener(null);
    btnShadowView = null;
    btnSpacingView.setOnClickListener(null);
    btnSpacingView = null;
    btnTypeView.setOnClickListener(null);
    btnTypeView = null;
    // Click-only views are detached here too, even though no activity field referred to them.
    btnBackgroundView.setOnClickListener(null);
    btnBackgroundView = null;
    btnRotateView.setOnClickListener(null);
    btnRotateView = null;
  }
}
