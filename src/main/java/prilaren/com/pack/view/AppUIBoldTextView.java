/*
 * Both constructors call setTypeface after the superclass constructor has read the XML attributes,
 * so a bold sans-serif face replaces any textStyle or fontFamily given in layout.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in the app's UI typeface, bold. */
public class AppUIBoldTextView extends AppCompatTextView {

    public AppUIBoldTextView(Context context) {
        super(context);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public AppUIBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
