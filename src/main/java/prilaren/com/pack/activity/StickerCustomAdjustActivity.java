/*
 * Shows the user's custom stickers in a five-column grid where they can be reordered by long-press
 * drag and multi-selected for deletion. initViews wires everything together. Taps toggle an item
 * in selectedItems, then redraw that cell and the delete button's highlight. Drags swap entries in
 * the items list and save the order through StickerHelper. The delete button removes the whole
 * selection at once. Every way out returns RESULT_OK, which StickerImageActivity answers under
 * request 3016 by rebuilding its custom list.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.adapter.StickerCustomAdjustAdapter;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;

public class StickerCustomAdjustActivity extends Activity {
    @BindView(R.id.ivCancel)
    TextView ivCancel;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.rvList)
    RecyclerView rvList;
    @BindView(R.id.ivDelete)
    TextView ivDelete;

    private StickerCustomAdjustAdapter adapter;
    private List<StickerItem> items;
    /**
     * Items the user has tapped; the adapter gets this list to draw the selection, and it is
     * emptied after each delete.
     */
    private List<StickerItem> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_custom_adjust);
        ButterKnife.bind(this);

        initViews();

    }

    private void initViews() {
        selectedItems = new ArrayList<>();

        // onMove swaps entries of this list in place before asking the helper to save the order.
        items = StickerHelper.instance.getCustomItems();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        rvList.setLayoutManager(layoutManager);

        adapter = new StickerCustomAdjustAdapter();
        adapter.setOnItemClickListener(new StickerCustomAdjustAdapter.StickerCustomAdjustClickListener() {
            @Override
            public void onStickerClick(StickerItem item, int position) {
                // A second tap on a selected cell removes it; only that cell is redrawn, then the
                // delete button's highlight follows the selection size.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                adapter.setSelectedItems(selectedItems);
                adapter.notifyItemChanged(position);
                updateDeleteState();
            }
        });
        adapter.setItems(items);
        rvList.setAdapter(adapter);

        // Drag starts on long press and swiping is turned off with no swipe flags, so onSwiped is
        // never reached.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                // rvList uses a GridLayoutManager, so this branch applies and a cell may be
                // dragged in all four directions.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    dragFlags = 0;
                }
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.e("StickerCustomAdjustActi", "onMove: " + viewHolder.getAdapterPosition() + " / " + target.getAdapterPosition());
                // ItemTouchHelper calls onMove each time the dragged cell passes another; adjacent
                // swaps shift everything between by one step. Example: start 1, end 3 swaps (1,2)
                // then (2,3), so the item from 1 lands at 3 and the items from 2 and 3 move to 1
                // and 2.
                int start = viewHolder.getAdapterPosition();
                int end = target.getAdapterPosition();
                if (start < end) {
                    for (int i = start; i < end; i++) {
                        Collections.swap(items, i, i + 1);
                    }
                    adapter.notifyItemMoved(start, end);
                } else {
                    for (int i = start; i > end; i--) {
                        Collections.swap(items, i, i - 1);
                    }
                    adapter.notifyItemMoved(start, end);
                }
                // The order is saved on every step of a drag, not only when the cell is dropped.
                StickerHelper.instance.saveCustomItems();
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                Log.e("StickerCustomAdjustActi", "clearView: ");
                // clearView runs when the drag ends; the full reload is skipped while the
                // RecyclerView is computing a layout.
                if (!recyclerView.isComputingLayout()) {
                    adapter.setItems(items);
                }
            }
        });
        touchHelper.attachToRecyclerView(rvList);

        ivCancel.setOnClickListener(this::onCancelClick);
        ivDelete.setOnClickListener(this::onDeleteClick);
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private void onDeleteClick(View view) {
        // With nothing selected a delete tap does nothing.
        if (selectedItems.size() == 0) {
            return;
        }
        StickerHelper.instance.removeItems(selectedItems);
        // The selection is cleared and the grid reloaded; the button is unhighlighted directly
        // because updateDeleteState is not called here.
        selectedItems.clear();
        adapter.setItems(items);

        ivDelete.setSelected(false);
    }

    private void updateDeleteState() {
        if (selectedItems.size() > 0) {
            ivDelete.setSelected(true);
        } else {
            ivDelete.setSelected(false);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every exit, even when nothing changed, so the caller always reloads
        // its custom list.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick({R.id.topBar, R.id.ivBack})
    public void onClick(View v) {
        // Taps on topBar also arrive here but match no case, so only ivBack leaves the screen.
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }
}
