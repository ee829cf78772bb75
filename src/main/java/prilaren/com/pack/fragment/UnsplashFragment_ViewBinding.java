/*
 * Connects UnsplashFragment to its inflated layout: the constructor finds each view by id, stores
 * it in the fragment's fields and routes the back and delete buttons' clicks to onClick. unbind
 * reverses this by clearing the fields and detaching both listeners, and it throws if called a
 * second time.
 */
package prilaren.com.pack.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

/**
 * ButterKnife binding for UnsplashFragment: finds its views in the inflated layout and routes their
 * clicks to onClick. unbind() clears both and may run only once.
 */
public class UnsplashFragment_ViewBinding implements Unbinder {
  private UnsplashFragment target;

  private View ivBackView;

  private View ivDeleteView;

  @UiThread
  public UnsplashFragment_ViewBinding(final UnsplashFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no view with this id or the view is of
    // another type, so a layout change fails here at bind time.
    target.navBar = Utils.findRequiredViewAsType(source, R.id.navBar, "field 'navBar'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    View view;
    // ivBack is both a field and a click target, so it is looked up once and kept in ivBackView so
    // unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener ignores a further click until the current one has been handled, so a
    // quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tvSearch, "field 'tvSearch'", EditText.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.recentLayout = Utils.findRequiredViewAsType(source, R.id.recentLayout, "field 'recentLayout'", LinearLayout.class);
    target.suggestedLayout = Utils.findRequiredViewAsType(source, R.id.suggestedLayout, "field 'suggestedLayout'", LinearLayout.class);
    target.rlSearch = Utils.findRequiredViewAsType(source, R.id.rlSearch, "field 'rlSearch'", RelativeLayout.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
    // The recycler view is bound through the id swipe_target, not an id matching the field name.
    target.rvFileItem = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rvFileItem'", RecyclerView.class);
    target.rlHistory = Utils.findRequiredViewAsType(source, R.id.rlHistory, "field 'rlHistory'", ScrollView.class);
    // The same ivDelete view is looked up again only to attach its click handler; ivDeleteView
    // keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.ivDelete, "method 'onClick'");
    ivDeleteView = view;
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
    UnsplashFragment target = this.target;
    // A cleared target marks the bindings as already released, so a second unbind fails instead of
    // touching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navBar = null;
    target.container = null;
    target.ivBack = null;
    target.tvSearch = null;
    target.ivDelete = null;
    target.recentLayout = null;
    target.suggestedLayout = null;
    target.rlSearch = null;
    target.ivSearch = null;
    target.rvFileItem = null;
    target.rlHistory = null;

    // Detaching the listeners drops the views' references to the fragment through the click
    // lambdas.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
  }
}
