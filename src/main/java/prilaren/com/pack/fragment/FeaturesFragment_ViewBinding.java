/*
 * Assigns the fragment's rvProjects field from the layout when constructed and clears it when
 * unbind runs. Unbinding works only once.
 */
package prilaren.com.pack.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class FeaturesFragment_ViewBinding implements Unbinder {
  private FeaturesFragment target;

  @UiThread
  public FeaturesFragment_ViewBinding(FeaturesFragment target, View source) {
    this.target = target;

    target.rvProjects = Utils.findRequiredViewAsType(source, R.id.rvProjects, "field 'rvProjects'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturesFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvProjects = null;
  }
}
