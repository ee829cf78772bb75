/*
 * Connects BackgroundActivity to its layout. The two-argument constructor looks up each required
 * view by id, assigns it to the activity's field after a type check, and gives five of them,
 * backBtn, doneBtn, ivImageOri, ivImageAlbum and ivImageCustom, a debouncing click listener that
 * forwards to onClick. The five private View fields hold those clickable views so that unbind can
 * detach their listeners after it nulls every activity field. Build it on the UI thread once the
 * content view is set, and unbind exactly once.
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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;

/**
 * ButterKnife binding for BackgroundActivity: finds its views in the inflated layout and routes
 * their clicks to onClick. unbind() clears both and may run only once.
 */
public class BackgroundActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, and its being null is the only guard against unbinding twice.
   */
  private BackgroundActivity target;

  /**
   * Each of these five keeps a clickable view only so that unbind can remove its listener; the
   * same views also sit on the activity's fields, which unbind nulls separately.
   */
  private View backBtnView;

  private View doneBtnView;

  private View ivImageOriView;

  private View ivImageAlbumView;

  private View ivImageCustomView;

  @UiThread
  public BackgroundActivity_ViewBinding(BackgroundActivity target) {
    // Searches from the window's decor view, so setContentView must already have run or every
    // required lookup below throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackgroundActivity_ViewBinding(final BackgroundActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the click method, so a missing id reports
    // everything that depended on it.
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onClick'");
    // castView rejects a view of another class with the field description; an ImageView subclass
    // passes.
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // Every listener hands the tapped view in as p0, so onClick receives all five buttons through
    // one method and has to branch on which one it got.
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
    // Views without a click handler are found and type-checked in one call, with the same failure
    // on a missing id or a wrong class.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rlBottom, "field 'rlBottom'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivImageOri, "field 'ivImageOri' and method 'onClick'");
    // The check here is against MyImageView, so a plain ImageView under this id fails even though
    // ivImageAlbum below accepts one.
    target.ivImageOri = Utils.castView(view, R.id.ivImageOri, "field 'ivImageOri'", MyImageView.class);
    ivImageOriView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The mask views next to ivImageOri and ivImageCustom are bound without a listener, so this
    // binding routes none of their taps to onClick.
    target.ivImageOriMask = Utils.findRequiredViewAsType(source, R.id.ivImageOriMask, "field 'ivImageOriMask'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivImageAlbum, "field 'ivImageAlbum' and method 'onClick'");
    target.ivImageAlbum = Utils.castView(view, R.id.ivImageAlbum, "field 'ivImageAlbum'", ImageView.class);
    ivImageAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivImageCustom, "field 'ivImageCustom' and method 'onClick'");
    // ivImageCustom is checked against MyImageView like ivImageOri, and is the last of the five
    // views given a listener.
    target.ivImageCustom = Utils.castView(view, R.id.ivImageCustom, "field 'ivImageCustom'", MyImageView.class);
    ivImageCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivImageCustomMask = Utils.findRequiredViewAsType(source, R.id.ivImageCustomMask, "field 'ivImageCustomMask'", ImageView.class);
    target.rlCustom = Utils.findRequiredViewAsType(source, R.id.rlCustom, "field 'rlCustom'", RelativeLayout.class);
    // surfaceView is checked against VideoTextureView, the same class AgingActivity's textureView
    // uses.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
    target.rvGradient = Utils.findRequiredViewAsType(source, R.id.rvGradient, "field 'rvGradient'", RecyclerView.class);
    target.rvTexture = Utils.findRequiredViewAsType(source, R.id.rvTexture, "field 'rvTexture'", RecyclerView.class);
    target.ivMovePickBack = Utils.findRequiredViewAsType(source, R.id.ivMovePickBack, "field 'ivMovePickBack'", ImageView.class);
    target.ivMovePickDone = Utils.findRequiredViewAsType(source, R.id.ivMovePickDone, "field 'ivMovePickDone'", ImageView.class);
    target.ivMovePickColor = Utils.findRequiredViewAsType(source, R.id.ivMovePickColor, "field 'ivMovePickColor'", ImageView.class);
    target.tvMovePickHint = Utils.findRequiredViewAsType(source, R.id.tvMovePickHint, "field 'tvMovePickHint'", TextView.class);
    target.sizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'sizeSeekBar'", SeekBar.class);
    target.blurSeekBar = Utils.findRequiredViewAsType(source, R.id.blurSeekBar, "field 'blurSeekBar'", SeekBar.class);
    target.tvBlurBg = Utils.findRequiredViewAsType(source, R.id.tvBlurBg, "field 'tvBlurBg'", TextView.class);
    target.rlColor = Utils.findRequiredViewAsType(source, R.id.rlColor, "field 'rlColor'", RelativeLayout.class);
    target.llLeftColor = Utils.findRequiredViewAsType(source, R.id.llLeftColor, "field 'llLeftColor'", LinearLayout.class);
    target.llRightColor = Utils.findRequiredViewAsType(source, R.id.llRightColor, "field 'llRightColor'", LinearLayout.class);
    target.llExtractColor = Utils.findRequiredViewAsType(source, R.id.llExtractColor, "field 'llExtractColor'", LinearLayout.class);
    // lineView is fetched without a type check, so any View under this id is accepted.
    target.lineView = Utils.findRequiredView(source, R.id.lineView, "field 'lineView'");
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.rlColorTexture = Utils.findRequiredViewAsType(source, R.id.rlColorTexture, "field 'rlColorTexture'", RelativeLayout.class);
    target.tvColorBlur = Utils.findRequiredViewAsType(source, R.id.tvColorBlur, "field 'tvColorBlur'", TextView.class);
    target.tvColorColor = Utils.findRequiredViewAsType(source, R.id.tvColorColor, "field 'tvColorColor'", TextView.class);
    target.tvColorTexture = Utils.findRequiredViewAsType(source, R.id.tvColorTexture, "field 'tvColorTexture'", TextView.class);
    target.tvColorGradient = Utils.findRequiredViewAsType(source, R.id.tvColorGradient, "field 'tvColorGradient'", TextView.class);
    target.rlColorBlur = Utils.findRequiredViewAsType(source, R.id.rlColorBlur, "field 'rlColorBlur'", RelativeLayout.class);
    target.rlColorColor = Utils.findRequiredViewAsType(source, R.id.rlColorColor, "field 'rlColorColor'", RelativeLayout.class);
    target.rlColorGradient = Utils.findRequiredViewAsType(source, R.id.rlColorGradient, "field 'rlColorGradient'", RelativeLayout.class);
    target.rlColorSubContainer = Utils.findRequiredViewAsType(source, R.id.rlColorSubContainer, "field 'rlColorSubContainer'", RelativeLayout.class);
    target.ivColorPicker = Utils.findRequiredViewAsType(source, R.id.ivColorPicker, "field 'ivColorPicker'", ImageView.class);
    target.ivColorPanel = Utils.findRequiredViewAsType(source, R.id.ivColorPanel, "field 'ivColorPanel'", ImageView.class);
    // scrollView must be a HorizontalScrollView; a vertical ScrollView is not a subclass and fails
    // the cast.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackgroundActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat call fail with the IllegalStateException above instead
    // of a NullPointerException on the already-cleared view fields.
    this.target = null;

    // All forty-three fields the constructor set on the activity are nulled, including the five
    // clickable ones whose listeners are removed below.
    target.backBtn = null;
    target.doneBtn = null;
    target.container = null;
    target.imageView = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.rlBottom = null;
    target.mainContainer = null;
    target.ivImageOri = null;
    target.ivImageOriMask = null;
    target.ivImageAlbum = null;
    target.ivImageCustom = null;
    target.ivImageCustomMask = null;
    target.rlCustom = null;
    target.surfaceView = null;
    target.rlPickerHint = null;
    target.rvGradient = null;
    target.rvTexture = null;
    target.ivMovePickBack = null;
    target.ivMovePickDone = null;
    target.ivMovePickColor = null;
    target.tvMovePickHint = null;
    target.sizeSeekBar = null;
    target.blurSeekBar = null;
    target.tvBlurBg = null;
    target.rlColor = null;
    target.llLeftColor = null;
    target.llRightColor = null;
    target.llExtractColor = null;
    target.lineView = null;
    target.tabContent = null;
    target.rlColorTexture = null;
    target.tvColorBlur = null;
    target.tvColorColor = null;
    target.tvColorTexture = null;
    target.tvColorGradient = null;
    target.rlColorBlur = null;
    target.rlColorColor = null;
    target.rlColorGradient = null;
    target.rlColorSubContainer = null;
    target.ivColorPicker = null;
    target.ivColorPanel = null;
    target.scrollView = null;

    // Listeners come off before the views are dropped, because each anonymous listener captures
    // the activity and would keep it reachable through the view for as long as the view lives.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    ivImageOriView.setOnClickListener(null);
    ivImageOriView = null;
    ivImageAlbumView.setOnClickListener(null);
    ivImageAlbumView = null;
    ivImageCustomView.setOnClickListener(null);
    ivImageCustomView = null;
  }
}
