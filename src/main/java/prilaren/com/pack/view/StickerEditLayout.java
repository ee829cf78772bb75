/*
 * Builds the sticker picker panel: a horizontal strip of sticker groups, and a ViewPager whose
 * pages show an explore-more page, the user's history, then one page per group, plus a separate
 * grid of custom stickers. Strip taps, history taps and pager swipes all update the same shared
 * state (currentGroup, the group adapter's selected position and ivHistory's selected flag). They
 * then call scheduleReload, which refreshes the visible page 200 ms later. Pager pages are
 * StickerEditDetailLayout views recycled through detailPool. Callers get the panel from create,
 * which binds views and wires listeners through init, then slide it in and out with show and hide,
 * while picks are reported through StickerEditCallback.
 */
package prilaren.com.pack.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.StickerCustomListAdapter;
import prilaren.com.pack.adapter.StickerEditGroupAdapter;
import prilaren.com.pack.adapter.StickerEditListAdapter;
import prilaren.com.pack.dialog.androidqcompat.HistoryProjectFindDialog;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;

/**
 * 贴纸编辑主layout
 */
public class StickerEditLayout extends RelativeLayout {
    private static final String TAG = "StickerEditLayout";
    @BindView(R.id.ivDone)
    public ImageView ivDone;
    @BindView(R.id.rvStickerContainer)
    public RelativeLayout rvStickerContainer;
    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    @BindView(R.id.ivExpand)
    public ImageView ivExpand;
    @BindView(R.id.ivStore)
    public ImageView ivStore;
    @BindView(R.id.ivStoreSetting)
    public ImageView ivStoreSetting;
    @BindView(R.id.ivHistory)
    public ImageView ivHistory;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tvGallery)
    public TextView tvGallery;
    @BindView(R.id.tvCustom)
    TextView tvCustom;
    @BindView(R.id.customContainer)
    RelativeLayout customContainer;
    @BindView(R.id.rvCustom)
    RecyclerView rvCustom;
    @BindView(R.id.redPointView)
    public View redPointView;
    @BindView(R.id.tvGalleryFindHint)
    TextView tvGalleryFindHint;
    @BindView(R.id.debugCheckStickerThumb)
    CheckBox debugCheckStickerThumb;
    @BindView(R.id.debugColorPanel)
    TextView debugColorPanel;
    Context context;
    /**
     * Container that show adds this view to and hide removes it from; only init sets it, and show
     * does nothing while it is null.
     */
    ViewGroup parentGroup;
    /**
     * Receives sticker picks plus camera, album and store-group requests; every call site checks
     * it for null first.
     */
    public StickerEditCallback listener;
    public StickerEditGroupAdapter groupAdapter;
    /**
     * One list instance, handed to groupAdapter in init and refilled in place by reloadGroups
     * rather than replaced. Pager page n shows groups.get(n - 2).
     */
    private List<StickerGroup> groups;
    /**
     * Group whose page is shown; null while history is shown, so that sticker picks are tracked
     * under the history category.
     */
    private StickerGroup currentGroup;
    private StickerCustomListAdapter customAdapter;

    /**
     * Detached pager pages kept for reuse by instantiateItem; destroyItem returns pages here while
     * fewer than ten are held, and 3 is only the starting capacity.
     */
    private List<StickerEditDetailLayout> detailPool = new ArrayList<>(3);

    public StickerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switches the bottom tab to the custom grid, hiding the new-mark dot and the sticker pager
     * area, and shrinks an expanded panel by replaying the expand button's click.
     */
    private void onCustomClicked(View view) {
        redPointView.setVisibility(INVISIBLE);
        tvGallery.setSelected(false);
        tvCustom.setSelected(true);
        customContainer.setVisibility(VISIBLE);
        rvStickerContainer.setVisibility(INVISIBLE);
        if (ivExpand.isSelected()) {
            ivExpand.callOnClick();
        }
    }

    /**
     * Opens the history project find dialog with the argument 1; init wires this only when the
     * feature flag is on.
     */
    private void onFindHintClicked(View view) {
        new HistoryProjectFindDialog(getContext(), 1).show();
    }

    /**
     * The explore-more button on page 0 forwards to whatever click listener the store button has.
     */
    private void onExploreMoreClicked(View view) {
        EventTracker.trackCategoryEvent("贴纸", "商店", "explore_more");
        ivStore.callOnClick();
    }


    /**
     * Two fixed pages, explore more at 0 and history at 1, come before the groups. So 5 groups
     * give 7 pages, and with groups null the pager still has the two fixed pages.
     */
    private int getPagerCount(){
        if(groups==null){
            return 2;
        }
        return groups.size()+2;
    }


    /**
     * @param pageIndex 等同于 item在groups中的位置 + 2。
     */
    private void bindPage(StickerEditDetailLayout detailLayout, int pageIndex) {
        // Indexes outside 0 to count - 1 leave the layout unbound.
        int pagerCount = getPagerCount();
        if(pageIndex<0||pageIndex>=pagerCount){
            return;
        }
        // The tag lets reloadViewPagerData find the page for the current item with
        // findViewWithTag.
        detailLayout.setTag(pageIndex);
        if (pageIndex == 0) {
            detailLayout.showExploreMore();
            detailLayout.tvDownload.setOnClickListener(this::onExploreMoreClicked);
        } else if (pageIndex == 1) {
            detailLayout.showMyStickers();
        } else {
            // Group pages map back by subtracting 2, e.g. with 3 groups page 4 loads
            // groups.get(2); an empty list leaves the page as it is.
            if (groups.size() > 0) {
                detailLayout.loadStickerGroup(groups.get(pageIndex - 2));
            }
        }
    }

    //region private method

    private StickerEditDetailLayout createDetailLayout(){
        // Each new page gets its own listener object, but it reads this layout's fields at click
        // time, so pooled pages keep working after the groups change.
        StickerEditDetailLayout detailLayout = StickerEditDetailLayout.create(getContext());
        detailLayout.listener = new StickerEditListAdapter.OnStickerListener() {
            @Override
            public void onStickerClick(StickerItem item) {
                if (item == null) {
                    return;
                }
                // When the thumb checkbox is shown and checked, a tap sets the group's preview to
                // this sticker and reloads groups on that category instead of selecting it. init
                // hides the checkbox, so normally this branch is skipped.
                if (debugCheckStickerThumb != null && debugCheckStickerThumb.getVisibility() == VISIBLE) {
                    try {
                        if (debugCheckStickerThumb.isChecked()) {
                            item.group.preview = item.name;
                            reloadGroups(item.group.category);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // The analytics category comes from the current group, or is history when no group
                // is selected.
                if (currentGroup != null) {
                    EventTracker.trackCategoryEvent("贴纸", currentGroup.getFirebaseCategory(), "使用");
                } else {
                    EventTracker.trackCategoryEvent("贴纸", "历史记录", "使用");
                }
                // Using any sticker makes the history button visible.
                ivHistory.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onStickerSelected(item);
                }
            }

            @Override
            public void onStickerGroupClick(StickerGroup group) {
                // Debounce: after one group click, further clicks are ignored until the flag is
                // reset on the main thread 1000 ms later, so a double tap opens the store group
                // once.
                if (groupClickBlocked) {
                    return;
                }
                groupClickBlocked = true;
                ThreadUtil.postToMainDelayed(() -> groupClickBlocked = false, 1000);
                if (listener != null) {
                    listener.onStoreGroupClicked(group);
                }
            }
        };
        return detailLayout;
    }

    /**
     * The two leading placeholder items fill grid positions 0 and 1, which the click handler maps
     * to camera and album; real custom stickers start at position 2.
     */
    private void setupCustomList() {
        List<StickerItem> items = new ArrayList<>();
        items.add(new StickerItem());
        items.add(new StickerItem());
        items.addAll(StickerHelper.instance.getCustomItems());
        customAdapter.setItems(items);
        customAdapter.setOnItemClickListener(new StickerCustomListAdapter.StickerCustomListClickListener() {
            @Override
            public void onStickerClick(StickerItem item, int position) {
                if (position == 0) {
                    if (listener != null) {
                        listener.onCameraPicked();
                    }
                } else if (position == 1) {
                    if (listener != null) {
                        listener.onAlbumPicked();
                    }
                } else {
                    if (listener != null) {
                        listener.onStickerSelected(item);
                    }
                }
                // After any pick, the panel is shrunk back if it was expanded.
                customContainer.setVisibility(VISIBLE);
                rvStickerContainer.setVisibility(VISIBLE);
                if (ivExpand.isSelected()) {
                    ivExpand.callOnClick();
                }
            }
        });
    }

    private void setupViewPager() {
        // Clearing listeners first keeps a repeated setup from stacking duplicate page-change
        // handlers.
        redPointView.setVisibility(StickerHelper.instance.showNewMark ? VISIBLE : INVISIBLE);
        viewPager.clearOnPageChangeListeners();
        // viewpager滑动
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.log(TAG, "onPageSelected: " + position);
                // Page 0, explore more, clears both the history selection and the group selection.
                if (position ==0) {
                    ivHistory.setSelected(false);
                    groupAdapter.setSelectedPosition(-1);
                } else if (position == 1) {
                    // Page 1 goes through the history button's handler, so swiping and tapping
                    // share one path; that handler sets the current item to 1, which is already
                    // current.
                    ivHistory.callOnClick();
                } else {
                    ivHistory.setSelected(false);
                    // Strip index is position - 2, e.g. page 4 selects and scrolls to group 2. A
                    // refresh left pending by reloadGroups is scheduled here once and then
                    // cleared.
                    groupAdapter.setSelectedPosition(position - 2);
                    rvGroups.scrollToPosition(position - 2);
                    AnimationUtil.scrollToPositionWithOffset(rvGroups, groupAdapter.getSelectedPosition(),
                            1, true);
                    currentGroup = groups.get(position - 2);
                    if (needsReload) {
                        scheduleReload();
                        needsReload = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int pagerCount = getPagerCount();
                LogUtil.log(TAG, "getCount: "+pagerCount);
                return pagerCount;
            }

            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so after
            // reloadGroups the pages are bound again to the refreshed list.
            @Override
            public int getItemPosition(@NonNull Object object) {
                // 强制
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                try {
                    LogUtil.log(TAG, "destroyItem: "+position);
                    StickerEditDetailLayout detailLayout = (StickerEditDetailLayout) object;
                    container.removeView(detailLayout);
                    // Pages go back to the pool while it holds fewer than ten; past that they are
                    // dropped, and any exception here is swallowed.
                    if(detailPool.size()<10){
                        detailPool.add(detailLayout);
                    }
                }catch (Exception e){
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                StickerEditDetailLayout detailLayout;
                // Takes the most recently pooled page, or builds a new one when the pool is empty;
                // either way bindPage then sets its tag and content for this position.
                if(detailPool.size()>0){
                    detailLayout = detailPool.get(detailPool.size()-1);
                    detailPool.remove(detailPool.size()-1);
                }else {
                    LogUtil.log(TAG, "instantiateItem: 重新Build了"+position);
                    detailLayout = createDetailLayout();
                }
                detailLayout.attachTo(container);
                bindPage(detailLayout, position);
                return detailLayout;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Keeps up to two pages on each side of the current one attached, so around page 2 both
        // fixed pages stay alive.
        viewPager.setOffscreenPageLimit(2);
        // Start state is the first group: strip index 0 and pager page 2, with currentGroup set to
        // match, or null when there are no groups.
        groupAdapter.setSelectedPosition(0);
        viewPager.setCurrentItem(2, false);
        // 手动触发一次 切换
        currentGroup = groups.isEmpty() ? null : groups.get(0);
    }

    private void onExpandClicked(View view) {
        // The panel alternates between 75 dp and 281 dp. The selected flag is toggled last, and
        // the handlers that call this click only when it is selected rely on that toggle to leave
        // it unselected.
        final int FULL = ScreenUtil.dp2px(281.0F);
        final int NORMAL = ScreenUtil.dp2px(75.0F);
        if (ivExpand.isSelected()) {
            EventTracker.trackCategoryEvent("编辑页面", "贴纸", "展开收缩按钮");
            AnimationUtil.show(container, NORMAL, FULL);
        } else {
            AnimationUtil.show(container, FULL, NORMAL);
        }
        ivExpand.setSelected(!ivExpand.isSelected());
    }

    //选定 groups 中的 单个group
    private void selectGroup(StickerGroup group) {
        // A strip tap shows the group's page at index + 2, while a group not in the list leaves
        // the pager where it is. The strip scroll then uses groupAdapter's selected position,
        // which onPageSelected updates when the page changes.
        rvStickerContainer.setVisibility(VISIBLE);
        if (ivExpand.isSelected()) {
            ivExpand.callOnClick();
        }
        ivHistory.setSelected(false);
        currentGroup = group;
        LogUtil.log(TAG, "initViews: group=" + group.category);
        EventTracker.trackCategoryEvent("贴纸", group.getFirebaseCategory(), "点击");
        if (viewPager != null) {
            int i = groups.indexOf(group);
            if (i != -1) {
                viewPager.setCurrentItem(i + 2, false);
            }
        }
        AnimationUtil.scrollToPositionWithOffset(rvGroups, groupAdapter.getSelectedPosition(), 1, true);
        scheduleReload();
    }

    /**
     * Null currentGroup and strip selection -1 mark the history state; page 1 is then shown and
     * refreshed after the scheduled delay.
     */
    private void onHistoryClicked(View view) {
        EventTracker.trackEvent("贴纸", "历史记录_点击");
        currentGroup = null;
        rvStickerContainer.setVisibility(VISIBLE);
        if (ivExpand.isSelected()) {
            ivExpand.callOnClick();
        }
        ivHistory.setSelected(true);
        groupAdapter.setSelectedPosition(-1);
        viewPager.setCurrentItem(1, false);
        scheduleReload();
    }

    //总入口 分类选择 cate
    private void onGalleryClicked(View view) {
        // Reverse of onCustomClicked; init calls it once so the gallery tab starts selected.
        redPointView.setVisibility(StickerHelper.instance.showNewMark ? VISIBLE : INVISIBLE);
        tvGallery.setSelected(true);
        tvCustom.setSelected(false);
        customContainer.setVisibility(INVISIBLE);
        rvStickerContainer.setVisibility(VISIBLE);
        if (ivExpand.isSelected()) {
            ivExpand.callOnClick();
        }
    }

    //endregion


    //region public method

    public static StickerEditLayout create(Context context, ViewGroup parentGroup) {
        // Inflated with no parent. The view is attached later by show.
        StickerEditLayout editLayout = (StickerEditLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_sticker_edit, null, false);
        // init has to run before show, since it sets parentGroup and binds every view the other
        // methods use.
        editLayout.init(context, parentGroup);
        return editLayout;
    }

    /**
     * Rebuilds the custom grid with the same two placeholder items first, keeping positions 0 and
     * 1 for camera and album.
     */
    public void refreshCustomStickers() {
        List<StickerItem> items = new ArrayList<>();
        items.add(new StickerItem());
        items.add(new StickerItem());
        items.addAll(StickerHelper.instance.getCustomItems());
        customAdapter.setItems(items);
    }

    /**
     * Set for one second after a store group click, see onStickerGroupClick.
     */
    private boolean groupClickBlocked = false;
    /**
     * Set by reloadGroups so that the next swipe onto a group page schedules one more refresh of
     * that page.
     */
    private boolean needsReload = false;

    public void reloadGroups(String selectCategory) {
        // Returns early until setupViewPager has installed the adapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        groups.clear();
        groups.addAll(StickerHelper.instance.getHomeTabGroups());
        groupAdapter.setGroups(groups);
        viewPager.getAdapter().notifyDataSetChanged();
        needsReload = true;

        // With no category, the current group stays selected at its new index, e.g. if it moved to
        // index 3, strip index 3 and page 5 are shown.
        if (selectCategory == null) {
            if (currentGroup != null){
                int position = groups.indexOf(currentGroup);
                groupAdapter.setSelectedPosition(position);
                rvGroups.scrollToPosition(position);
                viewPager.setCurrentItem(position+2, false);
            }
            scheduleReload();
            return;
        }
        // Takes the first group whose category equals selectCategory, else index 0.
        int position = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).category.equals(selectCategory)) {
                position = i;
                break;
            }
        }
        rvGroups.scrollToPosition(position);
        ivHistory.setSelected(false);
        currentGroup = groups.get(position);
        groupAdapter.setSelectedPosition(position);
        viewPager.setCurrentItem(position + 2, false);
        scheduleReload();
    }

    /**
     * Set during the slide-in so that a repeated show does not cut the animation short by
     * snapping translation to 0.
     */
    private boolean isAnimating = false;

    /**
     * Adds the panel to parentGroup and slides it up from 320 dp below to 0 over 400 ms, running
     * shown when the slide ends. If the panel is already a child, it only snaps back to 0 unless
     * still sliding, and shown is not run.
     */
    public void show(Runnable shown) {
        if (parentGroup == null) {
            return;
        }
        // 防止一次加入两个
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Scans the parent's children so that the panel is never added twice.
        for (int i = parentGroup.getChildCount() - 1; i >= 0; i--) {
            if (parentGroup.getChildAt(i) == this) {
                if (!isAnimating) {
                    this.setTranslationY(0);
                }
                return;
            }
        }
        parentGroup.addView(this, layoutParams);

        float offset = ScreenUtil.dp2px(320.0F);
        setTranslationY(offset);
        isAnimating = true;
        // isAnimating is cleared in onAnimationEnd together with the final reset of translation to
        // 0.
        AnimationUtil.animateTranslationY(this, offset, 0, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    super.onAnimationEnd(animation);
                    setTranslationY(0);
                    isAnimating = false;
                    if (shown != null) {
                        shown.run();
                    }
                }catch (Exception e){
                    LogUtil.log(TAG, "onAnimationEnd: "+e);
                }
            }
        });
    }

    public void hide() {
        // This mirrors show: the view slides 320 dp down over 400 ms and is removed from its
        // parent only when the animation ends.
        int offset = ScreenUtil.dp2px(320.0F);
        AnimationUtil.animateTranslationY(this, 0, offset, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    parentGroup.removeView(StickerEditLayout.this);
                }catch (Exception e){
                    LogUtil.log(TAG, "onAnimationEnd: "+e);
                }
            }
        });
    }

    /**
     * Order matters: views are bound before any is used, groups are loaded before setupViewPager
     * reads them, and customAdapter exists before setupCustomList fills it. Hiding the debug
     * widgets here keeps the debug branch in onStickerClick from running.
     */
    public void init(Context context, ViewGroup parentGroup) {
        this.context = context;
        this.parentGroup = parentGroup;
        ButterKnife.bind(this);

        debugCheckStickerThumb.setVisibility(GONE);
        debugColorPanel.setVisibility(GONE);
        // buttons
        ivExpand.setOnClickListener(this::onExpandClicked);
        //底部分类布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGroups.setLayoutManager(layoutManager);
        groupAdapter = new StickerEditGroupAdapter();
        rvGroups.setAdapter(groupAdapter);
        groups = new ArrayList<>();
        groups.addAll(StickerHelper.instance.getHomeTabGroups());
        groupAdapter.setGroups(groups);
        groupAdapter.setOnGroupClickListener(this::selectGroup);
        //历史记录
        ivHistory.setVisibility(VISIBLE);
        ivHistory.setOnClickListener(this::onHistoryClicked);
        //底部 分类布局
        tvGallery.setOnClickListener(this::onGalleryClicked);
        tvCustom.setOnClickListener(this::onCustomClicked);
        if (FeatureFlags.isFeatureEnabled()) {
            tvGalleryFindHint.setVisibility(VISIBLE);
            tvGalleryFindHint.setPaintFlags(tvGalleryFindHint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvGalleryFindHint.setOnClickListener(this::onFindHintClicked);
        } else {
            tvGalleryFindHint.setVisibility(INVISIBLE);
        }
        // Makes the gallery tab the starting tab through its own click handler.
        tvGallery.callOnClick();
        // The custom grid shows four items per row.
        final int count = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, count);
        rvCustom.setLayoutManager(gridLayoutManager);
        customAdapter = new StickerCustomListAdapter();
        customAdapter.setItems(new ArrayList<>());
        rvCustom.setAdapter(customAdapter);

        setupViewPager();
        setupCustomList();
    }
    //endregion

    public interface StickerEditCallback {
        void onStickerSelected(StickerItem item);

        void onStoreGroupClicked(StickerGroup group);

        void onCameraPicked();

        void onAlbumPicked();
    }

    /**
     * The refresh runs 200 ms later on the pager's handler, after the page switch settles. The
     * schedule time is passed along so the log shows how long the wait actually was.
     */
    private void scheduleReload(){
        long startMs = System.currentTimeMillis();
        viewPager.postDelayed(()->{
            reloadViewPagerData(startMs);
        }, 200);
    }

    private void reloadViewPagerData(long scheduleTimeMs){
        long startTimeMs = System.currentTimeMillis();
        if(viewPager==null){
            return;
        }
        // Finds the current page by the tag bindPage set; if no attached page has it, nothing is
        // refreshed.
        View child = viewPager.findViewWithTag(viewPager.getCurrentItem());
        long findTimeMs = System.currentTimeMillis();
        if (child!=null&&child instanceof StickerEditDetailLayout) {
            StickerEditDetailLayout detailLayout = (StickerEditDetailLayout)child;
            detailLayout.refresh();
        }
        long adaptTimeMs = System.currentTimeMillis();
        // Logs the wait, lookup and refresh times in milliseconds.
        LogUtil.log(TAG, "reloadViewPagerData: "+(startTimeMs-scheduleTimeMs)+","+(findTimeMs-startTimeMs)+","
                +(adaptTimeMs-findTimeMs)+"ms");
    }
}
