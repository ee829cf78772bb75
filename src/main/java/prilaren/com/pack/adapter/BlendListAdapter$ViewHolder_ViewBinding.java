/*
 * Connects the four view fields of a BlendListAdapter.ViewHolder to the views with matching ids in
 * one inflated blend item. They are set back to null on unbind. Every lookup is required, so a
 * layout that lacks one of the ids fails when the holder is built.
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

public class BlendListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BlendListAdapter.ViewHolder target;

  @UiThread
  public BlendListAdapter$ViewHolder_ViewBinding(BlendListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlendListAdapter.ViewHolder target = this.target;
    // Once unbind has run, target is null, so calling unbind again throws here instead of
    // repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.tvName = null;
  }
}
