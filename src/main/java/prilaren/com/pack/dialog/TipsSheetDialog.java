/*
 * A sheet-style variant of the tips dialog with an optional title, body, OK and cancel buttons,
 * and a close button. The texts and the close flag are set in the constructor and applied once by
 * updateViews after onCreate binds the views. OK and cancel call their SheetListener if one is set
 * and otherwise dismiss the dialog, while close always dismisses.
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

public class TipsSheetDialog extends BaseDialog {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnClose)
    View btnClose;

    private String titleText;
    private String tipsText;
    private String okText;
    private String cancelText;
    /**
     * Defaults to true through the five-argument constructor.
     */
    private boolean showClose;

    /**
     * Each text view is hidden when its string is null or empty and otherwise shown with that
     * string. For example, cancel "" with ok "Got it" shows a single OK button.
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
        }else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(okText);
        }
        if(cancelText == null || cancelText.length() == 0){
            btnCancel.setVisibility(View.GONE);
        }else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        }
        // The close button depends only on this flag, not on any text.
        if(showClose) {
            btnClose.setVisibility(View.VISIBLE);
        }else {
            btnClose.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnCancel)
    void clickCancel(){
        // As on the OK path, a set listener replaces dismissal: its onOkClick runs, and the dialog
        // stays open unless that code closes it.
        if(cancelListener != null){
            cancelListener.onOkClick();
        }else {
            dismiss();
        }
    }

    @OnClick(R.id.btnClose)
    void clickClose(){
        dismiss();
    }

    @OnClick(R.id.btnOk)
    void clickOk(){
        if(okListener != null){
            okListener.onOkClick();
        }else {
            dismiss();
        }
    }

    private SheetListener okListener;
    private SheetListener cancelListener;
    public void setCancelListener(SheetListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(SheetListener okListener) {
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_sheet);
        ButterKnife.bind(this);

        updateViews();
    }

    public TipsSheetDialog(Context context, String title, String tips, String ok, String cancel) {
        // This form always shows the close button.
        this(context, title, tips, ok, cancel, true);
    }

    public TipsSheetDialog(Context context, String title, String tips, String ok, String cancel, boolean closeBtn) {
        super(context, R.style.Dialog);
        this.titleText = title;
        this.tipsText = tips;
        this.okText = ok;
        this.cancelText = cancel;
        this.showClose = closeBtn;
    }

    public interface SheetListener {
        public void onOkClick();
    }
}
