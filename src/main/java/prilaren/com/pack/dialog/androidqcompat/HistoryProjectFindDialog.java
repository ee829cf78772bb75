/*
 * Shows a help dialog whose title and message depend on the type passed at construction. The
 * dialog does not close on an outside touch. setUiBeforShow wires the close button, picks the two
 * message strings for the type, formats the bundle id into both paragraphs and colors each
 * occurrence red. It then posts a height fit that runs after layout and caps the scroll container
 * to the screen height minus 130dp. binding is only assigned in onCreateView, so setUiBeforShow
 * and fitScreenLater need that to have run first.
 */
package prilaren.com.pack.dialog.androidqcompat;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import common.core.base.dialog.base.BaseDialog;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.Locale;

import prilaren.com.pack.databinding.DialogHistoryProjectFindBinding;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ScreenUtil;

public class HistoryProjectFindDialog extends BaseDialog<HistoryProjectFindDialog> {

    public DialogHistoryProjectFindBinding binding;

    //0 历史项目     1 图片     2 字体
    private int type;

    public HistoryProjectFindDialog(Context context, int type) {
        super(context);
        this.type = type;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Caps the scroll container at the smaller of the content height and the topLayout height
     * (from the base dialog) minus 130dp, so short content keeps its size and long content
     * scrolls. For example, with topLayout at 2000px and 130dp at 390px, the limit is 1610px:
     * content of 2400px gets 1610 and content of 800px stays 800. Any failure, such as layout
     * params that are not RelativeLayout params, is only printed.
     */
    private void autoFitScreen() {
        try {
            int screenHeight = topLayout.getHeight();
            int maxContentHeight = screenHeight - ScreenUtil.dp2px(130.0F);
            LogUtil.logDetail("AndroidQCompatDialog", "autoFitScreen: ", screenHeight + ", " + maxContentHeight + "," + this.binding.contentLayout.getHeight());
            RelativeLayout.LayoutParams contentLParam = (RelativeLayout.LayoutParams) this.binding.scrollContainer.getLayoutParams();
            contentLParam.height = Math.min(this.binding.contentLayout.getHeight(), maxContentHeight);
            this.binding.scrollContainer.setLayoutParams(contentLParam);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public View onCreateView() {
        binding = DialogHistoryProjectFindBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void setUiBeforShow() {
        // The close button only dismisses the dialog; no result is reported.
        binding.btnClose.setOnClickListener(this::onCloseClicked);

        Context context = getContext();
        int type = this.type;
        if (type == 0) {
            binding.tvTitle.setText(context.getString(R.string.Cant_find_the_project_you_want));

            String bundleId = FeatureFlags.getBundleId();
            String format = context.getString(R.string.Hello_due_to_the_privacy_project)
                    + "\n\n" + context.getString(R.string.If_your_phone_is_using_project);
            // Locale.ROOT keeps the formatting independent of the device language, and the same
            // bundle id fills both placeholders.
            String msg = String.format(Locale.ROOT, format, bundleId, bundleId);
            // indexOf and lastIndexOf find the first and last occurrence to color. For "A xx B xx"
            // with id "xx", the spans are [2,4) and [7,9); if the id occurs only once, both spans
            // cover the same range.
            int index1 = msg.indexOf(bundleId);
            int length1 = bundleId.length();
            int index2 = msg.lastIndexOf(bundleId);
            int length2 = bundleId.length();
            try {
                SpannableString spannableString = new SpannableString(msg);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index1, index1+length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index2, index2+length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // If the id is not found, the index is -1 and setSpan throws, so the catch shows
                // the uncolored text instead.
                binding.tvMessage.setText(spannableString);
            } catch (Throwable e) {
                e.printStackTrace();
                binding.tvMessage.setText(msg);
            }
        } else if (type == 1) {
            // Same steps as type 0, using the picture strings.
            binding.tvTitle.setText(context.getString(R.string.Cant_find_the_picture_you_want));

            String bundleId = FeatureFlags.getBundleId();
            String format = context.getString(R.string.Hello_due_to_the_privacy_picture)
                    + "\n\n" + context.getString(R.string.If_your_phone_is_using_picture);
            String msg = String.format(Locale.ROOT, format, bundleId, bundleId);
            int index1 = msg.indexOf(bundleId);
            int length1 = bundleId.length();
            int index2 = msg.lastIndexOf(bundleId);
            int length2 = bundleId.length();
            try {
                SpannableString spannableString = new SpannableString(msg);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index1, index1+length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index2, index2+length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.tvMessage.setText(spannableString);
            } catch (Throwable e) {
                e.printStackTrace();
                binding.tvMessage.setText(msg);
            }
        } else if (type == 2) {
            // Same steps as type 0, using the font strings.
            binding.tvTitle.setText(context.getString(R.string.Cant_find_the_font_you_want));

            String bundleId = FeatureFlags.getBundleId();
            String format = context.getString(R.string.Hello_due_to_the_privacy_font)
                    + "\n\n" + context.getString(R.string.If_your_phone_is_using_font);
            String msg = String.format(Locale.ROOT, format, bundleId, bundleId);
            int index1 = msg.indexOf(bundleId);
            int length1 = bundleId.length();
            int index2 = msg.lastIndexOf(bundleId);
            int length2 = bundleId.length();
            try {
                SpannableString spannableString = new SpannableString(msg);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index1, index1+length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index2, index2+length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.tvMessage.setText(spannableString);
            } catch (Throwable e) {
                e.printStackTrace();
                binding.tvMessage.setText(msg);
            }
        }
        // The height fit must come after the text is set, because the content height depends on
        // the message length.
        fitScreenLater();
    }

    /**
     * Posting to the root view delays the fit until after layout, when getHeight returns real
     * sizes instead of 0.
     */
    public void fitScreenLater(){
        binding.getRoot().post(this::autoFitScreen);
    }

}
