/*
 * Wires the name label of a template-group row into CollageTemplateGroupAdapter.ViewHolder, and
 * later clears it. unbind works only once.
 */
package prilaren.com.pack.adapter.collage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class CollageTemplateGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CollageTemplateGroupAdapter.ViewHolder target;

  @UiThread
  public CollageTemplateGroupAdapter$ViewHolder_ViewBinding(CollageTemplateGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A row layout without this id fails here, because the lookup uses the required form.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageTemplateGroupAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The first unbind nulls target, so a second call throws above.
    this.target = null;

    target.tvName = null;
  }
}
