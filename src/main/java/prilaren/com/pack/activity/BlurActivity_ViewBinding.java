/*
 * Binds BlurActivity's fields to views in its layout, sends clicks on eleven views to its onClick,
 * and sends touches on one view to touchContrast. The constructor looks up each view by ID under a
 * root view and stores it in the activity's field. Each view that gets a listener is also kept in
 * a private field of this binding. unbind() then reverses this: it nulls the activity's fields,
 * removes the listeners through the kept views, and marks the binding as cleared. It must
 * therefore follow construction and may run only once.
 */
package prilaren.com.pack.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * ButterKnife binding for BlurActivity: finds its views in the inflated layout and routes their
 * clicks and touches to onClick and touchContrast. unbind() clears both and may run only once.
 */
public class BlurActivity_ViewBinding implements Unbinder {
  /**
   * The activity the bindings write to. It is null once unbind() has run, and that null is how a
   * second unbind() is detected and rejected.
   */
  private BlurActivity target;

  /**
   * Each of these View fields holds a view that got a listener here. They are kept only so
   * unbind() can detach that listener; views bound only to an activity field are not kept.
   */
  private View ivReverseSwitchView;

  private View ivEraseView;

  private View doneBtnView;

  private View backBtnView;

  private View normalBtnView;

  private View blurBtnView;

  private View smartBtnView;

  private View shapeBtnView;

  private View radiusBtnView;

  private View ivUndoView;

  private View ivRedoView;

  private View touchContrastView;

  /**
   * Uses the window's decor view as the root, so each ID is searched across the whole window. The
   * activity's content view must already be set, or the lookups throw.
   */
  @UiThread
  public BlurActivity_ViewBinding(BlurActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The annotation silences the lint warning raised when a touch listener is set on a view, here
   * the touchContrast view near the end of the constructor.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public BlurActivity_ViewBinding(final BlurActivity target, View source) {
    this.target = target;

    // Each findRequired lookup throws an IllegalStateException that names the field if the ID is
    // missing from the layout or the view is not of the given class. A layout change that drops or
    // retypes one of these views therefore fails here, at bind time.
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    View view;
    // A view that is both a field and a click source is found once and cast into the field, then
    // kept for unbind(). The description string names both uses, so an error message says which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.ivReverseSwitch, "field 'ivReverseSwitch' and method 'onClick'");
    target.ivReverseSwitch = Utils.castView(view, R.id.ivReverseSwitch, "field 'ivReverseSwitch'", ImageView.class);
    ivReverseSwitchView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has been posted back to the main thread, so a fast double tap reaches onClick once. The
    // clicked view is passed on so onClick can tell the buttons apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.intensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensitySeekBar, "field 'intensitySeekBar'", SeekBar.class);
    target.smoothSeekBar = Utils.findRequiredViewAsType(source, R.id.smoothSeekBar, "field 'smoothSeekBar'", SeekBar.class);
    target.fadeSeekBar = Utils.findRequiredViewAsType(source, R.id.fadeSeekBar, "field 'fadeSeekBar'", SeekBar.class);
    // tabReverse, shapeSelect and blurSmoothMenu are bound as plain View, so any view class in the
    // layout is accepted for them.
    target.tabReverse = Utils.findRequiredView(source, R.id.tabReverse, "field 'tabReverse'");
    target.shapeSelect = Utils.findRequiredView(source, R.id.shapeSelect, "field 'shapeSelect'");
    target.blurSmoothMenu = Utils.findRequiredView(source, R.id.blurSmoothMenu, "field 'blurSmoothMenu'");
    view = Utils.findRequiredView(source, R.id.ivErase, "field 'ivErase' and method 'onClick'");
    target.ivErase = Utils.castView(view, R.id.ivErase, "field 'ivErase'", ImageView.class);
    ivEraseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivCenter = Utils.findRequiredViewAsType(source, R.id.ivCenter, "field 'ivCenter'", ImageView.class);
    target.portraitView = Utils.findRequiredViewAsType(source, R.id.portraitView, "field 'portraitView'", MyImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    // From here on, the views are click or touch sources only, with no activity field. The private
    // fields of this binding are the only reference kept to them.
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'onClick'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.normalBtn, "method 'onClick'");
    normalBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.blurBtn, "method 'onClick'");
    blurBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.smartBtn, "method 'onClick'");
    smartBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shapeBtn, "method 'onClick'");
    shapeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radiusBtn, "method 'onClick'");
    radiusBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    view = Utils.findRequiredView(source, R.id.touchContrast, "method 'touchContrast'");
    touchContrastView = view;
    // This is a plain touch listener, not debounced, so every MotionEvent goes to touchContrast.
    // Its return value decides whether the view consumes the event; returning false on ACTION_DOWN
    // means the rest of that gesture does not arrive here.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchContrast(p0, p1);
      }
    });
    // ivList holds the five selection views in the order normal, blur, radius, smart, shape, so
    // index 2 is radiusSelect. Required lookups never yield null, so the null filter keeps all
    // five. R.id.shapeSelect is also bound to shapeSelect above, so the same view appears in both
    // places and must be an ImageView for this cast.
    target.ivList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.normalSelect, "field 'ivList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.blurSelect, "field 'ivList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.radiusSelect, "field 'ivList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.smartSelect, "field 'ivList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.shapeSelect, "field 'ivList'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local, then nulls the field before clearing anything. A second unbind()
    // then hits the null check and throws instead of touching views that are already cleared.
    BlurActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to these views; this covers every field
    // the constructor set.
    target.backImageView = null;
    target.container = null;
    target.tabContent = null;
    target.ivReverseSwitch = null;
    target.intensitySeekBar = null;
    target.smoothSeekBar = null;
    target.fadeSeekBar = null;
    target.tabReverse = null;
    target.shapeSelect = null;
    target.blurSmoothMenu = null;
    target.ivErase = null;
    target.ivCenter = null;
    target.portraitView = null;
    target.surfaceView = null;
    target.doneBtn = null;
    target.touchPointView = null;
    target.ivList = null;

    // Removing each listener drops the view's reference, through the anonymous listener, back to
    // the activity. The kept fields are non-null here because the constructor either set all
    // twelve or threw.
    ivReverseSwitchView.setOnClickListener(null);
    ivReverseSwitchView = null;
    ivEraseView.setOnClickListener(null);
    ivEraseView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    normalBtnView.setOnClickListener(null);
    normalBtnView = null;
    blurBtnView.setOnClickListener(null);
    blurBtnView = null;
    smartBtnView.setOnClickListener(null);
    smartBtnView = null;
    shapeBtnView.setOnClickListener(null);
    shapeBtnView = null;
    radiusBtnView.setOnClickListener(null);
    radiusBtnView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    touchContrastView.setOnTouchListener(null);
    touchContrastView = null;
  }
}
