/*
 * Connects a QuestionDoneDialog's tvTips1 and btnOk fields to views under source and sends btnOk
 * clicks to onClick through a DebouncingOnClickListener. unbind clears those fields and the click
 * listener.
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

public class QuestionDoneDialog_ViewBinding implements Unbinder {
  private QuestionDoneDialog target;

  private View btnOkView;

  @UiThread
  public QuestionDoneDialog_ViewBinding(QuestionDoneDialog target, View source) {
    this.target = target;

    // The required lookups throw when the view id is missing, naming the field in the message.
    target.tvTips1 = Utils.findRequiredViewAsType(source, R.id.tvTips1, "field 'tvTips1'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    // The button is kept so unbind can detach its listener.
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionDoneDialog target = this.target;
    // Calling unbind twice throws, because target was cleared to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips1 = null;
    target.btnOk = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
