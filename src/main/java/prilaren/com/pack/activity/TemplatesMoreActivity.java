/*
 * Shows the templates of one TemplateGroup, passed as the serializable "templateGroup" extra, in a
 * grid titled with the group's localized name. An empty-state view is shown when the group has no
 * items. setupTemplateList builds the list and can be overridden to use a different layout.
 * Long-pressing the title hides item names, and a successful result for request 2000 refreshes the
 * list when billing is ready.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.adapter.TemplateListAdapter;
import prilaren.com.pack.adapter.TemplateMoreListAdapter;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.template.TemplateGroup;

public class TemplatesMoreActivity extends Activity {

    /**
     * Stays null when no group arrives in the intent, which is why the title long-press and result
     * handlers check it.
     */
    protected TemplateListAdapter adapter;

    @BindView(R.id.tvTitle)
    TextView tvTitle;;
    @BindView(R.id.rvTemplates)
    RecyclerView rvTemplates;
    @BindView(R.id.tabSearchNoMatch)
    View tabSearchNoMatch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_more);
        ButterKnife.bind(this);

        loadGroup();
    }

    private void loadGroup() {
        TemplateGroup group = (TemplateGroup) getIntent().getSerializableExtra("templateGroup");
        // Without a group the title, list and empty view stay as the layout left them.
        if (group == null) return;

        tvTitle.setText(group.getLcName());

        // A null or empty items list shows the empty-state view, and the list is still set up.
        if (group.items != null && group.items.size() > 0) {
            tabSearchNoMatch.setVisibility(View.GONE);
        } else {
            tabSearchNoMatch.setVisibility(View.VISIBLE);
        }
        setupTemplateList(group);
    }

    protected void setupTemplateList(TemplateGroup group) {
        int spanCount;
        // Width greater than height gives 2 columns, otherwise 3, so a square group counts as
        // portrait; e.g. 1080 by 720 gives 2.
        if (group.width > group.height) {   // 横板
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        // The adapter gets the same span count as the layout manager below, so both agree on the
        // column count.
        adapter = new TemplateMoreListAdapter(this, spanCount);
        adapter.setGroup(group);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        rvTemplates.setLayoutManager(layoutManager);
        rvTemplates.setHasFixedSize(true);
        rvTemplates.setAdapter(adapter);
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        onBackPressed();
    }

    @OnLongClick(R.id.tvTitle)
    public boolean onTitleLongClick() {
        if (adapter == null) return false;
        // Returning true consumes the long press; a full refresh redraws every item without its
        // name.
        adapter.showItemName = false;
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for all request codes.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 2000: {
                if (BillingManager.isBillingReady() && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
