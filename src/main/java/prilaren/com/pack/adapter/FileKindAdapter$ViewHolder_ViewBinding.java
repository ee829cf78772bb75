/*
 * Finds the thumbnail, name and count labels, divider and selection indicator of a FileKindAdapter
 * row by ID and writes them into the holder; unbind clears those fields.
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

public class FileKindAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileKindAdapter.ViewHolder target;

  @UiThread
  public FileKindAdapter$ViewHolder_ViewBinding(FileKindAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
    // vLine and iconSelected are looked up as plain View, so any view type with these IDs is
    // accepted, unlike the typed lookups above.
    target.vLine = Utils.findRequiredView(source, R.id.vLine, "field 'vLine'");
    target.iconSelected = Utils.findRequiredView(source, R.id.iconSelected, "field 'iconSelected'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FileKindAdapter.ViewHolder target = this.target;
    // After the first unbind target is null, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvName = null;
    target.tvNum = null;
    target.vLine = null;
    target.iconSelected = null;
  }
}
