/*
 * Linear layout that measures its children as usual, then sizes itself to a width:height ratio
 * from layout attributes (default 1:1). The measure modes decide which side is derived from which.
 * Any EXACTLY size is enforced last by shrinking to it and recomputing the other side.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cerdillac.phototoom.R;

public class RatioLinearLayout extends LinearLayout {

    private int ratioWidth = 1;
    private int ratioHeight = 1;

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.attrSet120,
                0, 0);
        // Index 1 supplies the width term and index 0 the height term. They are integer divisors
        // below, so they must be non-zero.
        ratioWidth = typedArray.getInt(1,1);
        ratioHeight =typedArray.getInt(0,1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children for the original specs; the ratio logic then changes only this
        // layout's own size, and the children keep that measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if(modeWidth == MeasureSpec.AT_MOST && modeHeight == MeasureSpec.AT_MOST){
            //按比例放大较短的一边
            if(measuredWidth * ratioHeight >= measuredHeight * ratioWidth){
                // Example with ratio 2:1 and a measured 200x300: 200*1 < 300*2, so the else branch
                // keeps height 300 and widens to 600.
                width =  measuredWidth;
                height = width * ratioHeight / ratioWidth;
            }else{
                height = measuredHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }else if(modeWidth == MeasureSpec.EXACTLY && modeHeight == MeasureSpec.EXACTLY){
            //按比例缩小较长的一边
            if(measuredWidth * ratioHeight <= measuredHeight * ratioWidth){
                // Example with ratio 16:9 at an exact 1080x1080: width stays 1080 and height
                // becomes 607.
                width =  measuredWidth;
                height = width * ratioHeight / ratioWidth;
            }else{
                height = measuredHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }else if(modeWidth == MeasureSpec.EXACTLY){
            width =  measuredWidth;
            height = width * ratioHeight / ratioWidth;
        }else if(modeHeight == MeasureSpec.EXACTLY){
            height = measuredHeight;
            // Example with ratio 4:3 and an exact height of 300: the width becomes 400.
            width = height * ratioWidth / ratioHeight;
        }else{
            //按比例放大较短的一边
            if(measuredWidth * ratioHeight >= measuredHeight * ratioWidth){
                // The remaining modes (UNSPECIFIED, or AT_MOST on one side only) grow the short
                // side, as in the AT_MOST case.
                width =  measuredWidth;
                height = width * ratioHeight / ratioWidth;
            }else{
                height = measuredHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }
        if(modeWidth == MeasureSpec.EXACTLY && sizeWidth < width){
            // Example with ratio 2:1, an exact width of 300 and a computed width of 600: the
            // result is 300x150.
            width = sizeWidth;
            height = width * ratioHeight / ratioWidth;
        }
        if(modeHeight == MeasureSpec.EXACTLY && sizeHeight < height){
            height = sizeHeight;
            width = height * ratioWidth / ratioHeight;
        }
        setMeasuredDimension(width, height);
    }
}
