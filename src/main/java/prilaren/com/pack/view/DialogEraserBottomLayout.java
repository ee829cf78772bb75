/*
 * Holds public references to the eraser dialog's bottom controls (a radius SeekBar and erase,
 * restore, reverse and auto buttons with their labels) for outside code to wire up. The fields
 * stay null until DialogEraserBottomLayout_ViewBinding fills them, and the class itself never
 * triggers that binding.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

public class DialogEraserBottomLayout extends RelativeLayout {
    @BindView(R.id.radiusSeekBar)
    public SeekBar radiusSeekBar;
    @BindView(R.id.eraseBtn)
    public ImageView eraseBtn;
    @BindView(R.id.mainContainer)
    public RelativeLayout mainContainer;
    @BindView(R.id.eraseTextView)
    public TextView eraseTextView;
    @BindView(R.id.restoreBtn)
    public ImageView restoreBtn;
    @BindView(R.id.restoreTextView)
    public TextView restoreTextView;
    @BindView(R.id.reverseBtn)
    public ImageView reverseBtn;
    @BindView(R.id.reverseTextView)
    public TextView reverseTextView;
    @BindView(R.id.autoBtn)
    public ImageView autoBtn;
    @BindView(R.id.autoTextView)
    public TextView autoTextView;
    @BindView(R.id.bottomLayout)
    public RelativeLayout bottomLayout;

    /**
     * Both lists start empty when the view is built.
     */
    List<ImageView> imageViews = new ArrayList<>();
    List<TextView> textViews = new ArrayList<>();

    /**
     * The two-argument form, used by XML inflation, passes defStyleAttr 0.
     */
    public DialogEraserBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogEraserBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
