/*
 * Builds rows of templates. setGroups copies the caller's groups, puts the collage group in front
 * and reads the remove-ads purchase, and each bind then builds a fresh horizontal adapter for its
 * row. Position 0 fills its row from every collage layout in ConfigManager, and later positions
 * build a TemplateListAdapter that may get a per-row NativeAd map from nativeAdCache, which
 * destroyNativeAds releases. notifyGroupsChanged sends a Boolean.TRUE payload, so rows refresh
 * their current inner adapters without being rebuilt. Each row's More link opens the matching
 * more-templates activity, with fast repeat clicks filtered out.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.prilaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.TemplatesMoreActivity;
import prilaren.com.pack.activity.collage.CollageTemplatesMoreActivity;
import prilaren.com.pack.adapter.collage.CollageTemplateListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.collage.CollageGroup;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ItemTemplateGroupBinding;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;

/**
 * Vertical list of template groups, each row holding a horizontal list. Position 0 is always the
 * collage group that setGroups inserts. Later rows show templates and may share a cached NativeAd map
 * keyed by row position.
 */
public class TemplateGroupAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Used for intents, inflaters and layout managers; with the Fragment constructor, it is taken
     * from fragment.getActivity() at construction time.
     */
    private final Activity activity;
    /**
     * This is null with the Activity constructor; when it is set, inner adapters are built from
     * the fragment instead of the activity.
     */
    private Fragment fragment;
    private List<TemplateGroup> groups;
    /**
     * True unless the remove-ads SKU is unlocked, and read again on each setGroups call; when it
     * is false, rows get a null ad map.
     */
    private boolean showAds;
    private boolean showNativeAd = false;
    /**
     * The outer key is the row position and the inner map goes to that row's TemplateListAdapter;
     * entries last across rebinds, so a rebound row receives the same map.
     */
    private final Map<Integer, Map<Integer, NativeAd>> nativeAdCache = new HashMap<>();

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public TemplateGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls destroy() on every cached NativeAd in every group, then empties the cache so later binds start
     * with new maps.
     */
    public void destroyNativeAds() {
        Collection<Map<Integer, NativeAd>> groupData = nativeAdCache.values();
        LogUtil.log("TemplateGroupAdapter", "destroyNativeAd: 分类数量->" + groupData.size());
        for (Map<Integer, NativeAd> groupAds : groupData) {
            Collection<NativeAd> items = groupAds.values();
            LogUtil.log("TemplateGroupAdapter", "destroyNativeAd: 数量->" + items.size());
            for (NativeAd nativeAd : items) {
                nativeAd.destroy();
            }
        }
        nativeAdCache.clear();
    }


    /**
     * Marks every row as changed with a Boolean.TRUE payload, which goes to onPartialBind and
     * refreshes each row's current inner adapter; it does nothing before groups is set.
     */
    public void notifyGroupsChanged() {
        if (groups != null) {
            notifyItemRangeChanged(0, groups.size(), Boolean.TRUE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        TemplateGroupViewHolder viewHolder = (TemplateGroupViewHolder) holder;
        if (position == 0) {
            viewHolder.bindCollage(position);
        } else {
            viewHolder.bindData(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, a full bind is needed, so the super call passes it to the two-argument
        // onBindViewHolder above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.onPartialBind(position % groups.size(), payloads);
        }
    }

    @NonNull
    @Override
    public TemplateGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemTemplateGroupBinding binding = ItemTemplateGroupBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TemplateGroupViewHolder(binding);
    }

    public void setGroups(List<TemplateGroup> items) {
        // A null or empty list is ignored, leaving any earlier groups and rows in place.
        if (items == null || items.size() <= 0) {
            return;
        }

        // The list is copied so inserting the collage group leaves the caller's list unchanged; a
        // list of 4 groups becomes 5 rows, with collage at 0.
        groups = new ArrayList<>(items);
        groups.add(0, TemplateGroup.collageTemplateGroup);//拼图群组
        showAds = !BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads");
        notifyDataSetChanged();
    }

    public TemplateGroupAdapter(Fragment fragment) {
        this(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * One holder class serves both kinds of row: bindCollage and bindData each replace the inner
     * adapter and layout manager and point the More click at the matching activity.
     */
    private class TemplateGroupViewHolder extends BaseViewHolder {
        private final ItemTemplateGroupBinding binding;
        /**
         * Replaced on every full template bind. onPartialBind refreshes the adapter the row shows.
         */
        private TemplateListAdapter listAdapter;

        public TemplateGroupViewHolder(ItemTemplateGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Returns without opening anything when FastClickHelper reports a repeated click on the
         * same view.
         */
        private void onCollageMoreClick(TemplateGroup group, View view) {
            // 重复点击过滤
            if (FastClickHelper.isFastClick(view)) {
                return;
            }

            openCollageMore(group);
        }


        private void onTemplateMoreClick(TemplateGroup group, View view) {
            // 重复点击过滤
            if (FastClickHelper.isFastClick(view)) {
                return;
            }

            openTemplateMore(group);
        }

        private void openCollageMore(TemplateGroup group) {
            Intent intent = new Intent(activity, CollageTemplatesMoreActivity.class);
            // Passes the clicked group under the templateGroup extra, then logs the collage-more
            // event after the launch.
            intent.putExtra("templateGroup", group);
            activity.startActivity(intent);
            EventTracker.logEvent("模板_拼图_更多");
        }

        private void openTemplateMore(TemplateGroup group) {
            Intent intent = new Intent(activity, TemplatesMoreActivity.class);
            intent.putExtra("templateGroup", group);
            activity.startActivity(intent);
            // Region 1 or 2 logs the category event under one region tag, and any other region
            // value logs it under the other.
            if(FeatureFlags.getRegion() == 1 || FeatureFlags.getRegion() == 2){
                EventTracker.logTaggedEvent("中区","模板选择","模板分类");
            } else {
                EventTracker.logTaggedEvent("美区","模板选择","模板分类");
            }

        }

        @Override
        void bindData(int position) {
            TemplateGroup group = groups.get(position);
            if (group == null) {
                return;
            }

            binding.tvGroupName.setText(group.getLcName());

            // Rows 2, 5, 8, 11 and so on get an ad map the first time they bind; at row 1, Java's
            // remainder gives (1 - 2) % 3 = -1, so no map is made and groupAds stays null.
            Map<Integer, NativeAd> groupAds = nativeAdCache.get(position);
            if (groupAds == null && position >= 2 && (position - 2) % 3 == 0) {
                //从第3组起每隔3组创建原生广告缓存
                groupAds = new HashMap<>();
                nativeAdCache.put(position, groupAds);
            }

            // The ad position is 2 at positions 2, 8, 14 and so on, and 1 elsewhere. For example,
            // position 8 gives 6 % 6 = 0, so 2; position 5 gives 3, so 1.
            int adPosition = (position - 2) % 6 == 0 ? 2 : 1;
            if (fragment == null) {
                // The inner adapter is built anew on every full bind, and passing null when
                // showAds is false means no row gets ads, even where a cached map exists.
                listAdapter = new TemplateListAdapter(activity, showAds ? groupAds : null, adPosition);
            } else {
                listAdapter = new TemplateListAdapter(fragment, showAds ? groupAds : null, adPosition);
            }
            listAdapter.showItemName = showNativeAd;
            listAdapter.setGroup(group);
            // A new horizontal LinearLayoutManager is created on each bind; setHasFixedSize tells
            // RecyclerView that changes to the content won't change the list's own size.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            binding.rvTemplates.setLayoutManager(layoutManager);
            binding.rvTemplates.setHasFixedSize(true);
            binding.rvTemplates.setAdapter(listAdapter);

            //点击更多
            binding.tvMore.setOnClickListener(v -> onTemplateMoreClick(group, v));

        }

        @Override
        void onPartialBind(int position, @NonNull List<Object> payloads) {
            RecyclerView.Adapter<?> current = binding.rvTemplates.getAdapter();
            // Only a Boolean.TRUE payload triggers the refresh, and a row whose list has no
            // adapter yet is left alone.
            if (payloads.contains(Boolean.TRUE) && current != null) {
                current.notifyDataSetChanged();
            }
        }

        /**
         * Fills the row with every layout from all collage groups, flattened into one list in
         * ConfigManager order, and passes no ad map.
         */
        void bindCollage(int position) {
            TemplateGroup group = groups.get(position);
            if (group == null) {
                return;
            }

            binding.tvGroupName.setText(group.getLcName());

            CollageTemplateListAdapter adapter;
            if (fragment == null) {
                adapter = new CollageTemplateListAdapter(activity);
            } else {
                adapter = new CollageTemplateListAdapter(fragment);
            }
            adapter.showName = showNativeAd;
            List<CollageLayout> layouts = new ArrayList<>();
            List<CollageGroup > collageGroups = ConfigManager.getInstance().getCollageGroups();
            // For example, groups holding 3 and 4 layouts give a row of 7.
            for (CollageGroup collageGroup : collageGroups) {
                layouts.addAll(collageGroup.items);
            }
            adapter.setLayouts(layouts);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            binding.rvTemplates.setLayoutManager(layoutManager);
            binding.rvTemplates.setHasFixedSize(true);
            binding.rvTemplates.setAdapter(adapter);

            //点击更多
            binding.tvMore.setOnClickListener(v -> onCollageMoreClick(group, v));
        }
    }
}
