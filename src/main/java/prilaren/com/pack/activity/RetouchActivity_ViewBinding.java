/*
 * Binds the retouch screen's views, including video texture views, custom color and touch views,
 * seek bars and a Lottie animation view, into fields of the activity. It routes nine clickable
 * views to its single onClick method through debounced listeners. Six of those buttons also get an
 * activity field. Undo, help and redo get only a listener, kept in this binding. The constructor
 * runs on the UI thread after inflation and throws on any missing id or wrong type. unbind() nulls
 * the activity fields, then detaches the nine listeners, and fails if called twice.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * ButterKnife binding for RetouchActivity: finds its views in the inflated layout and routes their
 * clicks to onClick. unbind() clears both and may run only once.
 */
public class RetouchActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind(), which marks the binding as cleared.
   */
  private RetouchActivity target;

  /**
   * The binding keeps these nine views itself so unbind() can still reach them after nulling the
   * activity fields.
   */
  private View backBtnView;

  private View quickBtnView;

  private View removalBtnView;

  private View restoreBtnView;

  private View doneBtnView;

  private View btnGoView;

  private View ivUndoView;

  private View ivHelpView;

  private View ivRedoView;

  /**
   * Looks views up in the decor view, which only holds the layout once the content view is set.
   */
  @UiThread
  public RetouchActivity_ViewBinding(RetouchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in the order shown. The first missing id or type mismatch throws
   * IllegalStateException, leaving the earlier fields and listeners set on the activity.
   */
  @UiThread
  public RetouchActivity_ViewBinding(final RetouchActivity target, View source) {
    this.target = target;

    // Typed lookups cast straight into the field. Clickable views instead use findRequiredView
    // plus castView so the raw view can be kept too.
    target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    View view;
    // All nine listeners forward the clicked view to the same onClick, which has to tell them
    // apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Interleaved with the button bindings, but each lookup is independent of the others.
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    view = Utils.findRequiredView(source, R.id.quickBtn, "field 'quickBtn' and method 'onClick'");
    target.quickBtn = Utils.castView(view, R.id.quickBtn, "field 'quickBtn'", ImageView.class);
    quickBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.removalBtn, "field 'removalBtn' and method 'onClick'");
    target.removalBtn = Utils.castView(view, R.id.removalBtn, "field 'removalBtn'", ImageView.class);
    removalBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = Utils.castView(view, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These selection markers and labels get fields only, with no listeners.
    target.quickSelect = Utils.findRequiredViewAsType(source, R.id.quickSelect, "field 'quickSelect'", ImageView.class);
    target.restoreSelect = Utils.findRequiredViewAsType(source, R.id.restoreSelect, "field 'restoreSelect'", ImageView.class);
    target.removalSelect = Utils.findRequiredViewAsType(source, R.id.removalSelect, "field 'removalSelect'", ImageView.class);
    target.quickTextView = Utils.findRequiredViewAsType(source, R.id.quickTextView, "field 'quickTextView'", TextView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.removalTextView = Utils.findRequiredViewAsType(source, R.id.removalTextView, "field 'removalTextView'", TextView.class);
    // Same field-plus-listener pattern as backBtn.
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    // Both texture views are bound as the project's VideoTextureView class; a layout view of
    // another class makes the lookup throw.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.surfaceView2 = Utils.findRequiredViewAsType(source, R.id.surfaceView2, "field 'surfaceView2'", VideoTextureView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    // Cast to TextView, unlike the other field-bound buttons, which are ImageViews.
    view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'onClick'");
    target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", TextView.class);
    btnGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.rlHint = Utils.findRequiredViewAsType(source, R.id.rlHint, "field 'rlHint'", RelativeLayout.class);
    // Stored as a plain View with no type check, unlike animationView below.
    target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
    // The layout id is animation_view while the field is animationView; the quoted string names
    // the field for the error message.
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    // Undo, help and redo are method-only: the activity has no fields for them, and only this
    // binding holds them.
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHelp, "method 'onClick'");
    ivHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses overriding this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    RetouchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so a second call fails at the check above.
    this.target = null;

    // After this, activity code that still reads these fields must handle null.
    target.radiusContainer = null;
    target.container = null;
    target.mainContainer = null;
    target.backBtn = null;
    target.backImageView = null;
    target.quickBtn = null;
    target.removalBtn = null;
    target.restoreBtn = null;
    target.quickSelect = null;
    target.restoreSelect = null;
    target.removalSelect = null;
    target.quickTextView = null;
    target.restoreTextView = null;
    target.removalTextView = null;
    target.doneBtn = null;
    target.tabContent = null;
    target.surfaceView = null;
    target.surfaceView2 = null;
    target.imageView = null;
    target.radiusView = null;
    target.touchPointView = null;
    target.radiusSeekBar = null;
    target.offsetBigView = null;
    target.offsetSeekBar = null;
    target.offsetSmallView = null;
    target.btnGo = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.rlHint = null;
    target.tabLottie = null;
    target.animationView = null;
    target.ivCompare = null;

    // Detaching each listener drops its captured reference to the activity. The views are
    // dereferenced without null checks, relying on the constructor having completed.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    quickBtnView.setOnClickListener(null);
    quickBtnView = null;
    removalBtnView.setOnClickListener(null);
    removalBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    btnGoView.setOnClickListener(null);
    btnGoView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivHelpView.setOnClickListener(null);
    ivHelpView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
  }
}
