/*
 * Draws TextView text in stacked passes, with each pass calling super.onDraw using different paint
 * settings. The passes are a background color, an optional offset shadow, an optional outline, the
 * solid text, and an optional gradient or texture shader pass. Public fields hold the style, which
 * onDraw reads on every frame. The setters change those fields, mark the view dirty and invalidate
 * it. Fill bitmaps are built eagerly by the gradient and texture setters, and again lazily in
 * onDraw from fillImage when missing. The static fitTextSize searches for a paint size that lets
 * the text fit a given box, using maxLineWidth to measure the widest line.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.utils.LogUtil;

import java.lang.reflect.Field;

import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.util.ScreenUtil;

public class StrokeShadowTextView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * This is the same paint super.onDraw uses, so changing its style, color or shader here
     * changes what each pass draws.
     */
    private TextPaint textPaint;
    private boolean drawSideLine = true;
    public float outlineSize = 1f;
    public int outlineColor = Color.WHITE;
    public int textColor = Color.WHITE;
    public int shadowColor = Color.BLACK;
    public int backgroundColor = Color.TRANSPARENT;
    /**
     * shadowX and shadowY form a direction of length 10 (45° by default, about 7.07 each). onDraw
     * multiplies them by shadowDistance, and setAngle recomputes them.
     */
    public float shadowX = (float) (Math.cos(Math.PI / 4) * 10.0);
    public float shadowY = (float) (Math.sin(Math.PI / 4) * 10.0);
    /**
     * At 0 the shadow pass is skipped entirely.
     */
    public float shadowDistance = 0f;
    public float shadowBlur = 0.1f;
    /**
     * Placed in the top byte of the shadow color in onDraw, replacing shadowColor's own alpha.
     */
    public double shadowAlpha = 0x88;
    /**
     * 0 means solid color, 1 means gradient, and any other value is treated as a texture by
     * onDraw.
     */
    public int fillType = 0;
    public String fillImage = "";
    public int colorAlpha = 255;
    public boolean dirty = false;
    public Bitmap fillBitmap = null;
    public String headerImageName;
    public String bottomImageName;
    public String fontFile;
    public String fontName;
    public String footerImageName;


    public Bitmap headerBitmap, footerBitmap, bottomBitmap;
    public Typeface typeface;
    public boolean needsRefresh;
    public String textTag;


    public StrokeShadowTextView(Context context) {
        this(context, null);
        setSaveEnabled(true);   // If this TextView has an id, freeze its contents.
    }

    public StrokeShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setSaveEnabled(true);
    }

    public StrokeShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSaveEnabled(true);
        // Caches the TextView's own paint for the multi-pass drawing.
        textPaint = getPaint();

        //for sdk 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //安卓10默认不描边
            outlineSize = 0;
            LogUtil.log("StrokeShadowTextView","StrokeShadowTextView: 产品让改安卓10默认描边为0哦");
        }
    }


    @Override
    public String toString() {
        return "StrokeShadowTextView{" +
                "outlineSize=" + outlineSize +
                ", outlineColor=" + outlineColor +
                ", color=" + textColor +
                ", shadowColor=" + shadowColor +
                ", shadowX=" + shadowX +
                ", shadowY=" + shadowY +
                ", shadowRadius=" + shadowDistance +
                ", m_TextPaint=" + textPaint +
                ", m_bDrawSideLine=" + drawSideLine +
                ", gravity = " + (getGravity()) +
                '}';
    }

    /**
     * Writes TextView's private mCurTextColor so that super.onDraw paints with this color, without
     * going through setTextColor, which updates the color state and requests a redraw. Reflection
     * failures are only printed; the paint color is still set.
     */
    private void setTextColorUseReflection(int color) {
        Field colorField;
        try {
            colorField = TextView.class.getDeclaredField("mCurTextColor");
            colorField.setAccessible(true);
            colorField.set(this, color);
            colorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        textPaint.setColor(color);
    }

    /**
     * Recycles and nulls each decoration bitmap. A bitmap that is already recycled keeps its
     * reference, and any exception is swallowed.
     */
    public void recycleBitmaps() {
        try {
            if ((headerBitmap != null) && (!headerBitmap.isRecycled())) {
                headerBitmap.recycle();
                headerBitmap = null;
            }
            if ((footerBitmap != null) && (!footerBitmap.isRecycled())) {
                footerBitmap.recycle();
                footerBitmap = null;
            }
            if ((bottomBitmap != null) && (!bottomBitmap.isRecycled())) {
                bottomBitmap.recycle();
                bottomBitmap = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * fillBitmap is nulled even when it was already recycled, so onDraw rebuilds it from fillImage
     * if fillType is still non-zero.
     */
    public void recycleFillBitmap() {
        try {
            if ((fillBitmap != null) && (!fillBitmap.isRecycled())) {
                fillBitmap.recycle();
            }
            fillBitmap = null;
        } catch (Exception e) {
        }

        recycleBitmaps();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }


    /**
     * Replaces the color's alpha with the given one. For example, 0x80FF0000 with alpha 255 gives
     * 0xFF000000 | 0x00FF0000 = 0xFFFF0000. Alpha is expected to be 0–255; 256 shifts out entirely
     * and gives alpha 0.
     */
    public void setBackgroundColorAndAlpha(int backgroundColor, int alpha){
        dirty = true;
        int argb = backgroundColor;
        int red = Color.red(argb);
        int blue = Color.blue(argb);
        int green = Color.green(argb);
        Log.e("StrokeShadowTextView", "setBackgroundColorAndAlpha1: " + "argb=" + Color.alpha(backgroundColor) + "/" + red + "/" + green + "/" + blue + "/"+alpha);
        alpha = alpha << 24;
        //去除自带的透明度,加入设置的透明度
        this.backgroundColor = alpha|(backgroundColor & 0x00FFFFFF);
        red = Color.red(this.backgroundColor);
        blue = Color.blue(this.backgroundColor);
        green = Color.green(this.backgroundColor);
        Log.e("StrokeShadowTextView", "setBackgroundColorAndAlpha2: " + "argb=" + Color.alpha(this.backgroundColor) + "/" + red + "/" + green + "/" + blue);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        Log.e("StrokeShadowTextView", "onDraw: " + textPaint.getTextSize() + ", 重绘 w=" + getWidth() + ".h=" + getHeight()  +" , t="+fm.top+", b="+fm.bottom+", fmDescent = "+fm.descent+" , baseline = " + getBaseline());
        //draw background color;
        canvas.drawColor(backgroundColor);
        // Clears the shader left by the previous frame's fill pass, so it does not tint the
        // shadow, outline and solid passes.
        textPaint.setShader(null);

        if (shadowDistance > 0.000005) {  // draw the shadow;
            setTextColorUseReflection(0xFFFFFF);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setFakeBoldText(false);
            // Example: with shadowDistance 2 at the default angle, the shadow is offset by about
            // (14.14, 14.14) px.
            textPaint.setShadowLayer(shadowBlur, shadowX*shadowDistance, shadowY*shadowDistance, (int) shadowAlpha << 24 | (0x00ffffff & shadowColor));
            super.onDraw(canvas);
        }

        if (outlineSize > 0.000005) {  // draw the outside line.
            setTextColorUseReflection(outlineColor);
            textPaint.setStrokeWidth(outlineSize);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(true);
            // Clears the shadow layer so the outline pass does not repeat the shadow.
            textPaint.setShadowLayer(0, 0, 0,Color.TRANSPARENT);
            super.onDraw(canvas);
        }

        setTextColorUseReflection(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFakeBoldText(false);
        super.onDraw(canvas);

        // Rebuilds the fill bitmap from fillImage when it has been dropped, e.g. after
        // recycleFillBitmap.
        if (fillType != 0 && fillBitmap == null) {
            if (fillType == 1) {
                FillItem item = FillHelper.INSTANCE.findGradient(fillImage);
                fillBitmap = FillHelper.INSTANCE.getGradientBitmap(item);
            } else {
                FillItem item = FillHelper.INSTANCE.findTexture(fillImage);
                fillBitmap = FillHelper.INSTANCE.getPatternBitmap(item);
            }
        }

        if (fillType != 0 && fillBitmap != null) {
            BitmapShader bitmapShader = new BitmapShader(fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix matrix = new Matrix();
            // Stretches one bitmap tile across the whole view. For example, a 600×200 view with a
            // 300×100 bitmap scales by 2 in each direction.
            matrix.setScale((float) getWidth()/fillBitmap.getWidth(), (float) getHeight()/fillBitmap.getHeight());
            bitmapShader.setLocalMatrix(matrix);
            textPaint.setShader(bitmapShader);
            canvas.drawColor(Color.TRANSPARENT);
            super.onDraw(canvas);
        }
    }

    /**
     * The angle is in degrees. For example, 90 gives (0, 10), pointing straight down in canvas
     * coordinates, and 180 gives about (-10, 0).
     */
    public void setAngle(int angle) {
        Log.e("StrokeShadowTextView", "setAngle: " + angle);
        double radian = Math.PI * angle / 180.0;
        shadowX = (float) (Math.cos(radian) * 10);
        shadowY = (float) (Math.sin(radian) * 10);
        this.invalidate();
    }

    public void setColorAlpha(int alpha) {
        dirty = true;
        // 0 is stored as 1.
        colorAlpha = alpha == 0 ? 1 : alpha;
        this.invalidate();
    }

    public void setColorColor(int color) {
        dirty = true;
        textColor = color;
        // With fillType 0, onDraw skips the shader pass, so only textColor shows.
        fillType = 0;
        fillImage = "";
        if (fillBitmap != null && (!fillBitmap.isRecycled())) {
            fillBitmap.recycle();
        }
        this.invalidate();
    }

    public void setColorGradient(FillItem item) {
        dirty = true;
        fillType = 1;
        // fillImage is kept so onDraw can look the gradient up again if the bitmap is later
        // dropped.
        fillImage = item.img;
        if (fillBitmap != null && (!fillBitmap.isRecycled())) {
            fillBitmap.recycle();
        }
        fillBitmap = FillHelper.INSTANCE.getGradientBitmap(item);
        this.invalidate();
    }

    public void setColorTexture(FillItem item) {
        dirty = true;
        fillImage = item.img;
        fillType = 2;
        if (fillBitmap != null && (!fillBitmap.isRecycled())) {
            fillBitmap.recycle();
        }
        fillBitmap = FillHelper.INSTANCE.getPatternBitmap(item);
        this.invalidate();
    }

    /**
     * Measures on a throwaway TextView with the same typeface, text, gravity and spacing, starting
     * from that view's default text size rather than newTv's current size. StaticLayout gets
     * unlimited width, so lines break only at explicit newlines. If the text is too large, it
     * shrinks in 2 px steps until it fits or reaches the 10dp floor. If it is strictly smaller in
     * both dimensions, it grows in 2 px steps until it touches or passes the box.
     */
    public static void fitTextSize(StrokeShadowTextView newTv, int tvW, int tvH) {
        TextView tmpTv = new TextView(newTv.getContext());
        if (null == newTv.typeface) {
            // A missing typeface is created from fontName and stored on newTv for later calls.
            newTv.typeface = TextFontHelper.instance.createTypeface(TextFontHelper.instance.findFont(newTv.fontName));
        }
        tmpTv.setTypeface(newTv.typeface);
        tmpTv.setText(newTv.getText());
        tmpTv.setGravity(newTv.getGravity());
        tmpTv.setLineSpacing(0, newTv.getLineSpacingMultiplier());
        tmpTv.setLetterSpacing(newTv.getLetterSpacing());
        TextPaint paint = tmpTv.getPaint();
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        StaticLayout statLayout = new StaticLayout(tmpTv.getText(), paint,Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, tmpTv.getLineSpacingMultiplier(), tmpTv.getLetterSpacing(), false);
        boolean notFit = false;
        if (maxLineWidth(statLayout) > tvW || statLayout.getHeight() > tvH) {
            notFit = true;
        }

        if (notFit) {
            while (true) {
                paint.setTextSize(paint.getTextSize() - 2f);
                // Example: at density 3 the floor is 30 px, so reaching 30 px or less sets 32 and
                // stops, even if the text still does not fit.
                if (paint.getTextSize() <= ScreenUtil.dp2px(10f)) {
                    paint.setTextSize(ScreenUtil.dp2px(10f) + 2);
                    break;
                }
                statLayout = new StaticLayout(tmpTv.getText(), paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, tmpTv.getLineSpacingMultiplier(), tmpTv.getLetterSpacing(), false);
                if (maxLineWidth(statLayout) > tvW || statLayout.getHeight() > tvH) {
                    continue;
                } else {
                    break;
                }
            }
        } else {
            // When the text exactly matches either dimension, neither loop runs and the starting
            // size is kept.
            if (maxLineWidth(statLayout) < tvW && statLayout.getHeight() < tvH) {
                while (true) {
                    paint.setTextSize(paint.getTextSize() + 2f);
                    statLayout = new StaticLayout(tmpTv.getText(), paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, tmpTv.getLineSpacingMultiplier(), tmpTv.getLetterSpacing(), false);
                    if (maxLineWidth(statLayout) < tvW && statLayout.getHeight() < tvH) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
        final float min = 2f;
        // Example: a fitted size of 62 px at density 3 becomes 62 - 12 = 50 px, and is never
        // allowed below 2 px.
        float size = paint.getTextSize()- ScreenUtil.dp2px(4f);
        //最终的textSize设置适当减小
        if (size<min){
            size =min;
        }
        // Sets the size on the paint only, so TextView's own text size setting is not changed by
        // this call.
        newTv.getPaint().setTextSize(size);
        boolean paddingChanged = false;
        try {
            Paint.FontMetrics  fmI = newTv.getPaint().getFontMetrics();
            // Applies only to single-line text whose descent runs below the view. For example,
            // baseline 90, descent 20 and height 100 give paddingTop 10, so the text is shifted up
            // 10 px with a top padding of -10. Otherwise any non-zero top padding is reset, which
            // also zeroes the other three sides.
            if ((fmI.descent + newTv.getBaseline()) > newTv.getHeight()
                    && statLayout.getLineCount() == 1
            ){
                int paddingTop = (int) (fmI.descent + newTv.getBaseline() - newTv.getHeight());
                //1.需要偏移
                newTv.setPadding(0,-paddingTop,0,0);
                paddingChanged = true;
                Log.e("StrokeShadowTextView", "onDraw: 修改了paddingTop="+paddingTop+",如果引入和新的显示的位置问题,或者本身对文本视图有位移操作，请注释本段代码");
            }else if (newTv.getPaddingTop() !=0){
                paddingChanged = true;
                //2.恢复成原始的值
                newTv.setPadding(0,0,0,0);
            }
        }catch (Exception p){
        }

        // setPadding already triggers a new layout and draw, so only an unchanged view gets a
        // redraw after 32 ms.
        if (!paddingChanged){
            //延时重绘视图
            newTv.postDelayed(newTv::invalidate,32);
        }
    }

    /**
     * Returns the widest line's width, or 0 for a layout with no lines.
     */
    public static float maxLineWidth(StaticLayout statLayout) {
        float width = 0f;
        for (int j = 0, js = statLayout.getLineCount(); j < js; j++) {
            if (statLayout.getLineWidth(j) > width) {
                width = statLayout.getLineWidth(j);
            }
        }
        return width;
    }

}
