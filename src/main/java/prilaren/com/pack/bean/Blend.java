/*
 * Describes one blend option: a name, a BlendModeRenderer blend mode, a thumbnail file and a lock
 * state. getShowState turns state into what the UI shows by checking, in order, billing, the free
 * limit, the unlock of shop 10, and the follow unlock stored under "Blend_" plus id. loadThumbnail
 * prefers the bundled asset and otherwise loads the decoded remote path.
 */
package prilaren.com.pack.bean;

import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.point.model.BlendModeRenderer;
import prilaren.com.pack.util.AssetUtil;

public class Blend {
    public int id;

    public String name;

    public BlendModeRenderer.BlendMode blendMode;

    public String thumbnail;

    public int state;

    //原图参数
    public static Blend original = new Blend(0, MyApplication.appContext.getString(R.string.Normal), BlendModeRenderer.BlendMode.NORMAL, "Normal.png", 0);

    public Blend(Blend blend) {
        this(blend.id, blend.name, blend.blendMode, blend.thumbnail, blend.state);
    }

    public Blend(int id, String name, BlendModeRenderer.BlendMode blendMode, String thumbnail, int state) {
        this.id = id;
        this.name = name;
        this.blendMode = blendMode;
        this.thumbnail = thumbnail;
        this.state = state;
    }

    public Blend() {

    }

    @JsonIgnore
    public String getThumbnailPath(){
        // Points only into assets, whereas loadThumbnail falls back to the remote path when the
        // asset is missing.
        return "file:///android_asset/blends/thumbnail/" + thumbnail;
    }



    @JsonIgnore
    public Shop getShop() {
        return ConfigManager.getInstance().getShopById(10);
    }

    @JsonIgnore
    public int getShowState() {
        // For example, state 3 without a follow unlock returns 1 when the follow flag is 2 or
        // more, and 3 otherwise. States 1 and 2 come back unchanged.
        if (state == 0 || BillingManager.isBillingReady()) {
            return 0;
        }

        if(StatusManager.getInstance().isFreeLimitAvailable()){
            return 4;
        }


        Shop shop = getShop();
        //是否被商店购买解锁
        if (shop != null && shop.isUnlock()) {
            return 0;
        }

        if (state == 1) {

        } else if (state == 2) {

        } else if (state == 3) {
            if (ShopData.isFollowInsUnlockResource("Blend_" + id)){
                return 0;
            }
            if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                return 1;
            }
        }

        return state;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String assetPath = "blends/thumbnail/" + thumbnail;
        if (AssetUtil.assetExists(imageView.getContext(), assetPath)) {
            String thumbnailUrl = "file:///android_asset/" + assetPath;
            Glide.with(imageView).load(thumbnailUrl)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            ((RequestBuilder) GlideLoader.loadImageView(imageView, ParamCodec.decode(assetPath))
                    .placeholder(R.drawable.template_icon_loading_4))
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }

    }

}
