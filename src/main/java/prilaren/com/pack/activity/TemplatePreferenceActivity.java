/*
 * Shows the preference groups from ConfigManager in a list and lets the user pick one, either as a
 * first-run step with a skip button or to change an earlier choice with a back button; the
 * "isModifyPreference" extra picks the mode. The mode must be read before initPreferenceList runs,
 * because that method sets button visibility and labels from it. Selecting a group goes from the
 * adapter listener to updateChooseButton, which enables the choose button. Choosing saves the
 * group id to TemplatePreference and logs analytics before finishing with RESULT_OK.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.adapter.PreferenceGroupAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.PreferenceGroup;
import prilaren.com.pack.bean.template.TemplatePreference;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;

public class TemplatePreferenceActivity extends Activity {

    /**
     * Set once in onCreate and read by initPreferenceList, updateChooseButton and saveSelection;
     * true means editing an existing choice.
     */
    private boolean modifyPreference;
    private PreferenceGroupAdapter adapter;

    @BindView(R.id.btnBack)
    View btnBack;
    @BindView(R.id.btnSkip)
    View btnSkip;
    @BindView(R.id.rvPreferences)
    RecyclerView rvPreferences;
    @BindView(R.id.btnChoose)
    TextView btnChoose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_preference);
        ButterKnife.bind(this);

        // Must run before initPreferenceList on the next line, which reads this flag for button
        // visibility.
        modifyPreference = getIntent().getBooleanExtra("isModifyPreference", false);
        initPreferenceList();

        if (modifyPreference) {
            // Region 1 or 2 gets the second label and any other value gets the first; the same
            // test repeats for every event below.
            if (!(FeatureFlags.getRegion()==1 || FeatureFlags.getRegion()==2)){
                EventTracker.logTaggedEvent("美区", "模版选择", "设置修改");
            }else {
                EventTracker.logTaggedEvent("中区", "模版选择", "设置修改");
            }
        } else {
            if (!(FeatureFlags.getRegion()==1 || FeatureFlags.getRegion()==2)){
                EventTracker.logTaggedEvent("美区", "模版选择", "出现");
            }else {
                EventTracker.logTaggedEvent("中区", "模版选择", "出现");
            }
        }
    }

    private void initPreferenceList() {
        adapter = new PreferenceGroupAdapter();
        rvPreferences.setLayoutManager(new LinearLayoutManager(this));
        rvPreferences.setHasFixedSize(true);
        rvPreferences.setAdapter(adapter);
        adapter.setOnGroupSelectedListener(new PreferenceGroupAdapter.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(PreferenceGroup group) {
                updateChooseButton(group);
            }
        });
        adapter.setGroups(ConfigManager.getInstance().getPreferenceGroups());

        if (modifyPreference) {
            btnBack.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.GONE);
            btnSkip.setVisibility(View.VISIBLE);
        }
        // The button stays disabled with the prompt text until a group is selected, either by the
        // user or by the restore step below.
        btnChoose.setEnabled(false);
        btnChoose.setText(getString(R.string.Choose_at_least_num));

        // A saved id of zero or less counts as no earlier choice. Otherwise the first group with a
        // matching groupId is preselected, e.g. saved id 3 selects group 3 and enables the button.
        // If no group matches, the button stays disabled.
        int groupId = TemplatePreference.getPreferenceGroupId();
        if (groupId > 0) {
            for (PreferenceGroup group : ConfigManager.getInstance().getPreferenceGroups()) {
                if (group.groupId == groupId) {
                    adapter.setSelectedGroup(group);
                    updateChooseButton(group);
                    break;
                }
            }
        }
    }

    private void saveSelection() {
        PreferenceGroup group = adapter.getSelectedGroup();
        // No group is selected, so nothing is saved or logged.
        if (group == null) return;

        // Saved before any logging, so the choice is stored even if an event call fails
        // afterwards.
        TemplatePreference.savePreferenceGroupId(group.groupId);
        if (!(FeatureFlags.getRegion()==1 || FeatureFlags.getRegion()==2)){
            EventTracker.logTaggedEvent("美区", "模版选择", group.groupName);
        }else {
            EventTracker.logTaggedEvent("中区", "模版选择", group.groupName);
        }

        if (modifyPreference) {
            if (!(FeatureFlags.getRegion()==1 || FeatureFlags.getRegion()==2)){
                EventTracker.logTaggedEvent("美区", "模版选择", "保存修改");
            }else {
                EventTracker.logTaggedEvent("中区", "模版选择", "保存修改");
            }
        } else {
            if (!(FeatureFlags.getRegion()==1 || FeatureFlags.getRegion()==2)){
                EventTracker.logTaggedEvent("美区", "模版选择", "确定");
                // In first-run mode, one extra event is logged for each entry in group.groups,
                // carrying that entry's category.
                for (TemplatePreference preference : group.groups) {
                    EventTracker.logTaggedEvent("美区", "模版选择", preference.category);
                }
            }else {
                EventTracker.logTaggedEvent("中区", "模版选择", "确定");
                for (TemplatePreference preference : group.groups) {
                    EventTracker.logTaggedEvent("中区", "模版选择", preference.category);
                }
            }
        }
    }

    private void updateChooseButton(PreferenceGroup group) {
        // A null group leaves the button disabled and unchanged.
        if (group == null) return;

        btnChoose.setEnabled(true);
        // The label only depends on the mode, and a selection always leaves the button enabled.
        if (modifyPreference) {
            btnChoose.setText(R.string.Confirm);
        } else {
            btnChoose.setText(R.string.Open_PicsKit);
        }
    }

    @OnClick(R.id.btnBack)
    void clickBack() {
        // Leaves without saving, so any earlier stored preference stays as it was.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btnChoose)
    void clickChoose() {
        // No data goes with RESULT_OK, so the caller must read the choice back from
        // TemplatePreference. The save runs before the result is set and the screen finishes.
        saveSelection();
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btnSkip)
    void clickSkip() {
        setResult(RESULT_CANCELED);
        finish();

        // finish() does not return early, so this still runs; the skip event is posted to
        // ThreadUtil after the screen is closing.
        ThreadUtil.execute(() -> {
            if (!(FeatureFlags.getRegion()==1 || FeatureFlags.getRegion()==2)){
                EventTracker.logTaggedEvent("美区", "模版选择", "跳过");
            }else {
                EventTracker.logTaggedEvent("中区", "模版选择", "跳过");
            }
        });
    }

    /** 屏蔽返回键 */
    @Override
    public void onBackPressed() {
    }
}
