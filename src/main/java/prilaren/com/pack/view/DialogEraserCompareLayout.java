/*
 * Exposes the eraser dialog's compare and eye image buttons as public fields, filled by its
 * ViewBinding class.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cerdillac.phototoom.R;

public class DialogEraserCompareLayout extends RelativeLayout {
    @BindView(R.id.ivCompare)
    public ImageView ivCompare;
    @BindView(R.id.ivEditEye)
    public ImageView ivEditEye;

    /**
     * Delegates with defStyleAttr 0 for inflation from XML.
     */
    public DialogEraserCompareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogEraserCompareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
