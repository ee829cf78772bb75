/*
 * Describes one art style: its identity, its model or effect kind, its download and lock state,
 * and its slider values. Jackson skips the @JsonIgnore members. getType derives the kind once from
 * model and id and caches it in artType. render uses that kind to run effect-only styles on a
 * bitmap inside a new offscreen GL surface. getShowState combines state with the billing,
 * free-limit, shop-unlock and follow checks to choose what the UI shows. Thumbnails and models
 * come either from app assets or from paths decoded by ParamCodec, and apply times are stored in
 * the "ArtApplyTime" preferences.
 */
package prilaren.com.pack.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import graphics.filter.art.effect.style.BaseEffect;
import app.filter.cartoon.FeatureBase;
import app.filter.graph.node.RenderContext;
import app.filter.preset.PresetFactory;
import sdk.art.preset.gl.OffscreenSurface;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.point.model.FrameBufferPool;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.GpuFilter;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;

public class ArtStyle {
    /**
     * The built-in "Normal" style, with id 0, state 0 and type Model. Its displayName is read from
     * resources when the class loads, so MyApplication.appContext must already be set.
     */
    public static ArtStyle original = new ArtStyle(0, 0, "Normal", MyApplication.appContext.getString(R.string.Normal), "Normal",
            "normal.webp", 0, ArtType.Model, DownloadStatus.SUCCESS, 0f, 0f, -1f, -1f);

    public int id;

    public int version;

    public String name;

    public String displayName;

    public String model;

    public String thumbnail;

    public int state;

    /**
     * Init means the kind has not been decided yet; the first call to getType replaces it.
     */
    public ArtType artType = ArtType.Init;

    public DownloadStatus downloadState = DownloadStatus.FAIL;

    /**
     * Runtime-only native objects; destroy releases them.
     */
    @JsonIgnore
    public BaseEffect artEffect;
    @JsonIgnore
    public GpuFilter filter;

    public float intensity = 0.0f;
    public float grain = 0.0f;
    /**
     * abstractness and outline default to -1, while intensity and grain default to 0. The original
     * style also passes -1 for both.
     */
    public float abstractness = -1f;
    public float outline = -1f;

    /**
     * Copies the plain fields only. artEffect and filter stay null in the copy, so the copy
     * creates and destroys its own.
     */
    public ArtStyle(ArtStyle artStyle) {
        this(artStyle.id, artStyle.version, artStyle.name, artStyle.displayName, artStyle.model, artStyle.thumbnail, artStyle.state,
                artStyle.artType, artStyle.downloadState, artStyle.intensity, artStyle.grain, artStyle.abstractness, artStyle.outline);
    }

