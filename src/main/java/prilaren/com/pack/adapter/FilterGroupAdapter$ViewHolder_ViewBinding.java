/*
 * Binds and unbinds the single name TextView of FilterGroupAdapter.ViewHolder, in the same way as
 * the favorites holder binding.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class FilterGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FilterGroupAdapter.ViewHolder holder;

    @UiThread
    public FilterGroupAdapter$ViewHolder_ViewBinding(FilterGroupAdapter.ViewHolder target, View source) {
        this.holder = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterGroupAdapter.ViewHolder target = this.holder;
        // A null holder means the bindings were already cleared, so a second unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.holder = null;

        target.tvName = null;
    }
}
