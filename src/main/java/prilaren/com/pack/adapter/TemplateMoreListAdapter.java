/*
 * Grid version of the template list without ads: each thumbnail is one column wide, and its height
 * follows the group's aspect ratio.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.util.ScreenUtil;

public class TemplateMoreListAdapter extends TemplateListAdapter {

    private int columnCount = 3;
    private float aspectRatio = 1f;

    public TemplateMoreListAdapter(Activity activity, int columnCount) {
        super(activity);
        this.columnCount = columnCount;
    }

    @Override
    public void bindThumbnail(ImageView view, TemplateProject item, int position){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // For example, if the screen width minus the 10 dp margin is 1050 px and columnCount is 3,
        // the width is 350 px; a 3:4 group (ratio 0.75) gives a height of 466 px after truncation.
        float width = 1.0f * (ScreenUtil.getCachedScreenWidth() - ScreenUtil.dp2px(10.0f)) / columnCount;
        float height = width / aspectRatio;
        params.width = (int) width;
        params.height = (int) height;
        view.setLayoutParams(params);
        
        item.loadThumbnailRequest(view)
                .centerInside()
                .placeholder(R.drawable.template_icon_loading)
                .into(view);
    }

    @Override
    public void setGroup(TemplateGroup templateGroup) {
        super.setGroup(templateGroup);

        aspectRatio = 1f;
        // A zero width or height keeps the square default, which also avoids dividing by zero.
        if (templateGroup.width != 0 && templateGroup.height != 0) {
            aspectRatio = 1.0f * templateGroup.width / templateGroup.height;
        }
    }
}
