/*
 * Looks up the views of the activity's layout by resource id and stores each one in a field of the
 * activity. Three of them, the fit-to-canvas, back and done buttons, are hooked to its
 * onViewClicked method through debounced click listeners. The constructor must run on the UI
 * thread once the layout is inflated. Any missing id or wrong view type makes ButterKnife's Utils
 * throw IllegalStateException, which stops binding partway. The binding keeps the activity and the
 * three clickable views in its own fields, and unbind() uses them to null every activity field and
 * detach the three listeners.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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

import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchAffineView;

/**
 * ButterKnife binding for FrameActivity: finds its views in the inflated layout and routes their
 * clicks to onViewClicked. unbind() clears both and may run only once.
 */
public class FrameActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); its being null is the only record that unbind() has
   * already run.
   */
  private FrameActivity target;

  /**
   * The binding holds this view itself rather than reading target.btnFitToCanvas back later,
   * because unbind() nulls the activity fields before it detaches listeners.
   */
  private View btnFitToCanvasView;

  private View backBtnView;

  private View doneBtnView;

  /**
   * Searches the whole window through the decor view. This only finds the layout's views if it is
   * called after the activity has set its content view; otherwise the first required lookup
   * throws.
   */
  @UiThread
  public FrameActivity_ViewBinding(FrameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException if the id is absent from source or the view is not of
   * the given class, and the quoted string names the field in that error. A failure leaves the
   * activity with some fields set and the rest unset.
   */
  @UiThread
  public FrameActivity_ViewBinding(final FrameActivity target, View source) {
    this.target = target;

    target.rlBottomSub = Utils.findRequiredViewAsType(source, R.id.rlBottomSub, "field 'rlBottomSub'", RelativeLayout.class);
    target.subBackBtn = Utils.findRequiredViewAsType(source, R.id.subBackBtn, "field 'subBackBtn'", ImageView.class);
    target.subDoneBtn = Utils.findRequiredViewAsType(source, R.id.subDoneBtn, "field 'subDoneBtn'", ImageView.class);
    target.tvFillColor = Utils.findRequiredViewAsType(source, R.id.tvFillColor, "field 'tvFillColor'", TextView.class);
    target.tvFillGradient = Utils.findRequiredViewAsType(source, R.id.tvFillGradient, "field 'tvFillGradient'", TextView.class);
    target.tvFillPattern = Utils.findRequiredViewAsType(source, R.id.tvFillPattern, "field 'tvFillPattern'", TextView.class);
    target.rlFillColor = Utils.findRequiredViewAsType(source, R.id.rlFillColor, "field 'rlFillColor'", RelativeLayout.class);
    target.rlFillGradient = Utils.findRequiredViewAsType(source, R.id.rlFillGradient, "field 'rlFillGradient'", RelativeLayout.class);
    target.rlFillPattern = Utils.findRequiredViewAsType(source, R.id.rlFillPattern, "field 'rlFillPattern'", RelativeLayout.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.canvasView = Utils.findRequiredViewAsType(source, R.id.canvasView, "field 'canvasView'", MyImageView.class);
    target.coverView = Utils.findRequiredViewAsType(source, R.id.coverView, "field 'coverView'", MyImageView.class);
    target.ivFillCancel = Utils.findRequiredViewAsType(source, R.id.ivFillCancel, "field 'ivFillCancel'", ImageView.class);
    target.ivFillPicker = Utils.findRequiredViewAsType(source, R.id.ivFillPicker, "field 'ivFillPicker'", ImageView.class);
    target.ivFillPanel = Utils.findRequiredViewAsType(source, R.id.ivFillPanel, "field 'ivFillPanel'", ImageView.class);
    // One local is reused for the three views that get click listeners, because each needs both
    // the raw View for the listener and a cast copy for the field.
    View view;
    // The lookup and the cast are split so the uncast View can be stored in btnFitToCanvasView.
    // castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.btnFitToCanvas, "field 'btnFitToCanvas' and method 'onViewClicked'");
    target.btnFitToCanvas = Utils.castView(view, R.id.btnFitToCanvas, "field 'btnFitToCanvas'", TextView.class);
    btnFitToCanvasView = view;
    // ButterKnife's debouncing listener drops further debounced clicks until a re-enable it posts
    // to the main thread has run. All three buttons pass the clicked view as p0, so onViewClicked
    // has to tell them apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.llFillLeftColor = Utils.findRequiredViewAsType(source, R.id.llFillLeftColor, "field 'llFillLeftColor'", LinearLayout.class);
    target.llFillRightColor = Utils.findRequiredViewAsType(source, R.id.llFillRightColor, "field 'llFillRightColor'", LinearLayout.class);
    target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
    target.rvGradient = Utils.findRequiredViewAsType(source, R.id.rvGradient, "field 'rvGradient'", RecyclerView.class);
    target.rvPattern = Utils.findRequiredViewAsType(source, R.id.rvPattern, "field 'rvPattern'", RecyclerView.class);
    target.seekThickness = Utils.findRequiredViewAsType(source, R.id.seekThickness, "field 'seekThickness'", SeekBar.class);
    target.seekOpacity = Utils.findRequiredViewAsType(source, R.id.seekOpacity, "field 'seekOpacity'", SeekBar.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.rlFrame = Utils.findRequiredViewAsType(source, R.id.rlFrame, "field 'rlFrame'", RelativeLayout.class);
    // Same pattern as btnFitToCanvas, but the field is cast to ImageView.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onViewClicked'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The done button is bound last of the three clickable views and also routes to onViewClicked.
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onViewClicked'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.touchAffineView = Utils.findRequiredViewAsType(source, R.id.touchAffineView, "field 'touchAffineView'", TouchAffineView.class);
    target.rlFillSubContainer = Utils.findRequiredViewAsType(source, R.id.rlFillSubContainer, "field 'rlFillSubContainer'", RelativeLayout.class);
    target.rlFill = Utils.findRequiredViewAsType(source, R.id.rlFill, "field 'rlFill'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    // Stored as a plain View with no type check, so any view class in the layout is accepted here.
    target.lineView = Utils.findRequiredView(source, R.id.lineView, "field 'lineView'");
    target.llExtractColor = Utils.findRequiredViewAsType(source, R.id.llExtractColor, "field 'llExtractColor'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrameActivity target = this.target;
    // A second call, or a call after a failed constructor left target unset, throws here before
    // any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above trips on any later call even if the rest of this method
    // throws.
    this.target = null;

    // Any activity code that reads these fields after unbind() gets null and must check for it.
    target.rlBottomSub = null;
    target.subBackBtn = null;
    target.subDoneBtn = null;
    target.tvFillColor = null;
    target.tvFillGradient = null;
    target.tvFillPattern = null;
    target.rlFillColor = null;
    target.rlFillGradient = null;
    target.rlFillPattern = null;
    target.backImageView = null;
    target.imageView = null;
    target.canvasView = null;
    target.coverView = null;
    target.ivFillCancel = null;
    target.ivFillPicker = null;
    target.ivFillPanel = null;
    target.btnFitToCanvas = null;
    target.tvMovePickHint = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.ivMovePickColor = null;
    target.rlPickerHint = null;
    target.llFillLeftColor = null;
    target.llFillRightColor = null;
    target.rvFrames = null;
    target.rvGradient = null;
    target.rvPattern = null;
    target.seekThickness = null;
    target.seekOpacity = null;
    target.ivCompare = null;
    target.rlFrame = null;
    target.backBtn = null;
    target.doneBtn = null;
    target.tabContent = null;
    target.mainContainer = null;
    target.container = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.touchAffineView = null;
    target.rlFillSubContainer = null;
    target.rlFill = null;
    target.scrollView = null;
    target.lineView = null;
    target.llExtractColor = null;

    // Each anonymous listener holds the final target parameter, so removing them drops the
    // references from these views back to the activity. The views are not null-checked here, which
    // relies on the constructor having finished.
    btnFitToCanvasView.setOnClickListener(null);
    btnFitToCanvasView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
