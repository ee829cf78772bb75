/*
 * Binds and unbinds the two views of a sticker group row holder. The constructor finds the preview
 * image and the name text inside the row view by resource id and stores them on the holder. unbind
 * clears both again.
 */
package prilaren.com.pack.adapter.shop;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import prilaren.com.pack.view.AppUITextView;

public class ShowStickerGroupListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private ShowStickerGroupListAdapter.ViewHolder target;

    @UiThread
    public ShowStickerGroupListAdapter$ViewHolder_ViewBinding(ShowStickerGroupListAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the row layout lacks this id or the view has another
        // type. The quoted field name is used in that error message.
        target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", RoundedImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppUITextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ShowStickerGroupListAdapter.ViewHolder target = this.target;
        // A second unbind call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPreview = null;
        target.tvName = null;
    }
}
