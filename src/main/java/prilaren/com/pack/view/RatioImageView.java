/*
 * Image view that measures itself to a fixed width:height ratio read from layout attributes,
 * defaulting to 1:1. onMeasure lets the image view measure as usual, derives one side from the
 * other by the ratio, and finally shrinks to fit any EXACTLY size.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cerdillac.phototoom.R;

public class RatioImageView extends AppCompatImageView {

    private int ratioWidth = 1;
    private int ratioHeight = 1;

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.attrSet120,
                0, 0);
        // Index 1 supplies the width term and index 0 the height term. Both are integer divisors
        // in onMeasure, so they must be non-zero.
        ratioWidth = typedArray.getInt(1,1);
        ratioHeight =typedArray.getInt(0,1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so getMeasuredWidth and getMeasuredHeight hold the image view's own result,
        // which the ratio logic starts from.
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
                // Example with ratio 1:1 and a measured 300x100: 300 >= 100, so width stays 300
                // and height becomes 300.
                width =  measuredWidth;
                height = width * ratioHeight / ratioWidth;
            }else{
                height = measuredHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }else if(modeWidth == MeasureSpec.EXACTLY && modeHeight == MeasureSpec.EXACTLY){
            //按比例缩小较长的一边
            if(measuredWidth * ratioHeight <= measuredHeight * ratioWidth){
                // Example with ratio 16:9 at an exact 1080x1080: 1080*9 <= 1080*16, so width stays
                // 1080 and height becomes 1080*9/16 = 607.
                width =  measuredWidth;
                height = width * ratioHeight / ratioWidth;
            }else{
                height = measuredHeight;
                width = height * ratioWidth / ratioHeight;
            }
        }else if(modeWidth == MeasureSpec.EXACTLY){
            // Only the width is exact, so the height follows it.
            width =  measuredWidth;
            height = width * ratioHeight / ratioWidth;
        }else if(modeHeight == MeasureSpec.EXACTLY){
            height = measuredHeight;
            width = height * ratioWidth / ratioHeight;
        }else{
            // Neither side is exact, so the height follows the measured width.
            width =  measuredWidth;
            height = width * ratioHeight / ratioWidth;
        }
        // The final clamps enforce only EXACTLY sizes; the other side is recomputed to keep the
        // ratio.
        if(modeWidth == MeasureSpec.EXACTLY && sizeWidth < width){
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
