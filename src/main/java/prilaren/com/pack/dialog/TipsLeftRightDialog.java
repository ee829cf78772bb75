/*
 * A two-choice dialog with a title and left and right text buttons. When built through
 * newInstance, it cannot be cancelled by the back key or an outside tap. setTexts may be called
 * before or after onCreate: the texts are stored, and updateViews pushes them into the views once
 * these are bound. Taps on the two buttons go to the public listener, and nothing in this class
 * dismisses the dialog.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUIBoldTextView;

public class TipsLeftRightDialog extends BaseDialog {

    @BindView(R.id.tvTitle)
    AppUIBoldTextView tvTitle;
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvRight)
    TextView tvRight;

    /**
     * Empty defaults mean the views show blank text until setTexts runs.
     */
    private String titleText = "";
    private String leftText = "";
    private String rightText = "";
    public LeftRightListener listener;

    private void handleLeftClick(View view) {
        if (listener != null) {
            listener.onLeftClick();
        }
    }

    private void handleRightClick(View view) {
        if (listener != null) {
            listener.onRightClick();
        }
    }

    private void updateViews(){
        // Views are bound only in onCreate, so before that the null title skips the update and the
        // texts wait in the fields.
        if (tvTitle != null) {
            tvTitle.setText(titleText);
            tvLeft.setText(leftText);
            tvRight.setText(rightText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_left_right_tips);
        ButterKnife.bind(this);

        updateViews();

        // Click listeners are set directly here because the binding class attaches none for this
        // dialog.
        tvLeft.setOnClickListener(view -> handleLeftClick(view));
        tvRight.setOnClickListener(view -> handleRightClick(view));
    }

    public TipsLeftRightDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static TipsLeftRightDialog newInstance(Context context) {
        TipsLeftRightDialog dialog = new TipsLeftRightDialog(context, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setTexts(String title, String left, String right) {
        // Null becomes "" so updateViews never sets null text. For example, setTexts("Save?",
        // null, "Yes") leaves the left button blank.
        titleText = title != null ? title : "";
        leftText = left != null ? left : "";
        rightText = right != null ? right : "";

        updateViews();
    }

    public interface LeftRightListener {
        public void onLeftClick();
        public void onRightClick();
    }
}
