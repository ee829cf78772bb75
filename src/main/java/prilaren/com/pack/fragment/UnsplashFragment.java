/*
 * Search screen for Unsplash photos: it shows suggested queries, the user's recent queries (each
 * deletable) and a three-column grid of query items, and any submitted or tapped query opens
 * UnsplashActivity with the text under "searchText". initViews registers this fragment as
 * UnsplashHelper.instance.itemCallback, so a photo chosen later is sent either to pickCallback
 * (select mode) or to the edit flow, which may first download a filter. Recent and suggested
 * queries live in the shared UnsplashHelper singleton, and the rows are rebuilt from it after each
 * change. Views are bound in onCreateView, then onViewCreated reads the intent extras and calls
 * initViews.
 */
package prilaren.com.pack.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.UnsplashActivity;
import prilaren.com.pack.adapter.UnsplashQueryAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.unsplash.UnsplashItem;
import prilaren.com.pack.feature.unsplash.UnsplashQueryItem;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.helper.UnsplashHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.KeyboardUtils;
import prilaren.com.pack.util.KeyboardWatcher;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class UnsplashFragment extends BaseNewProjectFragment {


    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;


    @BindView(R.id.navBar)
    RelativeLayout navBar;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvSearch)
    EditText tvSearch;
    @BindView(R.id.ivDelete)
    ImageView ivDelete;
    @BindView(R.id.recentLayout)
    LinearLayout recentLayout;
    @BindView(R.id.suggestedLayout)
    LinearLayout suggestedLayout;
    @BindView(R.id.rlSearch)
    RelativeLayout rlSearch;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    /**
     * Grid of query items fed by queryAdapter.
     */
    @BindView(R.id.swipe_target)
    RecyclerView rvFileItem;


    private UnsplashQueryAdapter queryAdapter;
    @BindView(R.id.rlHistory)
    ScrollView rlHistory;

    /**
     * Last query taken from the search box, a suggestion, a recent row or a grid item;
     * openSearchResults sends it.
     */
    private String query = "";

    /**
     * The host sets selectMode and pickCallback; selectMode has to be set before onViewCreated so
     * that initViews applies the select-mode background.
     */
    public boolean selectMode;
    public PickCallback pickCallback;


    /**
     * Watches keyboard changes to show or hide rlHistory, and is detached in onDestroyView.
     */
    private KeyboardWatcher keyboardHelper;

    /**
     * Read from the activity intent; a toolboxIndex of 9 together with a sub-index other than -1
     * sends picked photos through downloadFilterThenApply.
     */
    int toolboxIndex;
    int toolboxSubIndex;

    @OnClick({R.id.ivBack, R.id.ivDelete})
    public void onClick(View v) {
        // ivDelete needs no case here, because initViews later replaces its ButterKnife listener
        // with onClearClicked.
        switch (v.getId()) {
            case R.id.ivBack:
                // In select mode, back only reports a cancel to the host and leaves the activity
                // running.
                if(selectMode){
                    KeyboardUtils.hideActivityKeyboard(getActivity());
                    if (pickCallback != null) {
                        pickCallback.onPickCancelled(this);
                    }
                } else {
                    if (getActivity() != null) {
                        // Outside select mode, the host activity closes with RESULT_CANCELED.
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    @Nullable

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unsplash, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The keyboard watcher is detached before the views are unbound, so it cannot toggle
        // rlHistory after the layout is gone.
        if (keyboardHelper != null)
            keyboardHelper.detach();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard checks that views are bound before hiding the keyboard.
        if (tvSearch != null)
            KeyboardUtils.hideActivityKeyboard(getActivity());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The defaults, 0 and -1, select the plain editPhoto path in onItemSelected.
        toolboxIndex = getActivity().getIntent().getIntExtra("toolboxIndex", 0);
        toolboxSubIndex = getActivity().getIntent().getIntExtra("toolboxSubIndex", -1);
        initViews();
    }


    /**
     * Resets the box and query, then reloads the grid, which does not depend on the query text.
     */
    private void onClearClicked(View view) {
        tvSearch.setText("");
        query = "";

        KeyboardUtils.hideActivityKeyboard(getActivity());
        loadSuggestions();
    }


    /**
     * The search icon runs the same steps as the keyboard's search action in initViews.
     */
    private void onSearchClicked(View view) {
        EventTracker.logTaggedEvent("首页", "新建项目", "点击搜索");

        // Only spaces are stripped, so "   " counts as empty and only closes the keyboard, while "
        // cat " is trimmed to "cat" further down.
        if (tvSearch.getText().toString().replace(" ", "").length() == 0) {
            KeyboardUtils.hideKeyboard(view);
        } else {
            Log.e("UnsplashFragment", "onEditorAction: " + tvSearch.getText());
            query = tvSearch.getText().toString().trim();
            // A query already in the recent list is not added again, and the rows are not rebuilt.
            if (!UnsplashHelper.instance.recentQueries.contains(query)) {
                UnsplashHelper.instance.addRecentQuery(query);
                refreshSearchViews();
            }
            KeyboardUtils.hideKeyboard(tvSearch);
            openSearchResults();
        }
    }

    /**
     * Reads from the snapshot list that was captured when the rows were built, so position matches
     * the row as it was shown.
     */
    private void onSuggestionClicked(List<String> historySuggestions, int position, View view) {
        KeyboardUtils.hideActivityKeyboard(getActivity());
        query = historySuggestions.get(position);
        tvSearch.setText(query);

        openSearchResults();
    }

    /**
     * Looks up the recent list at click time; refreshSearchViews is rerun after every change to
     * it, so row positions stay aligned.
     */
    private void onHistoryClicked(int position, View view) {
        KeyboardUtils.hideActivityKeyboard(getActivity());
        query = UnsplashHelper.instance.recentQueries.get(position);
        tvSearch.setText(query);

        openSearchResults();
    }

    /**
     * Rebuilds both row lists from scratch on each call, so it can be called again after any
     * change without leaving duplicate rows.
     */
    private void refreshSearchViews() {

        suggestedLayout.removeAllViews();

        // The copy is captured by the row lambdas, which keeps the clicks tied to the strings that
        // were shown.
        final List<String> historySuggestions = new ArrayList<>();
        historySuggestions.addAll(UnsplashHelper.instance.getQueryStrings());
        for (int i = 0; i < historySuggestions.size(); ++i) {
            RelativeLayout row = createHistoryRow(historySuggestions.get(i), false);

            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(44)));

            // Copied into an effectively final local so the lambda can capture it.
            int finalI = i;
            row.setOnClickListener((View v) -> onSuggestionClicked(historySuggestions, finalI, v));
            suggestedLayout.addView(row);
        }

        recentLayout.removeAllViews();
        for (int i = 0; i < UnsplashHelper.instance.recentQueries.size(); ++i) {
            RelativeLayout row = createHistoryRow(UnsplashHelper.instance.recentQueries.get(i), true);

            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(44)));
            recentLayout.addView(row);

            int finalI = i;
            row.setOnClickListener((View v) -> onHistoryClicked(finalI, v));
        }
    }

    /**
     * List.remove(Object) drops the first equal entry; the list is then persisted and the rows are
     * redrawn.
     */
    private void removeHistoryItem(String query, View view) {
        UnsplashHelper.instance.recentQueries.remove(query);
        UnsplashHelper.instance.saveRecentQueries();
        refreshSearchViews();
    }

    /**
     * The grid items come from UnsplashHelper and do not depend on the current query.
     */
    private void loadSuggestions() {
        queryAdapter.setQueries(UnsplashHelper.instance.getQueryItems());
    }

    /**
     * The query is passed only through the "searchText" extra; an empty string is never sent by
     * the search actions, because they check for blank text first.
     */
    private void openSearchResults() {
        Intent intent = new Intent(getContext(), UnsplashActivity.class);
        intent.putExtra("searchText", query);
        startActivity(intent);
    }

    /**
     * Each row is a text view filling the 44dp height, with a 1px divider pinned to the bottom
     * and, for recent rows, a 44dp delete button.
     */
    private RelativeLayout createHistoryRow(String query, boolean canDelete) {
        RelativeLayout row = new RelativeLayout(suggestedLayout.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(44));

        TextView tv = new TextView(getContext());
        tv.setText(query);
        tv.setTextColor(0xffAAAAAA);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(tv, lp);

        View spaceLine1 = new View(getContext());
        spaceLine1.setBackgroundColor(0xff605963);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        row.addView(spaceLine1, lp2);

        if (canDelete) {
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(44), ScreenUtil.dp2px(44));
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
            ImageView cancelIv = new ImageView(getContext());
            row.addView(cancelIv, lp3);
            cancelIv.setImageResource(R.drawable.icon_search_history_delete);
            cancelIv.setScaleType(ImageView.ScaleType.CENTER);
            // Uses the query parameter, not the field, so the delete removes the text shown in
            // this row.
            cancelIv.setOnClickListener((v) -> removeHistoryItem(query, v));
        }

        return row;
    }


    private void initViews() {
        if (selectMode) {
            container.setBackgroundColor(0xff010013);
        }
        // Runs after ButterKnife has set its own listener, so this replaces it and ivDelete clears
        // the search.
        ivDelete.setOnClickListener(this::onClearClicked);

        tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action, or an Enter key-down from hardware keyboards; the
                // key-up is ignored, so one press triggers one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    EventTracker.logTaggedEvent("首页", "新建项目", "点击搜索");

                    if (tvSearch.getText().toString().replace(" ", "").length() == 0) {
                        KeyboardUtils.hideKeyboard(v);
                    } else {
                        Log.e("UnsplashFragment", "onEditorAction: " + tvSearch.getText());
                        query = tvSearch.getText().toString().trim();
                        if (!UnsplashHelper.instance.recentQueries.contains(query)) {
                            UnsplashHelper.instance.addRecentQuery(query);
                            refreshSearchViews();
                        }
                        KeyboardUtils.hideKeyboard(tvSearch);
                        openSearchResults();
                    }
                    // Returns true to consume the handled search key.
                    return true;
                }
                return false;
            }
        });
        tvSearch.setOnClickListener(v -> {
            Log.e("UnsplashFragment", "initView: " + v);
        });
        ivSearch.setOnClickListener(this::onSearchClicked);

        keyboardHelper = KeyboardWatcher.attach(getActivity(), new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardChanged(int fullHeight, boolean bShowing, View rootView) {
                Log.i("UnsplashFragment", "keyBoardHeightListener: fullHeight = " + MyApplication.totalHeight + ",height = " + fullHeight + ",statusBarHeight=" + MyApplication.statusBarHeight + ",display=" + MyApplication.screenHeight + ",nav=" + MyApplication.navigationBarHeight);
                // rlHistory is shown only when the height lost to the keyboard exceeds the status
                // and navigation bars combined: with totalHeight 2000, fullHeight 1200 and bars of
                // 60 and 100, 800 > 160 shows it, while a loss of exactly 160 hides it.
                if (MyApplication.totalHeight - fullHeight != 0 && MyApplication.totalHeight - fullHeight > MyApplication.statusBarHeight + MyApplication.navigationBarHeight) {
                    if (rlHistory != null)
                        rlHistory.setVisibility(View.VISIBLE);
                } else {
                    if (rlHistory != null)
                        rlHistory.setVisibility(View.GONE);
                }

            }
        });


        // The singleton holds one callback, so this replaces any earlier one; it is called from
        // elsewhere when a photo is chosen.
        UnsplashHelper.instance.itemCallback = new UnsplashHelper.ItemCallback() {
            @Override
            public void onItemSelected(UnsplashItem item, String url) {
                try {
                    // Ignores selections that arrive after this fragment has detached.
                    if (getContext() == null) return;
                } catch (Exception e) {
                    return;
                }
                if (selectMode) {
                    if (pickCallback != null) {
                        pickCallback.onItemPicked(UnsplashFragment.this, item, url);
                    }
                } else {
                    if (toolboxIndex == 9 && toolboxSubIndex != -1) {
                        downloadFilterThenApply(url);
                    } else {
                        editPhoto(url);
                    }
                }
            }
        };

        // Three-column grid; a tapped item opens results for item.query without adding it to the
        // recent list.
        queryAdapter = new UnsplashQueryAdapter();
        rvFileItem.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvFileItem.setHasFixedSize(true);
        rvFileItem.setAdapter(queryAdapter);

        queryAdapter.setOnItemClickListener(new UnsplashQueryAdapter.OnQueryClickListener() {
            @Override
            public void onQueryClick(UnsplashQueryItem item) {
                KeyboardUtils.hideKeyboard(tvSearch);
                query = item.query;
                openSearchResults();
            }
        });

        // Fills the rows and the grid once when the screen opens.
        refreshSearchViews();

        loadSuggestions();
    }

    /*===========filter========================*/

    private void downloadFilterThenApply(String imagePath) {
        // Looks up the sub-index in the magic-filter list, so toolboxSubIndex has to be a valid
        // index there.
        Feature.Params params = PictureDemoHelper.instance.getMagicFilters().get(toolboxSubIndex).params;
        Filter filter = ConfigManager.getInstance().getFilterById(params.filterId);
        // A filter id with no config entry skips the download and edits directly.
        if (filter == null) {
            editPhoto(imagePath);
            return;
        }
        if (filter.downloadState == DownloadStatus.SUCCESS) {
            editPhoto(imagePath);
        } else if (filter.downloadState == DownloadStatus.FAIL) {
            LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
            DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(), (tag, current, total, status) -> onFilterDownloadProgress(filter, loadingDialog, imagePath, tag, current, total, status));
            filter.downloadState = DownloadStatus.ING;
        } else {
            new ErrorTipsDialog(getContext(), getString(R.string.Downloading), getString(R.string.Got_it)).show();
        }
    }

    /**
     * Marks the filter ready and stores its state, but opens the editor only if the loading dialog
     * is still showing, so a dismissed dialog cancels the edit and keeps the file.
     */
    private void onFilterDownloaded(Filter filter, LoadingDialog loadingDialog, String imagePath) {
        filter.downloadState = DownloadStatus.SUCCESS;
        ConfigManager.getInstance().updateFilterState(filter);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            editPhoto(imagePath);
            loadingDialog.dismiss();
        }
    }

    private void onFilterDownloadFailed(Filter filter, LoadingDialog loadingDialog) {
        // The tip needs the fragment's context; it is skipped once the fragment is detached.
        if (getActivity() != null) {
            new ErrorTipsDialog(getContext(), getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        }
        // Resetting to FAIL lets the next pick start the download again.
        filter.downloadState = DownloadStatus.FAIL;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Download progress callback: success and failure are handed to the main thread because they
     * touch dialogs and start the editor, while intermediate updates are only logged.
     */
    private void onFilterDownloadProgress(final Filter filter, final LoadingDialog loadingDialog, String imagePath, String tag, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> onFilterDownloaded(filter, loadingDialog, imagePath));
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", filter.getImageUrl());
            ThreadUtil.postToMain(() -> onFilterDownloadFailed(filter, loadingDialog));
        } else {
            Log.e(tag, current + "--" + total + "--" + status);
        }
    }

    /**
     * Implemented by the host in select mode: onItemPicked receives the chosen item with its URL,
     * and onPickCancelled is sent when back is pressed.
     */
    public interface PickCallback {
        void onItemPicked(UnsplashFragment unsplashFragment, UnsplashItem item, String previewUrl);
        void onPickCancelled(UnsplashFragment unsplashFragment);
    }
}
