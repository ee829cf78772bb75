/*
 * Shows the preference groups as rows and tracks the chosen one by reference. Each bind rebuilds
 * the row's strip of icons from the group's preferences, asks each preference for its selected or
 * plain icon depending on whether this row is chosen, and loads the icon with Glide. A tap stores
 * the group, redraws every row so the previous choice loses its selected look, and then tells the
 * listener.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.template.PreferenceGroup;
import prilaren.com.pack.bean.template.TemplatePreference;
import prilaren.com.pack.util.ScreenUtil;

/**
 * The template preference groups, one row each with its name and the icons of its categories
 * (the selected icons on the chosen row). One group can be chosen; a tap chooses it and reports it.
 */
public class PreferenceGroupAdapter extends RecyclerView.Adapter<PreferenceGroupAdapter.ViewHolder> {

    private List<PreferenceGroup> groups;
    /**
     * Compared by identity in onBindViewHolder, so a group with the same content but a different
     * object does not show as chosen.
     */
    private PreferenceGroup selectedGroup;
    private OnGroupSelectedListener listener;

    public void setGroups(List<PreferenceGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setSelectedGroup(PreferenceGroup group) {
        selectedGroup = group;
        // Refreshes every row, because the previous choice's position is not kept and its row must
        // lose its selected icons.
        notifyDataSetChanged();
    }

    public PreferenceGroup getSelectedGroup() {
        return selectedGroup;
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preference_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PreferenceGroup group = groups.get(position);
        boolean selected = group == selectedGroup;
        holder.tvName.setText(group.groupName);
        holder.itemView.setSelected(selected);
        // A recycled row still holds the icons of its previous group, so they are removed before
        // this group's icons are added.
        holder.llCategories.removeAllViews();
        if (group.groups != null) {
            // The icons are 40dp square with an 8dp gap on the right, converted to pixels for the
            // current screen.
            int size = ScreenUtil.dp2px(40);
            for (TemplatePreference preference : group.groups) {
                ImageView icon = new ImageView(holder.itemView.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = ScreenUtil.dp2px(8);
                holder.llCategories.addView(icon, lp);
                // The icon path depends on selected, which is why a change of choice has to rebind
                // the rows.
                Glide.with(icon).load(preference.getIconPath(selected)).into(icon);
            }
        }
        holder.itemView.setOnClickListener(v -> {
            setSelectedGroup(group);
            if (listener != null) listener.onGroupSelected(group);
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before setGroups is called, shows no rows.
        return groups == null ? 0 : groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final LinearLayout llCategories;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            llCategories = itemView.findViewById(R.id.llCategories);
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(PreferenceGroup group);
    }
}
