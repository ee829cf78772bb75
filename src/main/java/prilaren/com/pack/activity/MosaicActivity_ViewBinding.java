/*
 * Binds MosaicActivity's view fields to the views found by id under the given root and routes each
 * clickable control to MosaicActivity.onClick through debouncing listeners. The constructor
 * throws, through Utils.findRequiredView, when a required id is missing or has the wrong type.
 * unbind clears the activity's fields and removes the listeners, and may run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MosaicView;

public class MosaicActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings were already cleared.
   */
  private MosaicActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener later.
   */
  private View ivEraseView;

  private View ivUndoView;

  private View ivRedoView;

  /**
   * btnCancel, btnDone and btnEraserDone have no field in the activity and are reachable only
   * through these references.
   */
  private View btnCancelView;

  private View btnDoneView;

  private View btnEraserDoneView;

  /**
   * Must run on the UI thread. Views that are both a field and a click target are assigned to the
   * activity and also kept locally for unbind.
   */
  @UiThread
  public MosaicActivity_ViewBinding(final MosaicActivity target, View source) {
    this.target = target;

    View view;
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.mosaicView = Utils.findRequiredViewAsType(source, R.id.mosaicView, "field 'mosaicView'", MosaicView.class);
    view = Utils.findRequiredView(source, R.id.ivErase, "field 'ivErase' and method 'onClick'");
    target.ivErase = view;
    ivEraseView = view;
    // The debouncing listener filters rapid repeat clicks before passing the view on; onClick then
    // switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = view;
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = view;
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlEraserMenu = Utils.findRequiredView(source, R.id.rlEraserMenu, "field 'rlEraserMenu'");
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
    // Buttons with only a method binding are looked up just to attach their listener.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onClick'");
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEraserDone, "method 'onClick'");
    btnEraserDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MosaicActivity target = this.target;
    // A second call throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity must not touch its view fields, as each one is null.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.ivImage = null;
    target.mosaicView = null;
    target.ivErase = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.rlEraserMenu = null;
    target.seekBar = null;
    target.radiusContainer = null;
    target.radiusView = null;
    target.tabLottie = null;
    target.animationView = null;

    // Removing the listeners stops the views from keeping a reference back to the activity.
    ivEraseView.setOnClickListener(null);
    ivEraseView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnEraserDoneView.setOnClickListener(null);
    btnEraserDoneView = null;
  }
}