    public ArtStyle(int id, int version, String name, String displayName, String model, String thumbnail, int state, ArtType artType, DownloadStatus downloadState,
                    float intensity, float grain, float abstractness, float outline) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.displayName = displayName;
        this.model = model;
        this.thumbnail = thumbnail;
        this.state = state;
        this.artType = artType;
        this.downloadState = downloadState;
        this.intensity = intensity;
        this.grain = grain;
        this.abstractness = abstractness;
        this.outline = outline;
    }

    public ArtStyle() {

    }

    /**
     * Releases the filter and then artEffect, nulling each one, so later calls do nothing further.
     * Any Throwable is printed and swallowed. A failure while releasing the filter skips the
     * artEffect release.
     */
    public void destroy() {
        try {
            if (filter != null) {
                synchronized (filter) {
                    if (filter != null) {
                        filter.release();
                        filter = null;
                    }
                }
            }
            if (artEffect != null) {
                synchronized (artEffect) {
                    if (artEffect != null) {
                        artEffect.release();
                        artEffect = null;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JsonIgnore
    public void putApplyTime(int version, long time) {
        // Writes the time under this style's key, which is name plus version (for example "Oil3"
        // for name "Oil" and version 3). It also writes it under "default" plus version, so the
        // most recent apply of any style becomes the fallback for that version.
        PrefsManager.getInstance().getPrefs("ArtApplyTime").putLong(name + version, time);
        PrefsManager.getInstance().getPrefs("ArtApplyTime").putLong("default" + version, time);
    }

    @JsonIgnore
    public long getApplyTime(int version) {
        long time = PrefsManager.getInstance().getPrefs("ArtApplyTime").getLong(name + version, -1);
        // -1 marks a missing entry. The style's own key wins, then the shared "default" key, and
        // otherwise -1 is returned.
        return time == -1 ? PrefsManager.getInstance().getPrefs("ArtApplyTime").getLong("default" + version, -1) : time;
    }

    @JsonIgnore
    public Shop getShop() {
        // Every art style checks the shop entry with id 1.
        return ConfigManager.getInstance().getShopById(1);
    }

    /**
     * State 0 or ready billing gives 0, an available free limit gives 4, and an unlocked shop 1
     * gives 0. Only state 3 has further rules; other states are returned unchanged. For example,
     * state 3 without a follow unlock returns 1 when the follow flag is 2 or more, and 3 when it
     * is lower.
     */
    @JsonIgnore
    public int getShowState() {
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
            // The key is per style, for example "ArtStyle_12" for id 12. updateShowState sets it.
            if (ShopData.isFollowInsUnlockResource("ArtStyle_" + id)){
                return 0;
            }
            if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                return 1;
            }
        }

        return state;
    }

    /**
     * Records the follow unlock for this style, so that later getShowState calls return 0 for
     * state 3 once the earlier checks have passed.
     */
    public void updateShowState() {
        ShopData.setFollowInsUnlockResource("ArtStyle_" + id, true);
    }


    @JsonIgnore
    public ArtType getType() {
        // A non-empty model gives Model; otherwise a negative id gives Cartoon_1 and any other id
        // gives Cartoon. The result is stored in artType, so later changes to model or id no
        // longer affect it. Cartoon_2 never comes from this derivation, only from a stored
        // artType.
        if (artType == ArtType.Init) {
            String model = this.model;
            if (!TextUtils.isEmpty(model)) {
                //模型
                artType = ArtType.Model;
            } else if (id < 0) {
                //效果
                artType = ArtType.Cartoon_1;

            } else {
                artType = ArtType.Cartoon;
            }
        }
        return artType;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        // The bundled asset is tried first. If it is missing, the same relative path is decoded by
        // ParamCodec into the remote location and loaded with a placeholder.
        String style = "artstyle/thumbnail/" + thumbnail;
        if (AssetUtil.assetExists(imageView.getContext(), style)) {
            //加载assets下图片
            String thumbnailUrl = "file:///android_asset/" + style;
            Glide.with(imageView).load(thumbnailUrl)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            //加载服务器上图片
            ((RequestBuilder) GlideLoader.loadImageView(imageView, ParamCodec.decode(style))
                    .placeholder(R.drawable.template_icon_loading_4))
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }

    }

    /**
     * Handles only Cartoon_1 and Cartoon_2. A null or recycled bitmap, or any other type, gets
     * null through the callback. The work runs on the calling thread, and the callback receives
     * the result after the GL surface has been released.
     */
    public void render(final Bitmap sourceBitmap, final ResultCallback<Bitmap> resultCallback) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()
                || (getType() != ArtType.Cartoon_1 && getType() != ArtType.Cartoon_2)) {
            resultCallback.onResult(null);
            return;
        }
        //只应用效果，不包括模型

        final int bitmapWidth = sourceBitmap.getWidth();
        final int bitmapHeight = sourceBitmap.getHeight();
        // The surface supplies the GL context that both branches draw into, so it must exist
        // before the preset is applied or any texture is uploaded.
        OffscreenSurface offscreenSurface = new OffscreenSurface();
        offscreenSurface.create(bitmapWidth, bitmapHeight);
        Bitmap resultBitmap = null;
        switch (getType()) {
            case Cartoon_1: {
                RenderContext renderContext = new RenderContext();
                renderContext.inputWidth = bitmapWidth;
                renderContext.inputHeight = bitmapHeight;
                renderContext.outputWidth = bitmapWidth;
                renderContext.outputHeight = bitmapHeight;
                // The preset named by this style draws into the surface, and readPixels then
                // copies back a bitmap of the same width and height.
                PresetFactory.create(name, MyApplication.appContext, renderContext, sourceBitmap).apply();
                resultBitmap = GlUtils.readPixels(bitmapWidth, bitmapHeight, true);
            }
            break;
            case Cartoon_2: {
                FeatureBase feature = FeatureBase.create(name);
                feature.init();
                final int sourceTexture = OpenGlUtils.uploadBitmap(sourceBitmap, -1, false);
                FrameBufferPool pool = new FrameBufferPool();
                feature.render(sourceTexture, bitmapWidth, bitmapHeight, pool);
                // The bitmap is read before releaseAll frees the pool's buffers.
                resultBitmap = pool.readCurrentBitmap();
                pool.bindCurrent();
                pool.setCurrentInUse(false);
                pool.releaseAll();
                feature.release();
            }
            break;
        }

        // Released only after the result has been read back from GL.
        offscreenSurface.release();
        resultCallback.onResult(resultBitmap);
    }

    @JsonIgnore
    public String getModelUrl() {
        // Remote location of the model: "artstyle/" plus model, decoded by ParamCodec.
        return ParamCodec.decode("artstyle/" + model);
    }

    @JsonIgnore
    public String getModelPath() {
        // getModelDir ends with a slash, so model is appended directly.
        return getModelDir() + model;
    }

    @JsonIgnore
    public static String getModelDir() {
        return PathManager.getInstance().getConfigDir() + "artstyle/";
    }



}
