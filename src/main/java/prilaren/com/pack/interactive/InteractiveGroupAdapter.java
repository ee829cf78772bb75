/*
 * Shows tutorial groups as expandable rows, each holding a nested InteractiveListAdapter for its
 * tutorials. setGroups stores the list, marks the data ready, picks the most recently used
 * tutorial through updateSelection and redraws. When the selected group's row is bound while
 * collapsed, it expands and, after a delay, scrolls the outer list toward that tutorial. Tapping a
 * row toggles it and records an analytics event.
 */
package prilaren.com.pack.interactive;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class InteractiveGroupAdapter extends RecyclerView.Adapter {
    private List<InteractiveGroup> groups;
    private boolean dataReady;

    /**
     * The group and tutorial whose id matches the manager's recent id; both stay null until a
     * match is found.
     */
    private InteractiveGroup selectedGroup;
    private Interactive selectedInteractive;

    private Context context;
    private WrapRecyclerView recyclerView;

    public InteractiveGroupAdapter(Context context, WrapRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position, and each holder keeps its nested adapter and expanded state for
     * one group.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_interactive_group, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivGroup)
        ImageView ivGroup;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvFinish)
        TextView tvFinish;
        @BindView(R.id.btnMore)
        View btnMore;
        @BindView(R.id.rvInteractiveGroup)
        RecyclerView rvInteractiveGroup;

        private InteractiveListAdapter listAdapter;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The nested adapter receives the selection as it stands when this holder is created;
            // later changes to selectedInteractive are not passed to it.
            listAdapter = new InteractiveListAdapter(context, selectedInteractive);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            rvInteractiveGroup.setLayoutManager(layoutManager);
            rvInteractiveGroup.setHasFixedSize(false);
            rvInteractiveGroup.setNestedScrollingEnabled(false);
            rvInteractiveGroup.setFocusableInTouchMode(false);
            rvInteractiveGroup.setAdapter(listAdapter);
        }

        /**
         * The expanded state lives in btnMore's selected flag. Expanded shows the arrow unrotated
         * and the tutorials visible; collapsed rotates it by -90 degrees and removes the list from
         * layout.
         */
        private void setExpanded(boolean expanded) {
            if (expanded) {
                btnMore.setSelected(true);
                btnMore.setRotation(0f);
                rvInteractiveGroup.setVisibility(View.VISIBLE);
            }
            else {
                btnMore.setSelected(false);
                btnMore.setRotation(-90f);
                rvInteractiveGroup.setVisibility(View.GONE);
            }
        }

        void bind(int position) {
            InteractiveGroup group = groups.get(position);
            if (group == null) return;
            tvName.setText(group.getLcName());
            tvFinish.setText(group.getFinishTips());
            group.loadThumbnail(ivGroup);

            listAdapter.setGroup(group);

            // The visibility check keeps later rebinds of an already expanded selected row from
            // scrolling again.
            if (group == selectedGroup && (rvInteractiveGroup.getVisibility() != View.VISIBLE)) {
                setExpanded(true);
                // 平滑滚动到当前选中的教程
                int groupPosition = groups.indexOf(selectedGroup); // 所在分组的位置
                int interactivePosition = selectedGroup.items.indexOf(selectedInteractive); // 教程在该分组里面的位置
                // Runs 600 ms later; if the outer list reference is null by then, it does nothing.
                rvInteractiveGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView == null) {
                            return;
                        }

                        int headerHeight = 0;
                        for (View header : recyclerView.getHeaderViews()) {
                            headerHeight += header.getHeight();
                        }

                        // Example: group index 2, with 110dp = 330px at a 3x density and 200px of
                        // headers, gives 2 * 330 + 200 = 860 px.
                        int groupHeight = groupPosition * ScreenUtil.dp2px(110f) + headerHeight; // 表头加上前面分组的高度（已经展开的教程高度不算在内），分组item高度是110dp
                        int singleHeight = 290; // 教程图片按 290/690 的宽高比计算高度
                        // Each earlier tutorial counts as the row width minus 20dp, scaled by
                        // 290/690. Example: position 3, width 1080 and 20dp = 60px give 3 * 1020 =
                        // 3060, * 290 = 887400, / 690 = 1286 px, with the multiplications done
                        // before the integer division.
                        int recentHeight = interactivePosition * (rvInteractiveGroup.getWidth() - ScreenUtil.dp2px(20f)) * singleHeight / 690; // 该教程之前的教程高度
                        Log.e("InteractiveGroupAdapter", "bindData: recentInteractive = " + selectedInteractive.name
                                + ",headerHeight = " + headerHeight + ",groupHeight = " + groupHeight
                                + ",recentHeight = " + recentHeight);
                        // smoothScrollBy is relative, so the current offset is subtracted from this
                        // distance, which is measured from the top of the list.
                        recyclerView.smoothScrollBy(0, groupHeight + recentHeight - recyclerView.computeVerticalScrollOffset());
                    }
                }, 600);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from btnMore's selected flag, so a tap anywhere on the row flips the
                    // current state.
                    setExpanded(!btnMore.isSelected());
                    EventTracker.trackEvent("编辑页面", "交互式教程_" + group.getLcZhName());
                }
            });
        }
    }

    /**
     * Scans the groups in order and stops at the first tutorial whose id equals the recent id,
     * skipping null groups and null item lists. If nothing matches, the earlier selection is kept.
     * Before setGroups has run, it does nothing.
     */
    public void updateSelection() {
        if (!dataReady || groups == null) return;
        int recent = InteractiveManager.getInstance().getRecentInteractiveId();
        for (InteractiveGroup group : groups) {
            if (group == null || group.items == null) continue;
            for (Interactive interactive : group.items) {
                if (interactive.id == recent) { // 最近使用的教程
                    selectedGroup = group;
                    selectedInteractive = interactive;
                    return;
                }
            }
        }
    }

    public void setGroups(List<InteractiveGroup> groups) {
        this.groups = groups;
        dataReady = true;
        // The selection is resolved before the redraw so that bound rows already see the new
        // selectedGroup.
        updateSelection();
        notifyDataSetChanged();
    }
}
