/*
 * Shows a message with an OK button and a close icon; tip and button texts are filled in onCreate,
 * and an optional listener hears which of the two was tapped.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

public class ErrorTipsDialog extends BaseDialog {

    private String okText;
    private String tipText;
    private ErrorTipsListener listener;


    public ErrorTipsDialog(Context context, String tipText, String okText) {
        this(context, tipText,okText,null);
    }

    public ErrorTipsDialog(Context context, String tipText, String okText,ErrorTipsListener listener) {
        super(context, R.style.Dialog);
        this.tipText = tipText;
        this.okText = okText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_tips);

        initViews();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.tip)).setText(tipText);
        ((TextView)findViewById(R.id.ok)).setText(okText);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener, onOk runs first and the dialog is dismissed afterwards either
                // way.
                if(listener != null){
                    listener.onOk();
                    dismiss();
                }else {
                    dismiss();
                }
            }
        });

        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        // A listener here takes over closing: the dialog is passed to onClose and not dismissed by
        // this code, so the listener must call dismiss to close it.
        if(listener != null){
            listener.onClose(this);
        }else {
            dismiss();
        }
    }

    //显示或隐藏关闭按钮
    public void setCloseButtonVisibility(int visibility){
        // Returns without effect when the close icon can't be found, for example before onCreate
        // has set the layout.
        ImageView ivClose = findViewById(R.id.ivClose);
        if(ivClose == null)return;

        ivClose.setVisibility(visibility);
    }

    public interface ErrorTipsListener{
        void onOk();
        void onClose(ErrorTipsDialog dialog);
    }
}
