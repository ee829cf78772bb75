/*
 * Wires the favorites ViewHolder's view fields to the views of its inflated row through
 * ButterKnife and clears them again on unbind. ButterKnife.bind, called in the holder's
 * constructor, finds this class from the holder's class name followed by _ViewBinding. Each
 * binding can be unbound only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleProgressView;

public class FilterFavoriteAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FilterFavoriteAdapter.ViewHolder holder;

    @UiThread
    public FilterFavoriteAdapter$ViewHolder_ViewBinding(FilterFavoriteAdapter.ViewHolder target, View source) {
        this.holder = target;

        // Each lookup finds the view by id in the row and casts it to the field's type; a missing
        // id or a wrong view type fails with an error naming the quoted field.
        target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
        target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
        target.ivFavorite = Utils.findRequiredViewAsType(source, R.id.ivFavorite, "field 'ivFavorite'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
        target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterFavoriteAdapter.ViewHolder target = this.holder;
        // A null holder means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the holder reference and then each view field lets the row's views be released
        // even while the holder object lives on.
        this.holder = null;

        target.ivShow = null;
        target.ivSelect = null;
        target.ivIcon = null;
        target.ivFavorite = null;
        target.tvName = null;
        target.progressState = null;
        target.circleProgressView = null;
    }
}
