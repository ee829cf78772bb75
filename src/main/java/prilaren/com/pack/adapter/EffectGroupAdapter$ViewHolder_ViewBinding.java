/*
 * Binds the name TextView of an EffectGroupAdapter row to its holder's field by id, and nulls it
 * again on unbind.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class EffectGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EffectGroupAdapter.ViewHolder target;

  @UiThread
  public EffectGroupAdapter$ViewHolder_ViewBinding(EffectGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if tvName is missing from the row or is not a TextView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EffectGroupAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
