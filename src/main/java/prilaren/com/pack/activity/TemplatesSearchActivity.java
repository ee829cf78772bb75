/*
 * Shows search results like TemplatesMoreActivity and only replaces how the list is built: a
 * two-column vertical staggered grid is used regardless of the group's width and height. The
 * inherited loadGroup calls this override, so the title and empty-state handling stay the same.
 */
package prilaren.com.pack.activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import prilaren.com.pack.adapter.TemplateSearchListAdapter;
import prilaren.com.pack.bean.template.TemplateGroup;

public class TemplatesSearchActivity extends TemplatesMoreActivity {

    @Override
    protected void setupTemplateList(TemplateGroup group) {
        int spanCount = 2;
        // Assigned to the inherited field so the parent's title long-press and result handlers
        // keep working on this adapter.
        adapter = new TemplateSearchListAdapter(this, spanCount);
        adapter.setGroup(group);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
        rvTemplates.setLayoutManager(layoutManager);
        rvTemplates.setHasFixedSize(true);
        rvTemplates.setAdapter(adapter);
    }
}
