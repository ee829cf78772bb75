/*
 * Connects a canvas-editing fragment to its layout by looking up each required view by id and
 * assigning it to the fragment's fields. Tapping the back or done view calls clickBack or
 * clickDone on the fragment. Construction must happen once the layout exists, and unbind releases
 * every field and both click listeners. After unbind the binding cannot be used again.
 */
package prilaren.com.pack.fragment;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.ShapeMaskView;

public class CanvasFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; nulling it marks the bindings as cleared, so a second unbind call
   * throws instead of touching the fragment again.
   */
  private CanvasFragment target;

  /**
   * Kept apart from target.ivBack so that unbind can still reach this view to detach its listener
   * after the fragment's field has been nulled.
   */
  private View ivBackView;

  private View ivDoneView;

  @UiThread
  public CanvasFragment_ViewBinding(CanvasFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if source holds no view with that id, so the layout must contain every id
    // bound here; the quoted text names the field in that error.
    target.tabRoot = Utils.findRequiredView(source, R.id.tabRoot, "field 'tabRoot'");
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'clickBack'");
    target.ivBack = view;
    ivBackView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap reaches clickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'clickDone'");
    target.ivDone = view;
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDone();
      }
    });
    // Typed lookups also cast the found view and fail if the layout declares another class for
    // that id.
    target.tabCanvas = Utils.findRequiredViewAsType(source, R.id.tabCanvas, "field 'tabCanvas'", RelativeLayout.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.ivBg, "field 'ivBg'", ImageView.class);
    target.ivCanvas = Utils.findRequiredViewAsType(source, R.id.ivCanvas, "field 'ivCanvas'", ImageView.class);
    target.shapeMaskView = Utils.findRequiredViewAsType(source, R.id.shapeMaskView, "field 'shapeMaskView'", ShapeMaskView.class);
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.ivResult, "field 'ivResult'", ImageView.class);
    target.tvCanvasWidth = Utils.findRequiredViewAsType(source, R.id.tvCanvasWidth, "field 'tvCanvasWidth'", TextView.class);
    target.tvCanvasHeight = Utils.findRequiredViewAsType(source, R.id.tvCanvasHeight, "field 'tvCanvasHeight'", TextView.class);
    target.rvSize = Utils.findRequiredViewAsType(source, R.id.rvSize, "field 'rvSize'", RecyclerView.class);
    target.ivTransparent = Utils.findRequiredViewAsType(source, R.id.ivTransparent, "field 'ivTransparent'", ImageView.class);
    target.ivTransparentSelect = Utils.findRequiredViewAsType(source, R.id.ivTransparentSelect, "field 'ivTransparentSelect'", ImageView.class);
    target.ivPanel = Utils.findRequiredViewAsType(source, R.id.ivPanel, "field 'ivPanel'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.llRightColor = Utils.findRequiredViewAsType(source, R.id.llRightColor, "field 'llRightColor'", LinearLayout.class);
    target.llLeftColor = Utils.findRequiredViewAsType(source, R.id.llLeftColor, "field 'llLeftColor'", LinearLayout.class);
    target.rvGradient = Utils.findRequiredViewAsType(source, R.id.rvGradient, "field 'rvGradient'", RecyclerView.class);
    target.rvPattern = Utils.findRequiredViewAsType(source, R.id.rvPattern, "field 'rvPattern'", RecyclerView.class);
    target.rvTexture = Utils.findRequiredViewAsType(source, R.id.rvTexture, "field 'rvTexture'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CanvasFragment target = this.target;
    // Catches a repeated unbind, which would otherwise null the fragment's fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabRoot = null;
    target.ivBack = null;
    target.ivDone = null;
    target.tabCanvas = null;
    target.ivBg = null;
    target.ivCanvas = null;
    target.shapeMaskView = null;
    target.ivResult = null;
    target.tvCanvasWidth = null;
    target.tvCanvasHeight = null;
    target.rvSize = null;
    target.ivTransparent = null;
    target.ivTransparentSelect = null;
    target.ivPanel = null;
    target.scrollView = null;
    target.llRightColor = null;
    target.llLeftColor = null;
    target.rvGradient = null;
    target.rvPattern = null;
    target.rvTexture = null;

    // Removing the listeners through the saved views stops later taps from calling into a fragment
    // whose fields are already null.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
  }
}
