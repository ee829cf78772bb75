/*
 * Connects ShopUnlockDialog's bound fields and click handlers to the views under a given root, and
 * undoes this in unbind. Each view is looked up by id with a description that appears in the error
 * if the view is missing. The three clickable views get listeners that forward to clickCancel,
 * clickOk and clickBack.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ShopUnlockDialog_ViewBinding implements Unbinder {
  private ShopUnlockDialog target;

  private View cancelView;
  private View okView;
  private View backView;

  /**
   * btnCancel and btnOk are stored on the target and also kept here so unbind can clear their
   * listeners; ivBack has only a handler and is kept only here.
   */
  @UiThread
  public ShopUnlockDialog_ViewBinding(ShopUnlockDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    target.tvLucky = Utils.findRequiredViewAsType(source, R.id.tvLucky, "field 'tvLucky'", TextView.class);
    target.tvNewError = Utils.findRequiredViewAsType(source, R.id.tvNewError, "field 'tvNewError'", TextView.class);
    target.tabBtns = Utils.findRequiredView(source, R.id.tabBtns, "field 'tabBtns'");
    View view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener suppresses a repeated click that comes before the previous one has
    // been handled, so a double tap does not start two purchases or ads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  /**
   * A second call throws because target is cleared first. Otherwise every field and listener is
   * nulled, so the dialog and its views no longer reference each other through this binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShopUnlockDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivImage = null;
    target.tvTips = null;
    target.tvLucky = null;
    target.tvNewError = null;
    target.tabBtns = null;
    target.btnCancel = null;
    target.btnOk = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
