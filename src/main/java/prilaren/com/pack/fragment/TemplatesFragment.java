/*
 * Shows the list of template groups and a search box over them. Category config is fetched on a
 * worker thread, with a cached file as fallback, then sorted and saved in ConfigManager.
 * applyPreferences then reorders those groups by the user's preference group and posts a refresh
 * of groupAdapter to the main thread. Typing in editSearch rebuilds suggestions by matching group
 * names, and a search or a suggestion click merges the matched groups' items into one
 * TemplateGroup and opens it in an activity. Recent searches live in recentSearches and are saved
 * through UserManager, while the EventBus subscription spans onCreate to onDestroy.
 */
package prilaren.com.pack.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import prilaren.com.pack.activity.TemplatesSearchActivity;
import prilaren.com.pack.activity.collage.CollageTemplatesMoreActivity;
import prilaren.com.pack.adapter.SearchSuggestionsAdapter;
import prilaren.com.pack.adapter.TemplateGroupAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.PreferenceGroup;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplatePreference;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.databinding.FragmentTemplatesBinding;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.compat.CompatHelper;
import prilaren.com.pack.http.resposeBean.ResponseBean;
import prilaren.com.pack.account.UserManager;
import prilaren.com.pack.net.NetRequest;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.KeyboardUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.KeyboardWatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplatesFragment extends Fragment {

    @BindView(R.id.iconDelete)
    View iconDelete;
    @BindView(R.id.tabSearch)
    View tabSearch;
    @BindView(R.id.btnSearchCancel)
    View btnSearchCancel;
    @BindView(R.id.editSearch)
    EditText editSearch;
    @BindView(R.id.rvSearchSuggestions)
    RecyclerView rvSearchSuggestions;
    @BindView(R.id.tabSuggestions)
    View tabSuggestions;
    @BindView(R.id.tvSearchSuggestions)
    TextView tvSearchSuggestions;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @BindView(R.id.swipe_target)
    RecyclerView rvTemplates;
    private Unbinder unbinder;

    private TemplateGroupAdapter groupAdapter;

    private SearchSuggestionsAdapter suggestionsAdapter;
    private KeyboardWatcher keyboardWatcher;
    /**
     * Category names the current search resolves to; performSearch reads it, so it must hold the
     * result of the last updateSuggestions call.
     */
    private List<String> suggestions; //匹配到的分组名
    /**
     * Loaded once when the fragment object is built; setupSearch treats a null list as having no
     * recent searches.
     */
    private List<String> recentSearches = UserManager.getInstance().getSearchTemplateHistories(); //最近3个搜索记录
    /**
     * Chooses the header text over the suggestion list; set in setupSearch and again by
     * addRecentSearch.
     */
    private boolean hasRecentSearches = false;

    FragmentTemplatesBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTemplatesBinding.inflate(getLayoutInflater(),container,false);
        // ButterKnife binds onto the same root the view binding inflated, so binding and the
        // @BindView fields refer to one view tree; unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, binding.getRoot());

        // Must come after binding, since setupViews uses the bound fields.
        setupViews();

        return binding.getRoot();
    }

    private void fetchCategories() {
        // reloadCategories calls this through ThreadUtil.execute. Both outcomes go to
        // applyCategories, and an error passes no text so the cached copy is tried.
        NetRequest.getString(ParamCodec.decode("config/cfg_template_categories_V2.json"), new NetRequest.ResponseCallback<String>() {
            @Override
            public void onError(ResponseBean responseBean) {
                applyCategories(null, false);
            }

            @Override
            public void onSuccess(String result) {
                applyCategories(result, true);
            }
        });
    }

    private void stopRefreshing() {
        // The network callback can land after onDestroyView has nulled the bound fields, and then
        // there is no layout to update.
        if (swipeToLoadLayout == null)
            return;
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * 按偏好设置位置
     */
    private void applyPreferences() {
        // Picks the preference list whose groupId matches the stored preference group; if none
        // matches, the order is left alone and only the refresh at the end runs.
        int preferenceGroupId = TemplatePreference.getPreferenceGroupId();
        List<TemplatePreference> preferenceList = null;
        for (PreferenceGroup group : ConfigManager.getInstance().getPreferenceGroups())
            if (group.groupId == preferenceGroupId) {
                preferenceList = group.groups;
                break;
            }

        if (preferenceList != null) {
            // A copy, so removing matched groups below leaves the list held by ConfigManager
            // untouched.
            List<TemplateGroup> groups = new ArrayList<>(ConfigManager.getInstance().getTemplateGroups());
            // Buckets groups per preference, keyed by the preference's hashCode. A group matches
            // when its category equals the preference's category ignoring case, or, only if that
            // fails, one of its substitutions; one group can land in several buckets.
            SparseArray<List<TemplateGroup>> matchedGroups = new SparseArray<>();
            for (TemplateGroup group : groups) {
                // Groups without a category are never preferred and end up in the tail in their
                // existing order.
                if (group.category == null)
                    continue;
                for (TemplatePreference preference : preferenceList) {
                    List<TemplateGroup> matched = matchedGroups.get(preference.hashCode());
                    if (matched == null)
                        matchedGroups.put(preference.hashCode(), matched = new ArrayList<>());

                    if (preference.category != null && preference.category.toLowerCase().equals(group.category.toLowerCase()))
                        matched.add(group);
                    else if (preference.substitutions != null) {
                        for (String substitution : preference.substitutions)
                            if (substitution.toLowerCase().equals(group.category.toLowerCase()))
                                matched.add(group);
                    }
                    matchedGroups.put(preference.hashCode(), matched);
                }
            }

            // Buckets are joined in preference order, then every unmatched group follows in its
            // existing order. Example: preferences [A, B] and groups [x(B), y, z(A)] give prefer
            // [z, x] and the result [z, x, y].
            List<TemplateGroup> prefer = new ArrayList<>();
            for (TemplatePreference preference : preferenceList)
                prefer.addAll(matchedGroups.get(preference.hashCode(), Collections.emptyList()));
            groups.removeAll(prefer);
            prefer.addAll(groups);

            // 最终的分组
            ConfigManager.getInstance().setTemplateGroups(distinctGroups(prefer));
        }

        // Runs whether or not the order changed; refreshPreferences runs this on a worker thread,
        // so the adapter update is posted to the main thread.
        ThreadUtil.postToMain(this::refreshTemplateList);
    }

    /**
     * 刷新模板列表
     */
    private void refreshTemplateList() {
        // Preferences can be applied before setupTemplateList has created the adapter.
        if (groupAdapter == null)
            return;
        groupAdapter.setGroups(ConfigManager.getInstance().getTemplateGroups());
    }

    private void reloadCategories() {
        ThreadUtil.execute(() -> fetchCategories());
    }

    private void updateSuggestions(String query) {
        // Reuses the list when present; a non-empty query below swaps in a new list from
        // matchCategories.
        if (suggestions == null)
            suggestions = new ArrayList<>();
        else
            suggestions.clear();
        rvSearchSuggestions.setVisibility(View.VISIBLE);
        tvSearchSuggestions.setVisibility(View.GONE);

        // 根据 query 关键字匹配分组名
        if (!TextUtils.isEmpty(query)) {
            suggestions = matchCategories(query);
            // No match hides the list, so results for earlier text are not left on screen.
            if (suggestions.isEmpty())
                rvSearchSuggestions.setVisibility(View.GONE);
        } else {
            tvSearchSuggestions.setVisibility(View.VISIBLE);
            if (hasRecentSearches)
                tvSearchSuggestions.setText(R.string.Recent_Searches);
            else
                tvSearchSuggestions.setText(R.string.Search_Suggestions);
        }

        if (suggestionsAdapter != null)
            suggestionsAdapter.setSuggestions(suggestions);
    }

    /**
     * Decides both which config text to parse and whether to write it to the cache file.
     */
    private void applyCategories(@Nullable String categories, boolean fromNetwork) {
        boolean needCache = true;
        // An empty network reply is handled like an error: fromNetwork turns false so the cached
        // file is read instead.
        if (fromNetwork && TextUtils.isEmpty(categories)) {
            needCache = fromNetwork = false;
        }

        String cachePath = PathManager.getInstance().getBaseDir() + ".config/cfg_template_categories_V2.json";
        // The cache is read only when no network text is in hand, and text read from it is never
        // written back.
        if (!fromNetwork && new File(cachePath).exists()) {
            categories = FileUtils.readFile(cachePath);
            needCache = false;
        }

        if (!TextUtils.isEmpty(categories)) {
            try {
                List<TemplateGroup> groups = JsonUtil.readValue(categories, new TypeReference<List<TemplateGroup>>() {
                });
                sortAndSaveGroups(groups);
                // Reorders the newly saved groups by preference on a worker thread.
                refreshPreferences();
                // Only network text that parsed gets cached. Example: a non-empty reply that
                // parses sets needCache true and overwrites the file; one that throws sets it
                // false and keeps the older cache.
                needCache = fromNetwork;
            } catch (Exception e) {
                e.printStackTrace();
                needCache = false;
            }
        } else
            needCache = false;

        // Stops the pull-to-refresh spinner on every path, on the main thread.
        ThreadUtil.postToMain(() -> stopRefreshing());

        if (needCache)
            FileUtils.writeFile(categories, cachePath);
    }

    private List<TemplateGroup> distinctGroups(List<TemplateGroup> groups) {
        // LinkedHashSet keeps the first occurrence of each group, as judged by TemplateGroup's
        // equals and hashCode, in insertion order.
        Set<TemplateGroup> set = new LinkedHashSet<>(groups);
        return new ArrayList<>(set);
    }

    /**
     * 根据需要对服务器下发的配置表进行调整
     */
    private void sortAndSaveGroups(@Nullable List<TemplateGroup> groups) {
        // A null or empty config keeps the groups already in ConfigManager, which are then sorted
        // and saved again.
        if (groups == null || groups.isEmpty())
            groups = ConfigManager.getInstance().getTemplateGroups();

        if (FeatureFlags.getLanguageType() == 1 || FeatureFlags.getLanguageType() == 2) {
            // Sorts in place, descending by localizedPriority.zh, e.g. 5 before 2. Groups with no
            // priority go after all prioritized groups, and Collections.sort is stable, so
            // those keep their relative order.
            Collections.sort(groups, (o1, o2) -> {
                if (o1.localizedPriority != null && o2.localizedPriority != null)
                    return o2.localizedPriority.zh - o1.localizedPriority.zh;
                return (o1.localizedPriority == null ? 1 : 0) - (o2.localizedPriority == null ? 1 : 0);
            });
        }

        ConfigManager.getInstance().setTemplateGroups(groups);
    }

    /**
     * 打开模板分组
     */
    private void openGroup(TemplateGroup category) {
        // A group with no projects but with item names goes to the collage screen; anything else,
        // an empty search result included, goes to the search screen. items and itemNames must be
        // non-null here.
        if (category.items.isEmpty() && !category.itemNames.isEmpty()) {
            // collageTemplateGroup
            Intent intent = new Intent(getContext(), CollageTemplatesMoreActivity.class);
            intent.putExtra("templateGroup", category);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), TemplatesSearchActivity.class);
            intent.putExtra("templateGroup", category);
            startActivity(intent);
        }
    }

    private void updateBannerVisibility(boolean force) {
        // The scroll listener, the only caller shown, passes true; otherwise the banner is simply
        // hidden.
        if (force && FeatureFlags.isBannerSupported()) {
            CompatHelper.setHomeCompatHint(binding.bottomBanner);

            // Bottom padding equal to the banner height, with clipToPadding off, lets the last row
            // scroll clear of the banner while rows still draw into the padding.
            rvTemplates.setPadding(0, 0, 0, binding.bottomBanner.getHeight());
            rvTemplates.setClipToPadding(false);
            //如果recyclerView当前的滚动位置在最底部
            if (((LinearLayoutManager) rvTemplates.getLayoutManager()).findLastCompletelyVisibleItemPosition() == groupAdapter.getItemCount() - 1) {
                binding.bottomBanner.setVisibility(View.VISIBLE);
            } else {
                binding.bottomBanner.setVisibility(View.GONE);
            }
        } else  {
            binding.bottomBanner.setVisibility(View.GONE);
        }
    }

    private void addRecentSearch(String query) {
        if (query == null)
            return;

        //如果已有，则去除之前的
        for (int i = 0; i < recentSearches.size(); i++) {
            String search = recentSearches.get(i);
            if (search != null && query.toLowerCase().equals(search.toLowerCase())) {
                recentSearches.remove(i);
                break;
            }
        }

        // Keeps at most 3 entries, newest first. Example: [a, b, c] plus d gives [d, a, b]; [a, b,
        // c] plus B gives [B, a, c].
        if (recentSearches.size() >= 3)
            recentSearches.remove(recentSearches.size() - 1);
        recentSearches.add(0, query); //添加为最新一条search

        if (suggestionsAdapter != null)
            suggestionsAdapter.setHistory(recentSearches);
        hasRecentSearches = true;

        // The whole list is saved after each change.
        UserManager.getInstance().setSearchTemplateHistories(recentSearches);
    }

    private void removeRecentSearch(String query) {
        if (query == null)
            return;

        // Removes the first entry equal to query with case counted, unlike the ignore-case match
        // in addRecentSearch.
        recentSearches.remove(query);

        if (suggestionsAdapter != null)
            suggestionsAdapter.setHistory(recentSearches);

        UserManager.getInstance().setSearchTemplateHistories(recentSearches);
    }

    /**
     * 用当前匹配到的分组名执行搜索
     */
    private void performSearch() {
        // Builds one TemplateGroup named after the typed text from every group in suggestions, so
        // the search uses what the last updateSuggestions matched rather than matching again.
        List<TemplateProject> searchResults = new ArrayList<>();
        List<String> searchItems = new ArrayList<>();
        for (String category : suggestions) {
            if (category == null)
                continue;
            TemplateGroup group = findGroup(category);
            if (group == null)
                continue;

            if (group.items != null)
                searchResults.addAll(group.items);
            if (group.itemNames != null)
                searchItems.addAll(group.itemNames);
        }

        String query = editSearch.getText().toString();
        TemplateGroup searchGroup = new TemplateGroup(query, searchResults, searchItems);
        openGroup(searchGroup);

        addRecentSearch(query);
        // Logs whether the search found any projects.
        EventTracker.logTaggedEvent("搜索", query, "命中:" + (searchResults.size() == 0 ? "否" : "是"));
    }

    /**
     * 根据分组名查找对应的组, 本地匹配
     */
    private TemplateGroup findGroup(String category) {
        // The collage group is put first, so it wins over any config group with the same name.
        // Each group is tried on its localized name, then its category, matching the whole name
        // ignoring case; the first hit is returned, or null.
        List<TemplateGroup> groups = new ArrayList<>(ConfigManager.getInstance().getTemplateGroups());
        groups.add(0, TemplateGroup.collageTemplateGroup);
        for (TemplateGroup group : groups) {
            if (group.localizedCategory != null) {
                String lc = group.getLcName();
                if (lc != null && lc.toLowerCase().equals(category.toLowerCase()))
                    return group;
            }
            if (group.category != null && group.category.toLowerCase().equals(category.toLowerCase()))
                return group;
        }
        return null;
    }

    /**
     * 按输入字段匹配目录
     */
    private List<String> matchCategories(String query) {
        // Substring match ignoring case, and an empty query matches every named group. A group
        // adds at most one name: its localized name when that matches, else its category. Example:
        // "post" matches a group whose category is "Instagram Post".
        List<String> categories = new ArrayList<>();
        List<TemplateGroup> groups = new ArrayList<>(ConfigManager.getInstance().getTemplateGroups());
        groups.add(0, TemplateGroup.collageTemplateGroup);
        for (TemplateGroup group : groups) {
            if (group.localizedCategory != null) {
                String lc = group.getLcName();
                if (lc != null && lc.toLowerCase().contains(query.toLowerCase())) {
                    categories.add(lc);
                    continue;
                }
            }
            if (group.category != null && group.category.toLowerCase().contains(query.toLowerCase())) {
                categories.add(group.category);
            }
        }
        return categories;
    }

    private void setupViews() {
        setupSearch();

        setupTemplateList();
    }

    private void setupSearch() {
        // The delete icon and cancel button start hidden and the suggestion panel INVISIBLE;
        // keyboard and text callbacks show them later.
        tabSearch.setVisibility(View.GONE);
        iconDelete.setVisibility(View.GONE);
        btnSearchCancel.setVisibility(View.GONE);
        tabSuggestions.setVisibility(View.INVISIBLE);

        // 搜索框
        editSearch.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));

        // 监听键盘
        keyboardWatcher = KeyboardWatcher.attach(getActivity(), (sizeChanged, keyboardVisible, decorView) -> onKeyboardVisibilityChanged(sizeChanged, keyboardVisible, decorView));

        // search field
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs matching, so suggestions follows the current text.
                String query = s.toString();
                if (query.length() == 0)
                    iconDelete.setVisibility(View.GONE);
                else
                    iconDelete.setVisibility(View.VISIBLE);

                updateSuggestions(query);
            }
        });
        iconDelete.setOnClickListener(v -> clearSearch(v));
        btnSearchCancel.setOnClickListener(v -> cancelSearch(v));

        // suggestions
        suggestionsAdapter = new SearchSuggestionsAdapter();
        suggestionsAdapter.setOnSuggestionClickListener(new SearchSuggestionsAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String query) {
                // A clicked suggestion is matched again from its own text rather than taken from
                // suggestions, so a recent search entry also opens results; every group whose name
                // contains it is merged.
                if (query == null)
                    return;

                List<TemplateProject> searchResults = new ArrayList<>();
                List<String> searchItems = new ArrayList<>();
                for (String category : matchCategories(query)) {
                    if (category == null)
                        continue;
                    TemplateGroup group = findGroup(category);
                    if (group == null)
                        continue;

                    if (group.items != null)
                        searchResults.addAll(group.items);
                    if (group.itemNames != null)
                        searchItems.addAll(group.itemNames);
                }

                TemplateGroup searchGroup = new TemplateGroup(query, searchResults, searchItems);
                openGroup(searchGroup);

                addRecentSearch(query);
                EventTracker.logTaggedEvent("搜索", query, "命中:" + (searchGroup.items.size() == 0 ? "否" : "是"));
            }

            @Override
            public void onSuggestionDelete(String query) {
                removeRecentSearch(query);
            }
        });

        // A null history counts as none.
        hasRecentSearches = recentSearches != null && !recentSearches.isEmpty();
        // Until a query is typed, three fixed category names are used. The header reads as recent
        // searches when there are some, else as suggestions.
        suggestions = new ArrayList<>(Arrays.asList("Facebook Cover", "Instagram Post", "Social Media"));
        if (hasRecentSearches)
            tvSearchSuggestions.setText(R.string.Recent_Searches);
        else {
            tvSearchSuggestions.setText(R.string.Search_Suggestions);
        }
        suggestionsAdapter.setHistory(recentSearches);
        rvSearchSuggestions.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSearchSuggestions.setHasFixedSize(true);
        rvSearchSuggestions.setAdapter(suggestionsAdapter);
    }

    private void setupTemplateList() {
        groupAdapter = new TemplateGroupAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvTemplates.setLayoutManager(layoutManager);
        rvTemplates.setHasFixedSize(true);
        rvTemplates.setAdapter(groupAdapter);
        // Fills the list from the groups already in ConfigManager, reordered by preference, before
        // any fetch.
        refreshPreferences();

        // refresh
        if (FeatureFlags.getRefreshMode() > 0)
            swipeToLoadLayout.setRefreshEnabled(false);
        else
            swipeToLoadLayout.setOnRefreshListener(() -> reloadCategories());
        swipeToLoadLayout.setLoadMoreEnabled(false);

        rvTemplates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-checks the banner on every scroll event.
                updateBannerVisibility(true);
            }
        });
    }

    //////////////////// events

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the IME search action and a hardware Enter run the search; returning true consumes
        // the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            performSearch();
            return true;
        }
        return false;
    }

    private void onKeyboardVisibilityChanged(int sizeChanged, boolean keyboardVisible, View decorView) {
        // Keyboard callbacks can arrive after onDestroyView has nulled the bound views.
        if (btnSearchCancel == null)
            return;
        if (keyboardVisible) {
            btnSearchCancel.setVisibility(View.VISIBLE);
            tabSuggestions.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = tabSuggestions.getLayoutParams();
            // Panel height is sizeChanged less 80dp, as converted by ScreenUtil.dp2px.
            int suggestionsHeight = sizeChanged - ScreenUtil.dp2px(80.0F);
            layoutParams.height = suggestionsHeight;
            tabSuggestions.setLayoutParams(layoutParams);

            // Refreshes suggestions for whatever text remains when the keyboard opens again.
            updateSuggestions(editSearch.getText().toString());
        } else {
            btnSearchCancel.setVisibility(View.GONE);
            tabSuggestions.setVisibility(View.INVISIBLE);
        }
    }

    private void clearSearch(View v) {
        editSearch.setText("");
        updateSuggestions("");
    }

    private void cancelSearch(View v) {
        editSearch.setText("");
        // Closing the keyboard lets onKeyboardVisibilityChanged hide the cancel button and the
        // suggestion panel.
        KeyboardUtils.hideKeyboard(editSearch);
    }

    public void refreshPreferences() {
        // Public entry point; applyPreferences runs on a worker thread and posts the list refresh
        // back to the main thread.
        ThreadUtil.execute(() -> applyPreferences());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life, which outlasts the view, so the event handlers
        // reach views only through null-checked paths.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (groupAdapter != null)
            groupAdapter.destroyNativeAds();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (keyboardWatcher != null)
            keyboardWatcher.detach();
        // Sets the @BindView fields to null, which the null checks elsewhere rely on.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (groupAdapter != null)
            groupAdapter.notifyGroupsChanged();
    }

    /**
     * Every BaseEvent reaches both subscribers on the main thread, and each acts only on its own
     * event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTemplatePreference(BaseEvent event) {
        if (event.getEventType() == BaseEvent.TemplatePreferenceUpdate) {
            refreshPreferences();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadOnStorageMoved(BaseEvent event) {
        if (event.getEventType() == BaseEvent.MoveSandboxDone) {
            reloadCategories();
        }
    }
}
