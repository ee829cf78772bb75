/*
 * Connects a material row's holder to its views: the constructor looks up the image and the import
 * label by id and type, and unbind clears both so the holder no longer references them.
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

public class TutorialAdvanceMaterialAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TutorialAdvanceMaterialAdapter.ViewHolder target;

  @UiThread
  public TutorialAdvanceMaterialAdapter$ViewHolder_ViewBinding(
      TutorialAdvanceMaterialAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvImport = Utils.findRequiredViewAsType(source, R.id.tvImport, "field 'tvImport'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialAdvanceMaterialAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvImport = null;
  }
}
