/*
 * Connects the six ViewHolder fields of FrameListAdapter to the child views of one inflated row,
 * and clears them on unbind. An instance serves one holder and unbinds only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleProgressView;

public class FrameListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FrameListAdapter.ViewHolder target;

  @UiThread
  public FrameListAdapter$ViewHolder_ViewBinding(FrameListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if item_frame_list has no view with that id or the view has another type,
    // and the quoted field name goes into the message.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking the target and then nulling it makes a second unbind throw. Clearing the fields lets
    // the holder let go of its views.
    FrameListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.tvName = null;
    target.progressState = null;
    target.circleProgressView = null;
  }
}
