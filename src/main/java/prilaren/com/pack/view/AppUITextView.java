/*
 * Each constructor forces a regular-weight sans-serif face once the superclass has applied its
 * attributes, so an XML textStyle such as bold is replaced by the normal weight.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in the app's UI typeface (regular weight). */
public class AppUITextView extends AppCompatTextView {

    public AppUITextView(Context context) {
        super(context);
        setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public AppUITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
