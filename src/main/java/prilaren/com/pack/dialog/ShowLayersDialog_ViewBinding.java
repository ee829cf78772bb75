/*
 * Connects the views of a layer options panel to a ShowLayersDialog and sends their clicks, plus
 * touches on the root, to the dialog's handler methods. The constructor finds each view by id in
 * the source view, stores typed references in the target's fields, and attaches listeners that
 * call back into the target. unbind later clears those fields and removes every listener. The
 * target reference is set once here and cleared by the first unbind, so a second unbind throws.
 * Both steps are marked for the UI thread.
 */
package prilaren.com.pack.dialog;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ShowLayersDialog_ViewBinding implements Unbinder {
  /**
   * Dialog that receives the views and events; it becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  private ShowLayersDialog target;

  /**
   * The raw view for each listened id is kept so unbind can remove its listener, including for
   * views with no matching field on the target.
   */
  private View btnLockView;

  private View btnHideView;

  private View btnReplaceView;

  private View btnEditView;

  private View btnDuplicateView;

  private View btnMergeView;

  private View btnDeleteView;

  private View rootView;

  /**
   * The root's touch listener never calls performClick, which is why the accessibility lint
   * warning is suppressed.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public ShowLayersDialog_ViewBinding(ShowLayersDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source and names the field in the message,
    // so a layout without one of these ids fails at bind time instead of leaving a null field.
    target.tabOptions = Utils.findRequiredView(source, R.id.tabOptions, "field 'tabOptions'");
    view = Utils.findRequiredView(source, R.id.btnLock, "field 'btnLock' and method 'clickLock'");
    // castView checks that the view found is a TextView, and the same View is kept in btnLockView
    // for unbind.
    target.btnLock = Utils.castView(view, R.id.btnLock, "field 'btnLock'", TextView.class);
    btnLockView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click's frame has
    // passed, so a quick double tap calls clickLock once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHide, "field 'btnHide' and method 'clickHide'");
    target.btnHide = Utils.castView(view, R.id.btnHide, "field 'btnHide'", TextView.class);
    btnHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHide();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReplace, "field 'btnReplace' and method 'clickReplace'");
    target.btnReplace = Utils.castView(view, R.id.btnReplace, "field 'btnReplace'", TextView.class);
    btnReplaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReplace();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEdit, "field 'btnEdit' and method 'clickEdit'");
    target.btnEdit = Utils.castView(view, R.id.btnEdit, "field 'btnEdit'", TextView.class);
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEdit();
      }
    });
    // Duplicate, merge and delete are bound only for their clicks; the target has no fields for
    // them, so only the local references are stored.
    view = Utils.findRequiredView(source, R.id.btnDuplicate, "method 'clickDuplicate'");
    btnDuplicateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDuplicate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMerge, "method 'clickMerge'");
    btnMergeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMerge();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'clickDelete'");
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutRoot, "method 'touchRoot'");
    rootView = view;
    // The result of touchRoot is returned unchanged, so the target decides whether the root
    // consumes each touch event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchRoot(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowLayersDialog target = this.target;
    // The check runs before any field is touched, so a repeated unbind changes nothing and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields means the dialog no longer holds its views once unbound.
    target.tabOptions = null;
    target.btnLock = null;
    target.btnHide = null;
    target.btnReplace = null;
    target.btnEdit = null;

    // Each listener is removed before its reference is dropped, so these views stop calling into
    // the target, which the anonymous listeners would otherwise keep reachable.
    btnLockView.setOnClickListener(null);
    btnLockView = null;
    btnHideView.setOnClickListener(null);
    btnHideView = null;
    btnReplaceView.setOnClickListener(null);
    btnReplaceView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnDuplicateView.setOnClickListener(null);
    btnDuplicateView = null;
    btnMergeView.setOnClickListener(null);
    btnMergeView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    rootView.setOnTouchListener(null);
    rootView = null;
  }
}
