/*
 * Hosts the sticker shop as a single ShopStickerFragment inside a NoScrollViewPager, passing it
 * the launch mode from the "sourceFlag" extra. A double tap on the title scrolls that fragment to
 * the top. Back first closes the fragment's detail page, and the back button returns
 * RESULT_CANCELED. When request 501 returns an image path, the activity finishes with that path
 * and selectedGroup's category as its result.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.fragment.shop.ShopBaseFragment;
import prilaren.com.pack.fragment.shop.ShopStickerFragment;
import prilaren.com.pack.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;

public class StickerStoreActivity extends FragmentActivity {

    private static final String TAG = "StickerStoreActivity";

    @BindView(R.id.pageFragment)
    NoScrollViewPager viewPager;
    @BindView(R.id.rootView)
    public RelativeLayout rootView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Pages in order. setupViewPager puts the ShopStickerFragment at index 0, and both the title
     * double tap and onBackPressed rely on that.
     */
    private List<ShopBaseFragment> fragments;
    /**
     * Number of title taps in the current 300 ms window. The delayed check resets it to 0.
     */
    private int clickCount = 0;

    /**
     * Its category goes into the result built for request 501.
     */
    StickerGroup selectedGroup;
    /**
     * Stays 0 unless the launching intent supplies "sourceFlag".
     */
    int sourceFlag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        ButterKnife.bind(this);
        sourceFlag = getIntent().getIntExtra("sourceFlag", 0);
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        // The cancelled result lets the caller tell a back tap apart from a chosen group.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupDoubleClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragments != null && fragments.size() != 0) {
                    // Every tap adds to the count and posts its own check 300 ms later. The first
                    // check to run sees every tap in that window and resets the count, so later
                    // checks see 0 and do nothing. Two taps within 300 ms scroll to the top; three
                    // count as neither a single nor a double tap.
                    clickCount++;
                    // 延迟一段时间之后执行，
                    tvTitle.postDelayed(() -> {
                        // 对这段时间内的点击，进行计数判断，
                        if (fragments == null || fragments.size() == 0) {
                            return;
                        }
                        if (clickCount == 1) {
                            Log.e(TAG, "onClick: 单击");
                        } else if (clickCount == 2) {
                            Log.e(TAG, "onClick: 双击");
                            if (fragments.get(0) instanceof ShopStickerFragment){
                                ((ShopStickerFragment) fragments.get(0)).scrollToTop();
                            }
                        }
                        clickCount = 0; // 完成之后清空
                    }, 300);
                }
            }
        };

        tvTitle.setOnClickListener(clickListener);
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();

        ShopStickerFragment stickerFragment = new ShopStickerFragment();
        // sourceFlag 1 (the toolbox) makes a group's "use" pick a photo for a new project (mode 1);
        // other callers get the group back (mode 0).
        stickerFragment.mode = sourceFlag;
        fragments.add(stickerFragment);

        // The limit equals the page count, so no page is destroyed while off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupDoubleClick();
    }

    public void refreshFragments() {
        // Asks every page to refresh its own content.
        for (ShopBaseFragment fragment : fragments) {
            fragment.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request 501 returns "imagePath", which is passed on together with the selected group's
        // category. Any exception while building the result, such as from a missing data intent,
        // is printed and the activity stays open.
        if (requestCode == 501) {
            try {
                Intent intent = new Intent();
                intent.putExtra("imagePath", data.getStringExtra("imagePath"));
                intent.putExtra("stickerGroup", selectedGroup.category);

                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null && fragments != null && viewPager.getCurrentItem() == 0) {
            // The cast holds because index 0 is always the ShopStickerFragment created in
            // setupViewPager.
            ShopStickerFragment stickerFragment = (ShopStickerFragment) fragments.get(0);
            if (stickerFragment != null
                    && stickerFragment.detailLayout != null
                    && stickerFragment.detailLayout.showing) {
                // Clicking the detail page's own back button reuses whatever close logic the
                // fragment attached to it, instead of finishing the activity.
                stickerFragment.detailLayout.ivBack.callOnClick();
                return;
            }
        }

        finish();
    }
}
