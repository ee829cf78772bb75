/*
 * Looks up the five views of a TextFontItemAdapter row by id and stores them in the holder's
 * fields, and unbind sets them back to null. Binding runs on the UI thread, and unbind may be
 * called only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class TextFontItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TextFontItemAdapter.ViewHolder target;

  @UiThread
  public TextFontItemAdapter$ViewHolder_ViewBinding(TextFontItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source lacks a view with this id or the view has the wrong
    // class; the quoted field name is used in that error.
    target.ivPro = Utils.findRequiredViewAsType(source, R.id.ivPro, "field 'ivPro'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.tvFont = Utils.findRequiredViewAsType(source, R.id.tvFont, "field 'tvFont'", TextView.class);
    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", ImageView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextFontItemAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPro = null;
    target.ivSelect = null;
    target.tvFont = null;
    target.ivPreview = null;
    target.progressState = null;
  }
}
