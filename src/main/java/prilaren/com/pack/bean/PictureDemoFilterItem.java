/*
 * Reads one demo filter entry from a fastjson object: its display name, localized names, preview
 * image, index and the Feature params to apply. getShowName picks the shown name through
 * FeatureFlags.localizeMap. loadThumbnail shows the preview from bundled assets when present,
 * otherwise from the decoded remote path.
 */
package prilaren.com.pack.bean;

import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.FeatureFlags;

public class PictureDemoFilterItem {

    private static final String TAG = "PictureFilterItem";

    public int index;
    public String name;
    public String preview;
    public Map<String, String> localizedName;
    public Feature.Params params;

    public PictureDemoFilterItem(JSONObject json) {
        // Fields are read in this order inside one try. If any read throws, every later field
        // keeps its default, and only a log line records the failure.
        try {
            this.name = json.getString("name");
            this.params = json.getJSONObject("params").toJavaObject(Feature.Params.class);
            this.preview = json.getString("preview");
            this.localizedName = json.getJSONObject("localizedName").toJavaObject(Map.class);
            this.index = json.getIntValue("index");
        } catch (Exception e) {
            Log.e(TAG, "PictureFilterItem: " + e.getMessage());
        }
    }

    @JsonIgnore
    public String getShowName() {
        return FeatureFlags.localizeMap(localizedName, name);
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        // A null preview, as left by a failed parse, leaves the ImageView untouched.
        if (preview == null){
            return;
        }
        String imagePath = "pictureDemo/toolbox/" + preview;

        // Unlike the other thumbnail loaders, neither branch here sets a placeholder.
        if (AssetUtil.exists(imageView.getContext(), imagePath)) {
            String path = "file:///android_asset/" + imagePath;
            Glide.with(imageView).load(path)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            String iconUrl = ParamCodec.decode(imagePath);
            GlideLoader.loadImageView(imageView, iconUrl)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }

}
