/*
 * Finds each view the eraser screen needs under a root view, stores most of them in the activity's
 * fields, and wires seventeen clickable views to the activity's single onClick method. The
 * constructor does all lookups and listener wiring in one pass. unbind reverses that pass by
 * nulling the activity's fields and detaching each listener. Every lookup uses the required-view
 * helpers, so a missing id or a view of the wrong class makes the constructor throw instead of
 * leaving a field null. The binding keeps the activity and each clickable view between the two
 * calls, and unbind may run only once per instance.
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

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEraserView;
import prilaren.com.pack.view.magnifier.MagnifierLayout;

/**
 * Implements Unbinder so the owner can release every binding through one unbind call; an instance
 * covers one view hierarchy and is not reusable after unbind.
 */
public class EraserActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value marks the binding as already released, and
   * unbind checks for that.
   */
  private EraserActivity activity;

  /**
   * Each field ending in view keeps a view that received a listener, so unbind can detach it,
   * including views such as ivHelp or the menu buttons that never get an activity field.
   */
  private View backBtnview;
  private View ivEditEyeview;
  private View doneBtnview;
  private View eraseBtnview;
  private View restoreBtnview;
  private View reverseBtnview;
  private View ivSmartSwitchview;
  private View eraserCloseBtnview;
  private View ivHelpview;
  private View cutoutBtnview;
  private View ivRedoview;
  private View ivUndoview;
  private View autoBtnview;
  private View sizeBtnview;
  private View offsetBtnview;
  private View hardnessBtnview;
  private View opacityBtnview;

  /**
   * Must run on the main thread because it touches views; source is the root whose descendants
   * carry these ids, and each description string names the field or method so the error message
   * says what the layout lacks.
   */
  @UiThread
  public EraserActivity_ViewBinding(final EraserActivity activity, View source) {
    this.activity = activity;

    // findRequiredViewAsType throws IllegalStateException if the id is absent or the view is not a
    // RelativeLayout, so a layout change fails here at bind time rather than as a later
    // NullPointerException.
    activity.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    activity.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    activity.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    // Views that are both a field and a click target are found once as a plain View and then cast,
    // and the description mentions both roles so an error names both.
    View backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    activity.backBtn = Utils.castView(backBtn, R.id.backBtn, "field 'backBtn'", ImageView.class);
    // Kept only so unbind can remove the listener later.
    backBtnview = backBtn;
    // Every listener forwards the clicked view to the same activity.onClick, so that method must
    // tell buttons apart by the view it receives. DebouncingOnClickListener ignores a click that
    // arrives before the reset of an earlier click from any debouncing listener, which blocks
    // rapid double taps on back or done.
    backBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The anonymous listener captures the activity, so the activity stays reachable through
        // this view until unbind clears the listener.
        activity.onClick(clicked);
      }
    });
    activity.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    activity.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    activity.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEraserView.class);
    activity.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    View ivEditEye = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onClick'");
    activity.ivEditEye = Utils.castView(ivEditEye, R.id.ivEditEye, "field 'ivEditEye'", ImageView.class);
    ivEditEyeview = ivEditEye;
    ivEditEye.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    activity.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    activity.magnifierLayout = Utils.findRequiredViewAsType(source, R.id.magnifierLayout, "field 'magnifierLayout'", MagnifierLayout.class);
    activity.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    View doneBtn = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    activity.doneBtn = Utils.castView(doneBtn, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnview = doneBtn;
    doneBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    // The radius, offset, opacity and hardness seek bars are bound one by one; the rows that
    // contain them are gathered into seekBarList at the end.
    activity.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    View eraseBtn = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    activity.eraseBtn = Utils.castView(eraseBtn, R.id.eraseBtn, "field 'eraseBtn'", ImageView.class);
    eraseBtnview = eraseBtn;
    eraseBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    // Each action button that has a field also has a TextView label bound right after it; the
    // labels get no listener.
    activity.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    View restoreBtn = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    activity.restoreBtn = Utils.castView(restoreBtn, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    restoreBtnview = restoreBtn;
    restoreBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    activity.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    View reverseBtn = Utils.findRequiredView(source, R.id.reverseBtn, "field 'reverseBtn' and method 'onClick'");
    activity.reverseBtn = Utils.castView(reverseBtn, R.id.reverseBtn, "field 'reverseBtn'", ImageView.class);
    reverseBtnview = reverseBtn;
    reverseBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    activity.reverseTextView = Utils.findRequiredViewAsType(source, R.id.reverseTextView, "field 'reverseTextView'", TextView.class);
    activity.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    activity.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleColorView.class);
    activity.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    View ivSmartSwitch = Utils.findRequiredView(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch' and method 'onClick'");
    activity.ivSmartSwitch = Utils.castView(ivSmartSwitch, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
    ivSmartSwitchview = ivSmartSwitch;
    ivSmartSwitch.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    activity.ivAutoHint = Utils.findRequiredViewAsType(source, R.id.ivAutoHint, "field 'ivAutoHint'", ImageView.class);
    activity.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    activity.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
    View eraserCloseBtn = Utils.findRequiredView(source, R.id.eraserCloseBtn, "field 'eraserCloseBtn' and method 'onClick'");
    activity.eraserCloseBtn = Utils.castView(eraserCloseBtn, R.id.eraserCloseBtn, "field 'eraserCloseBtn'", ImageView.class);
    eraserCloseBtnview = eraserCloseBtn;
    eraserCloseBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    activity.menuContainer1 = Utils.findRequiredViewAsType(source, R.id.menuContainer1, "field 'menuContainer1'", RelativeLayout.class);
    activity.menuContainer2 = Utils.findRequiredViewAsType(source, R.id.menuContainer2, "field 'menuContainer2'", LinearLayout.class);
    // Bound as a plain View with no type check, so any view class under this id is accepted,
    // unlike the typed lookups around it.
    activity.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
    // The id is animation_view while the field is animationView; the error text uses the field
    // name.
    activity.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
    activity.adjustHint = Utils.findRequiredViewAsType(source, R.id.adjustHint, "field 'adjustHint'", TextView.class);
    // From here on the buttons get only a listener and no activity field, so the description names
    // just the method and the local view is the only reference kept.
    View ivHelp = Utils.findRequiredView(source, R.id.ivHelp, "method 'onClick'");
    ivHelpview = ivHelp;
    ivHelp.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View cutoutBtn = Utils.findRequiredView(source, R.id.cutoutBtn, "method 'onClick'");
    cutoutBtnview = cutoutBtn;
    cutoutBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View ivRedo = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    ivRedoview = ivRedo;
    ivRedo.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View ivUndo = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    ivUndoview = ivUndo;
    ivUndo.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View autoBtn = Utils.findRequiredView(source, R.id.autoBtn, "method 'onClick'");
    autoBtnview = autoBtn;
    autoBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View sizeBtn = Utils.findRequiredView(source, R.id.sizeBtn, "method 'onClick'");
    sizeBtnview = sizeBtn;
    sizeBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View offsetBtn = Utils.findRequiredView(source, R.id.offsetBtn, "method 'onClick'");
    offsetBtnview = offsetBtn;
    offsetBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View hardnessBtn = Utils.findRequiredView(source, R.id.hardnessBtn, "method 'onClick'");
    hardnessBtnview = hardnessBtn;
    hardnessBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    View opacityBtn = Utils.findRequiredView(source, R.id.opacityBtn, "method 'onClick'");
    opacityBtnview = opacityBtn;
    opacityBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    // Collects the row layouts in a fixed order: radius, offset, hardness, opacity, so index 0 is
    // the radius row and index 3 the opacity row. listFilteringNull drops null entries, but each
    // entry comes from a required lookup that throws rather than return null, so the list always
    // holds four items.
    activity.seekBarList = Utils.listFilteringNull(
        Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.rlRadius, "field 'seekBarList'", RelativeLayout.class),
        Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.rlOffset, "field 'seekBarList'", RelativeLayout.class),
        Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.rlHardness, "field 'seekBarList'", RelativeLayout.class),
        Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.rlOpacity, "field 'seekBarList'", RelativeLayout.class)
    );
  }

  @Override
  @CallSuper
  public void unbind() {
    // The activity is copied to a local and the field is nulled before any other work, so a later
    // call sees null and throws.
    EraserActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    // Nulling these drops the activity's references to its views so the hierarchy can be
    // collected; activity code that reads these fields after unbind gets null.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.backBtn = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.touchPointView = null;
    target.backImageView = null;
    target.ivEditEye = null;
    target.surfaceView = null;
    target.magnifierLayout = null;
    target.ivCompare = null;
    target.doneBtn = null;
    target.radiusSeekBar = null;
    target.eraseBtn = null;
    target.eraseTextView = null;
    target.restoreBtn = null;
    target.restoreTextView = null;
    target.reverseBtn = null;
    target.reverseTextView = null;
    target.offsetSeekBar = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.ivSmartSwitch = null;
    target.ivAutoHint = null;
    target.opacitySeekBar = null;
    target.hardnessSeekBar = null;
    target.eraserCloseBtn = null;
    target.menuContainer1 = null;
    target.menuContainer2 = null;
    target.tabLottie = null;
    target.animationView = null;
    target.adjustHint = null;
    // The list itself is dropped, not emptied.
    target.seekBarList = null;

    // Setting the listener to null removes the anonymous listener that captured the activity, so
    // the view no longer keeps the activity reachable. The stored view is then nulled so this
    // binding holds nothing. Each of the seventeen views follows the same two steps.
    backBtnview.setOnClickListener(null);
    backBtnview = null;
    ivEditEyeview.setOnClickListener(null);
    ivEditEyeview = null;
    doneBtnview.setOnClickListener(null);
    doneBtnview = null;
    eraseBtnview.setOnClickListener(null);
    eraseBtnview = null;
    restoreBtnview.setOnClickListener(null);
    restoreBtnview = null;
    reverseBtnview.setOnClickListener(null);
    reverseBtnview = null;
    ivSmartSwitchview.setOnClickListener(null);
    ivSmartSwitchview = null;
    eraserCloseBtnview.setOnClickListener(null);
    eraserCloseBtnview = null;
    // The views from ivHelp onward had no activity field, so this is the only place their
    // listeners are removed.
    ivHelpview.setOnClickListener(null);
    ivHelpview = null;
    cutoutBtnview.setOnClickListener(null);
    cutoutBtnview = null;
    ivRedoview.setOnClickListener(null);
    ivRedoview = null;
    ivUndoview.setOnClickListener(null);
    ivUndoview = null;
    autoBtnview.setOnClickListener(null);
    autoBtnview = null;
    sizeBtnview.setOnClickListener(null);
    sizeBtnview = null;
    offsetBtnview.setOnClickListener(null);
    offsetBtnview = null;
    hardnessBtnview.setOnClickListener(null);
    hardnessBtnview = null;
    // After the last pair the binding holds no view or activity, and calling unbind again throws.
    opacityBtnview.setOnClickListener(null);
    opacityBtnview = null;
  }
}
