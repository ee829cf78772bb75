/*
 * Extends the parent binding with the sticker strip and a click on tabMaterials. The parent
 * constructor binds the inherited fields first, then this one binds its own and routes taps
 * through a DebouncingOnClickListener to clickMaterials. unbind clears this class's field and
 * listener, throws if called twice, and finally calls the parent's unbind.
 */
package prilaren.com.pack.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class Toolbox1Fragment_ViewBinding extends ToolboxFragment_ViewBinding {
    private Toolbox1Fragment target;

    private View materialsTab;

    @UiThread
    public Toolbox1Fragment_ViewBinding(Toolbox1Fragment target, View source) {
        super(target, source);
        this.target = target;

        target.recyclerBannerSticker = Utils.findRequiredViewAsType(source, R.id.recyclerBannerSticker, "field 'recyclerBannerSticker'", RecyclerView.class);

        // The text names the bound method in the error raised if tabMaterials is missing.
        View materialsTabView = Utils.findRequiredView(source, R.id.tabMaterials, "method 'clickMaterials'");
        materialsTabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickMaterials();
            }
        });
        materialsTab = materialsTabView;
    }

    @Override
    public void unbind() {
        Toolbox1Fragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.recyclerBannerSticker = null;

        // The listener is removed so the view no longer refers to the fragment after unbinding.
        materialsTab.setOnClickListener(null);
        materialsTab = null;

        super.unbind();
    }
}
