/*
 * Wires the three views of a template list row into the holder's fields and nulls them again on
 * unbind. The constructor must run before the holder is bound, and unbind may run only once.
 */
package prilaren.com.pack.adapter.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class CollageTemplateListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CollageTemplateListAdapter.ViewHolder target;

  @UiThread
  public CollageTemplateListAdapter$ViewHolder_ViewBinding(CollageTemplateListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws at holder creation if the row layout lacks the id or the view has another
    // type.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageTemplateListAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivIcon = null;
    target.tvName = null;
  }
}
