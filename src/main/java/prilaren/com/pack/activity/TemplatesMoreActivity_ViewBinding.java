/*
 * Connects TemplatesMoreActivity's fields and handlers to its layout: a long-press listener on the
 * title calls onTitleLongClick, and a debounced click on ivBack calls clickBack. The title and
 * back views are kept so unbind can remove their listeners. unbind clears the target's fields and
 * may run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class TemplatesMoreActivity_ViewBinding implements Unbinder {
  private TemplatesMoreActivity target;

  private View viewTvTitle;

  private View viewIvBack;

  @UiThread
  public TemplatesMoreActivity_ViewBinding(final TemplatesMoreActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onTitleLongClick'");
    target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    viewTvTitle = view;
    // A plain listener, not debounced, whose return value comes from onTitleLongClick, so false
    // lets the long press go on to other handling.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onTitleLongClick();
      }
    });
    target.rvTemplates = Utils.findRequiredViewAsType(source, R.id.rvTemplates, "field 'rvTemplates'", RecyclerView.class);
    target.tabSearchNoMatch = Utils.findRequiredView(source, R.id.tabSearchNoMatch, "field 'tabSearchNoMatch'");
    // ivBack has no field in the activity; it is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplatesMoreActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvTemplates = null;
    target.tabSearchNoMatch = null;

    viewTvTitle.setOnLongClickListener(null);
    viewTvTitle = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
