/*
 * A text layer carries text, font, color, outline, shadow, texture and background settings on top
 * of Layer. It converts to and from TemplateLayer.Extra. The export writes only the text,
 * alignment, font name and text color. initExtra reads those and also the texture, stroke, shadow,
 * background and line spacing, scaling them into this layer's units. The copy and duplicate
 * methods move every persisted field, and duplicateToLayer also carries the in-memory image path.
 */
package prilaren.com.pack.bean.layers;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.bean.template.TemplateLayer;
import prilaren.com.pack.util.LayoutUtils;

/**
 * 描述：文字图层element
 */
public class TextLayer extends Layer {

    /**
     * Runs the base export first and then replaces the template layer's extra with a new one, so
     * any extra left by the base call is dropped.
     */
    @Override
    public void export2TemplateLayer(TemplateLayer layer, int sort) {
        super.export2TemplateLayer(layer, sort);
        TemplateLayer.Extra extra = new TemplateLayer.Extra();
        layer.extra = extra;
        extra.text = text;

        // textAlignment: 0 left, 1 center, 2 right
        switch (gravity) {
            case Gravity.LEFT:
                extra.textAlignment = 0;
                break;
            case Gravity.CENTER:
                extra.textAlignment = 1;
                break;
            case Gravity.RIGHT:
                extra.textAlignment = 2;
                break;
            // Only the exact constants LEFT, CENTER and RIGHT map directly. Combined values such
            // as LEFT|TOP fall here and export as centered, which matches how initExtra treats
            // unknown alignments.
            default:
                extra.textAlignment = 1;
                break;
        }

        extra.fontName = textFont;
        // %08x prints the ARGB int as eight unsigned hex digits, so opaque white 0xffffffff
        // becomes "#ffffffff". initExtra can read that back with Color.parseColor.
        String color = String.format("%08x", this.color);
        extra.textColorHexString = "#" + color;
    }

    public String text;

    public int gravity;
    public String textFont;

    //描边
    public float outlineSize = 0;
    public int outlineColor = 0xffffffff;
    //阴影
    public int shadowColor = 0xff000000;
    public float shadowBlur;
    public float shadowX;
    public float shadowY;
    public float shadowRadius;
    /**
     * Uses the 0–255 scale, matching initExtra, which multiplies the template's fraction by 255.
     * 0x88 is 136.
     */
    public double shadowOpacity = 0x88;
    //文字
    public float letterSpacing; //文字间隙
    public float lineSpacingMult = 1; //行高
    public int color = 0xffffffff; //支持透明度
    //文字渐变 纹理
    public int textColorMode = 0; //0普通，1渐变，2纹理
    public String textColorImg = ""; //图片名称
    public int textColorAlpha = 0xff; //支持透明度
    //背景
    public int backgroundColor; //背景0默认透明

    public String headerImageName;

    public String footerImageName;

    public String bottomImageName;

    public String wordartName;

    public boolean importFontFromLocal;
    public String importFontLocalPath;

    //不持久化，内存图层信息，记录当前图片信息
    @JsonIgnore
    public String currentImagePath;

    public TextLayer() {
    }

    public TextLayer(long id, String name) {
        super(id, name);
    }

    @Override
    public Layer duplicateLayer(long duplicatedLayerId) {
        TextLayer duplicatedLayer = new TextLayer();
        duplicatedLayer.copyFromTextLayer(this);
        duplicateToLayer(duplicatedLayer, duplicatedLayerId);
        return duplicatedLayer;
    }

    /**
     * Casts the target to TextLayer, so passing any other Layer subclass throws
     * ClassCastException. The in-memory image path is set here because copyFromTextLayer does not
     * copy it.
     */
    @Override
    public void duplicateToLayer(Layer duplicatedLayer, long duplicatedLayerId) {
        ((TextLayer) duplicatedLayer).currentImagePath = currentImagePath;
        super.duplicateToLayer(duplicatedLayer, duplicatedLayerId);
    }

    /**
     * The id is taken from the source only when copyId is true. It is assigned after the full
     * copy, so it overrides whatever the base copy left.
     */
    @JsonIgnore
    public void copyFromTextLayer(TextLayer layer, boolean copyId) {
        this.copyFromTextLayer(layer);
        if (copyId) {
            this.id = layer.id;
        }
    }

