/*
 * Binds the views of SurveyDialog2 and sends the close button and the four answer buttons to the
 * dialog's handlers. The constructor finds each required view by id, checks its type, stores it in
 * the target's field and, for the clickable ones, attaches a debounced listener that calls the
 * target. unbind clears the seven target fields, removes the five listeners and detaches the
 * target, and throws on a second call.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUIBoldTextView;

public class SurveyDialog2_ViewBinding implements Unbinder {
  private SurveyDialog2 target;

  /**
   * Views with listeners are kept here so unbind can remove each listener.
   */
  private View btnCancelView;

  private View btn1View;

  private View btn2View;

  private View btn3View;

  private View btn4View;

  @UiThread
  public SurveyDialog2_ViewBinding(final SurveyDialog2 target, View source) {
    this.target = target;

    View view;
    // The message names both the field and the handler, so a missing btnCancel id reports what it
    // was needed for.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ImageView.class);
    btnCancelView = view;
    // The debounced listener drops a second click that arrives before the first one's frame has
    // passed, so clickCancel is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    // container and tvTips only need typed lookups because they have no handlers.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", AppUIBoldTextView.class);
    view = Utils.findRequiredView(source, R.id.btn1, "field 'btn1' and method 'onViewClicked'");
    target.btn1 = Utils.castView(view, R.id.btn1, "field 'btn1'", TextView.class);
    btn1View = view;
    // All four answer buttons share onViewClicked and pass the tapped view, which the dialog
    // switches on by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2, "field 'btn2' and method 'onViewClicked'");
    target.btn2 = Utils.castView(view, R.id.btn2, "field 'btn2'", TextView.class);
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3, "field 'btn3' and method 'onViewClicked'");
    target.btn3 = Utils.castView(view, R.id.btn3, "field 'btn3'", TextView.class);
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn4, "field 'btn4' and method 'onViewClicked'");
    target.btn4 = Utils.castView(view, R.id.btn4, "field 'btn4'", TextView.class);
    btn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SurveyDialog2 target = this.target;
    // The guard comes before any change, so a repeated unbind throws without side effects.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the dialog stops referring to its views once unbound.
    target.btnCancel = null;
    target.container = null;
    target.tvTips = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;

    // Removing each listener stops these views from calling the dialog and from keeping it
    // reachable through the anonymous listeners.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
    btn4View.setOnClickListener(null);
    btn4View = null;
  }
}
