/*
 * A ToolboxFragment variant with a horizontal strip of sticker groups. resizeBanners, overridden
 * from the base class, builds the strip's adapter and fills it with the top 10 sticker groups from
 * StickerHelper, and onResume fills it again. Tapping a group opens the shop through
 * openShopWithGroup with that group, and the materials tab logs an event and calls openShop(0).
 */
package prilaren.com.pack.fragment;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.adapter.shop.ShowStickerGroupListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.ToolboxReorderHelper;

public class Toolbox1Fragment extends ToolboxFragment {
    @BindView(R.id. recyclerBannerSticker)
    RecyclerView recyclerBannerSticker;

    /**
     * Null until resizeBanners runs; refreshBanner checks for that.
     */
    private ShowStickerGroupListAdapter stickerAdapter;

    @Override
    protected int getBannerMode() {
        return 1;
    }

    @LayoutRes
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_toolbox1;
    }

    @Override
    protected void resizeBanners() {
        stickerAdapter = new ShowStickerGroupListAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerBannerSticker.setLayoutManager(manager);
        recyclerBannerSticker.setHasFixedSize(true);
        recyclerBannerSticker.setAdapter(stickerAdapter);
        stickerAdapter.setOnGroupSelectListener(this::onGroupClick);

        refreshBanner();
    }

    private void onGroupClick(StickerGroup group) {
        openStickerGroupList(group);
    }

    private void openStickerGroupList(StickerGroup group) {
        openShopWithGroup(2, group);
    }

    /**
     * Does nothing before resizeBanners has created the adapter, so an early onResume just skips
     * the update.
     */
    public void refreshBanner(){
        if(stickerAdapter != null){
            stickerAdapter.setStickerGroups(StickerHelper.instance.getTopGroups(10));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBanner();
    }

    @OnClick(R.id.tabMaterials)
    void clickMaterials(){
        // The event is tagged with the version name from ToolboxReorderHelper.
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "贴纸表情", "查看全部");
        openShop(0);
    }
}
