/*
 * Exposes the eraser dialog's top bar (back and done buttons, the bar itself and a container) as
 * public fields set by its ViewBinding class.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cerdillac.phototoom.R;

public class DialogEraserTopLayout extends RelativeLayout {
    @BindView(R.id.backBtn)
    public ImageView backBtn;
    @BindView(R.id.doneBtn)
    public ImageView doneBtn;
    @BindView(R.id.topLayout)
    public RelativeLayout topLayout;
    /**
     * The view found under this id is cast to DialogEraserTopLayout during binding.
     */
    @BindView(R.id.mainContainer)
    public DialogEraserTopLayout mainContainer;

    /**
     * Delegates with defStyleAttr 0 for XML inflation.
     */
    public DialogEraserTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogEraserTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
