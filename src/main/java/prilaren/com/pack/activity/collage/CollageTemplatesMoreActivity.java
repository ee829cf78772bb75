/*
 * Replaces the parent page's template list with a four-column grid of collage layouts, looked up
 * from the group's item names, and shows the no-match view when none are found.
 */
package prilaren.com.pack.activity.collage;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.activity.TemplatesMoreActivity;
import prilaren.com.pack.adapter.collage.CollageTemplateMoreListAdapter;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.bean.template.TemplateGroup;

/**
 * The "more" page of a collage template group: the group's itemNames are collage layout names,
 * shown in a grid; a tap opens CollagePhotosActivity (done by the adapter).
 */
public class CollageTemplatesMoreActivity extends TemplatesMoreActivity {

    /**
     * Passed to the adapter and used as the grid span, so both agree on the column count.
     */
    private static final int COLUMNS = 4;
    private CollageTemplateMoreListAdapter collageAdapter;

    @Override
    protected void setupTemplateList(TemplateGroup group) {
        List<CollageLayout> layouts = TemplateGroup.getCollageLayout(group.itemNames);
        RecyclerView rvTemplates = findViewById(R.id.rvTemplates);
        // An empty layout list shows tabSearchNoMatch; otherwise that view is hidden.
        findViewById(R.id.tabSearchNoMatch).setVisibility(layouts.isEmpty() ? View.VISIBLE : View.GONE);
        collageAdapter = new CollageTemplateMoreListAdapter(this, COLUMNS);
        collageAdapter.setLayouts(layouts);
        rvTemplates.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        // Fixed size tells the RecyclerView that adapter changes do not alter its own bounds, so
        // it can skip a full relayout.
        rvTemplates.setHasFixedSize(true);
        rvTemplates.setAdapter(collageAdapter);
    }

    @Override
    public boolean onTitleLongClick() {
        // Null until setupTemplateList has run. A long press on the title hides the layout names,
        // and true consumes the press in either case.
        if (collageAdapter != null) {
            collageAdapter.showName = false;
            collageAdapter.notifyDataSetChanged();
        }
        return true;
    }
}
