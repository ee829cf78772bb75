/*
 * Wires a tutorial row's holder to its image and name views by id and type on construction; unbind
 * drops both fields and its own holder reference.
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

public class TutorialListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TutorialListAdapter.ViewHolder target;

  @UiThread
  public TutorialListAdapter$ViewHolder_ViewBinding(TutorialListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialListAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws on the second call, because the first call already set the
    // holder reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvName = null;
  }
}
