/*
 * Finds the shadow editor's views under a root view, stores them into ShadowActivity's fields, and
 * later clears them again. The constructor resolves each id under source, checks its type and
 * assigns the matching target field. The back and done buttons also get click listeners that
 * forward to the activity's onViewClicked. Those two views are kept here so unbind can detach
 * their listeners. unbind may run once per binding; a second call throws.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.NumberSeekBar;

public class ShadowActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a null value marks a binding that has already
   * been cleared.
   */
  private ShadowActivity target;

  /**
   * Kept only so unbind can remove the click listener; the target's backBtn field is nulled before
   * that happens.
   */
  private View backBtnView;

  private View doneBtnView;

  /**
   * Must run on the main thread, because it touches views and sets listeners. Any id missing from
   * the layout or of the wrong class makes Butter Knife throw IllegalStateException, and that
   * message carries the quoted description string.
   */
  @UiThread
  public ShadowActivity_ViewBinding(final ShadowActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView is used instead of findRequiredViewAsType because the raw View is needed
    // both for the cast field and for attaching the listener.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onViewClicked'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive before its debounce resets. A fast double
    // tap therefore reaches onViewClicked once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Both buttons share this one handler, so onViewClicked has to tell them apart by the
        // clicked view, for example by comparing its id with R.id.backBtn or R.id.doneBtn.
        target.onViewClicked(clicked);
      }
    });
    // Same steps as for backBtn: find the view, cast it, keep it, then attach a debounced
    // listener.
    view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onViewClicked'");
    target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The remaining fields need no listener, so a single typed lookup with a type check is enough
    // for each one. A custom class such as NumberSeekBar or VideoTextureView must match the
    // element declared in the layout, or the cast check fails.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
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
    target.tvShadowSize = Utils.findRequiredViewAsType(source, R.id.tvShadowSize, "field 'tvShadowSize'", TextView.class);
    target.tvShadowAngle = Utils.findRequiredViewAsType(source, R.id.tvShadowAngle, "field 'tvShadowAngle'", TextView.class);
    target.tvShadowColor = Utils.findRequiredViewAsType(source, R.id.tvShadowColor, "field 'tvShadowColor'", TextView.class);
    target.tvShadowBlur = Utils.findRequiredViewAsType(source, R.id.tvShadowBlur, "field 'tvShadowBlur'", TextView.class);
    target.tvShadowOpacity = Utils.findRequiredViewAsType(source, R.id.tvShadowOpacity, "field 'tvShadowOpacity'", TextView.class);
    target.shadowSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowSizeSeekBar, "field 'shadowSizeSeekBar'", NumberSeekBar.class);
    target.rlShadowSize = Utils.findRequiredViewAsType(source, R.id.rlShadowSize, "field 'rlShadowSize'", RelativeLayout.class);
    target.shadowAngleSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowAngleSeekBar, "field 'shadowAngleSeekBar'", NumberSeekBar.class);
    target.rlShadowAngle = Utils.findRequiredViewAsType(source, R.id.rlShadowAngle, "field 'rlShadowAngle'", RelativeLayout.class);
    target.ivShadowPicker = Utils.findRequiredViewAsType(source, R.id.ivShadowPicker, "field 'ivShadowPicker'", ImageView.class);
    target.ivShadowPanel = Utils.findRequiredViewAsType(source, R.id.ivShadowPanel, "field 'ivShadowPanel'", ImageView.class);
    target.llShadowRightColor = Utils.findRequiredViewAsType(source, R.id.llShadowRightColor, "field 'llShadowRightColor'", LinearLayout.class);
    target.llShadowLeftColor = Utils.findRequiredViewAsType(source, R.id.llShadowLeftColor, "field 'llShadowLeftColor'", LinearLayout.class);
    target.rlShadowColor = Utils.findRequiredViewAsType(source, R.id.rlShadowColor, "field 'rlShadowColor'", RelativeLayout.class);
    target.shadowBlurSeekBar = Utils.findRequiredViewAsType(source, R.id.shadowBlurSeekBar, "field 'shadowBlurSeekBar'", NumberSeekBar.class);
    target.rlShadowBlur = Utils.findRequiredViewAsType(source, R.id.rlShadowBlur, "field 'rlShadowBlur'", RelativeLayout.class);
    target.shadowOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.shadowOpacitySeekBar, "field 'shadowOpacitySeekBar'", NumberSeekBar.class);
    target.rlShadowOpacity = Utils.findRequiredViewAsType(source, R.id.rlShadowOpacity, "field 'rlShadowOpacity'", RelativeLayout.class);
    target.rlShadowSubContainer = Utils.findRequiredViewAsType(source, R.id.rlShadowSubContainer, "field 'rlShadowSubContainer'", RelativeLayout.class);
    target.rlShadow = Utils.findRequiredViewAsType(source, R.id.rlShadow, "field 'rlShadow'", RelativeLayout.class);
  }

  /**
   * Subclasses that override this must call super so the fields and listeners are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShadowActivity target = this.target;
    // Guards against a double unbind. Without it, the field writes below would hit a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before the field writes means a failure partway through still leaves
    // the binding marked as cleared.
    this.target = null;

    // Setting every view field to null lets the activity drop its references to the view hierarchy
    // once it is gone.
    target.backBtn = null;
    target.doneBtn = null;
    target.topLayout = null;
    target.backImageView = null;
    target.textureView = null;
    target.tabContent = null;
    target.container = null;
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
    target.tvShadowSize = null;
    target.tvShadowAngle = null;
    target.tvShadowColor = null;
    target.tvShadowBlur = null;
    target.tvShadowOpacity = null;
    target.shadowSizeSeekBar = null;
    target.rlShadowSize = null;
    target.shadowAngleSeekBar = null;
    target.rlShadowAngle = null;
    target.ivShadowPicker = null;
    target.ivShadowPanel = null;
    target.llShadowRightColor = null;
    target.llShadowLeftColor = null;
    target.rlShadowColor = null;
    target.shadowBlurSeekBar = null;
    target.rlShadowBlur = null;
    target.shadowOpacitySeekBar = null;
    target.rlShadowOpacity = null;
    target.rlShadowSubContainer = null;
    target.rlShadow = null;

    // Listeners are removed last, through the stored views, because the target's button fields are
    // already null at this point.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
  }
}
