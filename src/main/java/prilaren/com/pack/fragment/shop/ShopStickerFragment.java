/*
 * Shows the sticker store as a three-column grid, with a two-row strip of tag buttons above it
 * that filters the groups. initViews builds the grid and the tag strip, fills the list through
 * filterGroupsByTag, then handles the launching intent. Tapping a group either opens an unlock
 * dialog or uses the group: it goes back to the caller when mode is 0, or opens NewProjectActivity
 * when mode is 1. The detail layout downloads a group and reports progress. selectedCategory is
 * shared state: download callbacks check it before updating the UI, and onActivityResult returns
 * it to the caller.
 */
package prilaren.com.pack.fragment.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import prilaren.com.pack.activity.NewProjectActivity;
import prilaren.com.pack.activity.StickerStoreActivity;
import prilaren.com.pack.adapter.shop.ShopStickerGroupListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.ShopUnlockDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.event.PackPurchaseEvent;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerTagItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.StickerGroupDetailLayout;

public class ShopStickerFragment extends ShopBaseFragment {
    /**
     * Category of the group last tapped or opened in detail. Download callbacks compare it with
     * their group's category, so they only update the UI for the group the user is still looking
     * at.
     */
    private String selectedCategory;

    private final int spanCount = 3;
    private ShopStickerGroupListAdapter adapter;

    /**
     * Null until the first call to showDetail that reaches the store activity's root view. It is
     * then replaced on every later call.
     */
    public StickerGroupDetailLayout detailLayout;

    // 0: return the chosen group to the caller, 1: open a new project with it
    public int mode = 0;
    /**
     * List handed to the adapter. It may be the store's own list (no tag, or the wildcard tag) or
     * a list this fragment refills.
     */
    List<StickerGroup> groups;//选中的group
    /**
     * Tag name mapped to that tag's groups in shuffled order. Once cached, a tag shows the same
     * order every time it is picked again.
     */
    Map<String, List<StickerGroup>> groupsByTag;//缓存所有的随机贴纸

    private HorizontalScrollView tagScrollView;
    private LinearLayout topTagRow;
    private LinearLayout bottomTagRow;
    private StickerTagItem selectedTag;
    private TextView selectedTagView;

    // "fromFlag" extra of the launching intent
    private int sourceFlag = 0;

    /**
     * Shared by each tag button and by both tag rows, so the buttons fill their row's height
     * exactly.
     */
    private int tagButtonHeight = ScreenUtil.dp2px(30);

    /**
     * Uses the group in mode 1 from the grid. Adds the group to the user's tab, then opens
     * NewProjectActivity with request code 501; onActivityResult handles that code.
     */
    private void startNewProject(StickerGroup group) {

        // This event is logged only when the tracker's count is exactly 3.
        if (EventTracker.eventCount == 3) {
            String eventName = "长按应用_贴纸商店_选图";
            EventTracker.logEvent(eventName);
        }


        StickerHelper.instance.addToUserTab(group);
        Intent i = new Intent(getContext(), NewProjectActivity.class);
        i.putExtra("finishHandlerCode", 1);
        startActivityForResult(i, 501);

        EventTracker.logCategoryEvent("商店","使用_" + group.getFirebaseCategory());
    }

