/*
 * Binds TemplatesFragment's nine @BindView fields to views found by id under the given root,
 * failing at bind time when a required view is missing. unbind sets every field back to null and
 * works once: target is cleared first, so a second call throws IllegalStateException.
 */
package prilaren.com.pack.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cerdillac.phototoom.R;

public class TemplatesFragment_ViewBinding implements Unbinder {
  private TemplatesFragment target;

  @UiThread
  public TemplatesFragment_ViewBinding(TemplatesFragment target, View source) {
    this.target = target;

    // Required lookups throw rather than return null, so the fragment can use these fields
    // unchecked while bound.
    target.iconDelete = Utils.findRequiredView(source, R.id.iconDelete, "field 'iconDelete'");
    target.tabSearch = Utils.findRequiredView(source, R.id.tabSearch, "field 'tabSearch'");
    target.btnSearchCancel = Utils.findRequiredView(source, R.id.btnSearchCancel, "field 'btnSearchCancel'");
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
    target.rvSearchSuggestions = Utils.findRequiredViewAsType(source, R.id.rvSearchSuggestions, "field 'rvSearchSuggestions'", RecyclerView.class);
    target.tabSuggestions = Utils.findRequiredView(source, R.id.tabSuggestions, "field 'tabSuggestions'");
    target.tvSearchSuggestions = Utils.findRequiredViewAsType(source, R.id.tvSearchSuggestions, "field 'tvSearchSuggestions'", TextView.class);
    target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SwipeToLoadLayout.class);
    // The template list is found by the id swipe_target, not by a name matching the field.
    target.rvTemplates = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rvTemplates'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplatesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so a repeated unbind fails at once.
    this.target = null;

    target.iconDelete = null;
    target.tabSearch = null;
    target.btnSearchCancel = null;
    target.editSearch = null;
    target.rvSearchSuggestions = null;
    target.tabSuggestions = null;
    target.tvSearchSuggestions = null;
    target.swipeToLoadLayout = null;
    target.rvTemplates = null;
  }
}
