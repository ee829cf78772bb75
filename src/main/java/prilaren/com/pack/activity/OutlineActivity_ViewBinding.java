/*
 * Wires an OutlineActivity to the views of an inflated layout. The constructor looks up each view
 * by id, casts it to the field's type and assigns it into the activity. It also gives the back and
 * done buttons click handlers that forward to the activity's onViewClicked. unbind reverses this:
 * it clears every assigned field, detaches both click handlers, and may succeed only once per
 * binding.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import prilaren.com.pack.view.MyImageView;

public class OutlineActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private OutlineActivity target;

  /**
   * Kept only so unbind can remove the click listener from the back button; doneBtnView serves the
   * same purpose for the done button.
   */
  private View backBtnView;

  private View doneBtnView;

  @UiThread
  public OutlineActivity_ViewBinding(final OutlineActivity target, View source) {
    this.target = target;

    View view;
    // The looked-up view is used both for the field and for the listener, so the stored
    // backBtnView is the same object the activity holds.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onViewClicked'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    this.backBtnView = view;
    // Back and done both route to the single onViewClicked, which must tell them apart by the view
    // it receives. The debouncing listener collapses rapid repeated taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onViewClicked'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    this.doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views are bound to fields only, with no listeners.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.outlineSeekBar = Utils.findRequiredViewAsType(source, R.id.outlineSeekBar, "field 'outlineSeekBar'", SeekBar.class);
    target.ivStrokePicker = Utils.findRequiredViewAsType(source, R.id.ivStrokePicker, "field 'ivStrokePicker'", ImageView.class);
    target.ivStrokePanel = Utils.findRequiredViewAsType(source, R.id.ivStrokePanel, "field 'ivStrokePanel'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.llStableLeft = Utils.findRequiredViewAsType(source, R.id.llStableLeft, "field 'llStableLeft'", LinearLayout.class);
    target.llStrokeRightColor = Utils.findRequiredViewAsType(source, R.id.llStrokeRightColor, "field 'llStrokeRightColor'", LinearLayout.class);
    target.llStrokeLeftColor = Utils.findRequiredViewAsType(source, R.id.llStrokeLeftColor, "field 'llStrokeLeftColor'", LinearLayout.class);
    target.rlOutline = Utils.findRequiredViewAsType(source, R.id.rlOutline, "field 'rlOutline'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.rlBottomSub = Utils.findRequiredViewAsType(source, R.id.rlBottomSub, "field 'rlBottomSub'", RelativeLayout.class);
    target.subBackBtn = Utils.findRequiredViewAsType(source, R.id.subBackBtn, "field 'subBackBtn'", ImageView.class);
    target.subDoneBtn = Utils.findRequiredViewAsType(source, R.id.subDoneBtn, "field 'subDoneBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutlineActivity target = this.target;
    // Clearing target before the fields makes any later unbind call fail here instead of writing
    // into an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views, so the activity no longer
    // keeps them after the layout is torn down.
    target.backBtn = null;
    target.doneBtn = null;
    target.topLayout = null;
    target.backImageView = null;
    target.textureView = null;
    target.tabContent = null;
    target.container = null;
    target.outlineSeekBar = null;
    target.ivStrokePicker = null;
    target.ivStrokePanel = null;
    target.scrollView = null;
    target.llStableLeft = null;
    target.llStrokeRightColor = null;
    target.llStrokeLeftColor = null;
    target.rlOutline = null;
    target.bottomLayout = null;
    target.mainContainer = null;
    target.rlPickerHint = null;
    target.tvMovePickHint = null;
    target.ivMovePickColor = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.rlBottomSub = null;
    target.subBackBtn = null;
    target.subDoneBtn = null;

    // Listeners are detached from the stored views because each view holds its anonymous listener,
    // and that listener captures target.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
