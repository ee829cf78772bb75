/*
 * Binds CollageActivity's views by looking each id up in a source view, assigning the result to
 * the activity's fields, and giving the clickable ones a debounced listener that calls the
 * activity's single onClick with the tapped view. Views that take clicks are also kept in this
 * object's own fields, because some of them have no field on the activity and unbind still has to
 * detach their listeners. Construction must happen once the activity's layout is in place, since
 * any required id that is not found makes it throw. unbind reverses the work: it nulls the
 * activity fields, removes every listener and clears the target reference, and that last step
 * makes a second unbind fail.
 */
package prilaren.com.pack.activity.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.OkCollageStickersLayout;

/**
 * ButterKnife binding for CollageActivity: finds its views in the inflated layout and routes their
 * clicks to onClick. unbind() clears both and may run only once.
 */
public class CollageActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here is how unbind detects that it
   * already ran.
   */
  private CollageActivity target;

  /**
   * Each *View field keeps a clickable view only so that unbind can remove its listener later.
   */
  private View btnAddView;

  private View btnDoneView;

  /**
   * Same view as target.contentMask. It is kept here too because unbind nulls the activity field
   * before it detaches listeners.
   */
  private View contentMaskView;

  private View btnCopyView;

  private View btnLayoutView;

  /**
   * Same view as target.tabOverLayer, held as a plain View because unbind only needs
   * setOnClickListener on it.
   */
  private View tabOverLayerView;

  /**
   * ivBack and the views bound after it (undo, redo, size, background, frame, replace, restore,
   * delete, flips, rotations, editDown, rootView) have no activity field; these fields are the
   * only references that let unbind reach them.
   */
  private View ivBackView;

  private View ivUndoView;

  private View ivRedoView;

  private View btnSizeView;

  private View btnBackgroundView;

  private View btnFrameView;

  private View btnReplaceView;

  private View btnRestoreView;

  private View btnDeleteView;

  private View btnHFlipView;

  private View btnVFlipView;

  private View btnAnticlockwiseView;

  private View btnClockwiseView;

  private View btnEditDownView;

  /**
   * rootView also forwards its clicks to onClick, so a tap that no child consumes reaches the same
   * handler as the buttons.
   */
  private View rootViewView;

  /**
   * Binds against the window's decor view, so the ids are searched across the whole activity
   * window; call it only after setContentView.
   */
  @UiThread
  public CollageActivity_ViewBinding(CollageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup goes through findRequiredView or findRequiredViewAsType, so a missing id or a
   * view of the wrong class throws here instead of leaving a null field behind.
   */
  @UiThread
  public CollageActivity_ViewBinding(final CollageActivity target, View source) {
    // Kept so that unbind can later null the same fields on the same activity.
    this.target = target;

    // container is found and cast to RelativeLayout in one call; a view of another class under
    // this id throws.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // view is reused for each clickable id, and its value is copied into the matching fields
    // before the next lookup overwrites it.
    View view;
    // The description string only feeds the error message when the id is missing. It names both a
    // field and a method because btnAdd is stored on the activity and also wired to onClick.
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClick'");
    target.btnAdd = view;
    btnAddView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap on btnAdd reaches
    // onClick once; doClick passes the clicked view through unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures target, so it keeps the activity reachable until unbind
        // removes it.
        target.onClick(p0);
      }
    });
    // bottomEdit, bottomFunction and bottomMask are stored as plain Views, so no class check is
    // made for them.
    target.bottomEdit = Utils.findRequiredView(source, R.id.bottomEdit, "field 'bottomEdit'");
    target.bottomFunction = Utils.findRequiredView(source, R.id.bottomFunction, "field 'bottomFunction'");
    target.bottomMask = Utils.findRequiredView(source, R.id.bottomMask, "field 'bottomMask'");
    view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onClick'");
    target.btnDone = view;
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // contentMask is both an activity field and a click target; taps on it go to the same onClick.
    view = Utils.findRequiredView(source, R.id.contentMask, "field 'contentMask' and method 'onClick'");
    target.contentMask = view;
    contentMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'onClick'");
    target.btnCopy = view;
    btnCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLayout, "field 'btnLayout' and method 'onClick'");
    target.btnLayout = view;
    btnLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvTitle must be a TextView and the three seek bars must be SeekBars, otherwise the
    // constructor throws.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.seekOverall = Utils.findRequiredViewAsType(source, R.id.seekOverall, "field 'seekOverall'", SeekBar.class);
    target.seekPart = Utils.findRequiredViewAsType(source, R.id.seekPart, "field 'seekPart'", SeekBar.class);
    target.seekRound = Utils.findRequiredViewAsType(source, R.id.seekRound, "field 'seekRound'", SeekBar.class);
    // frameMenu and groupMenu are untyped Views, so the layout may use any view class for them.
    target.frameMenu = Utils.findRequiredView(source, R.id.frameMenu, "field 'frameMenu'");
    target.groupMenu = Utils.findRequiredView(source, R.id.groupMenu, "field 'groupMenu'");
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    target.tabEdit = Utils.findRequiredViewAsType(source, R.id.tabEdit, "field 'tabEdit'", LinearLayout.class);
    // tabOverLayer is found as a plain View for the listener, then castView checks that it is an
    // OkCollageStickersLayout before it is stored on the activity.
    view = Utils.findRequiredView(source, R.id.tabOverLayer, "field 'tabOverLayer' and method 'onClick'");
    target.tabOverLayer = Utils.castView(view, R.id.tabOverLayer, "field 'tabOverLayer'", OkCollageStickersLayout.class);
    tabOverLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // bottomMenu must be a RadioGroup, and rvGroups and rvList must be RecyclerViews.
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottomMenu, "field 'bottomMenu'", RadioGroup.class);
    target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    // The colour-picker hint bar, its three icons and its hint text are stored with type checks
    // and get no listener here.
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
    // From here on the ids are bound for clicks only: the description names just the method, and
    // nothing is written to the activity.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Undo and redo are wired the same way, so onClick receives these views directly.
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
    // The bottom menu buttons follow: each is only a click source for onClick.
    view = Utils.findRequiredView(source, R.id.btnSize, "method 'onClick'");
    btnSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBackground, "method 'onClick'");
    btnBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFrame, "method 'onClick'");
    btnFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReplace, "method 'onClick'");
    btnReplaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRestore, "method 'onClick'");
    btnRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Delete, the two flips and the two rotations are wired identically; all of them share onClick
    // and the debounce.
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'onClick'");
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHFlip, "method 'onClick'");
    btnHFlipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVFlip, "method 'onClick'");
    btnVFlipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAnticlockwise, "method 'onClick'");
    btnAnticlockwiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClockwise, "method 'onClick'");
    btnClockwiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditDown, "method 'onClick'");
    btnEditDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rootView is bound last, after all its children.
    view = Utils.findRequiredView(source, R.id.rootView, "method 'onClick'");
    rootViewView = view;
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
    // target is read into a local before the field is cleared, so the nulling below still reaches
    // the activity.
    CollageActivity target = this.target;
    // A null target means unbind already ran; calling it again throws instead of touching views
    // that were released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call fails at the check above.
    this.target = null;

    // Nulls every activity field that the constructor assigned, so the activity holds no view
    // references after unbind.
    target.container = null;
    target.btnAdd = null;
    target.bottomEdit = null;
    target.bottomFunction = null;
    target.bottomMask = null;
    target.btnDone = null;
    target.contentMask = null;
    target.btnCopy = null;
    target.btnLayout = null;
    target.tvTitle = null;
    target.seekOverall = null;
    target.seekPart = null;
    target.seekRound = null;
    target.frameMenu = null;
    target.groupMenu = null;
    target.tabContent = null;
    target.tabEdit = null;
    target.tabOverLayer = null;
    target.bottomMenu = null;
    target.rvGroups = null;
    target.rvList = null;
    target.rlPickerHint = null;
    target.ivMovePickColor = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.tvMovePickHint = null;
    target.ivBackground = null;

    // Listeners are removed before each reference is dropped, since each one captured target; a
    // view that outlived this binding could otherwise still call onClick on the activity.
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    contentMaskView.setOnClickListener(null);
    contentMaskView = null;
    btnCopyView.setOnClickListener(null);
    btnCopyView = null;
    btnLayoutView.setOnClickListener(null);
    btnLayoutView = null;
    tabOverLayerView.setOnClickListener(null);
    tabOverLayerView = null;
    // ivBack and the remaining method-only views have no activity field, so this is the only place
    // their listeners are cleared.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    btnSizeView.setOnClickListener(null);
    btnSizeView = null;
    btnBackgroundView.setOnClickListener(null);
    btnBackgroundView = null;
    btnFrameView.setOnClickListener(null);
    btnFrameView = null;
    btnReplaceView.setOnClickListener(null);
    btnReplaceView = null;
    btnRestoreView.setOnClickListener(null);
    btnRestoreView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    btnHFlipView.setOnClickListener(null);
    btnHFlipView = null;
    btnVFlipView.setOnClickListener(null);
    btnVFlipView = null;
    btnAnticlockwiseView.setOnClickListener(null);
    btnAnticlockwiseView = null;
    btnClockwiseView.setOnClickListener(null);
    btnClockwiseView = null;
    btnEditDownView.setOnClickListener(null);
    btnEditDownView = null;
    // After this line every field of the binding is null.
    rootViewView.setOnClickListener(null);
    rootViewView = null;
  }
}
