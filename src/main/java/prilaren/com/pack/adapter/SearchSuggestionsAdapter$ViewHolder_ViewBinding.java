/*
 * Assigns the search-suggestion row holder's text view and delete button from the inflated row by
 * id, and unbind nulls both again. The delete button is fetched as a plain View, while the name
 * must be a TextView or the lookup fails naming the field. Unbinding twice throws.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class SearchSuggestionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchSuggestionsAdapter.ViewHolder target;

  @UiThread
  public SearchSuggestionsAdapter$ViewHolder_ViewBinding(SearchSuggestionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.btnDelete = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchSuggestionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.btnDelete = null;
  }
}
