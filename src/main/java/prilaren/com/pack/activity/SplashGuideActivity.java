/*
 * Onboarding screen of before/after comparison pages that ends by getting permissions and entering
 * the main screen. onCreate inflates the binding, binds the annotated fields, and then setupPager
 * builds two CompareLayout pages. Each page loads its images only after its surface reports ready.
 * The next button advances the pages; on the last page it runs checkPermissionAndOpen. With
 * permissions granted, that clears the guide flag and calls SplashActivity.enterMain with a
 * loading dialog. Otherwise it shows a one-time explanation dialog before the system request, and
 * the result comes back through PermissionHelper into handlePermissionResult.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.ActivitySplashGuideBinding;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.view.AppUIBoldTextView;
import prilaren.com.pack.view.CompareLayout;
import prilaren.com.pack.view.NoScrollViewPager;

public class SplashGuideActivity extends Activity {

    /**
     * These fields are filled by SplashGuideActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, and they are null before that call.
     */
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.ivShadow)
    ImageView ivShadow;
    @BindView(R.id.tvTitle)
    AppUIBoldTextView tvTitle;
    @BindView(R.id.tvNext)
    TextView tvNext;
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.page1)
    RadioButton page1;
    @BindView(R.id.page2)
    RadioButton page2;
    @BindView(R.id.page3)
    RadioButton page3;
    @BindView(R.id.pagePointer)
    RadioGroup pagePointer;
    /**
     * Four dots are bound while the adapter has only two pages, so only indexes 0 and 1 are ever
     * checked by the page listener.
     */
    @BindViews({R.id.page1, R.id.page2, R.id.page3, R.id.page4})
    List<RadioButton> rbPages;
    private PermissionHelper permissionHelper;
    /**
     * Created in setupPager during onCreate. The adapter, onViewClicked and onDestroy all index
     * into it, so setupPager must have run first.
     */
    List<CompareLayout> layouts;
    /**
     * Set in onCreate before ButterKnife.bind. binding.tvNext is the same view as the tvNext field
     * and is what the 1000 ms disable and re-enable act on.
     */
    ActivitySplashGuideBinding binding;

    private void goToMain() {
        // Clears the guide flag before entering, so a later SplashActivity launch with permissions
        // granted skips this guide.
        StatusManager.getInstance().setShowSplashGuidePreference(false);
        SplashActivity.enterMain(this, true);
    }

    private void checkPermissionAndOpen() {
        if (permissionHelper == null) {
            // Created lazily with a callback, so the outcome of a request, relayed from
            // onRequestPermissionsResult, reaches handlePermissionResult.
            permissionHelper = new PermissionHelper(this, hasPermission -> handlePermissionResult(hasPermission));
        }
        boolean hasPermission = permissionHelper.hasPermissions(PermissionHelper.PERMISSIONS, false);
        if (hasPermission) {
            goToMain();
        } else {
            // The explanation dialog shows until its Allow button is pressed once. That stores the
            // flag, and later taps go straight to the system request. Closing the dialog does not
            // set the flag, so it appears again on the next attempt.
            if (PrefsManager.getInstance().getPrefs().getBoolean("hasShowFirstPermissionHint", false)) { // 显示过第一次提醒
                permissionHelper.requestPermissions(PermissionHelper.PERMISSIONS);
            } else {
                ErrorTipsDialog dialog = new ErrorTipsDialog(this, getString(R.string.no_permission_hint_1), getString(R.string.Allow_Access), new ErrorTipsDialog.ErrorTipsListener() {
                    @Override
                    public void onOk() {
                        PrefsManager.getInstance().getPrefs().putBoolean("hasShowFirstPermissionHint", true);
                        permissionHelper.requestPermissions(PermissionHelper.PERMISSIONS);
                        EventTracker.logEvent("权限弹窗_小弹窗_Allow");
                    }

                    @Override
                    public void onClose(ErrorTipsDialog dialog) {
                        dialog.dismiss();
                        EventTracker.logEvent("权限弹窗_小弹窗_关闭");
                    }
                });
                dialog.show();
                dialog.setCloseButtonVisibility(View.VISIBLE);
                EventTracker.logEvent("权限弹窗_小弹窗_触发");
            }
        }
    }

    private void setupPager() {
        final int width = MyApplication.screenWidth;
        // Keeps a 1242:2208 aspect, multiplying before dividing so integer math keeps precision.
        // For example, a 1080 px wide screen gives 1080 * 2208 / 1242 = 1920 px.
        int height = width * 2208 / 1242;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
        viewPager.setScanScroll(false);

        layouts = new ArrayList<>();
        CompareLayout layout1 = CompareLayout.create(this);
        CompareLayout layout2 = CompareLayout.create(this);
        layouts.add(layout1);
        layouts.add(layout2);

        // titles, names and namesPrev are indexed by page: page 0 uses the first entry of each and
        // page 1 the second.
        final int[] titles = new int[]{R.string.Dripping_Effect, R.string.Background_Remover};

        final String[] names = new String[]{"dripping_2.webp", "eraser_2.webp"};
        final String[] namesPrev = new String[]{"dripping_1.webp", "eraser_1.webp"};

        // Images are decoded only in onReady, once the layout's surface exists, with the screen
        // width passed to the loader. names holds the after image and namesPrev the before image.
        layout1.listener = new CompareLayout.SurfaceReadyListener() {
            @Override
            public void onReady() {
                Bitmap afterBitmap = BitmapUtil.loadBitmap("splashGuide/" + names[0], width);
                Bitmap beforeBitmap = BitmapUtil.loadBitmap("splashGuide/" + namesPrev[0], width);
                layout1.setImages(beforeBitmap, afterBitmap);
            }
        };
        layout2.listener = new CompareLayout.SurfaceReadyListener() {
            @Override
            public void onReady() {
                Bitmap afterBitmap = BitmapUtil.loadBitmap("splashGuide/" + names[1], width);
                Bitmap beforeBitmap = BitmapUtil.loadBitmap("splashGuide/" + namesPrev[1], width);
                layout2.setImages(beforeBitmap, afterBitmap);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index inside the page list. The last page switches the
                // button from NEXT to the open label, and every other page shows NEXT.
                int pos = position % layouts.size();
                rbPages.get(pos).setChecked(true);
                tvNext.setText(pos == layouts.size() - 1 ? R.string.Open_PicsKit : R.string.NEXT);
                tvTitle.setText(titles[pos]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return layouts.size();
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same two CompareLayout instances are returned for their positions rather
                // than new views being built.
                View view = layouts.get(position % layouts.size());
                container.addView(view);
                return view;
            }

            // Left empty so pages stay attached. The offscreen limit set below covers every page,
            // so the pager keeps them all instantiated.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.setOffscreenPageLimit(layouts.size());
        viewPager.setCurrentItem(0);
        // setCurrentItem(0) does not change the current item, so the page listener does not run
        // for the first page; its title is set here directly.
        tvTitle.setText(titles[0]);
    }

    private void handlePermissionResult(boolean hasPermission) {
        // A denial opens the settings sheet with an empty dismiss listener. The user stays on the
        // last page and can tap the button again.
        if (!hasPermission) { // 没有权限
            permissionHelper.showSettingsSheet(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else {
            goToMain();
        }
    }

    /**
     * Runs 1000 ms after the last-page tap. It is skipped once the activity is finishing, since
     * that tap may already have led enterMain to finish it.
     */
    private void enableNextButton() {
        if (!isDestroyed() && !isFinishing()) {
            if (binding != null) {
                binding.tvNext.setEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 300 is handled here without calling super: the guide flag is cleared and
        // MainActivity starts directly, with no params extra and no loading dialog.
        if (requestCode == 300) {
            StatusManager.getInstance().setShowSplashGuidePreference(false);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases each page layout, which relies on layouts having been built in setupPager.
        for (int i = 0; i < layouts.size(); i++) {
            CompareLayout layout = layouts.get(i);
            layout.release();
        }
    }

    @OnClick({R.id.page1, R.id.page2, R.id.page3, R.id.page4})
    public void onPageDotClicked(View view) {
        // The third and fourth dots ask for items past the two-page adapter, and ViewPager clamps
        // such an index to the last page.
        switch (view.getId()) {
            case R.id.page1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.page2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.page3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.page4:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded only once checkPermissionAndOpen has created the helper; results that arrive
        // before that are ignored.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each page is refreshed on resume. Any failure is only logged, so it does not
            // propagate out of onResume.
            if (layouts != null) {
                for (int i = 0; i < layouts.size(); i++) {
                    CompareLayout splashItemView = layouts.get(i);
                    splashItemView.refresh();
                }
            }
        } catch (Throwable e) {
            Log.e("SplashGuideActivity", "onResume: ", e);
        }

    }

    @OnClick({R.id.tvNext, R.id.tvTitle})
    public void onViewClicked(View view) {
        // Clicks on tvTitle also arrive here but match no branch and do nothing.
        if (view.getId() == R.id.tvNext) {
            // Before the last page, the button scrolls forward with animation. On the last page it
            // is disabled for 1000 ms so repeated taps do not start the permission flow twice.
            if (viewPager.getCurrentItem() < layouts.size() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            } else {
                binding.tvNext.setEnabled(false);
                binding.tvNext.postDelayed(() -> enableNextButton(), 1000);
                checkPermissionAndOpen();
            }
        }
    }
}
