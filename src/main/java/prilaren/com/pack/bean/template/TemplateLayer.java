/*
 * Describes one layer of a template, with fields bound to short JSON keys and null fields left out
 * when written. getBlend maps the stored blend number to a ConfigManager Blend. getImagePath
 * resolves the layer's image inside a given folder, first rendering a solid-colour bitmap file
 * when the image names a colour that has no file yet.
 */
package prilaren.com.pack.bean.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.point.model.BlendModeRenderer;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TemplateLayer implements Serializable {
    @JsonProperty("t")
    public int type;
    @JsonProperty("img")
    public String image;
    @JsonProperty("e")
    public Extra extra;
    @JsonProperty("r")
    public float[] rect;
    @JsonProperty("rot")
    public float rotation;
    @JsonProperty("vf")
    public boolean isVFlip;
    @JsonProperty("hf")
    public boolean isHFlip;
    @JsonProperty("b")
    public int blendType;
    @JsonProperty("a")
    public float alpha;
    @JsonProperty("ina")
    public boolean ina;
    @JsonProperty("pppp")
    public String[] pppp;
    @JsonProperty("useSvg")
    public String useSvg;
    @JsonProperty("spr")
    public boolean showPlus;// show plus sign
    @JsonProperty("sprOffsetX")
    public float sprOffsetX;
    @JsonProperty("sprOffsetY")
    public float sprOffsetY;

    @JsonIgnore
    public Blend getBlend() {
        // blendType is 1-based, so 1 selects values()[0]; 0, the default when the key is absent,
        // or a value above the number of modes throws ArrayIndexOutOfBoundsException.
        BlendModeRenderer.BlendMode blendMode = BlendModeRenderer.BlendMode.values()[blendType - 1];
        return ConfigManager.getInstance().getBlendByMode(blendMode);
    }

    @JsonIgnore
    public String getImagePath(String bitmapPath) {
        // bitmapPath is joined with no separator, so it must end with one; the path is returned
        // whether or not the rendering below succeeded.
        File file = new File(bitmapPath + this.image);
        // "0x"-prefixed image names are solid colors rendered to a file on demand
        if (!file.exists() && this.image.length() > 2 && this.image.regionMatches(0, "0x", 0, 2)) {
            try {
                // Strips the 0x prefix, so image 0xFF8800 parses as #FF8800; Color.parseColor
                // rejects malformed values with IllegalArgumentException, which is caught below.
                int color = Color.parseColor("#" + this.image.substring(2));
                // Half the rect width and height, cast before dividing: rect[2] 401.5 and rect[3]
                // 300 give a 200x150 RGB_565 bitmap; rect needs at least four entries, and a zero
                // size throws, caught below.
                Bitmap srcBitmap = Bitmap.createBitmap((int)this.rect[2] / 2,
                        (int)this.rect[3] / 2, Bitmap.Config.RGB_565);
                new Canvas(srcBitmap).drawColor(color);
                BitmapUtil.saveBitmap(srcBitmap, file.getAbsolutePath());
                srcBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
        }
        return file.getAbsolutePath();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Extra implements Serializable {
        public String fontName;
        public String backgroundColorHexString;
        public float backgroundAlpha;
        public String textColorHexString;
        public float textSpacing;
        public float lineSpacing;
        public String shadowColorHexString;
        public float shadowRadius; // blur radius 模糊半径
        public float shadowOpacity; // shadow opacity 透明度
        public float shadowOffset; // 偏移量
        public float shadowAngle;
        public String strokeColorHexString;
        public float strokeWidth;
        public String text;
        public List<String> highlightTextRanges;
        public String textTextureName;
        public int textAlignment;
    }
}
