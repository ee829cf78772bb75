/*
 * Connects a ToolboxReorderAdapter.ViewHolder to the views in its row layout, and later clears
 * those links. The constructor looks up each view by id inside source and stores it in the
 * matching holder field. unbind nulls the same five fields and can succeed only once for each
 * binding.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUIBoldTextView;

public class ToolboxReorderAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ToolboxReorderAdapter.ViewHolder target;

    @UiThread
    public ToolboxReorderAdapter$ViewHolder_ViewBinding(ToolboxReorderAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call fails if the id is missing under source or the view has
        // a different class. The quoted field name is used in that error message.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppUIBoldTextView.class);
        target.switchEdit = Utils.findRequiredViewAsType(source, R.id.switchEdit, "field 'switchEdit'", ImageView.class);
        target.switchArea = Utils.findRequiredView(source, R.id.switchArea, "field 'switchArea'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ToolboxReorderAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBackground = null;
        target.ivIcon = null;
        target.tvName = null;
        target.switchEdit = null;
        target.switchArea = null;
    }
}
