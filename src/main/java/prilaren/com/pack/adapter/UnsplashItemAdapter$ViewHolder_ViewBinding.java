/*
 * Fills an image result holder's image and selection label from the row view; unbind sets those
 * fields and the stored holder to null.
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

public class UnsplashItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UnsplashItemAdapter.ViewHolder target;

  @UiThread
  public UnsplashItemAdapter$ViewHolder_ViewBinding(UnsplashItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the layout lacks the id or the view has a different
    // type.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tvSelected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnsplashItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind throws instead of running again.
    this.target = null;

    target.ivShow = null;
    target.tvSelected = null;
  }
}
