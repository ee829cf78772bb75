/*
 * Binds CutoutActivity's fields to the views in its layout and sends clicks on five image views to
 * its onViewClicked. The constructor looks up each view by ID under a root view, and for each
 * clickable one it also keeps the view in a private field of this binding. unbind() nulls the
 * activity's fields, then detaches those five listeners, and throws if called twice.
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
import com.felipecsl.gifimageview.library.GifImageView;

import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchCutoutRenderView;
import prilaren.com.pack.view.TouchCutoutView;

/**
 * ButterKnife binding for CutoutActivity: finds its views in the inflated layout and routes their
 * clicks to onViewClicked. unbind() clears both and may run only once.
 */
public class CutoutActivity_ViewBinding implements Unbinder {
  /**
   * The target activity. It is nulled first in unbind(), and that null makes a second unbind()
   * throw.
   */
  private CutoutActivity target;

  /**
   * Each of these five fields holds a view that is also an activity field and has a click
   * listener. They are kept only so unbind() can remove that listener.
   */
  private View ivBackView;

  private View ivHelpView;

  private View ivUndoView;

  private View ivRedoView;

  private View ivDoneView;

  /**
   * Uses the window's decor view as the root, so the activity's content view must be set before
   * this runs.
   */
  @UiThread
  public CutoutActivity_ViewBinding(CutoutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CutoutActivity_ViewBinding(final CutoutActivity target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    View view;
    // The view is found once as a plain View, then cast to ImageView for the field, so one lookup
    // serves both the field and the listener. A wrong class throws an IllegalStateException that
    // names ivBack.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // All five listeners pass the clicked view to onViewClicked, which must tell them apart. The
    // debouncing base class drops a click that arrives before the previous click's re-enable has
    // been posted to the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivHelp, "field 'ivHelp' and method 'onViewClicked'");
    target.ivHelp = Utils.castView(view, R.id.ivHelp, "field 'ivHelp'", ImageView.class);
    ivHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onViewClicked'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onViewClicked'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onViewClicked'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.touchRenderView = Utils.findRequiredViewAsType(source, R.id.touchRenderView, "field 'touchRenderView'", TouchCutoutRenderView.class);
    // The field touchCutoutView is bound to the view with ID touchSelectView. Renaming one of them
    // in the layout or the activity does not rename the other.
    target.touchCutoutView = Utils.findRequiredViewAsType(source, R.id.touchSelectView, "field 'touchCutoutView'", TouchCutoutView.class);
    // ivGif must be a GifImageView in the layout, or the typed lookup throws.
    target.ivGif = Utils.findRequiredViewAsType(source, R.id.ivGif, "field 'ivGif'", GifImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Takes a local copy, then nulls the field before clearing, so a repeat call throws instead of
    // clearing twice.
    CutoutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.topBar = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivHelp = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.ivDone = null;
    target.tabContent = null;
    target.container = null;
    target.imageView = null;
    target.touchRenderView = null;
    target.touchCutoutView = null;
    target.ivGif = null;

    // Listeners are detached after the fields are cleared. The kept views are non-null because the
    // constructor either set all five or threw.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivHelpView.setOnClickListener(null);
    ivHelpView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
  }
}
