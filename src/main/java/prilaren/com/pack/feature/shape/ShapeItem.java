/*
 * Describes one shape by category, name and pro flag, and builds every path from the name. The
 * cached image and mask paths are the name appended to two cache folders. The remote image address
 * and the thumbnail location are the name under a "shape/" relative path, resolved through
 * ParamCodec.decode.
 */
package prilaren.com.pack.feature.shape;

import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.download.DownloadStatus;

public class ShapeItem {
    public String category;
    public String name;
    public boolean pro;

    /**
     * Holds the download state at runtime only; Jackson skips it.
     */
    @JsonIgnore
    public DownloadStatus downloadState;

    public String getImagePath() {
        return FileUtils.getCacheDirPath(".shape") + name;
    }

    public String getMaskPath() {
        return FileUtils.getCacheDirPath(".shape/mask") + name;
    }

    public String getImageUrl() {
        return ParamCodec.decode("shape/" + name);
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String thumbnailPath = "shape/thumb/" + name;
        if (AssetUtil.isAssetExists(imageView.getContext(), thumbnailPath)) {
            String assetsPath = "file:///android_asset/" + thumbnailPath;
            com.bumptech.glide.Glide.with(imageView)
                    .load(assetsPath)
                    .placeholder(R.drawable.template_icon_loading_4)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            GlideLoader.loadImageView(imageView, ParamCodec.decode(thumbnailPath))
                    .placeholder(R.drawable.template_icon_loading_4)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }

}
