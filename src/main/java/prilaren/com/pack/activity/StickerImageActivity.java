/*
 * Lets the user pick a sticker for the editor, browsing home-tab groups, recent items or the
 * custom set in a five-column grid under a horizontal group strip. Setup runs initViews, then
 * initData, then a posted restoreGroupSelection. Each step replaces the list shown before it, so
 * the current sticker's group wins when it is found. A group with download status 0 shows a
 * preview and download button whose progress comes from StickerHelper callbacks. A chosen sticker
 * must pass the pro and free-limit checks, then goes back to the caller as "stickerName" and
 * "projectId" under RESULT_OK.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.StickerGroupAdapter;
import prilaren.com.pack.adapter.StickerListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing2.BillingStickerManager;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerImageActivity extends Activity {
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvStickerName)
    TextView tvStickerName;
    @BindView(R.id.ivCustom)
    public ImageView ivCustom;
    @BindView(R.id.ivHistory)
    public ImageView ivHistory;
    @BindView(R.id.ivStore)
    public ImageView ivStore;
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.rlDownload)
    RelativeLayout rlDownload;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    @BindView(R.id.rvList)
    RecyclerView rvList;
    @BindView(R.id.ivDownload)
    RoundedImageView ivDownload;
    @BindView(R.id.tvDownload)
    TextView tvDownload;
    @BindView(R.id.vProgress)
    ProgressBar vProgress;

    /**
     * Read from the intent, 0 if absent, and only passed on to the editor and new-project screens.
     */
    private long projectId;

    private String stickerName;
    /**
     * Item matching the incoming name; restoreGroupSelection scrolls the grid to it.
     */
    private StickerItem selectedItem;

    /**
     * Group last chosen; download callbacks compare against it to drop updates for a group no
     * longer shown.
     */
    private StickerGroup currentGroup;

    private StickerGroupAdapter groupAdapter;
    private StickerListAdapter listAdapter;

    /**
     * Used for both the store and the manager screen, whose results are handled alike.
     */
    public final int storeRequestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_image);
        ButterKnife.bind(this);

        // Read before initViews because the posted restoreGroupSelection relies on it.
        stickerName = getIntent().getStringExtra("stickerName");
        selectedItem = StickerHelper.instance.findItemByName(stickerName);
        projectId = getIntent().getLongExtra("projectId", 0);

        initViews();
        initData();

        // Registered last and unregistered in onDestroy; refreshData receives its events on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws all cells when the screen comes back so changes made meanwhile show.
        if(listAdapter!=null){
            listAdapter.notifyDataSetChanged();
        }
    }

    private void saveCustomSticker(String path) {
        // The timestamp keeps file names distinct; the picked image is copied to the new item's
        // own path before the item joins the custom set.
        String stickerName = "sticker_custom_" + FileUtils.getTimestamp() + ".png";
        StickerItem item = new StickerItem(stickerName);
        com.prilaren.utils.FileUtils.copyFile(path, item.getImagePath());
        StickerHelper.instance.addCustomItem(item);
    }

    private void initData() {
        ivStore.setOnClickListener(this::onStoreClick);
        findViewById(R.id.ivStoreSetting).setOnClickListener(this::onStoreSettingClick);
        ivHistory.setOnClickListener(this::onHistoryClick);
        ivCustom.setOnClickListener(this::onCustomClick);

        // Replaces the first group's items set in initViews. With no recent items, the history tab
        // is hidden and group 0 is selected as a tap on its tab does. Otherwise the recent list
        // shows with no group highlighted (-1).
        List<StickerItem> recentItems = StickerHelper.instance.getRecentItems();
        listAdapter.setItems(recentItems);
        if(recentItems == null || recentItems.size() == 0){
            ivHistory.setVisibility(View.GONE);

            if (groupAdapter.getItemCount() > 0) {
                groupAdapter.selectPosition(0);
                onGroupSelected(StickerHelper.instance.getHomeTabGroups().get(0));
            }
        }else {
            ivHistory.setVisibility(View.VISIBLE);
            rlDownload.setVisibility(View.INVISIBLE);
            groupAdapter.selectPosition(-1);
        }
    }

    private void initViews() {
        rvGroups.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvGroups.setLayoutManager(layoutManager);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        rvList.setLayoutManager(gridLayoutManager);

        List<StickerGroup> groups = StickerHelper.instance.getHomeTabGroups();

        groupAdapter = new StickerGroupAdapter();
        groupAdapter.setOnGroupSelectedListener(this::onGroupSelected);
        listAdapter = new StickerListAdapter();
        listAdapter.setItemClickListener(new StickerListAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(StickerItem item, int position) {
                // Outside custom mode every tap picks the sticker; in custom mode cells 0 and 1
                // are the placeholder items added by onCustomClick.
                if (!ivCustom.isSelected()) {
                    onStickerSelected(item);
                    return;
                }

                // Position 0 starts the custom-sticker chain: 3014 returns an image path, 3015
                // returns the cut-out path, which is saved and the custom list reloaded.
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("willHideCanvas", true);
                    intent.putExtra("projectId", projectId);
                    intent.setClass(StickerImageActivity.this, NewProjectActivity.class);
                    startActivityForResult(intent, 3014);
                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setClass(StickerImageActivity.this, StickerCustomAdjustActivity.class);
                    startActivityForResult(intent, 3016);
                } else {
                    onStickerSelected(item);
                }
            }
        });

        groupAdapter.setGroups(groups);
        // The first group's items are the default list; with no groups nothing is set here.
        if (!groups.isEmpty()) {
            listAdapter.setItems(groups.get(0).items);
        }

        rvGroups.setAdapter(groupAdapter);
        rvList.setAdapter(listAdapter);

        // Posted so it runs after initData has set its default, letting the current sticker's
        // group override it.
        rvGroups.post(()->{
            restoreGroupSelection(groups);
        });
    }

    private void onStoreClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, StickerStoreActivity.class);
        startActivityForResult(intent, storeRequestCode);

        EventTracker.logTaggedEvent("唤出图层","编辑图层","商店");
    }

    // The manager answers like the store: the chosen group's "stickerGroupName".
    private void onStoreSettingClick(View v) {
        startActivityForResult(new Intent(this, StickerManagerActivity.class), storeRequestCode);
    }

    private void onHistoryClick(View v) {
        // Switching to recent items hides the download panel and clears the group highlight.
        rlDownload.setVisibility(View.INVISIBLE);
        ivHistory.setSelected(true);
        ivCustom.setSelected(false);
        groupAdapter.selectPosition(-1);
        listAdapter.setItems(StickerHelper.instance.getRecentItems());
    }

    private void onCustomClick(View v) {
        rlDownload.setVisibility(View.INVISIBLE);

        ivCustom.setSelected(true);
        ivHistory.setSelected(false);
        groupAdapter.selectPosition(-1);
        // Two empty StickerItems fill cells 0 and 1 as the add and adjust actions; the saved
        // custom items follow them.
        List<StickerItem> items = new ArrayList<>();
        items.add(new StickerItem());
        items.add(new StickerItem());
        items.addAll(StickerHelper.instance.getCustomItems());
        listAdapter.setItems(items, true);
    }

    private void onGroupSelected(StickerGroup group) {
        currentGroup = group;
        ivHistory.setSelected(false);
        ivCustom.setSelected(false);

        // Status 0 shows the preview and download panel instead of items; any other status shows
        // the group's items.
        if (StickerHelper.instance.getGroupDownloadStatus(group) == 0) {
            showGroupPreview(group);
        } else {
            rlDownload.setVisibility(View.INVISIBLE);
            listAdapter.setItems(group.items);
        }
    }

    private void restoreGroupSelection(List<StickerGroup> groups) {
        StickerGroup group = StickerHelper.instance.findGroupOfItem(stickerName);
        // When the name matches no group, initData's choice is left in place.
        if (group == null) {
            return;
        }
        // Custom stickers have no group tab, so ivCustom is clicked to rebuild the custom list
        // with its two action cells.
        if (group == StickerHelper.instance.customGroup) {
            groupAdapter.selectPosition(-1);
            ivHistory.setSelected(false);
            ivCustom.callOnClick();
            return;
        }

        ivHistory.setSelected(false);
        ivCustom.setSelected(false);

        int position = groups.indexOf(group);
        groupAdapter.selectPosition(position);
        rvGroups.scrollToPosition(position);
        listAdapter.setItems(group.items);
        // Scrolls the grid so the sticker now in use is in view.
        rvList.scrollToPosition(group.items.indexOf(selectedItem));
    }

    private void downloadGroup(StickerGroup group, View v) {
        // The label changes before the guard, so a repeated tap during a download still reads as
        // downloading.
        tvDownload.setText(R.string.Downloading);
        if (group.downloadState == DownloadStatus.ING) {
            ToastUtil.show(R.string.Please_waiting_for_downloading);
            return;
        }
        // Marked ING before the request starts, so further taps hit the toast above.
        group.downloadState = DownloadStatus.ING;

        vProgress.setVisibility(View.VISIBLE);

        StickerHelper.instance.downloadGroup(group, new StickerHelper.DownloadCallback() {
            @Override
            public void onProgress(int totalCount, int unfinishedCount, float curFinishedItemPercent) {
                // A total of zero or less would make the per-item slice below infinite, so such
                // reports are dropped.
                if (totalCount <= 0) {
                    return;
                }

                // Views are touched only in the posted block, which ignores groups that are no
                // longer current.
                ThreadUtil.postToMain(() -> {
                    if (currentGroup != group) {
                        return;
                    }

                    // Each item is an equal share of the total, plus the fraction of the item in
                    // progress. Example: totalCount 4, unfinishedCount 1 and
                    // curFinishedItemPercent 0.5 give 0.25*3 + 0.25*0.5 = 0.875, a bar of 87 and
                    // the label "87.50%".
                    float itemSliceOfTotalNum = 1.0f / totalCount;
                    float percent = itemSliceOfTotalNum * (totalCount - unfinishedCount)
                            + itemSliceOfTotalNum * curFinishedItemPercent;
                    updateDownloadProgress(percent);

                    String str = String.format("%.2f%%", percent * 100);
                    tvDownload.setText(str);
                });
            }

            @Override
            public void onFinished(boolean success) {
                ThreadUtil.postToMain(() -> {
                    // Stops if the bound view field is null.
                    if (tvDownload == null) {
                        return;
                    }
                    vProgress.setVisibility(View.INVISIBLE);
                    if (success) {
                        // The state is recorded whatever is on screen; the list is swapped only if
                        // this group is still current and neither the custom nor the history tab
                        // is active.
                        group.downloadState = DownloadStatus.SUCCESS;
                        if (currentGroup == group && !ivCustom.isSelected() && !ivHistory.isSelected()) {
                            rlDownload.setVisibility(View.INVISIBLE);
                            listAdapter.setItems(group.items);
                        }
                    } else {
                        // FAIL lets downloadGroup start again; the button label is reset only when
                        // this group is still shown.
                        group.downloadState = DownloadStatus.FAIL;
                        ToastUtil.show(R.string.Network_error_Please_try_again);
                        if (currentGroup == group) {
                            tvDownload.setText(R.string.Download);
                        }
                    }
                });
            }
        });
    }

    private void onStickerSelected(StickerItem item) {
        // The image download is requested before the same-sticker check, so it runs even when the
        // tap is rejected.
        StickerHelper.instance.downloadItemImage(item);

        // Choosing the sticker already in use shows a toast and keeps the screen open.
        if (item.name.equals(stickerName)) {
            ToastUtil.showText("You have selected the same sticker");
            return;
        }

        boolean lockSticker = false;
        // The first gate covers pro items whose group's showIns() is true while
        // BillingStickerManager reports no unlock. Without a free use left it shows the follow
        // dialog and stops.
        if (item.isPro() &&
                item.group.showIns() && !BillingStickerManager.getInstance().isUnlocked()) {
            //需要关注的免费sticker
            if (!BillingStickerManager.getInstance().isItemAllowed(item)) {
                //未被免费解锁
                if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                    //没有免费解锁次数，弹窗
                    VipActivity.showStickerFollowDialog(this, item);
                    return;
                } else {
                    lockSticker = true;
                }
            }
        }

        // The second gate covers any pro item that billing does not allow and whose group is not
        // ad-unlocked. Without a free use left it opens the VIP screen. Either gate sets
        // lockSticker when a free use remains.
        if (item.isPro()
                && !BillingStickerManager.getInstance().isItemAllowed(item)
                && !item.group.isAdUnlocked()) {
            if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                //没有免费解锁次数，打开会员页
                VipActivity.launchWithMenu(this, true, 3, 0);
                return;
            } else {
                lockSticker = true;
            }
        }

        // With lockSticker the result goes back only when the free-limit dialog is dismissed;
        // otherwise it goes back at once. Both paths return the item name and projectId.
        if (lockSticker) {
            //有免费解锁次数，弹窗关闭后返回编辑页
            FreeLimitDialog.showGifThenShare(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Intent intent = new Intent(StickerImageActivity.this, EditActivity.class);
                    intent.putExtra("stickerName", item.name);
                    intent.putExtra("projectId", projectId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("stickerName", item.name);
            intent.putExtra("projectId", projectId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showGroupPreview(StickerGroup group) {
        rlDownload.setVisibility(View.VISIBLE);
        tvDownload.setText(R.string.Download);
        tvStickerName.setText(group.getName());
        GlideLoader.loadImage(this, group.getStorePreviewUrl()).placeholder(R.drawable.template_icon_loading_4).into(ivDownload);
        vProgress.setVisibility(View.INVISIBLE);
        // The listener is replaced on each preview, so the button downloads the group shown last.
        tvDownload.setOnClickListener(v -> downloadGroup(group, v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child screens go to super and change nothing here.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == storeRequestCode) {
            ivCustom.setSelected(false);
            ivHistory.setSelected(false);
            // The returned name is matched against each group's category; with no match the
            // current selection is kept. The tab list is reset because the child screen may have
            // changed it.
            String category = data.getStringExtra("stickerGroupName");
            List<StickerGroup> groups = StickerHelper.instance.getHomeTabGroups();
            int selectPosition = groupAdapter.getSelectedPosition();
            for (int i = 0; i < groups.size(); i++) {
                StickerGroup stickerGroup = groups.get(i);
                if (stickerGroup.category.equals(category)) {
                    selectPosition = i;
                    break;
                }
            }
            groupAdapter.setGroups(groups);
            groupAdapter.selectPosition(selectPosition);
            rvGroups.scrollToPosition(selectPosition);
            rlDownload.setVisibility(View.INVISIBLE);

            // A position of -1 or past the end makes get throw, and the catch leaves the list as
            // it was.
            try {
                StickerGroup group = groups.get(selectPosition);
                listAdapter.setItems(group.items);
            } catch (Exception e) {
                // no valid group at the selected position
            }

        } else if (requestCode == 3014) {
            String imagePath = data.getStringExtra("imagePath");
            try {
                // The image is decoded with a 2048 cap into PathHistoryHelper before
                // CutoutActivity opens with fromType 1. Catching Throwable also covers
                // OutOfMemoryError, which is reported as a memory toast.
                PathHistoryHelper.getInstance().originBitmap = BitmapUtil.decodeBitmap(imagePath, 2048.0F);
                Intent intent = new Intent(this, CutoutActivity.class);
                intent.putExtra("fromType", 1);
                startActivityForResult(intent, 3015);
            } catch (Throwable throwable) {
                ToastUtil.show(R.string.MemoryLimited);
            }
        } else if (requestCode == 3015) {
            String path = data.getStringExtra("imagePath");
            // The saved cut-out becomes a new custom item, and the custom tab is reopened to show
            // it.
            saveCustomSticker(path);
            ivCustom.callOnClick();
        } else if (requestCode == 3016) {
            //编辑完成
            ivCustom.callOnClick();
        }else if (requestCode == 2000) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void updateDownloadProgress(float progress) {
        // Turns a 0..1 fraction into a whole percent clamped to 0..100; for example 0.875 gives 87
        // and 1.2 gives 100.
        int value = (int) (progress * 100);

        if (vProgress == null) {
            return;
        }

        if (vProgress.getVisibility() != View.VISIBLE) {
            vProgress.setVisibility(View.VISIBLE);
        }

        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }

        vProgress.setProgress(value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(BaseEvent eventMessage){
        // Only event type 1005 triggers a redraw; other events are ignored.
        if (eventMessage.getEventType() == 1005){
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.ivBack, R.id.topBar})
    public void onClick(View v) {
        // topBar taps match no case; ivBack finishes without setResult, so the caller gets
        // RESULT_CANCELED.
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
