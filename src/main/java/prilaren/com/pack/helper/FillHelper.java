/*
 * Supplies the fill tool's solid colors, gradients and patterns. Three bundled JSON configs are
 * parsed once into lists. Each gradient or pattern image comes from app assets when it is bundled,
 * or otherwise from a downloaded copy in the cache folder. The state methods tell these cases
 * apart, and the thumbnail loaders and bitmap decoders use the result to choose an asset URL, a
 * local path or nothing. The list getters load the configs lazily, so any of them may be the first
 * call.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.feature.tool.ColorItem;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;

public class FillHelper {
    public static FillHelper INSTANCE = new FillHelper();

    private FillHelper() {
    }

    /**
     * Opening the stream only tests whether the thumbnail is bundled. If it is, an asset URL is
     * returned. Otherwise the remote URL from ParamCodec is returned.
     */
    public static String getGradientThumbUrl(String img) {
        String thumb = "fill/gradient/thumb/" + img;
        try {
            InputStream testStream = MyApplication.appContext.getAssets().open(thumb);
            testStream.close();
            return "file:///android_asset/" + thumb;
        } catch (IOException e) {
            // Any thumbnail that is not bundled ends up here, so a stack trace is printed for each
            // remote thumbnail.
            e.printStackTrace();
            return ParamCodec.decode(thumb);
        }
    }

    /**
     * Same asset check as getGradientThumbUrl, under the pattern thumbnail folder.
     */
    public static String getPatternThumbUrl(String img) {
        String thumb = "fill/pattern/thumb/" + img;
        try {
            InputStream testStream = MyApplication.appContext.getAssets().open(thumb);
            testStream.close();
            return "file:///android_asset/" + thumb;
        } catch (IOException e) {
            e.printStackTrace();
            return ParamCodec.decode(thumb);
        }
    }

    private List<FillItem> gradientItems = new ArrayList<>();
    private List<FillItem> textureItems = new ArrayList<>();
    private List<ColorItem> colorItems = new ArrayList<>();

    /**
     * An empty list calls loadConfigs, which does nothing once loaded is set, so a color file that
     * failed to parse leaves this list empty for the rest of the process.
     */
    public List<ColorItem> getColorItems() {
        if (colorItems == null || colorItems.size() == 0) {
            loadConfigs();
        }
        return colorItems;
    }

    /**
     * Copies the colors into packed ARGB ints in config order; an empty list gives a zero-length
     * array.
     */
    public int[] getColorArray() {
        List<ColorItem> colors = new ArrayList<>();
        colors.addAll(getColorItems());
        int[] result = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            result[i] = colors.get(i).color;
        }
        return result;
    }

    /**
     * Decodes at two thirds of the screen width, so a 1080 px screen gives 720. The bundled asset
     * is tried first. Otherwise the cached file's bounds are read to keep its aspect ratio: a 2000
     * by 1000 file becomes 720 by 360. Any Throwable, out-of-memory included, is swallowed, and
     * null is returned unless an image was already decoded.
     */
    public Bitmap getGradientBitmap(FillItem item) {
        Bitmap image = null;
        try {
            int width = (int) (MyApplication.screenWidth / 1.5);
            image = BitmapUtil.decodeAssetBitmap("fill/gradient/source/" + item.img, width);
            if (image != null) {
                return image;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getGradientPath(item), options);
            // A bounds-only decode reports an outWidth of zero or less for a missing or unreadable
            // file, which counts as not available.
            if (options.outWidth <= 0) {
                return null;
            }
            int height = (int) (width * ((float) options.outHeight / options.outWidth));
            image = BitmapUtil.decodeFileBitmap(getGradientPath(item), width, height);
            LogUtil.log("FillHelper", "getGradientImage: " + image.getWidth() + ", " + image.getHeight());
        } catch (Throwable e) {

        }
        return image;
    }

    /**
     * Location of the cached download; the image name is appended directly to the directory path.
     */
    public String getGradientPath(FillItem item) {
        return FileUtils.getCacheDirPath(".fill/gradient") + item.img;
    }

    /**
     * Returns 1 when the image is bundled in assets, and a null item also gives 1. Returns 2 when
     * a downloaded file exists and its header decodes. Returns 0 when the image must still be
     * downloaded, including when a file exists but cannot be read.
     */
    public int getGradientState(FillItem item) {
        if (item == null) {
            return 1;
        }
        String assetsPath = "fill/gradient/source";
        if (AssetUtil2.assetExists(item.img, assetsPath)) {
            return 1;
        }
        String localFilePath = getGradientPath(item);
        //存在 且大小大于0
        if (new File(localFilePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localFilePath, options);
            if (options.outWidth <= 0) {
                return 0;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Source of the full gradient image, passed through ParamCodec in the same way as the remote
     * thumbnails.
     */
    public String getGradientUrl(FillItem item) {
        return ParamCodec.decode("fill/gradient/" + item.img);
    }

    public List<FillItem> getGradientItems() {
        if (gradientItems == null || gradientItems.size() == 0) {
            loadConfigs();
        }
        return gradientItems;
    }

    /**
     * Same flow as getGradientBitmap at a larger width of screen width divided by 1.2, so 1080 px
     * gives 900.
     */
    public Bitmap getPatternBitmap(FillItem item) {
        Bitmap image = null;
        try {
            int width = (int) (MyApplication.screenWidth / 1.2);
            image = BitmapUtil.decodeAssetBitmap("fill/pattern/source/" + item.img, width);
            if (image != null) {
                return image;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getPatternPath(item), options);
            if (options.outWidth <= 0) {
                return null;
            }
            int height = (int) (width * ((float) options.outHeight / options.outWidth));
            image = BitmapUtil.decodeFileBitmap(getPatternPath(item), width, height);
            LogUtil.log("FillHelper", "getPatternImage: " + image.getWidth() + ", " + image.getHeight());
        } catch (Throwable e) {

        }
        return image;
    }

    public String getPatternPath(FillItem item) {
        return FileUtils.getCacheDirPath(".fill/pattern") + item.img;
    }

    /**
     * Same 0, 1, 2 scheme as getGradientState, but item must not be null here.
     */
    public int getPatternState(FillItem item) {
        String assetsPath = "fill/pattern/source";
        if (AssetUtil2.assetExists(item.img, assetsPath)) {
            return 1;
        }
        String localFilePath = getPatternPath(item);
        //存在 且大小大于0
        if (new File(localFilePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localFilePath, options);
            if (options.outWidth <= 0) {
                return 0;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    public String getPatternUrl(FillItem item) {
        return ParamCodec.decode("fill/pattern/" + item.img);
    }

    public List<FillItem> getTextureItems() {
        if (textureItems == null || textureItems.size() == 0) {
            loadConfigs();
        }
        return textureItems;
    }

    /**
     * The gradient whose img is the given name, or null.
     */
    public FillItem findGradient(String img) {
        return findItem(getGradientItems(), img);
    }

    /**
     * The texture (pattern) whose img is the given name, or null.
     */
    public FillItem findTexture(String img) {
        return findItem(getTextureItems(), img);
    }

    /**
     * Linear scan that returns the first item whose img equals the name; a null name returns null,
     * although the calling getter has already loaded the configs.
     */
    private static FillItem findItem(List<FillItem> items, String img) {
        if (img == null) return null;
        for (FillItem item : items) {
            if (img.equals(item.img)) return item;
        }
        return null;
    }

    public void loadGradientThumb(FillItem item, ImageView imageView) {
        loadGradientThumb(item, imageView, null);
    }

    /**
     * State 0 reports false at once and leaves the ImageView untouched. State 1 loads the bundled
     * source image and state 2 loads the cached file, so the thumbnail shown is the full image
     * scaled by Glide. Both listener methods return false, so Glide still sets the image or error
     * itself and the callback only observes the outcome.
     */
    public void loadGradientThumb(FillItem item, ImageView imageView, ResultCallback<Boolean> callback) {
        int state = getGradientState(item);
        if (state == 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        String assetPath = "file:///android_asset/fill/gradient/source/" + item.img;
        String localFilePath = getGradientPath(item);
        String imageUrl = assetPath;
        if (state == 2) {
            //本地路径
            imageUrl = localFilePath;
        }

        Glide.with(imageView).load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    public void loadPatternThumb(FillItem item, ImageView imageView) {
        loadPatternThumb(item, imageView, null);
    }

    /**
     * Pattern counterpart of the three-argument loadGradientThumb, using getPatternState and the
     * pattern folders.
     */
    public void loadPatternThumb(FillItem item, ImageView imageView, ResultCallback<Boolean> callback) {
        int state = getPatternState(item);
        if (state == 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        String assetPath = "file:///android_asset/fill/pattern/source/" + item.img;
        String localFilePath = getPatternPath(item);
        String imageUrl = assetPath;
        if (state == 2) {
            //本地路径
            imageUrl = localFilePath;
        }
        Glide.with(imageView).load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Parses the three config files once. Each file has its own try block, so a bad file leaves
     * only its own list empty. loaded is set even after such failures, so the getters do not
     * retry.
     */
    public synchronized void loadConfigs() {
        if (loaded) {
            return;
        }

        try {
            if (colorItems == null) {
                colorItems = new ArrayList<>(100);
            }
            colorItems.clear();

            InputStream is = AssetUtil.ConfigFiles.open("config/cfg_fill_color.json");
            String jsonStr = com.prilaren.utils.FileUtils.readString(is);
            is.close();
            JSONArray jarray = JSON.parseArray(jsonStr);
            for (int i = 0; i < jarray.size(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                ColorItem item = new ColorItem();
                item.pro = jobj.getBoolean("pro");
                JSONArray color = jobj.getJSONArray("color");
                // Colors are stored as r, g, b, a floats from 0 to 1 and scaled to 0 to 255 with
                // truncation: [1, 0.5, 0, 1] gives alpha 255, red 255, green 127 and blue 0.
                item.color = Color.argb((int) (255 * (color.getFloat(3))),
                        (int) (255 * (color.getFloat(0))),
                        (int) (255 * (color.getFloat(1))),
                        (int) (255 * (color.getFloat(2))));
                colorItems.add(item);
            }

        } catch (Exception e) {
        }

        try {
            if (gradientItems == null) {
                gradientItems = new ArrayList<>();
            }
            gradientItems.clear();

            InputStream is = AssetUtil.ConfigFiles.open("config/cfg_fill_gradient.json");
            String jsonStr = com.prilaren.utils.FileUtils.readString(is);
            is.close();
            JSONArray jarray = JSON.parseArray(jsonStr);
            for (int i = 0; i < jarray.size(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                // Each entry is bound onto FillItem by property name.
                FillItem item = jobj.toJavaObject(FillItem.class);
                gradientItems.add(item);
            }

        } catch (Exception e) {
        }

        try {
            if (textureItems == null) {
                textureItems = new ArrayList<>();
            }
            textureItems.clear();

            InputStream is = AssetUtil.ConfigFiles.open("config/cfg_fill_texture.json");
            String jsonStr = com.prilaren.utils.FileUtils.readString(is);
            is.close();
            JSONArray jarray = JSON.parseArray(jsonStr);
            for (int i = 0; i < jarray.size(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                FillItem item = jobj.toJavaObject(FillItem.class);
                textureItems.add(item);
            }

        } catch (Exception e) {
        }

        loaded = true;
    }

    /**
     * Volatile, and checked inside the synchronized loadConfigs; it is written only after all
     * three files have been tried.
     */
    private volatile boolean loaded = false;

}
