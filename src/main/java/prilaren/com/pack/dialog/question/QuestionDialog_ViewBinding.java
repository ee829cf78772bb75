/*
 * Connects a QuestionDialog's @BindView fields to views found under source and sends btnOk clicks
 * to the dialog's onClick through a DebouncingOnClickListener. unbind reverses this by clearing
 * the fields and the listener.
 */
package prilaren.com.pack.dialog.question;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class QuestionDialog_ViewBinding implements Unbinder {
  private QuestionDialog target;

  private View btnOkView;

  @UiThread
  public QuestionDialog_ViewBinding(QuestionDialog target, View source) {
    this.target = target;

    // The required lookups throw when the view id is absent, naming the field in the message.
    target.tvTips1 = Utils.findRequiredViewAsType(source, R.id.tvTips1, "field 'tvTips1'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    // The button is kept so unbind can remove its click listener.
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTips2 = Utils.findRequiredViewAsType(source, R.id.tvTips2, "field 'tvTips2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionDialog target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips1 = null;
    target.btnOk = null;
    target.tvTips2 = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
