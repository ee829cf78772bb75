/*
 * Connects a TextTextureListAdapter row holder to the views inside its inflated row layout, and
 * later detaches them. The constructor fills the holder's five view fields from the row view, and
 * unbind clears them again; each binding can be unbound once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class TextTextureListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private TextTextureListAdapter.ViewHolder holder;

  @UiThread
  public TextTextureListAdapter$ViewHolder_ViewBinding(TextTextureListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup finds the view by id under source and casts it to the given class; the quoted
    // field name is used in the error raised when the view is absent.
    holder.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", RoundedImageView.class);
    holder.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    holder.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
    holder.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    holder.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TextTextureListAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so that a repeated call reaches the exception above instead of
    // running again.
    this.holder = null;

    holder.ivShow = null;
    holder.ivIcon = null;
    holder.progressContainer = null;
    holder.progressState = null;
    holder.ivSelect = null;
  }
}
