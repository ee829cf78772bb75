/*
 * Shows a two-column staggered grid of features taken from ConfigManager and opens
 * FeaturesActivity when one is tapped, logging analytics events. Each scroll decides whether a
 * hint view under the list is shown. The hint appears only when FeatureFlags allows it and the
 * last item is fully visible. Lifecycle callbacks pause and resume adapter videos and release its
 * native ads. An EventBus event of type 1000 makes the adapter redraw.
 */
package prilaren.com.pack.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import prilaren.com.pack.activity.FeaturesActivity;
import prilaren.com.pack.adapter.FeatureListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.databinding.FragmentFeaturesBinding;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.compat.CompatHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeaturesFragment extends Fragment {
    /**
     * Holds the inflated layout; rvProjects lives in the same view tree but is bound separately
     * through ButterKnife.
     */
    FragmentFeaturesBinding binding;
    @BindView(R.id.rvProjects)
    RecyclerView rvProjects;
    private FeatureListAdapter adapter;
    private Unbinder unbinder;

    /**
     * Needs rvProjects already bound, so it is called only after ButterKnife.bind in onCreateView.
     */
    private void setupRecyclerView() {
        adapter = new FeatureListAdapter(getActivity());
        // Two spans, which matches the two-slot array read back in updateFindHint.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        rvProjects.setLayoutManager(layoutManager);
        rvProjects.setHasFixedSize(true);
        rvProjects.setAdapter(adapter);
        adapter.setClickListener(feature -> {
            openFeature(feature);
        });

        adapter.setFeatures(ConfigManager.getInstance().getFeatures());
        rvProjects.setNestedScrollingEnabled(false);

        rvProjects.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll step, so the hint's visibility and the list padding are
                // checked again each time.
                updateFindHint(true);
            }
        });
    }
    private void openFeature(Feature feature) {
        Intent intent = new Intent(getActivity(), FeaturesActivity.class);
        // Feature is passed as an intent extra, so it has to be a type putExtra accepts.
        intent.putExtra("feature", feature);
        startActivity(intent);

        //event
        EventTracker.logTaggedEvent("首页", "功能", "示意图名字" + feature.name);
        if (feature.pro) {
            EventTracker.logTaggedEvent("付费模板", feature.name, "点击");
        }
        EventTracker.logTaggedEvent("Features", feature.name, "点击");
        EventTracker.logTaggedEvent("Features", "总点击", "");
        // The extra event is logged only when the tracker's counter equals exactly 4, not at any
        // other count.
        if(EventTracker.eventCount == 4){
            EventTracker.logEvent("长按应用_Features模板_总点击");
        }
    }

    /**
     * With updatePos false, or the flag off, the hint is simply hidden.
     */
    private void updateFindHint(boolean updatePos) {
        if (updatePos && FeatureFlags.isFeatureEnabled()) {
            CompatHelper.setHomeCompatHint(binding.findHint);

            // Bottom padding equal to the hint's height lets the last row scroll clear of the
            // hint, and turning clipping off keeps items drawn inside that padding.
            rvProjects.setPadding(0, 0, 0, binding.findHint.getHeight());
            rvProjects.setClipToPadding(false);

            int[] positions = new int[2];
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rvProjects.getLayoutManager();
            // Fills one entry per span with the last fully visible position in that span.
            layoutManager.findLastCompletelyVisibleItemPositions(positions);
            // For example, with 10 items and positions [9, 8], lastIndex is 9, which equals 10 -
            // 1, so the hint becomes visible.
            int lastIndex = Math.max(positions[0], positions[1]);
            if (lastIndex == adapter.getItemCount() - 1) {
                binding.findHint.setVisibility(View.VISIBLE);
            } else {
                binding.findHint.setVisibility(View.GONE);
            }
            LogUtil.log("FeaturesFragment", "updateProjectFindHint: " + positions[0] + ", " + positions[1]);
        } else {
            binding.findHint.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        // The adapter is null until onCreateView has run, yet events can arrive from onCreate on.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //////////////////////////////////////////////////////// Lifecycle ////////////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive across view recreation
        // while the view may be absent.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFeaturesBinding.inflate(getLayoutInflater(), container, false);
        RelativeLayout root = binding.getRoot();
        // The returned Unbinder is kept so that onDestroyView can clear rvProjects.
        unbinder = ButterKnife.bind(this,root);
        setupRecyclerView();
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.destroyNativeAds();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding a second time throws, so this must run only once per bind.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // Videos are paused before the fragment stops, and onResume starts them again and
            // redraws the rows.
            adapter.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeVideo();
            adapter.notifyDataSetChanged();
        }
    }

    //////////////////////////////////////////////////////// Event ////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTemplatePreference(BaseEvent event) {
        // Only type 1000 is acted on, and any other event type is ignored.
        switch (event.getEventType()) {
            case 1000:
                refreshAdapter();
                break;
        }
    }
}
