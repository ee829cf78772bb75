/*
 * Connects TextInputLayout's annotated view fields to the inflated layout. The constructor looks
 * up each view by its ID under source and assigns it to the matching field on target. unbind nulls
 * those fields again and works only once per binding.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class TextInputLayout_ViewBinding implements Unbinder {
  private TextInputLayout target;

  @UiThread
  public TextInputLayout_ViewBinding(TextInputLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing under source or the view has a different
    // type, naming the field in the message.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivDone = Utils.findRequiredViewAsType(source, R.id.ivDone, "field 'ivDone'", TextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.ivLeft, "field 'ivLeft'", ImageView.class);
    target.ivCenter = Utils.findRequiredViewAsType(source, R.id.ivCenter, "field 'ivCenter'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", ImageView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", RelativeLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the member cleared first, so a second unbind throws
    // instead of clearing the fields again.
    TextInputLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivDone = null;
    target.topBar = null;
    target.ivLeft = null;
    target.ivCenter = null;
    target.ivRight = null;
    target.bottomBar = null;
    target.textView = null;
  }
}
