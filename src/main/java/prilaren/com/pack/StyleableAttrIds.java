package prilaren.com.pack;

import com.cerdillac.phototoom.R;

/** The styleable attribute sets the custom views read (res/values/attrs.xml). */
public final class StyleableAttrIds {
    public static final int[] attrSet120 = R.styleable.attrSet120;
    public static final int[] BRUSH_SHOW_VIEW = R.styleable.BRUSH_SHOW_VIEW;
    public static final int[] VipRadioButton = R.styleable.VipRadioButton;
    public static final int[] CIRCLE_BAR_VIEW = R.styleable.CIRCLE_BAR_VIEW;
    public static final int[] flipLayoutAttrs = R.styleable.flipLayoutAttrs;
    public static final int[] divideRadioGroupAttrs = R.styleable.divideRadioGroupAttrs;

    private StyleableAttrIds() {
    }
}
