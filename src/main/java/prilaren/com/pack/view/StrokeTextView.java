/*
 * Draws text with an outline by painting it twice: first a 5 px fake-bold stroke in strokeColor,
 * then a normal fill in fillColor. Below Android Q the view relies on TextView's own onDraw and
 * swaps the color it paints with by writing mCurTextColor through reflection before each pass. On
 * Q and above it draws the text itself with the paint field when the stroke is enabled, and
 * otherwise defers to the superclass.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

public class StrokeTextView extends AppCompatTextView {
    int strokeColor;
    int fillColor;
    int strokeAlpha;
    int fillAlpha;
    TextPaint paint;
    private boolean strokeEnabled;
    //为了设置alpha，单独写一个方法设置
    private void setTextColorWithAlpha(int color,int alpha){
        // Puts alpha into the top byte and keeps the RGB bits: alpha 0x80 with color 0xFF123456
        // gives 0x80123456.
        int i = (alpha << 24) & 0xFF000000;
        color=(color & 0x00FFFFFF) | i;
        try {
            Field field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this,color);
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        paint.setColor(color);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw paints with mCurTextColor rather than paint's color, which is why this
        // branch sets the color through reflection before each pass.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            if(strokeEnabled){
                setTextColorWithAlpha(strokeColor,strokeAlpha);
                paint.setStrokeWidth(5);
                paint.setStyle(Paint.Style.STROKE);
                paint.setFakeBoldText(true);
                // The shadow is removed before the outline pass so it is not drawn under the
                // stroke.
                paint.setShadowLayer(0,0,0,0);
                super.onDraw(canvas);

                setTextColorWithAlpha(fillColor,fillAlpha);
                paint.setStyle(Paint.Style.FILL);
                paint.setFakeBoldText(false);
            }
            // Runs whether or not the stroke is enabled: it is the fill pass after an outline, or
            // the only pass.
            super.onDraw(canvas);
        }else{
            if(strokeEnabled){
                paint.setColor(strokeColor);
                paint.setStrokeWidth(5);
                paint.setStyle(Paint.Style.STROKE);
                paint.setFakeBoldText(true);
                paint.setShadowLayer(0,0,0,0);
                // Draws the whole text as one line at x 0 with its baseline at textSize, so
                // gravity, padding and line breaks are not applied on this path.
                canvas.drawText(getText().toString(),0,getTextSize(),paint);

                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setFakeBoldText(false);
                canvas.drawText(getText().toString(),0,getTextSize(),paint);
            }else{
                super.onDraw(canvas);
            }
        }


    }

    protected StrokeTextView(Context context) {
        super(context);
    }
}
