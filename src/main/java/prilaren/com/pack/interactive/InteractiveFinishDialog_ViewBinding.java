/*
 * Wires the finish dialog's layout to InteractiveFinishDialog. The constructor looks up six
 * required views and stores four of them as TextView fields on the dialog. Each view's clicks go
 * to a dialog method through a debounced listener. The binding keeps its own reference to every
 * wired view so that unbind can detach the listeners and clear the dialog's fields, and unbind may
 * run only once.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

/**
 * Holds the dialog until unbind; a null target marks the bindings as cleared.
 */
public class InteractiveFinishDialog_ViewBinding implements Unbinder {
  private InteractiveFinishDialog target;

  /**
   * Each view field is kept only so unbind can remove the listener set here; viewLeaveHere holds
   * the btnCancel view.
   */
  private View viewBackHome;

  private View viewNextTutorial;

  private View viewUseSelfPic;

  private View viewRestart;

  private View viewExitHome;

  private View viewLeaveHere;

  @UiThread
  public InteractiveFinishDialog_ViewBinding(InteractiveFinishDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method in the given description, when the id
    // is absent from the layout, so a layout missing any of these six buttons stops construction
    // here.
    view = Utils.findRequiredView(source, R.id.btnBackHome, "field 'btnBackHome' and method 'clickBackHome'");
    target.btnBackHome = Utils.castView(view, R.id.btnBackHome, "field 'btnBackHome'", TextView.class);
    viewBackHome = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a quick double tap calls
    // clickBackHome once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBackHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextTutorial, "field 'btnNextTutorial' and method 'clickNextTutorial'");
    target.btnNextTutorial = Utils.castView(view, R.id.btnNextTutorial, "field 'btnNextTutorial'", TextView.class);
    viewNextTutorial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNextTutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUseSelfPic, "field 'btnUseSelfPic' and method 'clickUseSelfPic'");
    target.btnUseSelfPic = Utils.castView(view, R.id.btnUseSelfPic, "field 'btnUseSelfPic'", TextView.class);
    viewUseSelfPic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUseSelfPic();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRestart, "field 'btnRestart' and method 'clickRestart'");
    target.btnRestart = Utils.castView(view, R.id.btnRestart, "field 'btnRestart'", TextView.class);
    viewRestart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRestart();
      }
    });
    // Exit-home runs the same clickBackHome as back-home. It and cancel bind only a method,
    // with no field on the dialog.
    view = Utils.findRequiredView(source, R.id.btnExitHome, "method 'clickBackHome'");
    viewExitHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBackHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'clickCancel'");
    viewLeaveHere = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveFinishDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before touching the fields means a repeated unbind hits the check above
    // instead of nulling everything again.
    this.target = null;

    target.btnBackHome = null;
    target.btnNextTutorial = null;
    target.btnUseSelfPic = null;
    target.btnRestart = null;

    // Removing each listener drops the view's link to the dialog, which the anonymous listener
    // holds through target.
    viewBackHome.setOnClickListener(null);
    viewBackHome = null;
    viewNextTutorial.setOnClickListener(null);
    viewNextTutorial = null;
    viewUseSelfPic.setOnClickListener(null);
    viewUseSelfPic = null;
    viewRestart.setOnClickListener(null);
    viewRestart = null;
    viewExitHome.setOnClickListener(null);
    viewExitHome = null;
    viewLeaveHere.setOnClickListener(null);
    viewLeaveHere = null;
  }
}
