/*
 * Text view with a protected constructor that declares a static, string-keyed Typeface cache
 * shared by every instance.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * Holds a static typeface cache keyed by string.
 */
public class FontTextView extends AppCompatTextView
{
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    protected FontTextView(Context context)
    {
        super(context);
    }
}
