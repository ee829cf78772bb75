/*
 * Fills StampEraserActivity's view fields from one root view and routes clicks on ten views to the
 * activity's onClick, passing the clicked view so one method serves them all. Construction fails
 * with an exception on the first id that is absent or bound to a view of the wrong class. The
 * one-argument constructor takes the window's decor view as the root, so it needs the content view
 * already set. Clickable views are kept in fields of this binding so that unbind(), allowed once,
 * can detach their listeners after nulling the activity's fields.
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

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * ButterKnife binding for StampEraserActivity: finds its views in the inflated layout and routes
 * their clicks to onClick. unbind() clears both and may run only once.
 */
public class StampEraserActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null value here is how a second unbind() is detected and rejected.
   */
  private StampEraserActivity target;

  /**
   * Each xxxView field exists only for listener removal in unbind(). ivUndo, ivRedo,
   * eraseSettingBtn and ivSettingDone are reachable only through these fields, since the activity
   * has none for them.
   */
  private View eraseBtnView;

  private View restoreBtnView;

  private View backBtnView;

  private View doneBtnView;

  private View ivSmartSwitchView;

  private View ivEditEyeView;

  private View ivUndoView;

  private View ivRedoView;

  private View eraseSettingBtnView;

  private View ivSettingDoneView;

  /**
   * Searches the decor view, so it must run after the activity's layout is in place, or the first
   * required lookup throws.
   */
  @UiThread
  public StampEraserActivity_ViewBinding(StampEraserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or wrong view class throws immediately. Whatever was assigned and whatever
   * listeners were set before that point are left in place.
   */
  @UiThread
  public StampEraserActivity_ViewBinding(final StampEraserActivity target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    View view;
    // The untyped View is used twice: cast into eraseBtn for the activity, and kept in
    // eraseBtnView so unbind() can clear its listener.
    view = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    target.eraseBtn = Utils.castView(view, R.id.eraseBtn, "field 'eraseBtn'", ImageView.class);
    eraseBtnView = view;
    // The debouncing listener swallows a click that arrives before the main thread has run its
    // re-enable task from an earlier debounced click, on this or any other such view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Captures the constructor's final parameter, so it keeps reaching the activity even after
        // this.target is nulled, until unbind() removes the listener.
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
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    // castView checks the view against TouchEventView and throws if the layout supplies another
    // class under this id.
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    // Both offset views are checked against their own view classes, CircleGradientColorView and
    // CircleColorView, at bind time.
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch' and method 'onClick'");
    target.ivSmartSwitch = Utils.castView(view, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
    ivSmartSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onClick'");
    target.ivEditEye = Utils.castView(view, R.id.ivEditEye, "field 'ivEditEye'", ImageView.class);
    ivEditEyeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
    target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.settingContainer = Utils.findRequiredViewAsType(source, R.id.settingContainer, "field 'settingContainer'", RelativeLayout.class);
    // This view is click-only, with no activity field, so the description mentions only onClick.
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    ivUndoView = view;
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
    view = Utils.findRequiredView(source, R.id.eraseSettingBtn, "method 'onClick'");
    eraseSettingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Also click-only; ivSettingDoneView is the only place the binding keeps it.
    view = Utils.findRequiredView(source, R.id.ivSettingDone, "method 'onClick'");
    ivSettingDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read and cleared first, so any later call sees null and stops at the check.
    StampEraserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the constructor put into the activity.
    target.mainContainer = null;
    target.bottomLayout = null;
    target.eraseBtn = null;
    target.restoreBtn = null;
    target.eraseTextView = null;
    target.restoreTextView = null;
    target.container = null;
    target.tabContent = null;
    target.backBtn = null;
    target.doneBtn = null;
    target.surfaceView = null;
    target.imageView = null;
    target.backImageView = null;
    target.touchPointView = null;
    target.radiusSeekBar = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.offsetSeekBar = null;
    target.topLayout = null;
    target.ivSmartSwitch = null;
    target.ivEditEye = null;
    target.hardnessSeekBar = null;
    target.opacitySeekBar = null;
    target.ivCompare = null;
    target.settingContainer = null;

    // Removing the listeners breaks the references from each view to the activity. The stored
    // views cannot be null here because a completed constructor assigned all ten.
    eraseBtnView.setOnClickListener(null);
    eraseBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    ivSmartSwitchView.setOnClickListener(null);
    ivSmartSwitchView = null;
    ivEditEyeView.setOnClickListener(null);
    ivEditEyeView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    eraseSettingBtnView.setOnClickListener(null);
    eraseSettingBtnView = null;
    ivSettingDoneView.setOnClickListener(null);
    ivSettingDoneView = null;
  }
}
