/*
 * Binds the fill screen's layout to its activity: each required view is looked up by id under a
 * root view, checked against its expected type, and stored in the matching activity field. Only
 * the back and done buttons get click handling, and both forward the clicked view to the same
 * onViewClicked method, so that handler gets the view itself rather than a separate callback per
 * button. The binding keeps the activity and those two buttons in its own fields, so unbind() can
 * null every activity field and detach both listeners.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchAffineView;

/**
 * ButterKnife binding for FillActivity: finds its views in the inflated layout and routes their
 * clicks to onViewClicked. unbind() clears both and may run only once.
 */
public class FillActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() sets it to null, and a null value is how
   * it detects a second call.
   */
  private FillActivity target;

  /**
   * Kept only so unbind() can remove the click listener installed on this view; the other views
   * get no listener and need no handle here.
   */
  private View backBtnView;

  private View doneBtnView;

  @UiThread
  public FillActivity_ViewBinding(FillActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set; otherwise each required lookup fails with an IllegalStateException.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FillActivity_ViewBinding(final FillActivity target, View source) {
    // Stored before any lookup so the anonymous click listeners below and a later unbind() refer
    // to the same activity.
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // One local is reused for both buttons because each needs the raw View twice: once cast into
    // the activity field and once to attach a listener.
    View view;
    // Looked up as a plain View first, then cast on the next line; a missing id or a view of
    // another type both raise ButterKnife's IllegalStateException, and the quoted description is
    // the text used in that message.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onViewClicked'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // The anonymous listener captures the final target, so the view holds a reference to the
    // activity until unbind() clears the listener. ButterKnife's debouncing base class drops
    // repeat clicks that arrive before its reset runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Same pattern as the back button; both buttons call the same handler, so onViewClicked
    // receives the clicked view as its only input.
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onViewClicked'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views need no listener, so each is found and type-checked in one call; the
    // first missing or mistyped id aborts the constructor and leaves later fields unset.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.tvFillColor = Utils.findRequiredViewAsType(source, R.id.tvFillColor, "field 'tvFillColor'", TextView.class);
    target.tvFillGradient = Utils.findRequiredViewAsType(source, R.id.tvFillGradient, "field 'tvFillGradient'", TextView.class);
    target.tvFillPattern = Utils.findRequiredViewAsType(source, R.id.tvFillPattern, "field 'tvFillPattern'", TextView.class);
    target.rlFillColor = Utils.findRequiredViewAsType(source, R.id.rlFillColor, "field 'rlFillColor'", RelativeLayout.class);
    target.rlFillGradient = Utils.findRequiredViewAsType(source, R.id.rlFillGradient, "field 'rlFillGradient'", RelativeLayout.class);
    target.rlFillPattern = Utils.findRequiredViewAsType(source, R.id.rlFillPattern, "field 'rlFillPattern'", RelativeLayout.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.touchAffineView = Utils.findRequiredViewAsType(source, R.id.touchAffineView, "field 'touchAffineView'", TouchAffineView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.llFillLeftColor = Utils.findRequiredViewAsType(source, R.id.llFillLeftColor, "field 'llFillLeftColor'", LinearLayout.class);
    target.llFillRightColor = Utils.findRequiredViewAsType(source, R.id.llFillRightColor, "field 'llFillRightColor'", LinearLayout.class);
    target.ivFillPicker = Utils.findRequiredViewAsType(source, R.id.ivFillPicker, "field 'ivFillPicker'", ImageView.class);
    target.ivFillPanel = Utils.findRequiredViewAsType(source, R.id.ivFillPanel, "field 'ivFillPanel'", ImageView.class);
    target.rlBottomSub = Utils.findRequiredViewAsType(source, R.id.rlBottomSub, "field 'rlBottomSub'", RelativeLayout.class);
    target.subBackBtn = Utils.findRequiredViewAsType(source, R.id.subBackBtn, "field 'subBackBtn'", ImageView.class);
    target.subDoneBtn = Utils.findRequiredViewAsType(source, R.id.subDoneBtn, "field 'subDoneBtn'", ImageView.class);
    target.rvGradient = Utils.findRequiredViewAsType(source, R.id.rvGradient, "field 'rvGradient'", RecyclerView.class);
    target.rvPattern = Utils.findRequiredViewAsType(source, R.id.rvPattern, "field 'rvPattern'", RecyclerView.class);
    target.rlFillSubContainer = Utils.findRequiredViewAsType(source, R.id.rlFillSubContainer, "field 'rlFillSubContainer'", RelativeLayout.class);
    target.rlFill = Utils.findRequiredViewAsType(source, R.id.rlFill, "field 'rlFill'", RelativeLayout.class);
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first because the field is cleared right after; calling unbind() a second
    // time finds null and throws instead of clearing anything again.
    FillActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.backBtn = null;
    target.doneBtn = null;
    target.topLayout = null;
    target.tabContent = null;
    target.bottomLayout = null;
    target.tvFillColor = null;
    target.tvFillGradient = null;
    target.tvFillPattern = null;
    target.rlFillColor = null;
    target.rlFillGradient = null;
    target.rlFillPattern = null;
    target.textureView = null;
    target.mainContainer = null;
    target.touchAffineView = null;
    target.scrollView = null;
    target.backImageView = null;
    target.llFillLeftColor = null;
    target.llFillRightColor = null;
    target.ivFillPicker = null;
    target.ivFillPanel = null;
    target.rlBottomSub = null;
    target.subBackBtn = null;
    target.subDoneBtn = null;
    target.rvGradient = null;
    target.rvPattern = null;
    target.rlFillSubContainer = null;
    target.rlFill = null;
    target.rlPickerHint = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.ivMovePickColor = null;
    target.tvMovePickHint = null;

    // Removing the listeners drops the captured activity reference held by each button. The views
    // are then released from this binding; calling setOnClickListener on them again after this
    // point would throw a NullPointerException.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