    /**
     * Builds one tag button and appends it to the given row. The offset is the tag's index in the
     * full tag list and is stored as the view tag. The button whose tag name matches selectedTag
     * is stored in selectedTagView and drawn selected, with white text; every other button gets
     * the theme colour.
     */
    private TextView createTagView(int offset, StickerTagItem tag, LinearLayout tagRow) {
        TextView tgTextView = new TextView(getContext());
        tgTextView.setTag(offset);
        tgTextView.setGravity(Gravity.CENTER);
        tgTextView.setPadding(ScreenUtil.dp2px(20),0,ScreenUtil.dp2px(20),0);
        tgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tgTextView.setText(tag.getLocalizedName());
        tgTextView.setTypeface(Typeface.DEFAULT_BOLD);
        tgTextView.setBackgroundResource(R.drawable.border_tag);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagButtonHeight);
        layoutParams.leftMargin = ScreenUtil.dp2px(10);
        tagRow.addView(tgTextView, layoutParams);
        // Tags are matched by name, not by identity, so a tag object rebuilt with the same name is
        // still shown as selected.
        if(selectedTag != null && selectedTag.name.equals(tag.name)) {
            selectedTagView = tgTextView;
            tgTextView.setSelected(true);
            tgTextView.setTextColor(Color.WHITE);
        }else {
            tgTextView.setSelected(false);
            tgTextView.setTextColor(getResources().getColor(R.color.borderThemeColor));
        }
        //点击
        tgTextView.setOnClickListener(v -> {
            onTagClicked(tag, tgTextView, v);
        });
        return tgTextView;
    }

    /**
     * Stacks two horizontal rows inside one RelativeLayout so both rows scroll together in one
     * HorizontalScrollView. The rows are 30dp tall at top margins of 5dp and 45dp, which leaves a
     * 10dp gap inside the 80dp strip. The row fields must be set before initTags runs, because
     * initTags fills them.
     */
    private void initTagLayout() {
        tagScrollView = new HorizontalScrollView(getContext());
        ViewGroup.LayoutParams scrollLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(80));
        tagScrollView.setLayoutParams(scrollLP);

        RelativeLayout tagRowsLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams rellp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout firstTagRowLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams firstLineLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagButtonHeight);
        firstLineLP.topMargin = ScreenUtil.dp2px(5);
        tagRowsLayout.addView(firstTagRowLayout, firstLineLP);

        LinearLayout secondTagRowLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams secondLineLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagButtonHeight);
        secondLineLP.topMargin = ScreenUtil.dp2px(45);
        tagRowsLayout.addView(secondTagRowLayout, secondLineLP);

        topTagRow = firstTagRowLayout;
        bottomTagRow = secondTagRowLayout;

        tagScrollView.addView(tagRowsLayout, rellp);
        tagScrollView.setHorizontalScrollBarEnabled(false);
        initTags();
    }

    /**
     * Marks the group as downloading and starts the helper's download. The callbacks move each UI
     * change to the main thread.
     */
    private void downloadGroup(StickerGroup group, StickerGroupDetailLayout layout) {
        layout.tvPrice.setText(R.string.Downloading);
        group.downloadState = DownloadStatus.ING;
        layout.setDownloadProgress(0);


        StickerHelper.instance.downloadGroup(group, new StickerHelper.DownloadCallback() {
            @Override
            public void onProgress(int totalCount, int successCount, float progress) {
                // With no files to count, unitProgress would divide by zero, so the update is
                // skipped.
                if (totalCount <= 0) {
                    return;
                }
                if(selectedCategory == null || (!selectedCategory.equals(group.category))) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    // Each file counts as 1/totalCount of the bar. For example, totalCount 4,
                    // successCount 1 and progress 0.5 give 3*0.25 + 0.5*0.25 = 0.875, shown as
                    // "87.50%".
                    float unitProgress = 1.0f / totalCount;
                    float allProgress = (totalCount - successCount) * unitProgress;
                    allProgress += progress * unitProgress;

                    layout.setDownloadProgress(allProgress);
                    layout.tvPrice.setText(String.format(Locale.ROOT, "%.2f%%", allProgress * 100f));
                });
            }

            @Override
            public void onFinished(boolean configSuccess) {
                ThreadUtil.postToMain(() -> {
                    updateDownloadResult(group, configSuccess, layout);
                });
            }

            // The group's downloadState is set before the category check, so the group keeps an
            // accurate state even when the user has moved on to another group.
            private void updateDownloadResult(StickerGroup group, boolean configSuccess, StickerGroupDetailLayout layout) {
                group.downloadState = configSuccess ? DownloadStatus.SUCCESS : DownloadStatus.FAIL;
                if(selectedCategory == null || (!selectedCategory.equals(group.category))) {
                    return;
                }
                layout.vProgress.setVisibility(View.INVISIBLE);
                if (configSuccess) {
                    // Setting groupState to 1 moves the next button click out of the download
                    // branch (states 0 and 4) and into the use branch of onDetailButtonClick.
                    layout.groupState = 1;
                    layout.tvPrice.setText(R.string.Use);
                } else {
                    ToastUtil.show(R.string.Network_error_Please_try_again);
                    layout.tvPrice.setText(R.string.Download);
                }
            }
        });

    }

    /**
     * fromFlag 2 opens the detail for the stickerGroupCategory extra. fromFlag 3 does the same and
     * also presses the download button when the group is not yet downloaded (state 0 or 4).
     * Nothing happens when the category extra is absent.
     */
    private void handleLaunchIntent() {
        if(getActivity() == null) {
            return;
        }
        int stickerFlag = getActivity().getIntent().getIntExtra("fromFlag" ,0);
        if(stickerFlag == 2 || stickerFlag == 3) {
            String category = getActivity().getIntent().getStringExtra("stickerGroupCategory");
            if(category != null) {
                showDetailForCategory(category);
                if(stickerFlag == 3) {
                    if(detailLayout.groupState == 0 || detailLayout.groupState == 4) {
                        detailLayout.llDownload.callOnClick();
                    }
                }
            }
        }
    }

    /**
     * Stores the chosen tag and its view first, because both updateTagSelection and
     * filterGroupsByTag read these fields.
     */
    private void onTagClicked(StickerTagItem tag, TextView tgTextView, View v) {
        selectedTag = tag;
        selectedTagView = tgTextView;
        updateTagSelection();
        filterGroupsByTag();
    }

    /**
     * Called by the unlock dialog when it completes. When the host is the store activity, it asks
     * the activity to refresh all of its fragments so they show the new lock state.
     */
    private void onUnlockCompleted() {
        if(getActivity() instanceof StickerStoreActivity) {
            ((StickerStoreActivity)getActivity()).refreshFragments();
        }
    }

    /**
     * Handles the detail layout's main button. A show state of 1 or 2 opens the unlock dialog with
     * source code 4 (the grid uses 3). Group state 0 or 4 starts a download, unless one is already
     * running. Any other state uses the group, in the same way the grid does for the current mode.
     */
    private void onDetailButtonClick(StickerGroup group, String firebaseCategory, View v) {
        int showState = group.getShowState();

        if (showState == 1 || showState == 2) {
            showUnlockDialog(group, showState, 4);
        } else {
            if (detailLayout.groupState == 0 || detailLayout.groupState == 4) {
                EventTracker.logTaggedEvent("商店", firebaseCategory, "下载");

                if (group.downloadState == DownloadStatus.ING) {
                    ToastUtil.show(R.string.Please_waiting_for_downloading);
                    return;
                }
                downloadGroup(group, detailLayout);
            } else {
                EventTracker.logCategoryEvent("商店", firebaseCategory +  "详情页_使用");
                if(mode == 0) {
                    EventTracker.logTaggedEvent("商店", firebaseCategory, "使用");
                    Intent intent = new Intent();
                    intent.putExtra("stickerGroupName", group.category);
                    StickerHelper.instance.addToUserTab(group);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }else if (mode == 1) {

                    StickerHelper.instance.addToUserTab(group);
                    Intent i = new Intent(getActivity(), NewProjectActivity.class);
                    // Toolbox index 4 and finishHandlerCode 1 are passed on to NewProjectActivity.
                    // Request 501 brings its result back through onActivityResult.
                    i.putExtra("toolboxIndex", 4);
                    i.putExtra("finishHandlerCode", 1);
                    startActivityForResult(i, 501);

                    EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "贴纸表情", "选图");

                }
            }
        }
    }

    /**
     * Closes the detail and refreshes the store's fragments, so any change made in the detail
     * shows in the lists.
     */
    private void onDetailBackClick(View v) {
        detailLayout.dismiss();
        if(getActivity() instanceof StickerStoreActivity) {
            ((StickerStoreActivity)getActivity()).refreshFragments();
        }
    }

    private void showUnlockDialog(StickerGroup g, int showState, int sourceCode) {
        new ShopUnlockDialog(getActivity(), g, showState, sourceCode, ()->{
            ShopStickerFragment.this.onUnlockCompleted();
        }).show();
    }


    /**
     * Builds the list for the selected tag. No tag, the wildcard tag, or a tag with no name uses
     * the store list directly. Any other tag uses its cached list, or filters and shuffles a new
     * one and caches it.
     */
    private void filterGroupsByTag() {
        List<StickerGroup> sourceGroups = StickerHelper.instance.getStoreGroups();
        if(selectedTag == null || selectedTag.wildcard || selectedTag.name == null) {
            groups = sourceGroups;
            EventTracker.logCategoryEvent("贴纸", "All_点击");
        }else {
            EventTracker.logCategoryEvent("贴纸", selectedTag.name + "_点击");

            if(groups == null) {
                groups = new ArrayList<>();
            }
            // groups is refilled in place, so the adapter keeps the same list object.
            groups.clear();

            if (groupsByTag.containsKey(selectedTag.name)) {// 已经包含
                List<StickerGroup> cachedGroups = groupsByTag.get(selectedTag.name);
                if (cachedGroups != null) {
                    groups.addAll(cachedGroups); // 直接加来源
                }
                refreshSelectProject();
            } else {
                List<StickerGroup> tagGroups = new ArrayList<>();
                for(int i = 0; i < sourceGroups.size(); i++) {
                    StickerGroup sg = sourceGroups.get(i);
                    // A group matches when the tag's name is in its tags list. A group counted
                    // twice in tags is still added only once, because the loop adds each group a
                    // single time.
                    int tagIndex = sg.tags.indexOf(selectedTag.name);
                    if(tagIndex == -1) {
                        continue;
                    }
                    tagGroups.add(sg);
                }
                // An empty result is not cached. refreshSelectProject then sees an empty groups
                // list and falls back to all store groups.
                if (tagGroups.size() == 0) {
                    refreshSelectProject();
                    return;
                }
                try {
                    // For "Featured", the list is handled in blocks of 12 starting at 0, 12, 24
                    // and so on. Twelve times per block, a random element from blockStart up to
                    // just before blockEnd is moved to the front of the block.
                    if (selectedTag.name.equals("Featured")) {
                        for (int i = 0; i < tagGroups.size();) {
                            int blockStart = i;
                            int blockEnd = Math.min(blockStart + 12, tagGroups.size() - 1);
                            for (int j = 0; j < 12; ++j) {
                                int offset = (int) (Math.random() * (blockEnd - blockStart)) + blockStart;
                                StickerGroup picked = tagGroups.get(offset);
                                tagGroups.remove(offset);
                                tagGroups.add(blockStart, picked);
                            }
                            i += 12;
                        }
                    } else if (!selectedTag.name.equals("New")) {
                        for (int i = 0; i < 200; ++i) {
                            int offset = (int) (Math.random() * (tagGroups.size() - 1));
                            StickerGroup picked = tagGroups.get(offset);
                            tagGroups.remove(offset);
                            tagGroups.add(picked);
                        }
                    }
                }catch (Exception e) {
                    LogUtil.e("ShopStickerFragment", "refreshSelectGroup: " + e);
                }


                groupsByTag.put(selectedTag.name, tagGroups);
                groups.addAll(tagGroups);
                refreshSelectProject();
            }
        }
    }

    /**
     * Clears both rows and rebuilds them from the helper's tags. When fromFlag is 1, the second
     * tag is preselected; otherwise the last tag is. With no tags, selectedTag becomes null, which
     * filterGroupsByTag treats as showing all groups.
     */
    private void initTags() {
        List<StickerTagItem> tags = StickerHelper.instance.getTags();

        topTagRow.removeAllViews();
        bottomTagRow.removeAllViews();

        if (tags == null || tags.size() == 0) {
            selectedTag = null;
        } else {
            Intent it = getActivity().getIntent();
            sourceFlag = it.getIntExtra("fromFlag" , 0);

            if(sourceFlag == 1) {
                selectedTag = tags.get(1);
            }else {
                selectedTag = tags.get(tags.size() - 1);
            }

            // The top row gets size/2 + 1 tags. For example, 7 tags give 4 on top and 3 below, and
            // 6 tags give 4 and 2.
            int firstTagCount = tags.size()/2 + 1;
            //加前一半
            for(int i = 0; i < firstTagCount; i++) {
                createTagView(i, tags.get(i), topTagRow);
            }
            //加后一半
            for(int i = firstTagCount; i < tags.size(); i++) {
                createTagView(i, tags.get(i), bottomTagRow);
            }
        }
    }

    /**
     * Restyles every button in both rows by comparing each view with selectedTagView, so exactly
     * the stored view is shown as selected.
     */
    private void updateTagSelection() {
        if (topTagRow == null) {
            return;
        }

        for(int i = 0; i < topTagRow.getChildCount(); i++) {
            TextView tagView = (TextView) topTagRow.getChildAt(i);
            if(topTagRow.getChildAt(i) != selectedTagView) {
                topTagRow.getChildAt(i).setSelected(false);
                tagView.setTextColor(getResources().getColor(R.color.borderThemeColor));
            }else {
                topTagRow.getChildAt(i).setSelected(true);
                tagView.setTextColor(Color.WHITE);
            }
        }

        for(int i = 0; i < bottomTagRow.getChildCount(); i++) {
            TextView tagView = (TextView) bottomTagRow.getChildAt(i);
            if(bottomTagRow.getChildAt(i) != selectedTagView) {
                bottomTagRow.getChildAt(i).setSelected(false);
                tagView.setTextColor(getResources().getColor(R.color.borderThemeColor));
            }else {
                bottomTagRow.getChildAt(i).setSelected(true);
                tagView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Records the category and opens its detail. Any exception from the lookup or from showDetail
     * is logged instead of being thrown.
     */
    public void showDetailForCategory(String category) {
        selectedCategory = category;
        try {
            StickerGroup g = StickerHelper.instance.findGroupByCategory(category);
            showDetail(g);
        }catch (Exception e) {
            Log.e("ShopStickerFragment", "onDetail: ", e);
        }
    }

    /**
     * Opens a slide-in detail for the group over the store activity's root view. It does nothing
     * when the host is another activity. The button's click handler captures this group and its
     * analytics category.
     */
    public void showDetail(StickerGroup group) {
        EventTracker.logCategoryEvent("商店", group.getFirebaseCategory() +  "_显示详情页");

        if (mode == 1) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "贴纸表情", "进入详情页");
        }

        String firebaseCategory = group.getFirebaseCategory();

        RelativeLayout rootView = null;
        if(getActivity() instanceof StickerStoreActivity) {
            rootView = ((StickerStoreActivity)getActivity()).rootView;
        }

        if(rootView == null) {
            return;
        }

        // A new detail layout is made for each call. If the host is not StickerStoreActivity, the
        // method returns earlier and detailLayout keeps its previous value.
        detailLayout = StickerGroupDetailLayout.create(getActivity(), rootView);
        detailLayout.bindGroup(group);
        detailLayout.slideIn();

        detailLayout.llDownload.setOnClickListener((v)->{
            onDetailButtonClick(group, firebaseCategory, v);
        });
        detailLayout.ivBack.setOnClickListener((v)->{
            onDetailBackClick(v);
        });
    }

    /**
     * The order matters here. The adapter must exist before filterGroupsByTag, because
     * refreshSelectProject returns early without it. groupsByTag must exist before filtering reads
     * it. handleLaunchIntent runs last, so a detail it opens sits over a list that is already
     * filled.
     */
    @Override
    protected void initViews() {
        adapter = new ShopStickerGroupListAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        rvShops.setLayoutManager(layoutManager);
        rvShops.setHasFixedSize(true);

        initTagLayout();
        rvShops.addHeaderView(tagScrollView);
        View v = new View(getContext());
        // A blank 100dp footer lets the last grid row scroll clear of the bottom edge.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(100)));
        rvShops.addFooterView(v);

        rvShops.setAdapter(adapter);

        groupsByTag = new HashMap<>();
        filterGroupsByTag();
        handleLaunchIntent();
    }

    @Override
    public void refreshSelectProject() {
        if (adapter == null) {
            return;
        }
        if (groups == null || groups.size() == 0) {
            groups = StickerHelper.instance.getStoreGroups();
        }
        adapter.setGroups(groups);
        adapter.setOnStickerGroupListener(new ShopStickerGroupListAdapter.OnStickerGroupListener() {
            @Override
            public void onGroupClicked(StickerGroup group) {
                selectedCategory = group.category;
                String firebaseCategory = group.getFirebaseCategory();
                int showState = group.getShowState();
                Log.e("ShopStickerFragment", "onSelect: " + group.getName());
                // In both the grid and the detail, show states 1 and 2 mean the group is locked,
                // so the unlock dialog opens instead of the group being used.
                if (showState == 1 || showState == 2) {
                    showUnlockDialog(group, showState, 3);
                }else {
                    EventTracker.logCategoryEvent("商店", firebaseCategory + "缩略图下_使用");
                    // Mode 0 returns the group's category to the caller under "stickerGroupName"
                    // and closes the activity. Any other mode starts a new project.
                    if(mode == 0) {
                        EventTracker.logTaggedEvent("商店", firebaseCategory, "使用");
                        Intent intent = new Intent();
                        intent.putExtra("stickerGroupName", group.category);
                        StickerHelper.instance.addToUserTab(group);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }else {
                        startNewProject(group);
                    }
                }
            }

            @Override
            public void onPreviewClicked(StickerGroup group) {
                try {
                    selectedCategory = group.category;
                    showDetail(group);
                }catch (Exception e) {
                    Log.e("ShopStickerFragment", "onDetail: ", e);
                }
            }
        });
        if(rvShops != null && rvShops.getAdapter() != null) {
            rvShops.getAdapter().notifyDataSetChanged();
        }

        if(detailLayout != null && detailLayout.group != null) {
            detailLayout.bindGroup(detailLayout.group);
        }
    }

    @Override
    public void onPackagePurchase(PackPurchaseEvent event) {
        super.onPackagePurchase(event);
        refreshSelectProject();

        if(detailLayout != null && detailLayout.showing) {
            EventTracker.logCategoryEvent("商店", "详情页_"+ShopUnlockDialog.analyticsLabel + "_付费解锁_付费成功");
        }else {
            EventTracker.logCategoryEvent("商店", ShopUnlockDialog.analyticsLabel + "_缩略图下_付费解锁_付费成功");

        }
    }

    @Override
    public void updateVipState(BaseEvent event) {
        super.updateVipState(event);
        if (event.getEventType() == 1000) {
            refreshSelectProject();
        }
    }

    public void scrollToTop() {
        if(rvShops == null) {
            return;
        }
        rvShops.smoothScrollToPosition(0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ShopStickerFragment", "onActivityResult: " + requestCode);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 501:
                try {
                    Intent i = new Intent();
                    i.putExtra("imagePath", data.getStringExtra("imagePath"));
                    i.putExtra("stickerGroup", selectedCategory);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }catch (Exception e) {
                    Log.e("ShopStickerFragment", "onActivityResult: ", e);
                }
                break;
        }
    }
}
