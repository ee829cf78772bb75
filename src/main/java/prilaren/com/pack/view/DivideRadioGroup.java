/*
 * Sets the width of every child of the radio group to screenWidth divided by a ratio read from XML
 * (index 0 of divideRadioGroupAttrs, default 1), so with ratio 4 and a 1080-pixel screen each
 * child gets 270 pixels.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import prilaren.com.pack.MyApplication;
import com.cerdillac.phototoom.R;

public class DivideRadioGroup extends RadioGroup {
    public DivideRadioGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.divideRadioGroupAttrs);
        float ratio = typedArray.getFloat(0, 1F);
        // The TypedArray is recycled as soon as the one float is read.
        typedArray.recycle();

        // XML children are added after the constructor returns, so the width change is posted to
        // run later, when getChildCount sees them.
        post(new Runnable() {
            @Override
            public void run() {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                    // The width comes from the screen width, not from this group's own measured
                    // width.
                    layoutParams.width = (int) (MyApplication.screenWidth / ratio);
                    childAt.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
