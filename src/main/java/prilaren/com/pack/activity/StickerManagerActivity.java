/*
 * Shows the sticker groups from StickerHelper as a vertical list that the user can reorder by
 * long-press drag, with each new order saved back to the helper. Tapping a row opens a
 * StickerGroupDetailLayout over rootView. Its button either shows an unlock dialog, starts a
 * download with a live percentage, or ends the activity and returns the group's category. The
 * store row starts StickerStoreActivity for request 1001, and a successful result from it is
 * forwarded as this activity's own result. currentGroup and detailLayout track the detail page on
 * screen, and the download callbacks check currentGroup before updating it.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.adapter.StickerManagerGroupAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.ShopUnlockDialog;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.StickerGroupDetailLayout;

public class StickerManagerActivity extends FragmentActivity {

    private static final String TAG = "StickerManagerActivity";

    @BindView(R.id.rootView)
    public RelativeLayout rootView;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivStore)
    ImageView ivStore;
    @BindView(R.id.rlStore)
    RelativeLayout rlStore;
    @BindView(R.id.tvAlbum)
    TextView tvAlbum;
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Detail page from the latest showDetail call. It is null until the first call and is
     * replaced, not reused, on each later call.
     */
    private StickerGroupDetailLayout detailLayout;

    private StickerManagerGroupAdapter groupAdapter;

    /**
     * Group whose detail page was opened last. The download callbacks compare against it to skip
     * updates for a group whose page has been replaced.
     */
    private StickerGroup currentGroup;

    /**
     * The activity's own ordered list, filled once in initSubviews. Drag moves rearrange it, and
     * saveOrder writes it back to StickerHelper.
     */
    private List<StickerGroup> groups;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_manager);
        ButterKnife.bind(this);

        initSubviews();

        EventTracker.logCategoryEvent("贴纸", "管理_点击");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws every row from the current group data each time the activity returns to the
        // foreground, including after coming back from the store.
        refresh();
    }

    private void initSubviews() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        rvGroups.setLayoutManager(llm);
        groupAdapter = new StickerManagerGroupAdapter();
        rvGroups.setAdapter(groupAdapter);

        // A new list is created and filled here, so the drag swaps below reorder this list and not
        // the list object StickerHelper returned.
        groups = new ArrayList<>();
        groups.addAll(StickerHelper.instance.getHomeTabGroups());
        groupAdapter.setGroups(groups);
        groupAdapter.setListener(new StickerManagerGroupAdapter.OnGroupActionListener() {
            @Override
            public void onGroupClick(StickerGroup group) {
                if (group == null) {
                    return;
                }
                showDetail(group);
            }

            @Override
            public void onGroupDownload(StickerGroup group) {
                if (group == null) {
                    return;
                }
                // The download action on a row does not download anything here. It ends the
                // activity and returns the group's category to the caller.
                finishWithResult(group.category);
                Log.e(TAG, "initSubviews: " + group.getName());
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Log.e(TAG, "getMovementFlags: " + viewHolder.getAdapterPosition());
                // The first three rows get no movement flags, so they cannot be picked up.
                // Together with the toPosition check in onMove, this keeps them pinned at the top.
                if (viewHolder.getAdapterPosition() < 3) {
                    return 0;
                }

                int dragFlag;
                // rvGroups uses a vertical LinearLayoutManager, so only up and down drags apply
                // here. Swipe flags are always 0.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    dragFlag = 0;
                }
                return makeMovementFlags(dragFlag, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.e(TAG, "onMove: "+viewHolder.getAdapterPosition()+" / "+target.getAdapterPosition());
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // 不允许拖动的情况
                if (toPosition < 3) {
                    return false;
                }

                // Adjacent swaps carry the dragged item to toPosition and shift the rows in
                // between by one. For a move from 5 to 3, the swaps are (5,4) then (4,3): the item
                // from 5 ends at 3, and the former items 3 and 4 move to 4 and 5.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(groups, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(groups, i, i - 1);
                    }
                }
                // Only the single move is reported to the adapter, so the drag animation keeps
                // running. The full adapter reset happens in clearView.
                groupAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                Log.e(TAG, "clearView: ");
                // clearView runs when the drag is released. The adapter reset is posted to run
                // after this callback returns, while saveOrder below runs at once, so the order is
                // stored before the list is handed to the adapter again.
                recyclerView.post(() -> {
                    syncAdapter();
                });

                // Runs on every release, including a long press that did not change the order.
                saveOrder();
            }
        });
        itemTouchHelper.attachToRecyclerView(rvGroups);
    }

    private void syncAdapter() {
        if (groupAdapter != null) {
            groupAdapter.setGroups(groups);
        }
    }

    private void saveOrder() {
        // Persists the whole current order, including the three pinned rows.
        StickerHelper.instance.setUserTabGroups(groups);
        Log.e(TAG, "handleOrder: 保存完毕");
    }

    public void refresh() {
        if (groupAdapter == null) {
            return;
        }
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Each call builds a fresh detail layout over rootView and slides it in. The click handlers
     * capture this group and the category name read here.
     */
    public void showDetail(StickerGroup group) {
        currentGroup = group;
        EventTracker.logCategoryEvent("商店", group.getFirebaseCategory() + "_显示详情页");
        String shopCategoryName = group.getFirebaseCategory();

        detailLayout = StickerGroupDetailLayout.create(this, rootView);
        detailLayout.bindGroup(group);
        detailLayout.slideIn();

        detailLayout.llDownload.setOnClickListener(v -> {
            onGroupClicked(group, shopCategoryName, v);
        });
        detailLayout.ivBack.setOnClickListener(v -> {
            onDetailBackClicked(v);
        });
    }

    /**
     * The back button and the store row both land here. The store is started for request 1001,
     * which onActivityResult answers.
     */
    @OnClick({R.id.ivBack, R.id.rlStore})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlStore:
                Intent intent = new Intent();
                intent.setClass(this, StickerStoreActivity.class);
                startActivityForResult(intent, 1001);
                StickerHelper.instance.markStoreLooked();
                EventTracker.logCategoryEvent("贴纸", "管理_进入商店");
                break;
        }
    }

    private void onGroupClicked(StickerGroup group, String shopCategoryName, View v) {
        // Show states 1 and 2 open the unlock dialog, with page code 4, instead of downloading or
        // using the group.
        if (group.getShowState() == 1 || group.getShowState() == 2) {
            showUnlockDialog(group, group.getShowState(), 4);
        } else {
            if (detailLayout.groupState == 0
                    || detailLayout.groupState == 4) {
                EventTracker.logTaggedEvent("商店", shopCategoryName, "下载");
                if (group.downloadState == DownloadStatus.ING){
                    ToastUtil.show(R.string.Please_waiting_for_downloading);
                    return;
                }

                downloadGroup(group, detailLayout);
            } else {
                finishWithResult(group.category);
            }
        }
    }

    private void downloadGroup(StickerGroup group, StickerGroupDetailLayout detailLayout) {
        // The state is set to ING before the request starts, so a tap that arrives before the
        // first progress callback is already blocked in onGroupClicked.
        detailLayout.tvPrice.setText(R.string.Downloading);
        group.downloadState = DownloadStatus.ING;
        detailLayout.setDownloadProgress(0);

        StickerHelper.instance.downloadGroup(group, new StickerHelper.DownloadCallback() {
            @Override
            public void onProgress(int totalCount, int unfinishedCount, float progress) {
                // Skips progress reports with no tasks, which would divide by zero below. Also
                // skips reports for a group whose detail page has since been replaced.
                if (totalCount <= 0 || currentGroup != group) {
                    return;
                }

                ThreadUtil.postToMain(() -> {
                    // Each task weighs 1/totalCount. Finished tasks add their full weight and the
                    // running task adds its fraction. With 4 tasks, 1 unfinished and progress 0.5:
                    // 0.25*3 + 0.5*0.25 = 0.875, shown as "87.50%".
                    float singleTaskWeight = 1f / totalCount;
                    float realProgress = (totalCount - unfinishedCount) * singleTaskWeight
                            + progress * singleTaskWeight;
                    detailLayout.setDownloadProgress(realProgress);
                    // Locale.US keeps the decimal separator a dot whatever the device language.
                    detailLayout.tvPrice.setText(String.format(Locale.US, "%.2f%%",
                            realProgress * 100));
                });
            }

            @Override
            public void onFinished(boolean success) {
                // The result is applied on the main thread because it updates views.
                ThreadUtil.postToMain(() -> {
                    applyDownloadResult(group, success, detailLayout);
                });
            }
        });
    }

    private void showUnlockDialog(StickerGroup group, int lockState, int fromPage) {
        ShopUnlockDialog shopUnlockDialog = new ShopUnlockDialog(this, group, lockState, fromPage, null);
        shopUnlockDialog.show();
    }

    private void onDetailBackClicked(View v) {
        detailLayout.dismiss();
        refresh();
    }

    private void applyDownloadResult(StickerGroup group, boolean success, StickerGroupDetailLayout detailLayout) {
        // The state is stored before the currentGroup check, so the group records the outcome even
        // when its detail page is no longer showing.
        group.downloadState = success ? DownloadStatus.SUCCESS : DownloadStatus.FAIL;
        if (group != currentGroup) {
            return;
        }
        detailLayout.vProgress.setVisibility(View.INVISIBLE);
        if (success) {
            // State 1 takes the detail button out of the download branch in onGroupClicked, so the
            // next tap returns the group to the caller instead.
            detailLayout.groupState = 1;
            detailLayout.tvPrice.setText(R.string.Use);
        } else {
            ToastUtil.show(R.string.Network_error_Please_try_again);
            detailLayout.tvPrice.setText(R.string.Download);
        }
    }

    private void finishWithResult(String groupName) {
        Intent intent = new Intent();
        // Callers read the group's category from the "stickerGroupName" extra.
        intent.putExtra("stickerGroupName", groupName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the store's cancel, goes to the default
        // handling, and the manager stays open.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 1001) {
            // Only the store request 1001 is handled here. Its "stickerGroupName" extra is passed
            // straight on as this activity's result.
            finishWithResult(data.getStringExtra("stickerGroupName"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail page and finishes the activity only when no detail page
        // is showing.
        if (detailLayout != null && detailLayout.showing) {
            detailLayout.dismiss();
            return;
        }

        finish();
    }
}
