/*
 * Runs the new-project picker: a ViewPager of gallery, optional canvas and free-photos fragments,
 * with a row of tab labels kept in step with it. When the canvas is absent the label and page
 * indices differ, so initTabs maps label 2 to page 1 and selectTab maps page 1 back to label 2.
 * The album label also opens and closes the album list when the gallery page is already showing. A
 * banner ad shows unless the remove-ads SKU is unlocked, checked on resume and on EventBus events
 * of type 1000.
 */
package prilaren.com.pack.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.prilaren.ad.admob.banner.BannerAdFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.fragment.BaseNewProjectFragment;
import prilaren.com.pack.fragment.CanvasFragment;
import prilaren.com.pack.fragment.GalleryFragment;
import prilaren.com.pack.fragment.UnsplashFragment;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.view.DrawableAppUIBoldTextView;
import prilaren.com.pack.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picker screen with album, canvas and free-photos tabs in a non-swiping pager. "toolboxIndex" 0 is the normal
 * entry; any other value is a toolbox entry. The canvas tab exists only for index 0 without
 * "willHideCanvas".
 */
public class NewProjectActivity extends BannerAdFragmentActivity {
    /**
     * Labels in the fixed order album, canvas, free photos; a label's index is not always its page
     * index.
     */
    @BindViews({R.id.tvAlbum, R.id.tvCanvas, R.id.tvFreePhotos})
    List<TextView> tvList;
    @BindView(R.id.tvAlbum)
    DrawableAppUIBoldTextView tvAlbum;
    @BindView(R.id.tvCanvas)
    TextView tvCanvas;

    @BindView(R.id.pageFragment)
    NoScrollViewPager viewPager;

    /**
     * Kept so the album label can toggle the album list and receive album names.
     */
    GalleryFragment galleryFragment;

    private List<BaseNewProjectFragment> fragments;
    private int toolboxIndex;
    private boolean hideCanvas;
    private boolean showCollage;

    /**
     * Returns at once for the normal entry; every toolbox entry hides the canvas label, even when
     * no tip follows.
     */
    private void showAgingTips() {
        if (toolboxIndex == 0) {
            return;
        }

        tvCanvas.setVisibility(View.GONE);

        // The portrait tip is shown only once, for toolbox entry 8
        switch (toolboxIndex) {
            case 8:
                if (!PrefsManager.getInstance().getPrefs().getBoolean("sp_toolbox_portrait_show_aging_filters", true)) {
                    return;
                }
                // The flag is cleared before the dialog appears, so the tip counts as seen even if
                // it is never confirmed.
                PrefsManager.getInstance().getPrefs().putBoolean("sp_toolbox_portrait_show_aging_filters", false);
                break;
            default:
                return;
        }

        TipsDialog tipsDialog = new TipsDialog(NewProjectActivity.this, getString(R.string.Tips),
                getString(R.string.It_would_be_better_if_you_choose_a_portrait_here), getString(R.string.ok), "");
        tipsDialog.show();
        tipsDialog.setOkListener(() -> {
            tipsDialog.dismiss();
        });
    }

