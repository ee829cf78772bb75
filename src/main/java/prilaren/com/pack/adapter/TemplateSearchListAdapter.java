/*
 * Search-results version of the template list without ads, where each thumbnail is one column wide
 * and its height comes from the image itself. The first load at a position fetches a bitmap,
 * derives the height from the bitmap's ratio and caches it by adapter position. Later binds of
 * that position reuse the cached height with a normal load.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.util.ScreenUtil;

public class TemplateSearchListAdapter extends TemplateListAdapter {

    private int columnCount = 3;
    private float aspectRatio = 1f;

    private final SparseIntArray heightCache = new SparseIntArray();

    public TemplateSearchListAdapter(Activity activity, int columnCount) {
        super(activity);
        this.columnCount = columnCount;
    }

    @Override
    public void bindThumbnail(ImageView view, TemplateProject item, int position){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float width = 1.0f * (ScreenUtil.getCachedScreenWidth() - ScreenUtil.dp2px(10.0f)) / columnCount;
        params.width = (int) width;
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // SparseIntArray returns 0 for an unknown position, so 0 means the height has not been
        // measured yet.
        int height = heightCache.get(position);
        if (height > 0) {
            params.height = height;
            view.setLayoutParams(params);
            item.loadThumbnailRequest(view)
                    .centerInside()
                    .placeholder(R.drawable.template_icon_loading)
                    .into(view);
        } else {
            // Until the bitmap arrives, the view keeps its previous height and shows the
            // placeholder centred.
            item.loadThumbnailRequestAsBitmap(view)
                    .placeholder(R.drawable.template_icon_loading)
                    .into(new ImageViewTarget<Bitmap>(view) {
                @Override
                protected void setResource(@Nullable Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }

                    // keeps the previous ratio when the bitmap has no size
                    if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                        aspectRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                    }
                    // For example, a 400x800 bitmap gives a ratio of 0.5, so a 350 px wide cell
                    // becomes 700 px tall.
                    params.height = (int) (width / aspectRatio);
                    heightCache.put(position, params.height);
                    view.setLayoutParams(params);
                    view.setImageBitmap(bitmap);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            });
        }
    }

    @Override
    public void setGroup(TemplateGroup templateGroup) {
        super.setGroup(templateGroup);

        // The group ratio is only a starting value; each loaded bitmap overwrites this shared
        // field.
        aspectRatio = 1f;
        if (templateGroup.width != 0 && templateGroup.height != 0) {
            aspectRatio = 1.0f * templateGroup.width / templateGroup.height;
        }
    }
}
