/*
 * A message dialog with an optional title, body text and up to two buttons, whose labels come from
 * the constructor. onCreate inflates the layout, binds the views with ButterKnife and calls
 * updateViews, which hides each part whose text is null or empty. A button tap calls that button's
 * listener if one is set and otherwise dismisses the dialog. When a listener is set, closing the
 * dialog is left to it.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

public class TipsDialog extends BaseDialog {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.lineCenter)
    View lineCenter;

    private String titleText;
    private String tipsText;
    private String okText;
    private String cancelText;

    /**
     * Null and empty strings are treated alike, and either one hides the view. For example, new
     * TipsDialog(ctx, null, "msg", "OK") shows only the body and the OK button.
     */
    private void updateViews(){
        if(titleText == null || titleText.length() == 0){
            tvTitle.setVisibility(View.GONE);
        }else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        }
        if(tipsText == null || tipsText.length() == 0){
            tvTips.setVisibility(View.GONE);
        }else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(tipsText);
        }
        if(okText == null || okText.length() == 0){
            btnOk.setVisibility(View.GONE);
            // The divider is hidden whenever either button is hidden, and nothing here sets it
            // visible. It can therefore show only when both labels are non-empty.
            lineCenter.setVisibility(View.GONE);
        }else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(okText);
        }
        if(cancelText == null || cancelText.length() == 0){
            btnCancel.setVisibility(View.GONE);
            lineCenter.setVisibility(View.GONE);
        }else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        }
    }

    @OnClick(R.id.btnCancel)
    void clickCancel(){
        // The cancel listener is also a ConfirmListener, so its single onOkClick is what runs for
        // the cancel button.
        if(cancelListener != null){
            cancelListener.onOkClick();
        }else {
            dismiss();
        }
    }

    @OnClick(R.id.btnOk)
    void clickOk(){
        if(okListener != null){
            okListener.onOkClick();
        }else {
            dismiss();
        }
    }

    private ConfirmListener okListener;
    private ConfirmListener cancelListener;
    public void setCancelListener(ConfirmListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(ConfirmListener okListener) {
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        ButterKnife.bind(this);

        updateViews();
    }

    /**
     * tvTips is bound in onCreate, so this must be called after the dialog has been created.
     */
    public void setTipsGravity(int gravity) {
        tvTips.setGravity(gravity);
    }

    public TipsDialog(Context context, String title, String tips, String ok) {
        // A null cancel text hides both the cancel button and the divider.
        this(context, title, tips, ok, null);
    }

    public TipsDialog(Context context, String title, String tips, String ok, String cancel) {
        super(context, R.style.Dialog);
        this.titleText = title;
        this.tipsText = tips;
        this.okText = ok;
        this.cancelText = cancel;
    }

    public interface ConfirmListener{
        public void onOkClick();
    }
}
