/*
 * Loads the toolbox items from ToolboxReorderHelper into a vertical list whose rows can be dragged
 * up or down. Each drag step reorders the `items` list in place, rewrites every item's `order`
 * field to match its new index, tells the adapter about the move and then asks the helper to
 * persist the order. The screen always closes with RESULT_OK, whether or not anything was moved.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import java.util.Collections;
import java.util.List;

import prilaren.com.pack.adapter.ToolboxReorderAdapter;
import prilaren.com.pack.bean.ToolboxItem;
import prilaren.com.pack.helper.ToolboxReorderHelper;

/**
 * Settings' toolbox order page: long-press drags a tool to a new place, the switch of each row
 * shows or hides it (ToolboxReorderAdapter). The order is saved after each drag; leaving returns
 * RESULT_OK.
 */
public class ToolboxReorderActivity extends Activity {

    /**
     * List returned by the helper and handed to the adapter. moveItem reorders this list in place,
     * and the order fields are derived from its indexes.
     */
    private List<ToolboxItem> items;
    private ToolboxReorderAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbox_reorder);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());

        items = ToolboxReorderHelper.instance.getItems();
        adapter = new ToolboxReorderAdapter(this);
        adapter.setItems(items);
        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // Drag flags are UP|DOWN and swipe flags are 0, so rows can be dragged but never swiped
        // away; that is why onSwiped is left empty.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // onMove fires for each row the dragged one passes, so a long drag arrives as
                // several small moves. Returning true tells ItemTouchHelper the move was applied.
                moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(rvList);
    }

    /** Moves one tool and renumbers every item's order to its new place, then saves. */
    void moveItem(int from, int to) {
        // getAdapterPosition returns NO_POSITION (-1) for a holder that is being laid out or
        // removed. Such moves are skipped, and so is a move onto the same place.
        if (from < 0 || to < 0 || from == to) return;
        if (from < to) {
            // Adjacent swaps carry the dragged item along the list. For example, from 1 to 3 on
            // [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B], the same result as remove-then-insert.
            for (int i = from; i < to; i++) Collections.swap(items, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(items, i, i - 1);
        }
        // Every order is rewritten, not just the two ends, because each item between from and to
        // shifted by one place.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).order = i;
        }
        // notifyItemMoved animates the one row instead of rebinding the whole list.
        adapter.notifyItemMoved(from, to);
        ToolboxReorderHelper.instance.saveOrder();
    }

    @Override
    public void onBackPressed() {
        // OK is sent even when no move happened, so the caller cannot tell from the result whether
        // the order changed.
        setResult(RESULT_OK);
        finish();
    }
}