    /**
     * A null source leaves this layer unchanged. Strings and ints are shared or copied by value,
     * so the two layers share no mutable state through these fields.
     */
    @JsonIgnore
    public void copyFromTextLayer(TextLayer layer) {
        if (layer == null) {
            return;
        }
        super.copyFromLayer(layer);
        this.text = layer.text;
        this.gravity = layer.gravity;
        this.color = layer.color;
        this.outlineSize = layer.outlineSize;
        this.outlineColor = layer.outlineColor;
        this.shadowColor = layer.shadowColor;
        this.shadowBlur = layer.shadowBlur;
        this.shadowX = layer.shadowX;
        this.shadowY = layer.shadowY;
        this.shadowRadius = layer.shadowRadius;
        this.shadowOpacity = layer.shadowOpacity;
        this.letterSpacing = layer.letterSpacing;
        this.lineSpacingMult = layer.lineSpacingMult;
        this.textFont = layer.textFont;
        this.textColorMode = layer.textColorMode;
        this.textColorImg = layer.textColorImg;
        this.backgroundColor = layer.backgroundColor;
        this.textColorAlpha = layer.textColorAlpha;
        this.headerImageName = layer.headerImageName;
        this.footerImageName = layer.footerImageName;
        this.bottomImageName = layer.bottomImageName;
        this.wordartName = layer.wordartName;
        this.importFontFromLocal = layer.importFontFromLocal;
        this.importFontLocalPath = layer.importFontLocalPath;
    }

    /**
     * In full-view mode it always defers to the base init and skips its own once-only guard.
     * Otherwise it runs at most once, guarded by isInitialized.
     */
    @JsonIgnore
    public void init(float viewWidth, float viewHeight, boolean isFullView) {
        if (isFullView) {
            super.init(viewWidth, viewHeight);
            return;
        }

        if (isInitialized) {
            return;
        }
        isInitialized = true;
        // The aspect ratio is float division, so a height of 0 gives Infinity or NaN instead of an
        // exception. The fitted size is truncated to ints and also stored as the origin size.
        LayoutUtils.CropRect cropRect = LayoutUtils.calcFitSize(viewWidth, viewHeight, (float) width / height);
        width = (int) cropRect.width;
        height = (int) cropRect.height;
        originWidth = width;
        originHeight = height;
    }

    /**
     * textColorHexString must be a color Color.parseColor accepts, because it is parsed with no
     * empty check. The stroke, shadow and background colors fall back to defaults when they are
     * empty.
     */
    @JsonIgnore
    public void initExtra(TemplateLayer.Extra extra) {
        String text = extra.text;
        this.text = text;
        switch (extra.textAlignment) {
            case 0:
                gravity = Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        textFont = extra.fontName;
        color = Color.parseColor(extra.textColorHexString);

        //纹理和渐变
        if (extra.textTextureName != null && extra.textTextureName.contains("grad")) {
            // "grad" is tested before "text", so a texture name containing both selects gradient
            // mode 1. Either texture mode forces the base color to opaque white.
            textColorMode = 1;
            textColorImg = extra.textTextureName;
            color = 0xffffffff;
        } else if (extra.textTextureName != null && extra.textTextureName.contains("text")) {
            textColorMode = 2;
            textColorImg = extra.textTextureName;
            color = 0xffffffff;
        } else {
            textColorMode = 0;
        }

        //描边
        outlineSize = extra.strokeWidth * 30 / 4f;
        // The stroke width above is scaled by 30/4, so a template width of 2 gives an outline size
        // of 15.
        if (TextUtils.isEmpty(extra.strokeColorHexString)) {
            outlineColor = 0xffffffff;
        } else {
            outlineColor = Color.parseColor(extra.strokeColorHexString);
        }

        //阴影
        shadowRadius = extra.shadowOffset * 5;
        // Template offset 1 gives shadowRadius 5, and template radius 0.5 gives blur 5.2. The
        // angle is a fraction of a full turn: 0.25 becomes 90°, giving shadowX ≈ 0 and shadowY =
        // 10. The shadow vector always has length 10.
        shadowBlur = 0.2f + extra.shadowRadius * 10;
        shadowOpacity = extra.shadowOpacity * 255.0;
        shadowX = (float) (Math.cos(extra.shadowAngle * 360.0 * Math.PI / 180) * 10);
        shadowY = (float) (Math.sin(extra.shadowAngle * 360.0 * Math.PI / 180) * 10);
        if (TextUtils.isEmpty(extra.shadowColorHexString)) {
            shadowColor = 0xff000000;
        } else {
            shadowColor = Color.parseColor(extra.shadowColorHexString);
        }

        //背景
        if (TextUtils.isEmpty(extra.backgroundColorHexString)) {
            backgroundColor = 0x00000000;
        } else {
            // The alpha fraction becomes the top byte and the parsed color keeps only its RGB. For
            // alpha 0.5 (127) and "#FF0000", the result is 0x7FFF0000.
            backgroundColor = (int) (extra.backgroundAlpha * 255.0) << 24 | (Color.parseColor(extra.backgroundColorHexString) & 0x00ffffff);
        }

        //行间距
        lineSpacingMult = 1 + extra.lineSpacing;

        //字间距
        letterSpacing = 0;

        // lineSpacingMult above is 1 plus the template spacing, so 0.2 gives 1.2. Letter spacing
        // and text alpha are reset to 0 and 0xff whatever the template holds.
        textColorAlpha = 0xff;
    }
}
