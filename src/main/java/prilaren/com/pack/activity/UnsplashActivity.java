/*
 * Shows a three-column grid of Unsplash search results for the search term passed in the launching
 * intent. Pull-to-refresh and load-more both go through loadData. loadData builds a search URL for
 * the current page, runs the search asynchronously, and either replaces or appends the adapter's
 * items. The page counter advances only when a search succeeds. Tapping an item opens a
 * full-screen detail dialog, and choosing there closes this screen and hands the item and file
 * path to the shared callback held by UnsplashHelper.instance.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.adapter.UnsplashItemAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.feature.unsplash.UnsplashItem;
import prilaren.com.pack.helper.UnsplashHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.AppUITextView;
import prilaren.com.pack.view.UnsplashLookDetailLayout;

public class UnsplashActivity extends Activity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    AppUITextView tvTitle;
    @BindView(R.id.llHint)
    LinearLayout llHint;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @BindView(R.id.swipe_target)
    RecyclerView rvFileItem;

    /**
     * Next results page to request. It is reset to 1 on refresh and incremented after each
     * successful load, so once the first refresh succeeds the next load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Search term read from the intent in onCreate. When it is empty, both refresh and load-more
     * switch their indicators off without loading anything.
     */
    private String searchText = "";
    private UnsplashItemAdapter adapter;

    private void initView() {
        tvTitle.setText(searchText);
        llHint.setVisibility(View.INVISIBLE);

        adapter = new UnsplashItemAdapter();
        rvFileItem.setLayoutManager(new GridLayoutManager(this, 3));
        rvFileItem.setHasFixedSize(true);
        rvFileItem.setAdapter(adapter);

        adapter.setOnItemClickListener(new UnsplashItemAdapter.OnUnsplashItemClickListener() {
            @Override
            public void onUnsplashItemClick(UnsplashItem item) {
                showDetailDialog(item);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(() -> {
            Log.e("UnsplashActivity", "initView: setOnRefreshListener");

            // With no search term there is nothing to query, so the refresh indicator is turned
            // off straight away instead of waiting for a callback.
            if (searchText.length() == 0){
                swipeToLoadLayout.setRefreshing(false);
                return;
            }

            page = 1;
            loadData(true);
        });
        swipeToLoadLayout.setOnLoadMoreListener(() -> {
            Log.e("UnsplashActivity", "initView: setOnLoadMoreListener");

            if (searchText.length() == 0){
                swipeToLoadLayout.setLoadingMore(false);
                return;
            }
            loadData(false);
        });

        // Puts the layout into its refreshing state as soon as the screen is built.
        swipeToLoadLayout.setRefreshing(true);
    }

    private void showDetailDialog(UnsplashItem item) {
        Dialog dialog = new Dialog(this, R.style.Dialog);
        // The dialog cannot be dismissed by touching outside it or by pressing back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dlgWindow = dialog.getWindow();
        dlgWindow.setGravity(Gravity.CENTER);

        UnsplashLookDetailLayout detailLayout = UnsplashLookDetailLayout.create(this, dialog, item);
        detailLayout.setupViews();
        // On selection this screen finishes first, and then the item and its file path go to the
        // callback registered on the shared helper, if one is set.
        detailLayout.selectListener = new UnsplashHelper.ItemCallback() {
            @Override
            public void onItemSelected(UnsplashItem item, String filepath) {
                finish();

                UnsplashHelper.ItemCallback cb = UnsplashHelper.instance.itemCallback;
                if (cb != null) {
                    cb.onItemSelected(item, filepath);
                }
            }
        };
        dlgWindow.setContentView(detailLayout);
        // Makes the dialog window fill the screen in both directions.
        dlgWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();

        EventTracker.logTaggedEvent("首页","新建项目","查看原图");
    }

    private void loadData(boolean isRefresh) {
        Log.e("UnsplashActivity", "onRefresh: " + Thread.currentThread().getName());

        // A refresh always restarts at page 1, while a load-more keeps the current page. Only the
        // indicator for the chosen mode is switched on.
        if (isRefresh) page = 1;
        swipeToLoadLayout.setRefreshing(isRefresh);
        swipeToLoadLayout.setLoadingMore(!isRefresh);

        String url = UnsplashHelper.instance.buildSearchUrl(searchText, page);
        UnsplashHelper.instance.searchAsync(url, new UnsplashHelper.SearchCallback() {
            @Override
            public void onSearchResult(boolean success, List<UnsplashItem> results) {
                Log.e("UnsplashActivity", "callback: " + Thread.currentThread().getName() + "-" + success + "-" + (results==null?0:results.size()));

                // On failure the page is left unchanged, so a retried load-more asks for the same
                // page again. The null check covers a callback that arrives after the views were
                // unbound.
                if (!success) {
                    if (swipeToLoadLayout != null) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        Toast.makeText(UnsplashActivity.this, getString(R.string.Network_error_Please_try_again), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                EventTracker.logTaggedEvent("首页","新建项目","搜索结果");

                if (adapter == null) return;

                if (isRefresh) {
                    adapter.setItems(results);
                } else {
                    adapter.addItems(results);
                }

                // The page advances only here, after results were applied. For example, once page
                // 3 has loaded, the next load-more requests page 4.
                page++;
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                // After a refresh, the hint shows only when no results came back. After a
                // load-more, the grid is scrolled by 30 dp after 160 ms so the newly appended rows
                // come into view.
                if (isRefresh) llHint.setVisibility(results.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                else {
                    ThreadUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollRecyclerView();
                        }
                    }, 160L);
                }
            }

            private void scrollRecyclerView(){
                rvFileItem.scrollBy(0, ScreenUtil.dp2px(30.0f));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsplash);
        ButterKnife.bind(this);

        searchText = getIntent().getStringExtra("searchText");
        // initView uses the bound views and the search text, so it runs after both are set.
        initView();

        EventTracker.logTaggedEvent("新建","免费图片","搜索");

    }

    @OnClick({R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
