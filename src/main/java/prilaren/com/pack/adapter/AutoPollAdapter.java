/*
 * Presents a list of VIP features that scrolls without end. It reports an effectively unbounded
 * item count and maps each position back onto a filtered copy of the features. setFeatures chooses
 * which thumbnail a feature must have and which item layout to use. Each row loads that thumbnail
 * through Glide and forwards taps to the feature listener.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.VipFeature;

public class AutoPollAdapter extends RecyclerView.Adapter<AutoPollAdapter.ViewHolder> {

    private OnFeatureClickListener listener;
    private List<VipFeature> features;
    private Activity activity;
    /**
     * This is read when a holder is created, to pick the layout, and when a row binds, to pick the
     * thumbnail path. Holders created before a change of this value keep their old layout.
     */
    private int layoutType;

    public AutoPollAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position wraps around the real list. With 3 features, position 7 binds feature 1.
        // This is only reached when the list is non-empty, because getItemCount is 0 otherwise.
        holder.bind(position % features.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layout types 1 and 2 share the alternate item layout. Every other value uses the default
        // layout.
        int layoutId = (layoutType == 1||layoutType == 2) ? R.layout.item_auto_list1 : R.layout.item_auto_list;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    public void setOnFeatureClickListener(OnFeatureClickListener listener) {
        this.listener = listener;
    }

    public interface OnFeatureClickListener {
        void onFeatureClick(VipFeature feature);
    }

    public void setFeatures(List<VipFeature> features,int layoutType) {
        // The adapter keeps its own filtered copy. The given list must not be null. For types 1
        // and 2 a feature needs thumbnail1, and for all other types it needs thumbnail.
        this.features = new ArrayList<>();
        if (layoutType == 1||layoutType == 2) {
            for (VipFeature feature : features) {
                if (!TextUtils.isEmpty(feature.thumbnail1)) {
                    this.features.add(feature);
                }
            }
        } else {
            for (VipFeature feature : features) {
                if (!TextUtils.isEmpty(feature.thumbnail)) {
                    this.features.add(feature);
                }
            }
        }
        this.layoutType = layoutType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // If filtering leaves no features, the count is 0. Otherwise it is Integer.MAX_VALUE,
        // which is what makes the scrolling appear endless.
        return (features == null || features.isEmpty()) ? 0 : Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)          ImageView ivShow;
        @BindView(R.id.tvName)          TextView tvName;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bind(int position) {
            final VipFeature feature = features.get(position);
            if (feature == null) {
                return;
            }
            // The image is requested only while the activity is alive, because Glide.with on a
            // destroyed activity is an error.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(activity).load(feature.getThumbnailPath(layoutType)).into(ivShow);
            }

            tvName.setText(feature.getLcName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeatureClick(feature);
                    }
                }
            });
        }
    }
}
