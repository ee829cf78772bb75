/*
 * Looks up the ReshapeActivity views by id, assigns them to the activity's fields, and routes
 * clicks on the back and done buttons to its onClick. Every lookup is required and typed, so a
 * missing id or a wrong view class throws during construction. unbind clears the fields, detaches
 * both listeners, and may run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.MeshPointView;
import prilaren.com.pack.view.ReshapeView;

public class ReshapeActivity_ViewBinding implements Unbinder {
  private ReshapeActivity target;

  /**
   * Kept only so unbind can remove the listeners set on these two views.
   */
  private View backBtnView;
  private View doneBtnView;

  @UiThread
  public ReshapeActivity_ViewBinding(ReshapeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // Both buttons share target.onClick, which branches on the clicked view's id; the debouncing
    // wrapper filters rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // ReshapeView and MeshPointView must be those exact app classes in the layout, or the typed
    // lookup throws.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.reshapeView = Utils.findRequiredViewAsType(source, R.id.reshapeView, "field 'reshapeView'", ReshapeView.class);
    target.meshPointView = Utils.findRequiredViewAsType(source, R.id.meshPointView, "field 'meshPointView'", MeshPointView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReshapeActivity target = this.target;
    // A second unbind throws, since target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.doneBtn = null;
    target.topLayout = null;
    target.container = null;
    target.mainContainer = null;
    target.reshapeView = null;
    target.meshPointView = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
