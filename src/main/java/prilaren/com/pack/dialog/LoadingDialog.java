package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;

import com.cerdillac.phototoom.R;

/**
 * A spinner shown while work runs; callers show, dismiss and make it non-cancelable themselves.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
