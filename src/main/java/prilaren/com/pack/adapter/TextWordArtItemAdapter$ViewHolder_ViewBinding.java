/*
 * Binds the five view fields of a word-art tile holder to views in its inflated layout, and clears
 * them again on unbind. Each lookup goes through ButterKnife's required-view helper, which throws
 * when a view id is absent or has the wrong type, so the layout must keep all five ids.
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

public class TextWordArtItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TextWordArtItemAdapter.ViewHolder holder;

    @UiThread
    public TextWordArtItemAdapter$ViewHolder_ViewBinding(TextWordArtItemAdapter.ViewHolder target,
                                                         View source) {
        this.holder = target;

        target.ivPro = Utils.findRequiredViewAsType(source, R.id.ivPro, "field 'ivPro'", ImageView.class);
        target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
        target.tvFont = Utils.findRequiredViewAsType(source, R.id.tvFont, "field 'tvFont'", TextView.class);
        target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", ImageView.class);
        target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TextWordArtItemAdapter.ViewHolder holder = this.holder;
        // A second unbind is an error: the stored holder is cleared on the first call, so calling
        // again throws instead of passing silently.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.ivPro = null;
        holder.ivSelect = null;
        holder.tvFont = null;
        holder.ivPreview = null;
        holder.progressState = null;
    }
}
