/*
 * Binds the views of the fragment's layout to the fields of a ToolboxFragment and wires the banner
 * tiles' clicks, using ButterKnife's runtime helpers. The constructor looks up each view once,
 * stores some of them in fragment fields and gives every banner tile that exists a debounced
 * listener that forwards to target.onViewClicked. It also collects the banner tiles into an
 * ordered list on the fragment. The private view fields remember which tiles got listeners so that
 * unbind, which may run only once, can detach them and null out the fragment's references.
 */
package prilaren.com.pack.fragment;

import android.view.View;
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

import prilaren.com.pack.view.VideoView.MutedVideoView;

public class ToolboxFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which also marks the binding as spent.
   */
  private ToolboxFragment target;

  /**
   * Each viewBanner* field holds a banner tile that received a click listener, so unbind can
   * remove it; it stays null when that id is not in the inflated layout.
   */
  private View viewBannerArt;

  private View viewBannerEraser;

  private View viewBannerFilter;

  private View viewBannerCutout;

  private View viewBannerCollage;

  private View viewBannerGlitch;

  private View viewBannerDouble;

  private View viewBannerBackground;

  private View viewBannerSticker;

  private View viewBannerShape;

  private View viewBannerFrame;

  private View viewBannerBrush;

  private View viewBannerSky;

  private View viewBannerText;

  private View viewBannerRecolor;

  private View viewBannerAdjust;

  /**
   * Runs on the UI thread right after inflation, with source as the root view that the ids are
   * searched under.
   */
  @UiThread
  public ToolboxFragment_ViewBinding(final ToolboxFragment target, View source) {
    this.target = target;

    target.mutedVideoView = Utils.findOptionalViewAsType(source, R.id.mutedVideoView, "field 'mutedVideoView'", MutedVideoView.class);
    target.tvEdit = Utils.findOptionalViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.tvCutout = Utils.findOptionalViewAsType(source, R.id.tv_cutout, "field 'tvCutout'", TextView.class);
    target.rlBanner = Utils.findOptionalViewAsType(source, R.id.rl_banner, "field 'rlBanner'", RelativeLayout.class);
    // bannerContainer is the only required view: findRequiredViewAsType throws if the id is
    // missing or is not a LinearLayout, while every optional lookup simply leaves its field null.
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", LinearLayout.class);
    target.ivBannerMask2 = Utils.findOptionalViewAsType(source, R.id.ivBanner_mask_2, "field 'ivBannerMask2'", ImageView.class);
    View view;
    // Each banner block assigns the fragment field even when findViewById returns null, and adds a
    // listener only when the tile exists.
    view = source.findViewById(R.id.rvBannerArt);
    target.rvBannerArt = view;
    if (view != null) {
      viewBannerArt = view;
      // Every banner shares target.onViewClicked, which has to tell the tiles apart by v's id; the
      // debouncing listener drops a second click that arrives before it re-enables itself.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerEraser);
    target.rvBannerEraser = view;
    if (view != null) {
      viewBannerEraser = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerFilter);
    target.rvBannerFilter = view;
    if (view != null) {
      viewBannerFilter = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerCutout);
    target.rvBannerCutout = view;
    if (view != null) {
      viewBannerCutout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    // From here on, the banners get only a listener and a private reference; no fragment field is
    // set for them.
    view = source.findViewById(R.id.rvBannerCollage);
    if (view != null) {
      viewBannerCollage = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerGlitch);
    if (view != null) {
      viewBannerGlitch = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerDouble);
    if (view != null) {
      viewBannerDouble = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerAdjust);
    if (view != null) {
      viewBannerAdjust = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerBrush);
    if (view != null) {
      viewBannerBrush = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerShape);
    if (view != null) {
      viewBannerShape = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerSticker);
    if (view != null) {
      viewBannerSticker = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerText);
    if (view != null) {
      viewBannerText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerRecolor);
    if (view != null) {
      viewBannerRecolor = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerSky);
    if (view != null) {
      viewBannerSky = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerBackground);
    if (view != null) {
      viewBannerBackground = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    view = source.findViewById(R.id.rvBannerFrame);
    if (view != null) {
      viewBannerFrame = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
    // The list follows the order given here (Cutout, Eraser, Art, Collage, …), not the field
    // order, and missing tiles are filtered out, so indexes shift: without rvBannerEraser, Art
    // sits at index 1 instead of 2. A tile that exists but is not a RelativeLayout makes the cast
    // helper fail.
    target.rlBannerList = Utils.listFilteringNull(new RelativeLayout[] {
        Utils.findOptionalViewAsType(source, R.id.rvBannerCutout, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerEraser, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerArt, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerCollage, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerGlitch, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerFilter, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerDouble, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerAdjust, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerBrush, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerShape, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerSticker, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerText, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerRecolor, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerSky, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerBackground, "field 'rlBannerList'", RelativeLayout.class), Utils.findOptionalViewAsType(source, R.id.rvBannerFrame, "field 'rlBannerList'", RelativeLayout.class)
    });
  }

  /**
   * Single-use teardown: it detaches listeners and clears the view references that the constructor
   * set.
   */
  @Override
  @CallSuper
  public void unbind() {
    ToolboxFragment target = this.target;
    // A second call lands here because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so that even a partial teardown counts as done.
    this.target = null;

    // Only the fragment fields this binding assigned are reset, so the fragment holds no views
    // after its layout is gone.
    target.mutedVideoView = null;
    target.tvEdit = null;
    target.tvCutout = null;
    target.rlBanner = null;
    target.bannerContainer = null;
    target.ivBannerMask2 = null;
    target.rvBannerArt = null;
    target.rvBannerEraser = null;
    target.rvBannerFilter = null;
    target.rvBannerCutout = null;
    target.rlBannerList = null;

    // The null checks skip tiles that were absent from the layout and so never got a listener.
    if (viewBannerArt != null) {
      viewBannerArt.setOnClickListener(null);
      viewBannerArt = null;
    }
    if (viewBannerEraser != null) {
      viewBannerEraser.setOnClickListener(null);
      viewBannerEraser = null;
    }
    if (viewBannerFilter != null) {
      viewBannerFilter.setOnClickListener(null);
      viewBannerFilter = null;
    }
    if (viewBannerCutout != null) {
      viewBannerCutout.setOnClickListener(null);
      viewBannerCutout = null;
    }
    if (viewBannerCollage != null) {
      viewBannerCollage.setOnClickListener(null);
      viewBannerCollage = null;
    }
    if (viewBannerGlitch != null) {
      viewBannerGlitch.setOnClickListener(null);
      viewBannerGlitch = null;
    }
    if (viewBannerDouble != null) {
      viewBannerDouble.setOnClickListener(null);
      viewBannerDouble = null;
    }
    if (viewBannerAdjust != null) {
      viewBannerAdjust.setOnClickListener(null);
      viewBannerAdjust = null;
    }
    if (viewBannerBrush != null) {
      viewBannerBrush.setOnClickListener(null);
      viewBannerBrush = null;
    }
    if (viewBannerShape != null) {
      viewBannerShape.setOnClickListener(null);
      viewBannerShape = null;
    }
    if (viewBannerSticker != null) {
      viewBannerSticker.setOnClickListener(null);
      viewBannerSticker = null;
    }
    if (viewBannerText != null) {
      viewBannerText.setOnClickListener(null);
      viewBannerText = null;
    }
    if (viewBannerRecolor != null) {
      viewBannerRecolor.setOnClickListener(null);
      viewBannerRecolor = null;
    }
    if (viewBannerSky != null) {
      viewBannerSky.setOnClickListener(null);
      viewBannerSky = null;
    }
    if (viewBannerBackground != null) {
      viewBannerBackground.setOnClickListener(null);
      viewBannerBackground = null;
    }
    if (viewBannerFrame != null) {
      viewBannerFrame.setOnClickListener(null);
      viewBannerFrame = null;
    }
  }
}
