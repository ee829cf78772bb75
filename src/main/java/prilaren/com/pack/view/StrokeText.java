/*
 * Sizes a text view to the text in its TextBean, using the view's own paint to find the widest
 * newline-separated line. getMaxTextWidth shrinks the paint's text size one unit per recursive
 * call until that line is no wider than MyApplication.screenWidth, and can grow it back toward the
 * size captured at construction only if it has never shrunk. onMeasure later overrides the
 * measured size from the public textWidths array and the bean's background, shadow and line
 * values, unless display is set. onDraw is empty, so the view draws nothing itself.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.TextBean;

public class StrokeText extends AppCompatTextView {
    /**
     * Initialised after the TextView constructor has run, so this is the view's own text paint:
     * size and color changes made here change how the view measures its text.
     */
    private Paint paint = getPaint();
    public TextBean textBean;
    private boolean autoSize=true;
    /**
     * Upper bound for growing the size back; captured once in the constructor, before any
     * shrinking.
     */
    private float originalTextSize;
    public int[] textWidths;
    private boolean display;
    private boolean preInstall;
    /**
     * Set on the first shrink and never cleared here, so after one shrink no later call grows the
     * text again.
     */
    private boolean reduced;

    public StrokeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
        setLineSpacing(10, 1.1f);
        setTextBean(new TextBean());
        getTextBean().setTextSize(38);
        setGravity(Gravity.CENTER);
        paint.setAntiAlias(true);
        getPaint().setAntiAlias(true);
        originalTextSize=getTextSize();
    }

    /**
     * Writes the color straight into TextView's private mCurTextColor through reflection; any
     * failure is printed and ignored, and the paint color is set either way.
     */
    private void setTextColorUseReflection(int color) {
        try {
            Field field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this,color);
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(color);
    }

    /**
     * Returns {widest line width in px, 0, line count}; slot 1 is never written. Example with
     * screenWidth 1080: a widest line of 1100 px drops the size by one unit and measures again,
     * repeating until the width is at most 1080. A width exactly equal to screenWidth matches
     * neither branch and stops the loop.
     */
    public int[] getMaxTextWidth(){
        int[] textWidths = new int[3];
        String[] s = getTextBean().getText().split("\n");
        for (String text : s) {
            int textLength = (int) paint.measureText(text, 0, text.length());
            textWidths[0] = textLength > textWidths[0] ? textLength: textWidths[0];
        }
        textWidths[2]=s.length;
        if (textWidths[0]>MyApplication.screenWidth){
            reduced=true;
            paint.setTextSize(paint.getTextSize()-1);
            return getMaxTextWidth();
        }else if (textWidths[0]<MyApplication.screenWidth&&paint.getTextSize()<originalTextSize&&!reduced){
            paint.setTextSize(Math.min(paint.getTextSize()+1,originalTextSize));
            return getMaxTextWidth();
        }else{
            // Only the final, settled pass fixes the line count to the number of newline-separated
            // lines.
            setLines(s.length);
        }
        return textWidths;
    }

    public TextBean getTextBean() {
        return textBean;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With display set, the size from super.onMeasure stands unchanged.
        if (!display){
            if (preInstall){
                setGravity(Gravity.CENTER);
                int offset1 = getTextBean().getBackgroundColor()!=0 ? 10:0;
                // Example: a widest line of 300 px with a nonzero background color gives a width
                // of 300 + 10 + 10 = 320. Height is textSize × lineCount × 1.5 plus the same
                // padding. textWidths must already be set before this branch runs.
                setMeasuredDimension(textWidths[0]+10+offset1, (int) (getTextSize()*getLineCount()*1.5)+10+offset1);
            }else{
                // With no widths yet, the size from super.onMeasure stands. Otherwise the bean's
                // background size, shadow radius (twice for width, 1.5× for height) and per-gap
                // line spacing are added.
                if (textWidths!=null){
                setMeasuredDimension(textWidths[0]+getTextBean().getBackgroundWidth()+getTextBean().getShadowRadius().intValue()*2+50,
                        (int) (getTextSize()*getLineCount()*1.5+getTextBean().getBackgroundHeight()+getTextBean().getShadowRadius().intValue()*1.5f+(getLineCount()-1)*getTextBean().getLine()));
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    public void setDisplay(boolean display) {
        this.display=display;
    }

    public void setPreInstall(boolean preInstall) {
        this.preInstall=preInstall;
    }

    public void setTextBean(TextBean textBean) {
        this.textBean=textBean;
    }
}
