package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.TextArtItem;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.view.StrokeShadowTextView;

/**
 * Word-art presets of the text editor: the list (the second category of cfg_font_categories.json,
 * the first one being the basic fonts TextFontHelper reads), applying a preset to a text view, and
 * the ornament images a preset stacks around the text: header (above), footer (below) and bottom
 * (a frame behind, with bottomImageInsets). On the text view the names are kept in headerImageName,
 * footerImageName and bottomImageName, and the preset name in fontFile.
 */
public class TextArtHelper {
    public static TextArtHelper instance = new TextArtHelper();

    private static final String TAG = "TextArtHelper";
    private static final String ORNAMENT_DIR = "wordart/textornament";

    private List<TextArtItem> items;
    /** Tinted bitmap -> the untinted one it came from, so tinting again never compounds. */
    private final Map<Bitmap, Bitmap> sources = new WeakHashMap<>();

    public synchronized List<TextArtItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            try (InputStream stream = MyApplication.appContext.getAssets().open("config/cfg_font_categories.json")) {
                JSONArray categories = JSON.parseArray(com.prilaren.utils.FileUtils.readString(stream));
                if (categories.size() > 1) {
                    JSONArray array = categories.getJSONObject(1).getJSONArray("items");
                    for (int i = 0; i < array.size(); i++) {
                        items.add(array.getObject(i, TextArtItem.class));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getItems: " + e);
            }
        }
        return items;
    }

    public TextArtItem findItem(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (TextArtItem item : getItems()) {
            if (item != null && name.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    /** Puts the preset's font, colours, stroke, shadow, background, spacing and ornaments on tv. */
    public void applyItem(TextArtItem item, StrokeShadowTextView tv) {
        TextFontItem font = TextFontHelper.instance.findFont(item.fontName);
        tv.fontName = font != null ? font.name : item.fontName;
        tv.typeface = TextFontHelper.instance.createTypeface(font);
        tv.setTypeface(tv.typeface);
        tv.needsRefresh = false;
        tv.textTag = "";

        int textColor = parseColor(item.textColorHexString, Color.WHITE);
        tv.colorAlpha = 255;
        String texture = item.textTextureName;
        FillItem fill = null;
        if (!TextUtils.isEmpty(texture) && texture.contains("grad")) {
            fill = FillHelper.INSTANCE.findGradient(texture);
            if (fill != null) tv.setColorGradient(fill);
        } else if (!TextUtils.isEmpty(texture) && texture.contains("text")) {
            fill = FillHelper.INSTANCE.findTexture(texture);
            if (fill != null) tv.setColorTexture(fill);
        }
        if (fill == null) {
            tv.setColorColor(textColor);
        } else {
            tv.textColor = textColor;
        }

        tv.outlineColor = parseColor(item.strokeColorHexString, Color.WHITE);
        tv.outlineSize = item.strokeWidth;
        tv.shadowColor = parseColor(item.shadowColorHexString, Color.BLACK);
        tv.shadowDistance = item.shadowOffset;
        tv.shadowBlur = item.shadowRadius;
        tv.shadowAlpha = item.shadowOpacity * 255.0;
        tv.setAngle((int) item.shadowAngle);
        tv.setBackgroundColorAndAlpha(parseColor(item.backgroundColorHexString, Color.TRANSPARENT),
                (int) (item.backgroundAlpha * 255));

        tv.setLetterSpacing(item.textSpacing);
        tv.setLineSpacing(0.0F, item.lineSpacing >= 0.5F ? item.lineSpacing : 1.0F);
        int horizontal = item.textAlignment == 0 ? Gravity.LEFT : item.textAlignment == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        tv.setGravity(horizontal | Gravity.CENTER_VERTICAL);

        tv.headerImageName = item.headerImageName;
        tv.footerImageName = item.footerImageName;
        tv.bottomImageName = item.bottomImageName;
        tv.fontFile = item.name;
        tv.recycleBitmaps();
        tv.dirty = true;
        tv.invalidate();
    }

    /** Drops the ornaments; resetFont also puts the default font back. */
    public void clearWordArt(StrokeShadowTextView tv, boolean resetFont) {
        tv.headerImageName = null;
        tv.footerImageName = null;
        tv.bottomImageName = null;
        tv.fontFile = null;
        tv.recycleBitmaps();
        tv.dirty = true;
        if (resetFont) {
            TextFontItem font = TextFontHelper.instance.findFont("Default");
            tv.fontName = font != null ? font.name : null;
            tv.typeface = TextFontHelper.instance.createTypeface(font);
            tv.setTypeface(tv.typeface);
            tv.needsRefresh = false;
            tv.textTag = "";
        }
        tv.invalidate();
    }

    /** 1 while the ornament images of tv's preset still have to be (re)loaded, else 0. */
    public int getLoadState(StrokeShadowTextView tv) {
        boolean named = !TextUtils.isEmpty(tv.headerImageName) || !TextUtils.isEmpty(tv.footerImageName) || !TextUtils.isEmpty(tv.bottomImageName);
        return named && tv.dirty ? 1 : 0;
    }

    /**
     * Decodes an ornament (shipped asset first, then the downloaded copy) scaled to width, keeping
     * its aspect. The colour is applied afterwards by tintBitmap. Null when the image is missing.
     */
    public Bitmap loadBitmap(String name, int width, int color) {
        Bitmap src = null;
        try {
            if (AssetUtil2.assetExists(name, ORNAMENT_DIR)) {
                try (InputStream in = MyApplication.appContext.getAssets().open(ORNAMENT_DIR + "/" + name)) {
                    src = BitmapFactory.decodeStream(in);
                }
            } else {
                String path = FileUtils.getCacheDirPath("." + ORNAMENT_DIR) + name;
                if (new File(path).exists()) {
                    src = BitmapFactory.decodeFile(path);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap: " + name + " " + e);
        }
        if (src == null || width <= 0) {
            return null;
        }
        int height = Math.max(1, Math.round(width * (float) src.getHeight() / src.getWidth()));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        src.recycle();
        return out;
    }

    /**
     * Returns a copy of the ornament coloured for its part: header (0) and footer (1) take the
     * text colour with its alpha, or the text's gradient/texture fill when fill is given; the
     * bottom frame (2) is tinted over its own colours, so a transparent background leaves it as
     * drawn. The untinted image is remembered, so repeated calls do not compound.
     */
    public Bitmap tintBitmap(Bitmap bitmap, int part, int color, Bitmap fill) {
        if (bitmap == null) {
            return null;
        }
        Bitmap src = sources.get(bitmap);
        if (src == null || src.isRecycled()) {
            src = bitmap;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (part == 2) {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(src, 0, 0, paint);
        } else if (fill != null && !fill.isRecycled()) {
            paint.setAlpha(Color.alpha(color));
            canvas.drawBitmap(fill, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
            Paint mask = new Paint();
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(src, 0, 0, mask);
        } else {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, 0, 0, paint);
        }
        sources.put(out, src);
        return out;
    }

    /** Preview cell of a preset: asset wordart/thumb/<name>.png. */
    public void loadImage(TextArtItem item, ImageView imageView) {
        Glide.with(imageView).load("file:///android_asset/wordart/thumb/" + item.name + ".png").into(imageView);
    }

    private static int parseColor(String hex, int fallback) {
        if (TextUtils.isEmpty(hex)) {
            return fallback;
        }
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (Exception e) {
            return fallback;
        }
    }
}
