/*
 * Binds BlurEraserActivity's fields to the views in its layout and sends clicks on eleven views to
 * its onClick. The constructor first fills every activity field by ID under a root view. It then
 * looks up each click source again, attaches a debouncing listener, and keeps that view in a
 * private field of this binding. unbind() reverses both steps: it nulls the activity's fields,
 * then removes each listener through the kept view, and it throws if run a second time.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * ButterKnife binding for BlurEraserActivity: finds its views in the inflated layout and routes
 * their clicks to onClick. unbind() clears both and may run only once.
 */
public class BlurEraserActivity_ViewBinding implements Unbinder {
  /**
   * The target activity. It is set in the constructor and nulled as the first step of unbind(),
   * which uses that null to reject a repeat call.
   */
  private BlurEraserActivity target;

  /**
   * The view fields below keep each click source only so unbind() can detach its listener. Some of
   * them, such as viewBackBtn, refer to the same widget as an activity field.
   */
  private View viewBackBtn;

  private View viewIvHelp;

  private View viewDoneBtn;

  private View viewEraseBtn;

  private View viewRestoreBtn;

  private View viewReverseBtn;

  private View viewIvRedo;

  private View viewIvUndo;

  private View viewAutoBtn;

  private View viewEraseSettingBtn;

  private View viewIvSmartSwitch;

  /**
   * Uses the window's decor view as the root, so each ID is searched across the whole window. The
   * activity's content view must already be set, or every required lookup fails.
   */
  @UiThread
  public BlurEraserActivity_ViewBinding(BlurEraserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing ID or a mismatched class throws an IllegalStateException that names the field or
   * method. The constructor then never completes, so no half-built binding exists for unbind() to
   * see.
   */
  @UiThread
  public BlurEraserActivity_ViewBinding(final BlurEraserActivity target, View source) {
    this.target = target;

    // The first block only assigns fields, with no listeners. The typed lookups check each class:
    // offsetBigView, offsetSmallView and radiusView must be CircleColorView, and imageView and
    // backImageView must be MyImageView, or binding throws.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleColorView.class);
    // eraseBtn, restoreBtn, reverseBtn, backBtn, doneBtn and ivSmartSwitch are bound here as
    // fields and looked up again below as click sources. Both lookups use the same ID, so the
    // field and the listener refer to one widget.
    target.eraseBtn = Utils.findRequiredViewAsType(source, R.id.eraseBtn, "field 'eraseBtn'", ImageView.class);
    target.restoreBtn = Utils.findRequiredViewAsType(source, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    target.reverseBtn = Utils.findRequiredViewAsType(source, R.id.reverseBtn, "field 'reverseBtn'", ImageView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backBtn'", ImageView.class);
    // ivCompare and ivAutoHint are fields only; this binding attaches no listener to them.
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.doneBtn = Utils.findRequiredViewAsType(source, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.reverseTextView = Utils.findRequiredViewAsType(source, R.id.reverseTextView, "field 'reverseTextView'", TextView.class);
    target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    target.ivSmartSwitch = Utils.findRequiredViewAsType(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
    target.ivAutoHint = Utils.findRequiredViewAsType(source, R.id.ivAutoHint, "field 'ivAutoHint'", ImageView.class);
    // In the second block, each click source is found by ID alone, as a plain View, so its class
    // is not checked here. The description names only the method for the error message.
    View view;
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'onClick'");
    viewBackBtn = view;
    // Every listener passes the clicked view to the same onClick, which must branch on the view or
    // its ID. DebouncingOnClickListener drops a click that arrives before the previous click's
    // re-enable has been posted to the main thread, so a double tap on undo counts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ivHelp, ivRedo, ivUndo, autoBtn and eraseSettingBtn are click sources only. No activity
    // field refers to them, so the binding's fields are their only reference.
    view = Utils.findRequiredView(source, R.id.ivHelp, "method 'onClick'");
    viewIvHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doneBtn, "method 'onClick'");
    viewDoneBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eraseBtn, "method 'onClick'");
    viewEraseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreBtn, "method 'onClick'");
    viewRestoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reverseBtn, "method 'onClick'");
    viewReverseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    viewIvRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    viewIvUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.autoBtn, "method 'onClick'");
    viewAutoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eraseSettingBtn, "method 'onClick'");
    viewEraseSettingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSmartSwitch, "method 'onClick'");
    viewIvSmartSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Takes a local copy, then nulls the field before clearing anything. A second call therefore
    // throws at the null check rather than calling methods on the views it already set to null.
    BlurEraserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all twenty-six activity fields the constructor set, in the same order, so the
    // activity no longer holds the views.
    target.container = null;
    target.surfaceView = null;
    target.backImageView = null;
    target.imageView = null;
    target.touchPointView = null;
    target.offsetBigView = null;
    target.eraseBtn = null;
    target.restoreBtn = null;
    target.reverseBtn = null;
    target.offsetSmallView = null;
    target.mainContainer = null;
    target.topLayout = null;
    target.backBtn = null;
    target.ivCompare = null;
    target.doneBtn = null;
    target.bottomLayout = null;
    target.tabContent = null;
    target.radiusSeekBar = null;
    target.offsetSeekBar = null;
    target.eraseTextView = null;
    target.restoreTextView = null;
    target.reverseTextView = null;
    target.radiusContainer = null;
    target.radiusView = null;
    target.ivSmartSwitch = null;
    target.ivAutoHint = null;

    // Then detaches the eleven listeners, which also drops each view's reference to the activity
    // through its anonymous listener. None of the kept fields is null here, because the
    // constructor either set every one or threw.
    viewBackBtn.setOnClickListener(null);
    viewBackBtn = null;
    viewIvHelp.setOnClickListener(null);
    viewIvHelp = null;
    viewDoneBtn.setOnClickListener(null);
    viewDoneBtn = null;
    viewEraseBtn.setOnClickListener(null);
    viewEraseBtn = null;
    viewRestoreBtn.setOnClickListener(null);
    viewRestoreBtn = null;
    viewReverseBtn.setOnClickListener(null);
    viewReverseBtn = null;
    viewIvRedo.setOnClickListener(null);
    viewIvRedo = null;
    viewIvUndo.setOnClickListener(null);
    viewIvUndo = null;
    viewAutoBtn.setOnClickListener(null);
    viewAutoBtn = null;
    viewEraseSettingBtn.setOnClickListener(null);
    viewEraseSettingBtn = null;
    viewIvSmartSwitch.setOnClickListener(null);
    viewIvSmartSwitch = null;
  }
}
