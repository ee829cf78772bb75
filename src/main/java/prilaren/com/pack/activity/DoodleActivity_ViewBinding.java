/*
 * Ties a DoodleActivity to its layout. The constructor locates every required view by id, stores
 * it on the activity, and gives seven of the views a debouncing listener that calls the activity's
 * onClick; unbind() undoes both steps. ivUndo, ivRedo, ivErase and ivEditEye are stored on the
 * activity as plain Views, without a cast. btnCancel, btnDone and btnEraserDone are bound for
 * their clicks only.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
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

import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.DoodleView2;
import prilaren.com.pack.view.MyImageView;

/**
 * ButterKnife binding for DoodleActivity: finds its views in the inflated layout and routes their
 * clicks to onClick. unbind() clears both and may run only once.
 */
public class DoodleActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); a null value means the bindings are already
   * gone.
   */
  private DoodleActivity target;

  /**
   * The click views, kept here only so that unbind() can take their listeners off.
   */
  private View ivUndoView;

  private View ivRedoView;

  private View ivEraseView;

  private View ivEditEyeView;

  private View btnCancelView;

  private View btnDoneView;

  private View btnEraserDoneView;

  /**
   * Searches the window's decor view, so the activity's content view has to be in place first.
   */
  @UiThread
  public DoodleActivity_ViewBinding(DoodleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils lookup throws IllegalStateException with the quoted description when the id is
   * missing from source or the view has the wrong class.
   */
  @UiThread
  public DoodleActivity_ViewBinding(final DoodleActivity target, View source) {
    // The listeners use the final parameter; this field exists for unbind().
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", MyImageView.class);
    target.doodleView = Utils.findRequiredViewAsType(source, R.id.doodleView, "field 'doodleView'", DoodleView2.class);
    View view;
    // The description names both the field and onClick. The same view goes to the activity, to
    // ivUndoView and to a listener.
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    // There is no castView here: the activity field takes the View as found.
    target.ivUndo = view;
    ivUndoView = view;
    // A click that arrives before the listener's posted re-enable has run is dropped. That flag is
    // shared by all debouncing listeners, so fast repeated taps call onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All clickable views share onClick, which tells them apart by the view passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = view;
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivErase, "field 'ivErase' and method 'onClick'");
    target.ivErase = view;
    ivEraseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The layout, colour strip, slider and radius views are only stored; this binding attaches
    // nothing to them.
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", RelativeLayout.class);
    target.llLeftColor = Utils.findRequiredViewAsType(source, R.id.llLeftColor, "field 'llLeftColor'", LinearLayout.class);
    target.llRightColor = Utils.findRequiredViewAsType(source, R.id.llRightColor, "field 'llRightColor'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    // rlEraserMenu is stored uncast, like tabLottie below.
    target.rlEraserMenu = Utils.findRequiredView(source, R.id.rlEraserMenu, "field 'rlEraserMenu'");
    view = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onClick'");
    target.ivEditEye = view;
    ivEditEyeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The picker hint views, including ivMovePickBack and ivMovePickDone, are stored here without
    // click listeners.
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    target.ivPicker = Utils.findRequiredViewAsType(source, R.id.ivPicker, "field 'ivPicker'", ImageView.class);
    target.ivPanel = Utils.findRequiredViewAsType(source, R.id.ivPanel, "field 'ivPanel'", ImageView.class);
    target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
    // btnCancel, btnDone and btnEraserDone get only a listener; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onClick'");
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEraserDone, "method 'onClick'");
    btnEraserDoneView = view;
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
    DoodleActivity target = this.target;
    // A second unbind() throws here, before any field changes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields set in the constructor are nulled in the same order.
    target.container = null;
    target.ivImage = null;
    target.doodleView = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.ivErase = null;
    target.bottomBar = null;
    target.llLeftColor = null;
    target.llRightColor = null;
    target.scrollView = null;
    target.seekBar = null;
    target.radiusContainer = null;
    target.radiusView = null;
    target.rlEraserMenu = null;
    target.ivEditEye = null;
    target.rlPickerHint = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.ivMovePickColor = null;
    target.tvMovePickHint = null;
    target.tabContent = null;
    target.ivPicker = null;
    target.ivPanel = null;
    target.tabLottie = null;
    target.animationView = null;

    // Then each click view loses its listener, and this binding drops its reference to it.
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivEraseView.setOnClickListener(null);
    ivEraseView = null;
    ivEditEyeView.setOnClickListener(null);
    ivEditEyeView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnEraserDoneView.setOnClickListener(null);
    btnEraserDoneView = null;
  }
}
