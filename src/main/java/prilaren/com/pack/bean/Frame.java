/*
 * Describes one frame decoration: its image names, a left/top/right/bottom Point, a layer, the
 * user's opacity, thickness, fit and fill settings, and a download status. The getters build
 * asset, local and remote locations from the frame name. loadThumbnail shows the preview from
 * bundled assets when present, otherwise from the remote copy. Frame and Point are Serializable,
 * and downloadState is also kept out of JSON.
 */
package prilaren.com.pack.bean;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.download.DownloadStatus;

public class Frame implements Serializable {

    public static class Point implements Serializable{
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public String type;
    public String frame;
    public String preview;
    public Point point;
    public long layer;
    /**
     * 调整边框
     * opacity 透明度
     * thickness 厚度
     * fitCanvas  fitMode
     */
    public int opacity;
    public int thickness;
    public boolean fitCanvas;
    public FillItem fillItem;
    public int id;

    public boolean fill = false;
    public boolean hasSetColor = false;
    /**
     * Starts as white. fill and hasSetColor start false, and nothing in this class changes them.
     */
    public int fillColor = Color.WHITE;

    @JsonIgnore
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    @JsonIgnore
    public String getAssetPath() {
        // The asset and URL paths use "frame/src/", while getFramePath puts the file directly
        // under "frame/" in the images directory.
        return "frame/src/" + frame;
    }

    @JsonIgnore
    public String getFramePath() {
        return PathManager.getInstance().getImagesDir() + "frame/" + frame;
    }

    public String getFrameUrl() {
        return ParamCodec.decode("frame/src/" + frame);
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String imagePath = "frame/preview/" + preview;
        // Both branches set the same loading placeholder and slide-in animation; only the source
        // differs.
        if (AssetUtil.exists(imageView.getContext(), imagePath)) {
            String path = "file:///android_asset/" + imagePath;
            Glide.with(imageView).load(path)
                    .placeholder(R.drawable.template_icon_loading_4)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            String iconUrl = ParamCodec.decode(imagePath);
            GlideLoader.loadImageView(imageView, iconUrl)
                    .placeholder(R.drawable.template_icon_loading_4)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }
}
