/*
 * Fills the five view fields of a project-list row holder from its inflated layout and later
 * clears them. The constructor looks up each view by id in the source view and casts it to the
 * field's type. A missing or mismatched view fails there with a message naming the field, so the
 * layout ids and field types must stay in step with the holder.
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

public class ProjectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProjectListAdapter.ViewHolder target;

  @UiThread
  public ProjectListAdapter$ViewHolder_ViewBinding(ProjectListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivBg = Utils.findRequiredViewAsType(source, R.id.ivBg, "field 'ivBg'", ImageView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.ivMore, "field 'ivMore'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectListAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.ivImage = null;
    target.tvName = null;
    target.ivMore = null;
    target.ivSelect = null;
  }
}
