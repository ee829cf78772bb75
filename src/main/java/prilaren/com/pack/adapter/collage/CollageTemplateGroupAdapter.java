/*
 * Lists collage template groups by title and highlights one row, tracked by its position. Tapping
 * a row moves the highlight to it and reports the group to GroupSelectListener.
 */
package prilaren.com.pack.adapter.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.collage.CollageTemplateGroup;

public class CollageTemplateGroupAdapter extends RecyclerView.Adapter {

    public interface GroupSelectListener {
        void onGroupSelected(CollageTemplateGroup group);
    }

    private List<CollageTemplateGroup> groups;
    private GroupSelectListener listener;

    /**
     * Defaults to 0, so the first group is highlighted until another is chosen.
     */
    private int selectedPosition;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setGroups(List<CollageTemplateGroup> groups) {
        this.groups = groups;

        notifyDataSetChanged();
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only the old and new rows are rebound. When both are the same position, that row is notified
     * twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        int old = this.selectedPosition;

        this.selectedPosition = selectedPosition;

        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_template_group, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }

        void bindData(int position) {
            CollageTemplateGroup group = groups.get(position);
            if (group == null) return;

            tvName.setText(group.title);
            tvName.setSelected(position == selectedPosition);

            itemView.setOnClickListener(view -> onGroupClicked(position, group, view));
        }

        private void onGroupClicked(int position, CollageTemplateGroup group, View view) {
            // Marks the tapped label at once, before setSelectedPosition rebinds this row and the
            // previously highlighted one.
            tvName.setSelected(true);
            setSelectedPosition(position);
            if (listener != null) listener.onGroupSelected(group);
        }

    }

}
