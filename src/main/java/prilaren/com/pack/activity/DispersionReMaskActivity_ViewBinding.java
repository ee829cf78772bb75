/*
 * Ties a DispersionReMaskActivity to its layout. The constructor finds each required view, casts
 * it and stores it on the activity, and gives the seven clickable views a debouncing listener that
 * forwards to onClick. The clickable views are also kept in this object's fields, because ivRedo,
 * ivUndo and ivHelp have no field on the activity. unbind() first nulls the stored activity fields
 * and then removes those listeners.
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

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * ButterKnife binding for DispersionReMaskActivity: finds its views in the inflated layout and
 * routes their clicks to onClick. unbind() clears both and may run only once.
 */
public class DispersionReMaskActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null target is how a repeated unbind() is detected.
   */
  private DispersionReMaskActivity target;

  /**
   * The clickable views, held only so that unbind() can remove their listeners.
   */
  private View backBtnView;

  private View doneBtnView;

  private View restoreBtnView;

  private View brushBtnView;

  private View ivRedoView;

  private View ivUndoView;

  private View ivHelpView;

  /**
   * Uses the window's decor view as the search root, which holds these ids only once the
   * activity's content view is set.
   */
  @UiThread
  public DispersionReMaskActivity_ViewBinding(DispersionReMaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id, or a view of the wrong class, makes the lookup throw IllegalStateException with
   * the quoted description, so each id here must exist in the bound layout.
   */
  @UiThread
  public DispersionReMaskActivity_ViewBinding(final DispersionReMaskActivity target, View source) {
    // The listeners capture the final parameter, so they keep a path to the activity until
    // unbind() detaches them.
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // A click that comes before the listener's posted re-enable has run is dropped. The flag is
    // shared across all debouncing listeners, so rapid taps on several buttons reach onClick only
    // once.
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
    // The Lottie view's id is animation_view, while the activity field is named animationView.
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
    // tabLottie is stored as a plain View, with no cast.
    target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
    // touchPointView is bound as a TouchEventView.
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = Utils.castView(view, R.id.restoreBtn, "field 'restoreBtn'", ImageView.class);
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brushBtn, "field 'brushBtn' and method 'onClick'");
    target.brushBtn = Utils.castView(view, R.id.brushBtn, "field 'brushBtn'", ImageView.class);
    brushBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // restoreSelect, restoreTextView, brushSelect and brushTextView are only stored; the listeners
    // sit on restoreBtn and brushBtn.
    target.restoreSelect = Utils.findRequiredViewAsType(source, R.id.restoreSelect, "field 'restoreSelect'", ImageView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.brushSelect = Utils.findRequiredViewAsType(source, R.id.brushSelect, "field 'brushSelect'", ImageView.class);
    target.brushTextView = Utils.findRequiredViewAsType(source, R.id.brushTextView, "field 'brushTextView'", TextView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    // ivRedo, ivUndo and ivHelp are bound for their clicks only. The activity gets no field for
    // them, so this binding's field is the only reference.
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
    view = Utils.findRequiredView(source, R.id.ivHelp, "method 'onClick'");
    ivHelpView = view;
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
    DispersionReMaskActivity target = this.target;
    // Throws on a second call, before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, in the same order.
    target.container = null;
    target.tabContent = null;
    target.backImageView = null;
    target.topLayout = null;
    target.backBtn = null;
    target.doneBtn = null;
    target.animationView = null;
    target.tabLottie = null;
    target.surfaceView = null;
    target.radiusContainer = null;
    target.radiusSeekBar = null;
    target.radiusView = null;
    target.touchPointView = null;
    target.bottomLayout = null;
    target.restoreBtn = null;
    target.brushBtn = null;
    target.restoreSelect = null;
    target.restoreTextView = null;
    target.brushSelect = null;
    target.brushTextView = null;
    target.mainContainer = null;

    // Each listener is removed before its saved view is dropped.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
    brushBtnView.setOnClickListener(null);
    brushBtnView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivHelpView.setOnClickListener(null);
    ivHelpView = null;
  }
}
