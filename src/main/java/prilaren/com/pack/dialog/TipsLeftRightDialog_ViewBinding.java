/*
 * Looks up the title and the left and right text views of a TipsLeftRightDialog and stores them in
 * its fields, throwing if any is missing or of the wrong class. No click listeners are attached,
 * so unbind only clears the three fields, and a second unbind throws.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUIBoldTextView;

public class TipsLeftRightDialog_ViewBinding implements Unbinder {
    private TipsLeftRightDialog target;

    @UiThread
    public TipsLeftRightDialog_ViewBinding(TipsLeftRightDialog target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppUIBoldTextView.class);
        target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tvLeft, "field 'tvLeft'", TextView.class);
        target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TipsLeftRightDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are cleared, so the null check catches repeat calls.
        this.target = null;

        target.tvTitle = null;
        target.tvLeft = null;
        target.tvRight = null;
    }
}
