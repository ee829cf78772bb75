package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The outline layer of a FixedTextView (drawn by it from Android Q on): the same text stroked at
 * outlineSize in the colour set by setTextColorWithAlpha. The other fields mirror the text's
 * settings, copied here with it.
 */
public class FixedStrokeTextView extends AppCompatTextView {

    public String topText;
    public String bottomText;
    public String leftText;
    public String rightText;

    public Typeface typeface;
    public int backgroundColor = 0;
    public String fillName = "";
    public int fillSource = 0;
    public Bitmap fillBitmap;

    public int shadowColor = 0xff000000;
    public float shadowX;
    public float shadowY;
    public float shadowBlur;
    public float shadowRadius;
    public double shadowAlpha;

    private float outlineSize = 1.0f;

    public FixedStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColorWithAlpha(int rgb, int alpha) {
        setTextColor((alpha << 24) | (rgb & 0x00ffffff));
    }

    public void setOutlineSize(float outlineSize) {
        this.outlineSize = outlineSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineSize <= 0.000005f) {
            return;
        }
        TextPaint paint = getPaint();
        paint.setShader(null);
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineSize);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
    }
}
