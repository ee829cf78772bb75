/*
 * Connects AgingActivity to its layout. The two-argument constructor looks up each required view
 * by id, stores it on the activity's fields after a type check, and wraps the clicks of nine views
 * in a DebouncingOnClickListener that forwards to onViewClicked. The private View fields keep
 * those nine clickable views so that unbind can detach their listeners after it nulls the
 * activity's fields. Construct it on the UI thread once the layout is in place, and call unbind
 * once when the activity is done with its views.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;

/**
 * ButterKnife binding for AgingActivity: finds its views in the inflated layout and routes their
 * clicks to onViewClicked. unbind() clears both and may run only once.
 */
public class AgingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here is how unbind detects a second call.
   */
  private AgingActivity target;

  /**
   * Each of these nine fields keeps a clicked view only so that unbind can remove its listener;
   * ivSetting, ivSettingDone, ivUndo, ivRedo and tvNext have no field on the activity, so these
   * are their only references here.
   */
  private View ivEditEyeView;

  private View ivCompareView;

  private View ivBackView;

  private View ivDoneView;

  private View ivSettingView;

  private View ivSettingDoneView;

  private View ivUndoView;

  private View ivRedoView;

  private View viewTvNext;

  @UiThread
  public AgingActivity_ViewBinding(AgingActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgingActivity_ViewBinding(final AgingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent, so a layout that drops
    // the view fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onViewClicked'");
    // castView checks the found view against ImageView and throws with the field description if it
    // has another class.
    target.ivEditEye = Utils.castView(view, R.id.ivEditEye, "field 'ivEditEye'", ImageView.class);
    ivEditEyeView = view;
    // Repeated quick taps are debounced before reaching onViewClicked; all nine listeners hand the
    // tapped view in as p0 to that one method, which must tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and type-checked in a single call.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    view = Utils.findRequiredView(source, R.id.ivCompare, "field 'ivCompare' and method 'onViewClicked'");
    target.ivCompare = Utils.castView(view, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    ivCompareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.intensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensitySeekBar, "field 'intensitySeekBar'", SeekBar.class);
    target.rlSetting = Utils.findRequiredViewAsType(source, R.id.rlSetting, "field 'rlSetting'", RelativeLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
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
    // textureView is checked against the app's VideoTextureView, so a plain TextureView under this
    // id would fail.
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.scaleSeekBar = Utils.findRequiredViewAsType(source, R.id.scaleSeekBar, "field 'scaleSeekBar'", SeekBar.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    // Only a method is bound for ivSetting: the view is kept here for unbind but never assigned to
    // the activity.
    view = Utils.findRequiredView(source, R.id.ivSetting, "method 'onViewClicked'");
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSettingDone, "method 'onViewClicked'");
    ivSettingDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onViewClicked'");
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onViewClicked'");
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNext, "method 'onViewClicked'");
    viewTvNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat call fail with the IllegalStateException above rather
    // than a NullPointerException on the cleared view fields below.
    this.target = null;

    // All sixteen fields the constructor set are nulled, so the activity drops its hold on the
    // layout and any code reading them afterwards sees null.
    target.ivEditEye = null;
    target.mainContainer = null;
    target.container = null;
    target.backImageView = null;
    target.ivCompare = null;
    target.intensitySeekBar = null;
    target.rlSetting = null;
    target.rvList = null;
    target.topLayout = null;
    target.ivBack = null;
    target.ivDone = null;
    target.textureView = null;
    target.imageView = null;
    target.tabContent = null;
    target.scaleSeekBar = null;
    target.bottomLayout = null;

    // Listeners come off before each view is dropped, because every anonymous listener captures
    // the activity and would keep it reachable through the view.
    ivEditEyeView.setOnClickListener(null);
    ivEditEyeView = null;
    ivCompareView.setOnClickListener(null);
    ivCompareView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    ivSettingDoneView.setOnClickListener(null);
    ivSettingDoneView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    viewTvNext.setOnClickListener(null);
    viewTvNext = null;
  }
}
