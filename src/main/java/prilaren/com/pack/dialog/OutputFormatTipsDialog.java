/*
 * Reminds the user which export format is set: it shows the stored format name and its tip, and a
 * question button toggles between a short summary and a detailed tip with a pointer arrow. Root
 * tap and OK both dismiss; events log the display, OK and each toggle.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import com.cerdillac.phototoom.R;

import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogOutputFormatTipsBinding;

public class OutputFormatTipsDialog extends BaseDialog {
    /**
     * Indexed by the StatusManager format code (0 auto, 1 PNG, 2 JPG) alongside formatTipRes; the
     * Auto label is read from MyApplication.appContext when the dialog is constructed, so that
     * context must already be set.
     */
    private final List<String> formatNames = Arrays.asList(MyApplication.appContext.getString(R.string.Auto),"PNG","JPG");
    @StringRes
    private final List<Integer> formatTipRes =
            Arrays.asList(R.string.save_png_or_jpg,
                    R.string.save_all_as_png,
                    R.string.save_all_as_jpg);

    public OutputFormatTipsDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    DialogOutputFormatTipsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogOutputFormatTipsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();

        EventTracker.logEvent("完成页_导出格式提醒_触发");
    }

    private void initViews(){
        showFormatText(StatusManager.getInstance().getOutputFormat());

        binding.getRoot().setOnClickListener(this::onRootClick);
        binding.btnOk.setOnClickListener(this::onOkClick);
        binding.btnTipClose.setOnClickListener(this::onTipCloseClick);

        // Posted so the margin is computed after layout; before layout both getLeft values are
        // still 0.
        binding.btnQuestion.post(this::adjustArrowMargin);
        binding.btnQuestion.setOnClickListener(this::onTipToggleClick);
    }

    private void onRootClick(View v) {
        dismiss();
    }

    private void onOkClick(View v) {
        EventTracker.logEvent("完成页_导出格式提醒_明白");

        dismiss();
    }

    private void adjustArrowMargin(){
        View llCenter = (View) binding.btnQuestion.getParent();
        // The cast requires ivArrow to sit in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) binding.ivArrow.getLayoutParams();
        // Aligns the arrow with the question button's left edge by adding the parent's offset to
        // the button's offset in the parent: parent left 40 and button left 200 give a margin of
        // 240.
        lp.leftMargin = llCenter.getLeft() + binding.btnQuestion.getLeft();
        binding.ivArrow.setLayoutParams(lp);
    }

    private void onTipCloseClick(View v) {
        // Only closes the detail; when it is already hidden nothing happens and no event is
        // logged.
        if (binding.tipDetail.getVisibility() == View.VISIBLE) {
            EventTracker.logEvent("完成页_导出格式提醒_关闭问号");

            binding.ivArrow.setVisibility(View.GONE);
            binding.tipDetail.setVisibility(View.GONE);
            binding.tipSummary.setVisibility(View.VISIBLE);
        }
    }

    private void onTipToggleClick(View v) {
        if (binding.tipDetail.getVisibility() == View.VISIBLE) {
            EventTracker.logEvent("完成页_导出格式提醒_关闭问号");

            binding.ivArrow.setVisibility(View.GONE);
            binding.tipDetail.setVisibility(View.GONE);
            binding.tipSummary.setVisibility(View.VISIBLE);
        }else {
            EventTracker.logEvent("完成页_导出格式提醒_打开问号");

            binding.ivArrow.setVisibility(View.VISIBLE);
            binding.tipDetail.setVisibility(View.VISIBLE);
            binding.tipSummary.setVisibility(View.GONE);
        }
    }

    private void showFormatText(int id){
        // A stored code outside 0..2 makes get throw IndexOutOfBoundsException.
        binding.tvFormat.setText(formatNames.get(id));
        binding.tvFormatTip.setText(formatTipRes.get(id));
    }
}
