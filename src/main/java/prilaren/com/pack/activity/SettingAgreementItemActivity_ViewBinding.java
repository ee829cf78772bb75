/*
 * Binds SettingAgreementItemActivity's webView and tvTitle fields and sends ivBack clicks to
 * clickBack through a debouncing listener. unbind clears the two fields and the listener, and
 * throws if it runs twice.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class SettingAgreementItemActivity_ViewBinding implements Unbinder {
    private SettingAgreementItemActivity target;

    /**
     * Kept only so unbind can remove the back listener, since the activity has no field for
     * ivBack.
     */
    private View viewIvBack;

    @UiThread
    public SettingAgreementItemActivity_ViewBinding(final SettingAgreementItemActivity target, View source) {
        this.target = target;

        View view;
        // Throws IllegalStateException at bind time if the layout lacks either id or the view has
        // another type.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SettingAgreementItemActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.tvTitle = null;

        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
    }
}