    private void initTabs() {
        // The album label starts selected to match page 0.
        tvList.get(0).setSelected(true);
        for (int i = 0; i < tvList.size(); i++) {
            // Copied to an effectively final local so each listener keeps its own index.
            int position = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the album label while the gallery page is already showing toggles
                    // the album list; the arrow points up when the gallery's album label is not
                    // selected and down when it is.
                    if (position == 0 && viewPager.getCurrentItem() == 0 && galleryFragment != null && galleryFragment.tvAlbum != null) {
                        galleryFragment.toggleAlbum();
                        if (!galleryFragment.tvAlbum.isSelected()) {
                            Drawable drawableUp = getResources().getDrawable(R.drawable.photolist_btn_up);
                            // Bounds are required because setCompoundDrawables draws with the
                            // drawable's own bounds.
                            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                            tvAlbum.setCompoundDrawables(null, null, drawableUp, null);
                            EventTracker.logTaggedEvent("新建", "图库相册", "收缩相册列表");
                        } else {
                            Drawable drawableDown = getResources().getDrawable(R.drawable.photolist_btn_down);
                            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                            tvAlbum.setCompoundDrawables(null, null, drawableDown, null);
                            EventTracker.logTaggedEvent("新建", "图库相册", "展开相册列表");
                        }
                    }
                    // Without the canvas, the free-photos tab (2) shows page 1 (see selectTab).
                    viewPager.setCurrentItem(position == 2 && !hasCanvasTab() ? 1 : position);
                    // Canvas analytics are logged only when label 1 maps to a real canvas page.
                    if (position == 1 && hasCanvasTab()) {
                        EventTracker.logTaggedEvent("新建", "背景画布", "底部");
                    }
                    if (position == 2) {
                        EventTracker.logTaggedEvent("新建", "免费图片", "底部");
                    }
                }
            });
        }
    }

    private void initViewPager() {
        initTabs();

        // Page order matters: index 0 is always the gallery and the last index the free photos,
        // which onFreePhotosClick relies on.
        fragments = new ArrayList<>();
        galleryFragment = new GalleryFragment();
        fragments.add(galleryFragment);
        // Album names from the gallery are shortened into the album label by updateAlbumText.
        galleryFragment.setAlbumNameListener(name -> updateAlbumText(name));

        // Without the canvas, the pager holds only the gallery and free-photos pages.
        if (hasCanvasTab()) {
            fragments.add(new CanvasFragment());
        } else {
            tvCanvas.setVisibility(View.GONE);
        }
        // The free-photos page comes last.
        fragments.add(new UnsplashFragment());

        // The shared helper's callback points at this screen until onDestroy clears it;
        // onCanvasClick opens page 1, which is the canvas only when hasCanvasTab is true.
        PictureDemoHelper.instance.callback = new PictureDemoHelper.IconClickCallback() {
            @Override
            public void onCanvasClick() {
                viewPager.setCurrentItem(1);
            }

            @Override
            public void onFreePhotosClick() {
                viewPager.setCurrentItem(fragments.size() - 1);
            }
        };

        // The limit equals the page count, 2 or 3, so every fragment stays alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Names of up to 10 characters show in full; longer ones keep 8 characters plus "...", so a
     * 12-character name shows as 11 characters.
     */
    private void updateAlbumText(String albumName) {
        if (albumName.length() <= 10) {
            tvAlbum.setText(albumName);
        } else {
            tvAlbum.setText(albumName.substring(0, 8) + "...");
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setSelected(false);
        }
        // Without the canvas, page 1 is the free-photos page, so label 2 is selected instead.
        if (!hasCanvasTab() && position == 1) {
            position++;
        }
        tvList.get(position).setSelected(true);
    }

    private void refreshAdBanner() {
        // Re-checked on each resume and on each type-1000 event, so the banner hides soon after
        // that SKU is unlocked.
        boolean show = !BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads");
        setBannerVisible(show);
    }

    /**
     * Decides both how many pages exist and how label indices map to page indices.
     */
    private boolean hasCanvasTab() {
        return toolboxIndex == 0 && !hideCanvas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_project);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so updateVipState receives events only
        // during that span.
        EventBus.getDefault().register(this);
        viewPager.setScanScroll(true);

        // These extras must be read before initViewPager, since hasCanvasTab depends on them.
        toolboxIndex = getIntent().getIntExtra("toolboxIndex", 0);
        hideCanvas = getIntent().getBooleanExtra("willHideCanvas", false);
        showCollage = getIntent().getBooleanExtra("willShowCollage", false);

        initViewPager();
        showAgingTips();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared so the helper no longer calls into this activity's pager after it is destroyed.
        PictureDemoHelper.instance.callback = null;
    }

    @Override
    protected void onResume() {
        refreshAdBanner();
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        // Only type 1000 events re-check the banner; any other event is ignored.
        if (event.getEventType() == 1000) {
            refreshAdBanner();
        }
    }
}
