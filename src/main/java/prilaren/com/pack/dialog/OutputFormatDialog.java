/*
 * Lets the user pick the export format from three options and stores the choice in StatusManager
 * as a code: 0 auto, 1 PNG, 2 JPG. On open the stored code is highlighted; each option handler
 * logs an event, highlights and saves its code, tells the optional listener and closes the dialog.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogOutputFormatBinding;

public class OutputFormatDialog extends BaseDialog {
    private FormatListener listener;

    public OutputFormatDialog(Context context) {
        // With no listener, choices are only saved.
        this(context, null);
    }

    public OutputFormatDialog(Context context, FormatListener listener) {
        super(context, R.style.CommonDialog);
        this.listener = listener;
    }

    DialogOutputFormatBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogOutputFormatBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();

        EventTracker.logEvent("设置_导出格式");
    }

    private void initViews(){
        highlightFormat(StatusManager.getInstance().getOutputFormat());

        // Tapping the root view closes the dialog without changing the saved format.
        binding.getRoot().setOnClickListener(this::onRootClick);
        binding.btnAuto.setOnClickListener(this::onAutoClick);
        binding.btnPng.setOnClickListener(this::onPngClick);
        binding.btnJpg.setOnClickListener(this::onJpgClick);
    }

    private void onRootClick(View v) {
        dismiss();
    }

    private void onAutoClick(View v) {
        EventTracker.logEvent("设置_导出格式_auto");

        // Saving happens before the listener is told, so a listener reading StatusManager already
        // sees the new code.
        highlightFormat(0);
        StatusManager.getInstance().setOutputFormat(0);
        if(listener != null){
            listener.onFormatSelected(0);
        }
        dismiss();
    }

    private void onPngClick(View v) {
        EventTracker.logEvent("设置_导出格式_png");

        highlightFormat(1);
        StatusManager.getInstance().setOutputFormat(1);

        if(listener != null){
            listener.onFormatSelected(1);
        }
        dismiss();
    }

    private void onJpgClick(View v) {
        EventTracker.logEvent("设置_导出格式_jpg");

        highlightFormat(2);
        StatusManager.getInstance().setOutputFormat(2);

        if(listener != null){
            listener.onFormatSelected(2);
        }
        dismiss();
    }

    //选中对应格式
    private void highlightFormat(int id){
        // List order must match the format codes, since the code is used as an index: id 1 selects
        // tvPng and clears the other two, and an id outside 0..2 leaves all three unselected.
        List<TextView> tvs = Arrays.asList(binding.tvAuto,binding.tvPng,binding.tvJpg);
        for (int i = 0; i < tvs.size(); i++) {
            tvs.get(i).setSelected(i == id);
        }
    }

    public interface FormatListener{
        void onFormatSelected(int id);
    }
}
