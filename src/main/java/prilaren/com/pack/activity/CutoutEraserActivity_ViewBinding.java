/*
 * Ties a CutoutEraserActivity to the views of its inflated layout. The constructor looks up each
 * id in the source view, casts it where the activity keeps a typed field and stores it there. For
 * the clickable ids it also installs a debouncing listener that forwards to the activity's single
 * onClick method, and it keeps each of those views in a field of its own. unbind() reverses both
 * steps: it nulls the activity's fields first and then detaches each listener, so the constructor
 * must have completed before unbind() is called.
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
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchPointView;

/**
 * ButterKnife binding for CutoutEraserActivity: finds its views in the inflated layout and routes
 * their clicks to onClick. unbind() clears both and may run only once.
 */
public class CutoutEraserActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind() reads it and then sets it to null, and that null is what makes a
   * second call fail.
   */
  private CutoutEraserActivity target;

  /**
   * This and the following View fields hold the clickable views only so that unbind() can remove
   * their listeners; nothing else reads them.
   */
  private View ivEditEyeView;

  private View ivSmartSwitchView;

  private View backBtnView;

  private View doneBtnView;

  private View restoreBtnView;

  private View eraseBtnView;

  private View autoBtnView;

  private View rlAutoHintView;

  /**
   * ivRedo, ivUndo, eraseSettingBtn and ivSettingDone have no field on the activity, so these four
   * entries are the only references this binding keeps to them.
   */
  private View ivRedoView;

  private View ivUndoView;

  private View eraseSettingBtnView;

  private View ivSettingDoneView;

  /**
   * Searches the window's decor view, which holds these ids only after the activity has set its
   * content view; an id missing at that point makes a lookup throw.
   */
  @UiThread
  public CutoutEraserActivity_ViewBinding(CutoutEraserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. Utils throws IllegalStateException naming the quoted field or method
   * when the id is absent from source or the view is not of the requested class, so the layout and
   * these ids must stay in step.
   */
  @UiThread
  public CutoutEraserActivity_ViewBinding(final CutoutEraserActivity target, View source) {
    // Stored first so that unbind() can reach the activity. The click lambdas use the final
    // parameter, not this field.
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    // Reused for each clickable id. The view is found once, cast for the typed field when the
    // activity has one, kept for unbind() and given its listener, all before the next id
    // overwrites the variable.
    View view;
    view = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onClick'");
    target.ivEditEye = Utils.castView(view, R.id.ivEditEye, "field 'ivEditEye'", ImageView.class);
    ivEditEyeView = view;
    // DebouncingOnClickListener drops a click that arrives before its posted re-enable has run.
    // That flag is shared by every debouncing listener, so two quick taps, even on different
    // buttons, reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same onClick with the clicked view, so onClick has to
        // tell the views apart by that argument.
        target.onClick(p0);
      }
    });
    // ivCompare is only stored; this binding sets no listener on it.
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch' and method 'onClick'");
    target.ivSmartSwitch = Utils.castView(view, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
    ivSmartSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = Utils.castView(view, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    target.eraseBtn = Utils.castView(view, R.id.eraseBtn, "field 'eraseBtn'", ImageView.class);
    eraseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.autoBtn, "field 'autoBtn' and method 'onClick'");
    target.autoBtn = Utils.castView(view, R.id.autoBtn, "field 'autoBtn'", ImageView.class);
    autoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    // The four SeekBars are stored without listeners; whatever reacts to them is set up outside
    // this binding.
    target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.rlAutoHint, "field 'rlAutoHint' and method 'onClick'");
    target.rlAutoHint = Utils.castView(view, R.id.rlAutoHint, "field 'rlAutoHint'", RelativeLayout.class);
    rlAutoHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.settingContainer = Utils.findRequiredViewAsType(source, R.id.settingContainer, "field 'settingContainer'", RelativeLayout.class);
    // From here on the description names only the method. Each view gets a listener and is kept
    // for unbind(), but the activity receives no field for it.
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eraseSettingBtn, "method 'onClick'");
    eraseSettingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSettingDone, "method 'onClick'");
    ivSettingDoneView = view;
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
    CutoutEraserActivity target = this.target;
    // A second call finds target null and throws before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigned is nulled, so the activity no longer holds the views
    // after unbinding.
    target.container = null;
    target.imageView = null;
    target.backImageView = null;
    target.surfaceView = null;
    target.touchPointView = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.ivEditEye = null;
    target.ivCompare = null;
    target.ivSmartSwitch = null;
    target.tabContent = null;
    target.mainContainer = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.backBtn = null;
    target.doneBtn = null;
    target.restoreBtn = null;
    target.eraseBtn = null;
    target.autoBtn = null;
    target.eraseTextView = null;
    target.restoreTextView = null;
    target.opacitySeekBar = null;
    target.offsetSeekBar = null;
    target.radiusSeekBar = null;
    target.hardnessSeekBar = null;
    target.rlAutoHint = null;
    target.settingContainer = null;

    // Listeners are detached only here. Each saved view is then dropped, which leaves this binding
    // with no reference to the layout.
    ivEditEyeView.setOnClickListener(null);
    ivEditEyeView = null;
    ivSmartSwitchView.setOnClickListener(null);
    ivSmartSwitchView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
    eraseBtnView.setOnClickListener(null);
    eraseBtnView = null;
    autoBtnView.setOnClickListener(null);
    autoBtnView = null;
    rlAutoHintView.setOnClickListener(null);
    rlAutoHintView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    eraseSettingBtnView.setOnClickListener(null);
    eraseSettingBtnView = null;
    ivSettingDoneView.setOnClickListener(null);
    ivSettingDoneView = null;
  }
}
