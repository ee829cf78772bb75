/*
 * Fills GuideMaterialActivity's tvTitle and rvMaterials fields from the layout and routes
 * debounced clicks on ivBack to clickBack, then undoes both in unbind. Each lookup is required, so
 * a layout missing any of these ids, or holding a view of the wrong type, fails at bind time.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class GuideMaterialActivity_ViewBinding implements Unbinder {
  private GuideMaterialActivity target;

  /**
   * The activity has no field for ivBack, so the view is kept here only so that unbind can remove
   * its listener.
   */
  private View viewBack;

  @UiThread
  public GuideMaterialActivity_ViewBinding(final GuideMaterialActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rvMaterials = Utils.findRequiredViewAsType(source, R.id.rvMaterials, "field 'rvMaterials'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideMaterialActivity target = this.target;
    // A second unbind throws instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvMaterials = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
