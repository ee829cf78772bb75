/*
 * Lists collage layouts as selectable thumbnails, marks one as current and reports taps to a
 * listener. The selection is kept as a layout object and matched to rows by id; when nothing is
 * selected, the row at position 0 counts as selected. selectLayout goes through updateSelection,
 * which refreshes only the rows whose mark changes. bind redraws a row's thumbnail, badge and mark
 * from the current selection. A tap on an unselected row first updates the selection, then
 * notifies the listener.
 */
package prilaren.com.pack.adapter.collage;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.bean.template.TemplateProject;

public class LayoutListAdapter extends RecyclerView.Adapter {

    /**
     * When set, rows take their image from this project's request instead of from their layout's
     * thumbnail path.
     */
    private TemplateProject templateProject;

    private List<CollageLayout> layouts;

    /**
     * Null means the row at position 0 is shown as selected.
     */
    private CollageLayout selectedLayout;

    private OnLayoutSelectListener listener;

    public LayoutListAdapter(TemplateProject templateProject) {
        this.templateProject = templateProject;
    }

    private void updateSelection(CollageLayout oldLayout, CollageLayout layout) {
        selectedLayout = layout;
        // Row 0 is always refreshed because its mark also depends on whether anything is selected
        // at all. E.g. going from null to the layout at position 5 must clear row 0 and mark row
        // 5.
        notifyItemChanged(0);
        // Starts at 1 since row 0 was refreshed above. Rows holding the old or the new id are
        // rebound, and a row matching both is notified twice.
        for (int i = 1; i < layouts.size(); i++) {
            if (oldLayout != null && layouts.get(i).id == oldLayout.id) {
                notifyItemChanged(i);
            }
            if (layout != null && layouts.get(i).id == layout.id) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.size();
    }

    /**
     * Linear search by id. Returns 0 both when nothing is selected and when the selected id is not
     * in the list, which matches the position-0 default in bind.
     */
    public int getSelectedPosition() {
        if (selectedLayout != null) {
            for (int i = 0; i < layouts.size(); i++) {
                if (layouts.get(i).id == selectedLayout.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Replaces the list without touching the selection, so an earlier selection still marks any
     * row with the same id.
     */
    public void setLayouts(List<CollageLayout> layouts) {
        this.layouts = layouts;
        notifyDataSetChanged();
    }

    public void setOnLayoutSelectListener(OnLayoutSelectListener listener) {
        this.listener = listener;
    }

    public void selectLayout(CollageLayout layout) {
        // Compared by reference, so a different object with the same id still goes through
        // updateSelection.
        if (layout == selectedLayout) {
            return;
        }
        updateSelection(selectedLayout, layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_list, parent, false);
        return new ViewHolder(itemView);
    }

    public interface OnLayoutSelectListener {
        void onLayoutSelected(CollageLayout layout);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            CollageLayout layout = layouts.get(position);
            if (layout == null) {
                return;
            }

            if (templateProject != null) {
                // The layout is not passed to this request; the row's image comes from the
                // project.
                templateProject.loadThumbnailRequest(ivShow).into(ivShow);
            } else {
                ivShow.setColorFilter(Color.parseColor("#8E87DF"));
                Glide.with(itemView.getContext())
                        .load(layout.getThumbnailPath())
                        .into(ivShow);
            }

            // Reset to visible first because a recycled row may still be GONE from a previous
            // bind; states 1, 3 and 4 show a badge and any other state hides it.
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

            // Row 0 stands in for the selection while none is set, matching the fallback in
            // getSelectedPosition.
            if (selectedLayout == null && position == 0 ||
                    (selectedLayout != null && layout.id == selectedLayout.id)) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }

            // Names are never shown here, but the text and selected state are still kept up to
            // date on the hidden view.
            tvName.setVisibility(View.GONE);
            tvName.setText(layout.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current layout returns before the listener is called, so the
                    // listener fires only on a change. While nothing is selected, tapping row 0
                    // still selects it and fires.
                    if (selectedLayout != null && layout.id == selectedLayout.id) {
                        return;
                    }
                    selectLayout(layout);
                    if (listener != null) {
                        listener.onLayoutSelected(layout);
                    }
                }
            });
        }
    }
}
