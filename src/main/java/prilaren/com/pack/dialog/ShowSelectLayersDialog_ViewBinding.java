/*
 * Finds the three views of the layer selection panel by id and stores them in the
 * ShowSelectLayersDialog fields. unbind clears those fields and detaches the target, and throws if
 * it is called twice. No listeners are attached here, because the dialog sets its own click
 * handlers.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ShowSelectLayersDialog_ViewBinding implements Unbinder {
  private ShowSelectLayersDialog target;

  @UiThread
  public ShowSelectLayersDialog_ViewBinding(ShowSelectLayersDialog target, View source) {
    this.target = target;

    // Throws if tvLayersSelected is missing or is not a TextView.
    target.tvLayersSelected = Utils.findRequiredViewAsType(source, R.id.tvLayersSelected, "field 'tvLayersSelected'", TextView.class);
    target.btnLayersMerge = Utils.findRequiredView(source, R.id.btnLayersMerge, "field 'btnLayersMerge'");
    target.btnLayersCancel = Utils.findRequiredView(source, R.id.btnLayersCancel, "field 'btnLayersCancel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSelectLayersDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLayersSelected = null;
    target.btnLayersMerge = null;
    target.btnLayersCancel = null;
  }
}
