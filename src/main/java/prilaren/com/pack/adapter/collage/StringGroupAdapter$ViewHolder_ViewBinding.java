/*
 * Binds the single text view of a StringGroupAdapter.ViewHolder from its item view when
 * constructed, and clears it on unbind. Unbind may run only once per binding object, because it
 * drops the held target before clearing the field.
 */
package prilaren.com.pack.adapter.collage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class StringGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StringGroupAdapter.ViewHolder target;

  @UiThread
  public StringGroupAdapter$ViewHolder_ViewBinding(StringGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StringGroupAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already nulled by the first call and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
