/*
 * Builds the tutorial list panel inside a parent view. The constructor inflates the layout,
 * attaches it, binds the views and sets up a header plus the group adapter. Group data is loaded
 * via ThreadUtil.execute and handed to the adapter through ThreadUtil.postToMain, and level
 * progress follows the same path through refreshLevel and updateLevel. refresh re-selects the
 * recent tutorial, redraws and recomputes the level.
 */
package prilaren.com.pack.interactive;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.NumberProgressBar;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class InteractiveListPanel {
    private Context context;

    @BindView(R.id.rvInteractive)
    WrapRecyclerView rvInteractive;
    @BindView(R.id.tvLevelTips)
    TextView tvLevelTips;
    @BindView(R.id.pbProgress)
    NumberProgressBar pbProgress;

    private RelativeLayout panelView;
    private ViewGroup parent;

    private InteractiveGroupAdapter groupAdapter;

    public InteractiveListPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_interactive_list, parent, false);
        parent.addView(panelView);

        ButterKnife.bind(this, panelView);
        setupViews();
    }

    private void initHeader(View root) {
        TextView tvTips = root.findViewById(R.id.tvTips);
    }

    private void setupViews() {
        groupAdapter = new InteractiveGroupAdapter(context, rvInteractive);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvInteractive.setLayoutManager(layoutManager);
        rvInteractive.setHasFixedSize(false);
        View header = View.inflate(context, R.layout.panel_interactive_header, null);
        initHeader(header);
        rvInteractive.addHeaderView(header);
        rvInteractive.setAdapter(groupAdapter);
        pbProgress.setTextSize(ScreenUtil.dp2px(10f));

        ThreadUtil.execute(() -> loadInteractives());

        // This first refresh runs before any data arrives, so the adapter's selection step returns
        // early and only the level display is updated; onDataLoaded refreshes again once groups
        // exist.
        refresh();
    }

    private void loadInteractives() {
        Log.e("InteractiveListPanel", "initView: 开始加载交互式数据");
        List<InteractiveGroup> groups = InteractiveManager.getInstance().getInteractiveGroups();
        Log.e("InteractiveListPanel", "initView: 结束加载交互式数据" + (groups == null ? "null" : groups.size()));

        ThreadUtil.postToMain(() -> onDataLoaded(groups));
    }

    private void onDataLoaded(List<InteractiveGroup> groups) {
        // setGroups already picks the selection and redraws; the refresh that follows repeats that
        // and also reloads the level.
        groupAdapter.setGroups(groups);

        refresh();
    }

    private void updateLevel(InteractiveLevel next, InteractiveLevel current, int exp) {
        if (pbProgress == null) return;
        // At the top level nextLevel is null, so the bar's maximum falls back to the current
        // level's exp. Example: exp 150 at level 2 (exp 100), with level 3 at 300, gives a bar of
        // 150/300.
        pbProgress.setMax(next != null ? next.exp : current.exp);
        pbProgress.setProgress(exp);
        tvLevelTips.setText(current.getLocalizedName());
    }

    private void refreshLevel() {
        int exp = InteractiveManager.getInstance().getTotalExperience();
        InteractiveLevel curLevel = InteractiveManager.getInstance().getLevelByExp(exp);
        // When no level matches this experience total, nothing is posted and the bar keeps its
        // last values.
        if (curLevel == null) return;
        InteractiveLevel nextLevel = InteractiveManager.getInstance().getLevel(curLevel.lvl + 1);

        ThreadUtil.postToMain(() -> updateLevel(nextLevel, curLevel, exp));
    }

    public void refresh() {
        // Returns early when the views were never bound.
        if (rvInteractive == null) return;
        if (groupAdapter != null) groupAdapter.updateSelection();
        if (rvInteractive.getAdapter() != null) rvInteractive.getAdapter().notifyDataSetChanged();
        ThreadUtil.execute(() -> refreshLevel());
    }
}
