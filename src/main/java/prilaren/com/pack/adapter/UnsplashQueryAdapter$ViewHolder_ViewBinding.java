/*
 * Attaches a suggestion holder to its preview image and caption label, found by id in the row
 * view; unbind reverses this once by setting them to null.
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

public class UnsplashQueryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UnsplashQueryAdapter.ViewHolder target;

  @UiThread
  public UnsplashQueryAdapter$ViewHolder_ViewBinding(UnsplashQueryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tvSelected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnsplashQueryAdapter.ViewHolder target = this.target;
    // The null check stops a holder from being unbound twice; the second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvSelected = null;
  }
}
