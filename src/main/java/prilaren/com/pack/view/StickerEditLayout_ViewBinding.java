/*
 * Connects StickerEditLayout's view fields to the views of an inflated layout and clears them
 * again. The constructor looks up each id in source and casts the view to its field's type. unbind
 * sets every one of those fields back to null and can only run once. ButterKnife.bind in the
 * layout's init reaches this constructor.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class StickerEditLayout_ViewBinding implements Unbinder {
    /**
     * Layout whose fields are filled; cleared by unbind so that a second unbind is detected.
     */
    private StickerEditLayout target;

    /**
     * Must run on the UI thread. Each findRequired call fails when the id is absent or the view
     * has another type, so the layout's ids and the field types have to match. redPointView is
     * looked up without a cast because its field is a plain View.
     */
    @UiThread
    public StickerEditLayout_ViewBinding(StickerEditLayout target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
        target.rvStickerContainer = Utils.findRequiredViewAsType(source, R.id.rvStickerContainer, "field 'rvStickerContainer'", RelativeLayout.class);
        target.ivDone = Utils.findRequiredViewAsType(source, R.id.ivDone, "field 'ivDone'", ImageView.class);
        target.ivExpand = Utils.findRequiredViewAsType(source, R.id.ivExpand, "field 'ivExpand'", ImageView.class);
        target.ivStore = Utils.findRequiredViewAsType(source, R.id.ivStore, "field 'ivStore'", ImageView.class);
        target.ivStoreSetting = Utils.findRequiredViewAsType(source, R.id.ivStoreSetting, "field 'ivStoreSetting'", ImageView.class);
        target.ivHistory = Utils.findRequiredViewAsType(source, R.id.ivHistory, "field 'ivHistory'", ImageView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tvGallery = Utils.findRequiredViewAsType(source, R.id.tvGallery, "field 'tvGallery'", TextView.class);
        target.tvCustom = Utils.findRequiredViewAsType(source, R.id.tvCustom, "field 'tvCustom'", TextView.class);
        target.customContainer = Utils.findRequiredViewAsType(source, R.id.customContainer, "field 'customContainer'", RelativeLayout.class);
        target.rvCustom = Utils.findRequiredViewAsType(source, R.id.rvCustom, "field 'rvCustom'", RecyclerView.class);
        target.redPointView = Utils.findRequiredView(source, R.id.redPointView, "field 'redPointView'");
        target.tvGalleryFindHint = Utils.findRequiredViewAsType(source, R.id.tvGalleryFindHint, "field 'tvGalleryFindHint'", TextView.class);
        target.debugCheckStickerThumb = Utils.findRequiredViewAsType(source, R.id.debugCheckStickerThumb, "field 'debugCheckStickerThumb'", CheckBox.class);
        target.debugColorPanel = Utils.findRequiredViewAsType(source, R.id.debugColorPanel, "field 'debugColorPanel'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StickerEditLayout target = this.target;
        // Clearing target before the fields makes any second unbind throw instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, every StickerEditLayout method that touches these fields would see null.
        target.container = null;
        target.rvGroups = null;
        target.rvStickerContainer = null;
        target.ivDone = null;
        target.ivExpand = null;
        target.ivStore = null;
        target.ivStoreSetting = null;
        target.ivHistory = null;
        target.viewPager = null;
        target.tvGallery = null;
        target.tvCustom = null;
        target.customContainer = null;
        target.rvCustom = null;
        target.redPointView = null;
        target.tvGalleryFindHint = null;
        target.debugCheckStickerThumb = null;
        target.debugColorPanel = null;
    }
}
