/*
 * Looks up the views of a PerspectiveActivity layout by id, stores them in the activity's fields,
 * and wires eight clickable views to the activity's single onClick handler. The constructor must
 * run on the UI thread after the layout is inflated. Every lookup is required and fails if an id
 * is missing or the view has another type. References to the clickable views are kept here so that
 * unbind can later detach their listeners and clear both the activity's fields and its own, after
 * which the binding cannot be reused.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchGuidelineView;

public class PerspectiveActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null, which also marks the binding as
   * cleared.
   */
  private PerspectiveActivity target;

  /**
   * Each clickable view is kept here, including undo and redo which have no activity field, so
   * unbind can remove its listener.
   */
  private View backBtnView;
  private View doneBtnView;
  private View autoBtnView;
  private View blackBtnView;
  private View whiteBtnView;
  private View transparentBtnView;
  private View undoBtnView;
  private View redoBtnView;

  /**
   * Binds in the order written; the first lookup that fails throws and leaves the activity's
   * fields partly assigned.
   */
  @UiThread
  public PerspectiveActivity_ViewBinding(PerspectiveActivity target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the exception message raised when R.id.backBtn is absent
    // from source; castView then checks that the found view is an ImageView.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // The debouncing wrapper ignores further clicks until the main thread has processed the
    // previous one, so a quick double tap reaches target.onClick once; the activity tells buttons
    // apart by clickedView's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views without a click handler are looked up and cast in one step.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.rlHint = Utils.findRequiredViewAsType(source, R.id.rlHint, "field 'rlHint'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    // The layout must declare these ids with the app's own MyImageView and TouchGuidelineView
    // classes, or the typed lookup throws.
    target.touchView = Utils.findRequiredViewAsType(source, R.id.touchView, "field 'touchView'", TouchGuidelineView.class);
    view = Utils.findRequiredView(source, R.id.autoBtn, "field 'autoBtn' and method 'onClick'");
    target.autoBtn = Utils.castView(view, R.id.autoBtn, "field 'autoBtn'", ImageView.class);
    autoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.autoSelect = Utils.findRequiredViewAsType(source, R.id.autoSelect, "field 'autoSelect'", ImageView.class);
    target.autoTextView = Utils.findRequiredViewAsType(source, R.id.autoTextView, "field 'autoTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.blackBtn, "field 'blackBtn' and method 'onClick'");
    target.blackBtn = Utils.castView(view, R.id.blackBtn, "field 'blackBtn'", ImageView.class);
    blackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.blackSelect = Utils.findRequiredViewAsType(source, R.id.blackSelect, "field 'blackSelect'", ImageView.class);
    target.blackTextView = Utils.findRequiredViewAsType(source, R.id.blackTextView, "field 'blackTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.whiteBtn, "field 'whiteBtn' and method 'onClick'");
    target.whiteBtn = Utils.castView(view, R.id.whiteBtn, "field 'whiteBtn'", ImageView.class);
    whiteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.whiteSelect = Utils.findRequiredViewAsType(source, R.id.whiteSelect, "field 'whiteSelect'", ImageView.class);
    target.whiteTextView = Utils.findRequiredViewAsType(source, R.id.whiteTextView, "field 'whiteTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.transparentBtn, "field 'transparentBtn' and method 'onClick'");
    target.transparentBtn = Utils.castView(view, R.id.transparentBtn, "field 'transparentBtn'", ImageView.class);
    transparentBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.transparentTextView = Utils.findRequiredViewAsType(source, R.id.transparentTextView, "field 'transparentTextView'", TextView.class);
    target.transparentSelect = Utils.findRequiredViewAsType(source, R.id.transparentSelect, "field 'transparentSelect'", ImageView.class);
    // Undo and redo are bound for clicks only; the activity gets no field for them, so only this
    // binding holds their views.
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    undoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    redoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Releases the activity's view references and every listener set in the constructor; it may be
   * called only once.
   */
  @Override
  @CallSuper
  public void unbind() {
    PerspectiveActivity target = this.target;
    // Reading target into a local first lets this check detect a second call, which throws instead
    // of touching the already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's hold on the view tree; any later use of them in the
    // activity sees null.
    target.backBtn = null;
    target.doneBtn = null;
    target.topLayout = null;
    target.rlHint = null;
    target.container = null;
    target.tabContent = null;
    target.mainContainer = null;
    target.backImageView = null;
    target.touchView = null;
    target.autoBtn = null;
    target.autoSelect = null;
    target.autoTextView = null;
    target.blackBtn = null;
    target.blackSelect = null;
    target.blackTextView = null;
    target.whiteBtn = null;
    target.whiteSelect = null;
    target.whiteTextView = null;
    target.transparentBtn = null;
    target.transparentTextView = null;
    target.transparentSelect = null;

    // Removing each listener breaks the anonymous listener's reference to target, so views that
    // outlive this binding no longer call into the activity.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    autoBtnView.setOnClickListener(null);
    autoBtnView = null;
    blackBtnView.setOnClickListener(null);
    blackBtnView = null;
    whiteBtnView.setOnClickListener(null);
    whiteBtnView = null;
    transparentBtnView.setOnClickListener(null);
    transparentBtnView = null;
    undoBtnView.setOnClickListener(null);
    undoBtnView = null;
    redoBtnView.setOnClickListener(null);
    redoBtnView = null;
  }
}
