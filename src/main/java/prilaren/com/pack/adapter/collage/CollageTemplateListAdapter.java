/*
 * Shows collage layouts as thumbnails, each with an optional badge and name, and opens the photo
 * picker for the tapped layout. setLayouts stores the list and triggers a full rebind.
 * onCreateViewHolder inflates a row and ButterKnife binds its views. bind reads the layout at that
 * position, sizes and loads the thumbnail through the overridable loadThumbnail, picks the badge
 * and installs the click handler. The constructor used decides the analytics event name, because
 * only the Fragment constructor sets the fragment field.
 */
package prilaren.com.pack.adapter.collage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.activity.collage.CollagePhotosActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.util.ScreenUtil;

public class CollageTemplateListAdapter extends RecyclerView.Adapter {

    /**
     * Read at bind time, so a change only reaches rows bound afterwards or after a notify call.
     */
    public boolean showName = false;

    private List<CollageLayout> layouts;

    private Context context;
    /**
     * Null when built from a plain Context; openCollagePhotos uses this to choose between the two
     * event names.
     */
    private Fragment fragment;

    public CollageTemplateListAdapter(Context context) {
        this.context = context;
    }

    public CollageTemplateListAdapter(Fragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Zero until setLayouts receives a non-empty list.
        return layouts == null ? 0 : layouts.size();
    }

    /**
     * Sizes the image from the shared collage template group's dimensions scaled by 1.3, converted
     * from dp to pixels; e.g. a group 60 wide gives a 78 dp wide image. The padding of 5 is in raw
     * pixels, not dp. Subclasses override this to size by screen width instead.
     */
    protected void loadThumbnail(ImageView iv, CollageLayout layout, int position) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        TemplateGroup group = TemplateGroup.collageTemplateGroup;
        params.width = ScreenUtil.dp2px(group.width * 1.3f);
        params.height = ScreenUtil.dp2px(group.height * 1.3f);
        iv.setLayoutParams(params);
        iv.setPadding(5, 5, 5, 5);

        Glide.with(iv.getContext())
                .load(layout.getThumbnailPath())
                .centerInside()
                .placeholder(R.drawable.template_icon_loading)
                .into(iv);
    }

    public void setLayouts(List<CollageLayout> layouts) {
        // A null or empty list is ignored, so the previous list stays shown; this method cannot
        // clear the adapter.
        if (layouts == null || layouts.size() <= 0) {
            return;
        }
        this.layouts = layouts;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_list, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        private void onItemClick(CollageLayout layout, View v) {
            // Taps that the helper reports as too fast are dropped, so the activity is not started
            // twice.
            if (FastClickHelper.isFastClick(v)) {
                return;
            }

            Log.e("TemplateListAdapter", "onClick: 点击了"+layout.name );
            openCollagePhotos(layout);
        }

        private void openCollagePhotos(CollageLayout layout) {
            // The layout's layer count is sent as the number of photos to pick, so a layout with 4
            // layers asks for 4 photos. The extras also carry a fixed source type of 3 and the
            // layout id.
            Intent intent = new Intent(context, CollagePhotosActivity.class);
            intent.putExtra("fromType", 3);
            intent.putExtra("selectPhotosCount", layout.layers.size());
            intent.putExtra("collageLayoutId", layout.id);
            context.startActivity(intent);

            // Both event names join the layer count and layout name. The Fragment and Context
            // variants use different prefixes, so the two entry points are counted apart.
            if (fragment != null) {
                EventTracker.logEvent("模板_" + layout.layers.size() + "张图_" + layout.name + "布局");
            } else {
                EventTracker.logEvent("模板_拼图_更多_" + layout.layers.size()  + "张图_" + layout.name + "布局");
            }
        }

        void bind(int position) {
            CollageLayout layout = layouts.get(position);
            // A null entry is skipped without touching the row.
            if (layout == null) {
                return;
            }

            loadThumbnail(ivImage, layout, position);

            // Made visible first because a recycled row may have been hidden by the default
            // branch; states 1, 3 and 4 each pick a badge and any other state hides it.
            ivIcon.setVisibility(View.VISIBLE);
            switch (layout.getShowState()) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.pop_ins_logo);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }

            tvName.setVisibility(showName ? View.VISIBLE : View.GONE);
            tvName.setText(layout.name);

            // The lambda captures this row's layout, so rebinding a recycled holder replaces the
            // listener with one for the new layout.
            itemView.setOnClickListener(v -> onItemClick(layout, v));
        }
    }
}
