/*
 * Connects the image and name views of an AutoPollAdapter.ViewHolder to the views with matching
 * ids in one inflated item. Both fields are set back to null on unbind.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class AutoPollAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AutoPollAdapter.ViewHolder target;

  @UiThread
  public AutoPollAdapter$ViewHolder_ViewBinding(AutoPollAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoPollAdapter.ViewHolder target = this.target;
    // Once unbind has run, target is null, so calling unbind again throws instead of repeating the
    // clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvName = null;
  }
}
