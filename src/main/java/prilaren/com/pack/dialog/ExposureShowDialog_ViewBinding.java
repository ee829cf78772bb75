/*
 * Looks up ExposureShowDialog's seven annotated view fields by id in the content view and assigns
 * them, and unbind sets them all back to null. No click listener is attached here, because
 * ExposureShowDialog installs its own listeners in setupViews.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUITextView;
import prilaren.com.pack.view.CircleProgressView;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class ExposureShowDialog_ViewBinding implements Unbinder {
    private ExposureShowDialog target;

    @UiThread
    public ExposureShowDialog_ViewBinding(ExposureShowDialog target, View view) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", AppUITextView.class);
        target.tvDone = Utils.findRequiredViewAsType(view, R.id.tvDone, "field 'tvDone'", TextView.class);
        target.ivBack = Utils.findRequiredViewAsType(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.videoView = Utils.findRequiredViewAsType(view, R.id.videoView, "field 'videoView'", MutedVideoView.class);
        target.tabDownload = Utils.findRequiredViewAsType(view, R.id.tabDownload, "field 'tabDownload'", LinearLayout.class);
        target.circleProgressView = Utils.findRequiredViewAsType(view, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
        target.tvProgress = Utils.findRequiredViewAsType(view, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExposureShowDialog target = this.target;
        // A second unbind throws. After unbind the fields are null, which the null checks on
        // videoView in the dialog's dismiss paths tolerate.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvDone = null;
        target.ivBack = null;
        target.videoView = null;
        target.tabDownload = null;
        target.circleProgressView = null;
        target.tvProgress = null;
    }
}
