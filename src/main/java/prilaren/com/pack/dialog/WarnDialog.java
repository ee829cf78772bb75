/*
 * A configurable warning dialog with optional title, remote image, tip text, underlined action
 * text and OK/Cancel buttons; each part is shown only when its string is non-empty. The
 * constructors chain down to the seven-argument one, views are bound by ButterKnife after the
 * layout is set, and button taps go to listeners set by the caller, falling back to dismissing.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

public class WarnDialog extends BaseDialog {

    public interface ActionListener {
        void onAction();
    }

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.tvOperate)
    TextView tvOperate;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;

    private String title;
    private String tips;
    private String imageUrl;
    private String operateText;
    private String okText;
    private String cancelText;

    private ActionListener okListener;
    private ActionListener cancelListener;
    private ActionListener operateListener;

    /**
     * text1 becomes the tip, with no image and no action text: (ctx, "T", "msg", "OK", "Cancel")
     * shows title, tip and both buttons.
     */
    public WarnDialog(Context context, String title, String text1, String okText, String cancelText) {
        this(context, title, text1, null, okText, cancelText);
    }

    /**
     * text1 becomes the tip and text2 the underlined action text; imageUrl is passed as null so
     * the image stays hidden.
     */
    public WarnDialog(Context context, String title, String text1, String text2, String okText, String cancelText) {
        this(context, title, null, text1, text2, okText, cancelText);
    }

    public WarnDialog(Context context, String title, String imageUrl, String tips, String operateText, String okText, String cancelText) {
        super(context, R.style.Dialog);
        this.title = title;
        this.imageUrl = imageUrl;
        this.tips = tips;
        this.operateText = operateText;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warn);
        // Binding must follow setContentView, since the views are looked up in the dialog's window
        // content.
        ButterKnife.bind(this);
        refreshViews();
    }

    private void refreshViews() {
        // 标题
        if (title != null && title.length() != 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // 图片
        if (imageUrl != null && imageUrl.length() != 0) {
            ivImage.setVisibility(View.VISIBLE);
            // The image is fetched asynchronously, so it may appear after the dialog is already
            // showing.
            Glide.with(ivImage).load(imageUrl).into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }

        // 文字提示
        if (tips != null && tips.length() != 0) {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(tips);
        } else {
            tvTips.setVisibility(View.GONE);
        }

        // 可点击文字
        if (operateText != null && operateText.length() != 0) {
            tvOperate.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags with underline only, which clears antialiasing;
            // the next line turns it back on.
            tvOperate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvOperate.getPaint().setAntiAlias(true);
            tvOperate.setText(operateText);
        } else {
            tvOperate.setVisibility(View.GONE);
        }

        // ok按钮
        if (okText != null && okText.length() != 0) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(okText);
        } else {
            btnOk.setVisibility(View.GONE);
        }

        // cancel按钮
        if (cancelText != null && cancelText.length() != 0) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnOk)
    void clickOk() {
        // A set listener replaces the default close, so it must call dismiss itself if the dialog
        // should go away.
        if (okListener != null) {
            okListener.onAction();
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.btnCancel)
    void clickCancel() {
        if (cancelListener != null) {
            cancelListener.onAction();
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.tvOperate)
    void clickOperate() {
        // Without an operate listener a tap on the action text does nothing.
        if (operateListener != null) {
            operateListener.onAction();
        }
    }

    public void setOkListener(WarnDialog.ActionListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(WarnDialog.ActionListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
