/*
 * Fills a hint TextView with a policy message. The policy phrase is formatted into a template, the
 * first character is drawn as an 11 dp warning icon and the phrase is underlined. A click on the
 * view opens HistoryProjectFindDialog with mode 2 from setMainCompatHint or mode 0 from
 * setHomeCompatHint. Strings and drawables are read through MyApplication.context.
 */
package prilaren.com.pack.helper.compat;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.Locale;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.dialog.androidqcompat.HistoryProjectFindDialog;
import prilaren.com.pack.util.ScreenUtil;

public class CompatHelper {

    public static void setMainCompatHint(TextView tv) {
        tv.setOnClickListener(v -> new HistoryProjectFindDialog(tv.getContext(), 2).show());
        // Locale.ROOT keeps the formatting the same on every device locale. The template needs a
        // placeholder for the policy phrase.
        String result = String.format(Locale.ROOT, getString(R.string.font_due_to_android_latest_policy),
                getString(R.string.latest_policy));
        // The underline range is found by searching the formatted text for the phrase. If the
        // phrase is absent, indexOf returns -1, setSpan throws and the catch shows plain text.
        int ulStart = result.indexOf(getString(R.string.latest_policy));
        int ulEnd = ulStart + getString(R.string.latest_policy).length();
        try {
            Drawable drawable = getDrawable(R.drawable.home_hint_icon_warn);
            drawable.setBounds(0, 0, ScreenUtil.dp2px(11.0F), ScreenUtil.dp2px(11.0F));
            ImageSpan imgSpan = new ImageSpan(drawable);
            SpannableString spanString = new SpannableString(result);
            // The image span covers only index 0, so the template's first character is drawn as
            // the icon instead of as text.
            spanString.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new UnderlineSpan(), ulStart, ulEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spanString);
        } catch (Throwable t) {
            LogUtil.log("CompatHelper", "setMainCompatHint: " + t);
            tv.setText(result);
        }

    }

    /**
     * Works like setMainCompatHint, but uses the home template and dialog mode 0.
     */
    public static void setHomeCompatHint(TextView tv) {
        tv.setOnClickListener(v -> new HistoryProjectFindDialog(tv.getContext(), 0).show());
        String result = String.format(Locale.ROOT, getString(R.string.home_due_to_android_latest_policy),
                getString(R.string.latest_policy));
        int ulStart = result.indexOf(getString(R.string.latest_policy));
        int ulEnd = ulStart + getString(R.string.latest_policy).length();
        try {
            Drawable drawable = getDrawable(R.drawable.home_hint_icon_warn);
            drawable.setBounds(0, 0, ScreenUtil.dp2px(11.0F), ScreenUtil.dp2px(11.0F));
            ImageSpan imgSpan = new ImageSpan(drawable);
            SpannableString spanString = new SpannableString(result);
            spanString.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new UnderlineSpan(), ulStart, ulEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spanString);
        } catch (Throwable t) {
            LogUtil.log("CompatHelper", "setMainCompatHint: " + t);
            tv.setText(result);
        }

    }

    private static Drawable getDrawable(int id) {
        return MyApplication.context.getDrawable(id);
    }

    private static String getString(int id) {
        return MyApplication.context.getString(id);
    }
}
