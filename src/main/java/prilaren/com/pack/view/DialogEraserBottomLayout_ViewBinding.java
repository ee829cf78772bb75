/*
 * Fills the eleven public view fields of DialogEraserBottomLayout from a source view and later
 * clears them. Each lookup is required, so a missing id or wrong type throws during binding and
 * leaves the rest unassigned. unbind nulls every field and keeps no reference to the target, so a
 * second unbind throws.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class DialogEraserBottomLayout_ViewBinding implements Unbinder {
  private DialogEraserBottomLayout target;

  @UiThread
  public DialogEraserBottomLayout_ViewBinding(DialogEraserBottomLayout target, View source) {
    this.target = target;

    // Ids resolve inside source, so that view must contain every control.
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.eraseBtn = Utils.findRequiredViewAsType(source, R.id.eraseBtn, "field 'eraseBtn'", ImageView.class);
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    target.restoreBtn = Utils.findRequiredViewAsType(source, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.reverseBtn = Utils.findRequiredViewAsType(source, R.id.reverseBtn, "field 'reverseBtn'", ImageView.class);
    target.reverseTextView = Utils.findRequiredViewAsType(source, R.id.reverseTextView, "field 'reverseTextView'", TextView.class);
    target.autoBtn = Utils.findRequiredViewAsType(source, R.id.autoBtn, "field 'autoBtn'", ImageView.class);
    target.autoTextView = Utils.findRequiredViewAsType(source, R.id.autoTextView, "field 'autoTextView'", TextView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    // mainContainer is bound last, though it is declared second; order does not matter, since each
    // lookup is independent.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogEraserBottomLayout target = this.target;
    // Guards against double unbinding: target is dropped before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radiusSeekBar = null;
    target.eraseBtn = null;
    target.eraseTextView = null;
    target.restoreBtn = null;
    target.restoreTextView = null;
    target.reverseBtn = null;
    target.reverseTextView = null;
    target.autoBtn = null;
    target.autoTextView = null;
    target.bottomLayout = null;
    target.mainContainer = null;
  }
}
