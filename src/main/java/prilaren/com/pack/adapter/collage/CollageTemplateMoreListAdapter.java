/*
 * Variant of the template list that sizes each thumbnail to fill a set number of columns across
 * the screen, and keeps the parent's loading, badges and click behaviour.
 */
package prilaren.com.pack.adapter.collage;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.util.ScreenUtil;

public class CollageTemplateMoreListAdapter extends CollageTemplateListAdapter {

    /**
     * The default of 4 is always overwritten by the constructor argument.
     */
    private int columns = 4;
    private float ratio = 1;

    public CollageTemplateMoreListAdapter(Context context, int columns) {
        super(context);
        this.columns = columns;
    }

    @Override
    protected void loadThumbnail(ImageView iv, CollageLayout layout, int position) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        // Screen width, less a 10 dp margin, is split across the columns. E.g. a width of 1080 px,
        // a margin of 30 px at density 3 and 4 columns give 262 px after the int cast. Height
        // equals width while ratio is 1.
        float w = (ScreenUtil.getCachedScreenWidth() - ScreenUtil.dp2px(10.0f)) / columns;
        float h = w / ratio;
        params.width = (int) w;
        params.height = (int) h;
        iv.setLayoutParams(params);
        int padding = ScreenUtil.dp2px(2.0f);
        iv.setPadding(padding, padding, padding, padding);

        Glide.with(iv.getContext())
                .load(layout.getThumbnailPath())
                .centerInside()
                .placeholder(R.drawable.template_icon_loading)
                .into(iv);
    }

    @Override
    public void setLayouts(List<CollageLayout> layouts) {
        super.setLayouts(layouts);

        // Reset after the parent stores the list, so later binds draw square thumbnails.
        ratio = 1;
    }
}
