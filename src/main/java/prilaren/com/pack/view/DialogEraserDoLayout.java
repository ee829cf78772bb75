/*
 * Exposes the eraser dialog's undo and redo image buttons as public fields, set by its ViewBinding
 * class.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cerdillac.phototoom.R;

public class DialogEraserDoLayout extends RelativeLayout {
    @BindView(R.id.ivUndo)
    public ImageView ivUndo;
    @BindView(R.id.ivRedo)
    public ImageView ivRedo;

    /**
     * Delegates with defStyleAttr 0 for XML inflation.
     */
    public DialogEraserDoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogEraserDoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
