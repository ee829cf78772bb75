/*
 * Connects StampActivity's view fields to views in its inflated layout, and makes ten views send
 * their clicks to the activity's single onClick along with the clicked view. The two-argument
 * constructor does every lookup against one root view and throws as soon as an id is absent or a
 * view has the wrong class. The one-argument form uses the activity window's decor view as that
 * root, so the activity's content must already be set. The binding keeps the activity and each
 * clickable view only so that unbind() can later null the activity's fields and detach every
 * listener, exactly once, on the UI thread.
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
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchStampView;

/**
 * ButterKnife binding for StampActivity: finds its views in the inflated layout and routes their
 * clicks to onClick. unbind() clears both and may run only once.
 */
public class StampActivity_ViewBinding implements Unbinder {
  /**
   * Also serves as the bound flag: unbind() sets it to null, and a second unbind() that finds null
   * throws.
   */
  private StampActivity target;

  /**
   * Each xxxView field holds a clickable view only so unbind() can remove its listener. For
   * ivUndo, ivRedo and stampSettingBtn it is the sole reference, because the activity has no field
   * for them.
   */
  private View backBtnView;

  private View doneBtnView;

  private View cloneBtnView;

  private View stampBtnView;

  private View ivSmartDoneView;

  private View ivHelpView;

  private View ivEraseView;

  private View ivUndoView;

  private View ivRedoView;

  private View stampSettingBtnView;

