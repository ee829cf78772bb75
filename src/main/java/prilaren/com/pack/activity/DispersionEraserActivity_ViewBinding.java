/*
 * Connects a DispersionEraserActivity to its layout's views and sends their clicks to the
 * activity. The constructor finds each view by id under the given root and writes typed views into
 * the activity's fields. It gives eleven clickable views a debouncing listener that calls the
 * activity's onClick(View). Those clickable views are also kept in private fields, since five of
 * them (help, erase settings, settings done, redo, undo) have no activity field. unbind() must
 * follow the constructor and run once; it nulls the activity fields and detaches each listener.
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

public class DispersionEraserActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null here means the bindings are already gone.
   */
  private DispersionEraserActivity target;

  /**
   * Untyped copies of the clickable views, kept only so unbind() can remove their listeners.
   */
  private View backBtn;

  private View doneBtn;

  private View eraseBtn;

  private View restoreBtn;

  private View reverseBtn;

  private View ivSmartSwitch;

  private View ivHelp;

  private View eraseSettingBtn;

  private View ivSettingDone;

  private View ivRedo;

  private View ivUndo;

  /**
   * Runs on the UI thread. Any id missing from source, or bound to a view of another class, makes
   * the lookup throw with the quoted description, so this layout must hold every id below.
   */
  @UiThread
  public DispersionEraserActivity_ViewBinding(final DispersionEraserActivity target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    View view;
    // A clickable view that also has an activity field is found untyped, cast to ImageView for the
    // activity, and stored untyped here. The same three steps repeat for done, erase, restore,
    // reverse and smart switch.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtn = view;
    // The listener ignores a click arriving too soon after a previous debounced click. Any other
    // click goes to onClick with the clicked view, which is how the activity tells the buttons
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click handling are only found, cast and assigned; the binding keeps no
    // reference of its own to them.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    target.eraseBtn = Utils.castView(view, R.id.eraseBtn, "field 'eraseBtn'", ImageView.class);
    eraseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = Utils.castView(view, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    restoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reverseBtn, "field 'reverseBtn' and method 'onClick'");
    target.reverseBtn = Utils.castView(view, R.id.reverseBtn, "field 'reverseBtn'", ImageView.class);
    reverseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.reverseTextView = Utils.findRequiredViewAsType(source, R.id.reverseTextView, "field 'reverseTextView'", TextView.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
    // radiusView, offsetBigView and offsetSmallView are all cast to CircleColorView; a view of a
    // different class at any of these ids makes the constructor throw here.
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    view = Utils.findRequiredView(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch' and method 'onClick'");
    target.ivSmartSwitch = Utils.castView(view, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
    ivSmartSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.settingContainer = Utils.findRequiredViewAsType(source, R.id.settingContainer, "field 'settingContainer'", RelativeLayout.class);
    target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    target.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
    // From here on the clickable views have no activity field: help, erase settings, settings
    // done, redo and undo are reachable only through their listeners and these private fields.
    view = Utils.findRequiredView(source, R.id.ivHelp, "method 'onClick'");
    ivHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eraseSettingBtn, "method 'onClick'");
    eraseSettingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSettingDone, "method 'onClick'");
    ivSettingDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    ivRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    ivUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called after the constructor and only once; a subclass that overrides it must call
   * this version too.
   */
  @Override
  @CallSuper
  public void unbind() {
    DispersionEraserActivity target = this.target;
    // target is read and nulled first, so a second call throws rather than touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity field set in the constructor is cleared, so the activity keeps no views after
    // unbinding.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.backBtn = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.touchPointView = null;
    target.imageView = null;
    target.surfaceView = null;
    target.ivCompare = null;
    target.doneBtn = null;
    target.radiusSeekBar = null;
    target.eraseBtn = null;
    target.eraseTextView = null;
    target.restoreBtn = null;
    target.restoreTextView = null;
    target.reverseBtn = null;
    target.reverseTextView = null;
    target.offsetSeekBar = null;
    target.radiusContainer = null;
    target.radiusView = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.ivSmartSwitch = null;
    target.settingContainer = null;
    target.opacitySeekBar = null;
    target.hardnessSeekBar = null;

    // Each listener captures the activity, so it is detached from its view before the binding
    // drops its own reference to that view.
    backBtn.setOnClickListener(null);
    backBtn = null;
    doneBtn.setOnClickListener(null);
    doneBtn = null;
    eraseBtn.setOnClickListener(null);
    eraseBtn = null;
    restoreBtn.setOnClickListener(null);
    restoreBtn = null;
    reverseBtn.setOnClickListener(null);
    reverseBtn = null;
    ivSmartSwitch.setOnClickListener(null);
    ivSmartSwitch = null;
    ivHelp.setOnClickListener(null);
    ivHelp = null;
    eraseSettingBtn.setOnClickListener(null);
    eraseSettingBtn = null;
    ivSettingDone.setOnClickListener(null);
    ivSettingDone = null;
    ivRedo.setOnClickListener(null);
    ivRedo = null;
    ivUndo.setOnClickListener(null);
    ivUndo = null;
  }
}
