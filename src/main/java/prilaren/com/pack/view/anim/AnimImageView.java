package prilaren.com.pack.view.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The gesture image of the interactive tutorial; it is moved and animated by the dialog. */
public class AnimImageView extends AppCompatImageView {

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
