package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.alibaba.fastjson.JSON;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.shape.ShapeGroup;
import prilaren.com.pack.feature.shape.ShapeItem;
import prilaren.com.pack.util.AssetUtil;

/**
 * Shape groups of the shape screen and the shape images. The groups come from the bundled
 * config/cfg_shape_categories.json (a list of ShapeGroup); an image is the bundled asset
 * shape/&lt;name&gt; or the downloaded copy at ShapeItem.getImagePath().
 */
public class ShapeFileHelper {
    public static ShapeFileHelper INSTANCE = new ShapeFileHelper();

    private static final String CONFIG = "config/cfg_shape_categories.json";

    private List<ShapeGroup> groups = new ArrayList<>();

    private ShapeFileHelper() {
    }

    public synchronized void loadLocalData() {
        if (!groups.isEmpty()) return;
        try {
            String json = AssetUtil.INSTANCE.readAssetString(CONFIG);
            List<ShapeGroup> list = JSON.parseArray(json, ShapeGroup.class);
            if (list != null) groups = list;
        } catch (Exception e) {
            LogUtil.e("ShapeFileHelper", "loadLocalData: " + e);
        }
    }

    public List<ShapeGroup> getGroups() {
        loadLocalData();
        return groups;
    }

    /**
     * Decodes the shape image scaled to fit inside width x height (aspect kept), as the shade laid
     * over the photo: dark like the bands around it outside the shape, clear inside (the part that
     * is kept). Null when the image is neither bundled nor downloaded.
     */
    public Bitmap loadShapeBitmap(ShapeItem item, int width, int height) {
        Bitmap bitmap = null;
        String asset = "shape/" + item.name;
        if (AssetUtil.assetExists(MyApplication.appContext, asset)) {
            try (InputStream in = MyApplication.appContext.getAssets().open(asset)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
        }
        if (bitmap == null && new File(item.getImagePath()).exists()) {
            bitmap = BitmapFactory.decodeFile(item.getImagePath());
        }
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap) bitmap.recycle();
        Bitmap shade = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shade);
        canvas.drawColor(0xC0000000);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(scaled, 0, 0, paint);
        scaled.recycle();
        return shade;
    }

    public static class Checker {
        /**
         * How many copies of the item's image are at hand (bundled and downloaded); 0 means it must
         * be downloaded.
         */
        public static int countFiles(ShapeItem item) {
            int count = 0;
            if (AssetUtil.assetExists(MyApplication.appContext, "shape/" + item.name)) count++;
            if (new File(item.getImagePath()).exists()) count++;
            return count;
        }
    }
}
