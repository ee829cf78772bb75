/*
 * Tells the user a permission is missing and offers a route to settings, logging an event when it
 * appears, when settings is tapped and when it is closed. The message text is placed on the
 * settings view itself, which is also the view the user taps.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogErrorTipsNoPermissionBinding;

public class NoPermissionDialog extends BaseDialog {

    private String message;
    private NoPermissionListener listener;

    public NoPermissionDialog(Context context, String message, NoPermissionListener listener) {
        super(context, R.style.Dialog);
        this.message = message;
        this.listener = listener;
    }

    DialogErrorTipsNoPermissionBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogErrorTipsNoPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
    }

    private void initViews(){
        binding.tvSettings.setText(message);

        binding.tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onSettings runs before dismiss, and the settings event is logged after both.
                if(listener != null){
                    listener.onSettings();
                    dismiss();
                }else {
                    dismiss();
                }

                EventTracker.logEvent("权限弹窗_长弹窗_Settings");
            }
        });

        binding.btnClose.setOnClickListener(this::onCloseClick);

        EventTracker.logEvent("权限弹窗_长弹窗_触发");
    }

    private void onCloseClick(View v) {
        // With a listener the dialog stays open and is handed to onClose, which must dismiss it;
        // without one it closes itself.
        if(listener != null){
            listener.onClose(this);
        }else {
            dismiss();
        }

        EventTracker.logEvent("权限弹窗_长弹窗_关闭");
    }

    //显示或隐藏关闭按钮
    public void setCloseButtonVisibility(int visibility){
        // Looks up R.id.ivClose and does nothing if no such view is found.
        ImageView ivClose = findViewById(R.id.ivClose);
        if(ivClose == null)return;

        ivClose.setVisibility(visibility);
    }

    public interface NoPermissionListener{
        void onSettings();
        void onClose(NoPermissionDialog dialog);
    }
}
