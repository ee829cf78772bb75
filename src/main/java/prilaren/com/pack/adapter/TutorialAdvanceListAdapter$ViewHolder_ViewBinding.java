/*
 * Connects a TutorialAdvanceListAdapter.ViewHolder to the seven views in its row layout, and later
 * clears those links. The constructor finds each view by id under source and assigns it to the
 * holder field. unbind nulls every field and throws if it is called again.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleProgressView;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class TutorialAdvanceListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TutorialAdvanceListAdapter.ViewHolder target;

    @UiThread
    public TutorialAdvanceListAdapter$ViewHolder_ViewBinding(TutorialAdvanceListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        // tabContent is looked up as a plain View with no class check, unlike the typed lookups
        // around it.
        target.tabContent = Utils.findRequiredView(source, R.id.tabContent, "field 'tabContent'");
        // The field names differ from the ids here: videoView comes from texture_video and
        // imageView from image_view.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.texture_video, "field 'videoView'", MutedVideoView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
        target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
        target.tvDownloadTips = Utils.findRequiredViewAsType(source, R.id.tvDownloadTips, "field 'tvDownloadTips'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TutorialAdvanceListAdapter.ViewHolder target = this.target;
        // target is cleared just after this check, so only the first unbind passes it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tabContent = null;
        target.videoView = null;
        target.imageView = null;
        target.circleProgressView = null;
        target.tvProgress = null;
        target.tvDownloadTips = null;
    }
}
