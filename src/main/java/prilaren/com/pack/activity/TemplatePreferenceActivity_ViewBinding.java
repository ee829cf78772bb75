/*
 * Connects TemplatePreferenceActivity's fields and click handlers to views in its layout by id,
 * and unbind detaches them again. Three buttons get DebouncingOnClickListener wrappers that
 * forward to clickBack, clickSkip and clickChoose, and their views are kept so their listeners can
 * be cleared later. findRequiredView fails with the given description if an id is missing from the
 * layout.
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

public class TemplatePreferenceActivity_ViewBinding implements Unbinder {
  private TemplatePreferenceActivity target;

  private View viewBtnBack;

  private View viewBtnSkip;

  private View viewBtnChoose;

  /**
   * Binds each view in order; rvPreferences has no handler, and btnChoose is cast to TextView to
   * match the field type.
   */
  @UiThread
  public TemplatePreferenceActivity_ViewBinding(final TemplatePreferenceActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'clickBack'");
    target.btnBack = view;
    viewBtnBack = view;
    // DebouncingOnClickListener ignores a click that follows too closely on another, so a double
    // tap cannot run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSkip, "field 'btnSkip' and method 'clickSkip'");
    target.btnSkip = view;
    viewBtnSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSkip();
      }
    });
    target.rvPreferences = Utils.findRequiredViewAsType(source, R.id.rvPreferences, "field 'rvPreferences'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnChoose, "field 'btnChoose' and method 'clickChoose'");
    target.btnChoose = Utils.castView(view, R.id.btnChoose, "field 'btnChoose'", TextView.class);
    viewBtnChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChoose();
      }
    });
  }

  /**
   * Can be called only once: a second call sees a null target and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    TemplatePreferenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a later call fails at the check above instead of clearing again.
    this.target = null;

    target.btnBack = null;
    target.btnSkip = null;
    target.rvPreferences = null;
    target.btnChoose = null;

    // Listener removal uses the stored views, because the target's fields were already set to null
    // just above.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnSkip.setOnClickListener(null);
    viewBtnSkip = null;
    viewBtnChoose.setOnClickListener(null);
    viewBtnChoose = null;
  }
}