  /**
   * The lookups run against the decor view, so they succeed only after the activity has set its
   * content; before that, the first required lookup throws.
   */
  @UiThread
  public StampActivity_ViewBinding(StampActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run top to bottom against source. If one throws partway, the activity fields already
   * assigned and the listeners already attached by then stay in place, and no binding object is
   * returned to unbind them.
   */
  @UiThread
  public StampActivity_ViewBinding(final StampActivity target, View source) {
    this.target = target;

    // The quoted description is used only in the exception message raised when the id is missing
    // from source or the view is not a RelativeLayout.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    View view;
    // A clickable view is first fetched untyped so the same View object can be cast into the
    // activity field and also kept in backBtnView for unbind().
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // After one click, ButterKnife's debouncing listener ignores clicks on any debounced view
    // until the main thread runs the re-enable task it posted. A double tap on back therefore
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This calls through the constructor's final parameter, not this.target, so clearing
        // this.target in unbind() does not silence it; only removing the listener does.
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
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchStampView.class);
    target.rlSmartSetting = Utils.findRequiredViewAsType(source, R.id.rlSmartSetting, "field 'rlSmartSetting'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cloneBtn, "field 'cloneBtn' and method 'onClick'");
    target.cloneBtn = Utils.castView(view, R.id.cloneBtn, "field 'cloneBtn'", ImageView.class);
    cloneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cloneTextView = Utils.findRequiredViewAsType(source, R.id.stampCloneTextView, "field 'cloneTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.stampBtn, "field 'stampBtn' and method 'onClick'");
    target.stampBtn = Utils.castView(view, R.id.stampBtn, "field 'stampBtn'", ImageView.class);
    stampBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.stampTextView = Utils.findRequiredViewAsType(source, R.id.stampStampTextView, "field 'stampTextView'", TextView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivSmartDone, "field 'ivSmartDone' and method 'onClick'");
    target.ivSmartDone = Utils.castView(view, R.id.ivSmartDone, "field 'ivSmartDone'", ImageView.class);
    ivSmartDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.sizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'sizeSeekBar'", SeekBar.class);
    target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    target.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
    target.ivClone = Utils.findRequiredViewAsType(source, R.id.ivClone, "field 'ivClone'", ImageView.class);
    target.rlHint1 = Utils.findRequiredViewAsType(source, R.id.rlHint1, "field 'rlHint1'", RelativeLayout.class);
    target.rlHint2 = Utils.findRequiredViewAsType(source, R.id.rlHint2, "field 'rlHint2'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivHelp, "field 'ivHelp' and method 'onClick'");
    target.ivHelp = Utils.castView(view, R.id.ivHelp, "field 'ivHelp'", ImageView.class);
    ivHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivErase, "field 'ivErase' and method 'onClick'");
    target.ivErase = Utils.castView(view, R.id.ivErase, "field 'ivErase'", ImageView.class);
    ivEraseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvOpacity = Utils.findRequiredViewAsType(source, R.id.tvOpacity, "field 'tvOpacity'", TextView.class);
    target.tvHardness = Utils.findRequiredViewAsType(source, R.id.tvHardness, "field 'tvHardness'", TextView.class);
    target.rlOpacity = Utils.findRequiredViewAsType(source, R.id.rlOpacity, "field 'rlOpacity'", RelativeLayout.class);
    target.rlSize = Utils.findRequiredViewAsType(source, R.id.rlSize, "field 'rlSize'", RelativeLayout.class);
    target.rlHardness = Utils.findRequiredViewAsType(source, R.id.rlHardness, "field 'rlHardness'", RelativeLayout.class);
    // This view is bound for clicks only, so the activity gets no ivUndo field and the description
    // names just the method.
    view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stampSettingBtn, "method 'onClick'");
    stampSettingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These are the same ids as rlSize, rlOpacity and rlHardness, so the list holds those very
    // views in the order size, opacity, hardness. Every lookup is required, so the null filter
    // never drops one and the list always has three entries.
    target.rlSettingList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rlSize, "field 'rlSettingList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlOpacity, "field 'rlSettingList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rlHardness, "field 'rlSettingList'", RelativeLayout.class));
    // Uses the same size, opacity, hardness order, so index 1 here (opacitySeekBar) lines up with
    // index 1 in rlSettingList and tvNameList.
    target.seekBarList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'seekBarList'", SeekBar.class),
        Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'seekBarList'", SeekBar.class),
        Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'seekBarList'", SeekBar.class));
    target.tvNameList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvNameList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvOpacity, "field 'tvNameList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvHardness, "field 'tvNameList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied and cleared before any other work, so a repeated call fails the null
    // check instead of clearing views twice.
    StampActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field and list the constructor set, so the activity stops referring to this
    // layout's views.
    target.topLayout = null;
    target.backBtn = null;
    target.doneBtn = null;
    target.container = null;
    target.ivCompare = null;
    target.imageView = null;
    target.surfaceView = null;
    target.touchPointView = null;
    target.rlSmartSetting = null;
    target.bottomLayout = null;
    target.cloneBtn = null;
    target.cloneTextView = null;
    target.stampBtn = null;
    target.stampTextView = null;
    target.mainContainer = null;
    target.ivSmartDone = null;
    target.sizeSeekBar = null;
    target.opacitySeekBar = null;
    target.hardnessSeekBar = null;
    target.ivClone = null;
    target.rlHint1 = null;
    target.rlHint2 = null;
    target.tabContent = null;
    target.tvHint = null;
    target.ivHelp = null;
    target.ivErase = null;
    target.tvSize = null;
    target.tvOpacity = null;
    target.tvHardness = null;
    target.rlOpacity = null;
    target.rlSize = null;
    target.rlHardness = null;
    target.rlSettingList = null;
    target.seekBarList = null;
    target.tvNameList = null;

    // Each listener refers to the activity, so removing it breaks the path from the view back to
    // the activity. All ten stored views are non-null here because a finished constructor set each
    // one.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    cloneBtnView.setOnClickListener(null);
    cloneBtnView = null;
    stampBtnView.setOnClickListener(null);
    stampBtnView = null;
    ivSmartDoneView.setOnClickListener(null);
    ivSmartDoneView = null;
    ivHelpView.setOnClickListener(null);
    ivHelpView = null;
    ivEraseView.setOnClickListener(null);
    ivEraseView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    stampSettingBtnView.setOnClickListener(null);
    stampSettingBtnView = null;
  }
}
