/*
 * Reuses the whole demo-filter dialog of MagicFiltersShowDialog and overrides only the two hooks
 * its onCreate reads: the filter list, taken from PictureDemoHelper's glitch filters, and the
 * title string.
 */
package prilaren.com.pack.dialog;

import android.content.Context;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.PictureDemoFilterItem;
import prilaren.com.pack.helper.PictureDemoHelper;

/** The demo-filter dialog for the glitch filters. */
public class GlitchFiltersShowDialog extends MagicFiltersShowDialog {

    public GlitchFiltersShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected List<PictureDemoFilterItem> getFilters() {
        // Called once from onCreate to fill the grid.
        return PictureDemoHelper.instance.getGlitchFilters();
    }

    @Override
    protected int getTitleRes() {
        return R.string.Glitch_Filter_Upper;
    }
}
