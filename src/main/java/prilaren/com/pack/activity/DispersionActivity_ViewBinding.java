/*
 * Connects a DispersionActivity to the views of its inflated layout and sends their clicks back to
 * it. The constructor looks up each view by resource id under the given root and casts it where a
 * typed field needs it. It writes the view into the activity's field and attaches a debouncing
 * listener that forwards each click to the activity's single onClick(View). Each clickable view is
 * also kept in a private field, because several of them (back, help, the tool and shard buttons)
 * have no field on the activity. unbind() reverses this and must run at most once, after the
 * constructor.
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
import prilaren.com.pack.view.CircleView;
import prilaren.com.pack.view.TouchEventDispersionView;

public class DispersionActivity_ViewBinding implements Unbinder {
  /**
   * The binding's only link to the activity; the click listeners below capture the constructor's
   * final parameter instead, so clearing this field alone does not release them.
   */
  private DispersionActivity target;

  /**
   * Each private View field keeps a clickable view found in the constructor, so unbind() can
   * detach its listener later, even when the activity holds no reference to that view.
   */
  private View doneBtn;

  private View ivSmartSwitch;

  private View backBtn;

  private View ivHelp;

  private View stretchBtn;

  private View shardsBtn;

  private View sizeBtn;

  private View ivRedo;

  private View ivUndo;

  private View fadeBtn;

  private View brushBtn;

  private View ivErase;

  private View shardBtn1;

  private View shardBtn2;

  private View shardBtn3;

  private View shardBtn4;

  private View shardBtn5;

  /**
   * Must run on the UI thread, as the annotation states. Every lookup is required: if source lacks
   * one of the ids, ButterKnife's Utils throws, using the quoted description in the message. The
   * layout must therefore contain all of them, and a view of the wrong class fails the same way.
   */
  @UiThread
  public DispersionActivity_ViewBinding(final DispersionActivity target, View source) {
    this.target = target;

    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventDispersionView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.tvSeek = Utils.findRequiredViewAsType(source, R.id.tvSeek, "field 'tvSeek'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    // One local variable is reused for each clickable view; it is copied into the matching private
    // field before the next lookup overwrites it.
    View view;
    // doneBtn is both an activity field and a click source, so it is looked up untyped first, cast
    // to ImageView for the activity, and kept untyped in the private field for unbind().
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtn = view;
    // DebouncingOnClickListener drops a click that follows another debounced click too quickly and
    // otherwise calls doClick, which hands the clicked view to onClick; the activity tells the
    // buttons apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The activity types these two fields as plain View, so the untyped lookup needs no cast.
    target.shardsContainer = Utils.findRequiredView(source, R.id.shardsContainer, "field 'shardsContainer'");
    target.seekContainer = Utils.findRequiredView(source, R.id.seekContainer, "field 'seekContainer'");
    view = Utils.findRequiredView(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch' and method 'onClick'");
    target.ivSmartSwitch = Utils.castView(view, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
    ivSmartSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.smallCircle = Utils.findRequiredViewAsType(source, R.id.smallCircle, "field 'smallCircle'", CircleView.class);
    target.bigCircle = Utils.findRequiredViewAsType(source, R.id.bigCircle, "field 'bigCircle'", CircleView.class);
    target.bigHelpView = Utils.findRequiredView(source, R.id.bigHelpView, "field 'bigHelpView'");
    // backBtn is only a click source: no activity field is set, and the private field below is the
    // only reference the binding keeps.
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'onClick'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHelp, "method 'onClick'");
    ivHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stretchBtn, "method 'onClick'");
    stretchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shardsBtn, "method 'onClick'");
    shardsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sizeBtn, "method 'onClick'");
    sizeBtn = view;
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
    view = Utils.findRequiredView(source, R.id.fadeBtn, "method 'onClick'");
    fadeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brushBtn, "method 'onClick'");
    brushBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivErase, "method 'onClick'");
    ivErase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each of the five shard buttons gets its own listener, but all of them reach the same
    // onClick, so which shard was picked comes only from the clicked view.
    view = Utils.findRequiredView(source, R.id.shardBtn1, "method 'onClick'");
    shardBtn1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shardBtn2, "method 'onClick'");
    shardBtn2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shardBtn3, "method 'onClick'");
    shardBtn3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shardBtn4, "method 'onClick'");
    shardBtn4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shardBtn5, "method 'onClick'");
    shardBtn5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Builds a list in argument order, dropping null entries. Every lookup above is required, so
    // none can be null and the list always has five items: index 0 is shardSelect1 and index 4 is
    // shardSelect5.
    target.shardSelectLists = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.shardSelect1, "field 'shardSelectLists'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.shardSelect2, "field 'shardSelectLists'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.shardSelect3, "field 'shardSelectLists'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.shardSelect4, "field 'shardSelectLists'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.shardSelect5, "field 'shardSelectLists'", ImageView.class));
    // ivList and tvList share one order (shards, stretch, size, fade), so index 2 in both lists
    // refers to the size tab's image and its text.
    target.ivList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.shardsSelect, "field 'ivList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.stretchSelect, "field 'ivList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.sizeSelect, "field 'ivList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.fadeSelect, "field 'ivList'", ImageView.class));
    target.tvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.shardsTextView, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.stretchTextView, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.sizeTextView, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.fadeTextView, "field 'tvList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    DispersionActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice. target is
    // nulled before any other step, so a retry after a failure part-way through also throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields stops it from holding on to views of a layout it no
    // longer uses.
    target.surfaceView = null;
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.touchPointView = null;
    target.seekBar = null;
    target.tvSeek = null;
    target.tvProgress = null;
    target.doneBtn = null;
    target.shardsContainer = null;
    target.seekContainer = null;
    target.ivSmartSwitch = null;
    target.smallCircle = null;
    target.bigCircle = null;
    target.bigHelpView = null;
    target.shardSelectLists = null;
    target.ivList = null;
    target.tvList = null;

    // Each listener is an anonymous object holding the activity, so it is removed from its view
    // before the private reference is dropped. Within each pair the order matters, because the
    // field is the only way left to reach that view.
    doneBtn.setOnClickListener(null);
    doneBtn = null;
    ivSmartSwitch.setOnClickListener(null);
    ivSmartSwitch = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    ivHelp.setOnClickListener(null);
    ivHelp = null;
    stretchBtn.setOnClickListener(null);
    stretchBtn = null;
    shardsBtn.setOnClickListener(null);
    shardsBtn = null;
    sizeBtn.setOnClickListener(null);
    sizeBtn = null;
    ivRedo.setOnClickListener(null);
    ivRedo = null;
    ivUndo.setOnClickListener(null);
    ivUndo = null;
    fadeBtn.setOnClickListener(null);
    fadeBtn = null;
    brushBtn.setOnClickListener(null);
    brushBtn = null;
    ivErase.setOnClickListener(null);
    ivErase = null;
    shardBtn1.setOnClickListener(null);
    shardBtn1 = null;
    shardBtn2.setOnClickListener(null);
    shardBtn2 = null;
    shardBtn3.setOnClickListener(null);
    shardBtn3 = null;
    shardBtn4.setOnClickListener(null);
    shardBtn4 = null;
    shardBtn5.setOnClickListener(null);
    shardBtn5 = null;
  }
}
