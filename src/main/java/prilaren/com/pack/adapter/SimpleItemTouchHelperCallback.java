/*
 * Sets up long-press drag for RecyclerView items and passes each gesture event on to the
 * ItemTouchListener given to the constructor. The drag directions follow the layout manager's
 * scroll axes: all four ways when it scrolls both ways, up and down for vertical, left and right
 * for horizontal. No swipe direction is ever granted. The setters switch swipe handling and
 * long-press drag on or off at runtime.
 */
package prilaren.com.pack.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchListener listener;

    public SimpleItemTouchHelperCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Both switches default to true and are read by ItemTouchHelper through the overrides below.
     */
    private boolean swipeEnabled = true;

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    private boolean longPressDragEnabled = true;

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Release is reported only when the RecyclerView is not in the middle of a layout pass.
        if (!recyclerView.isComputingLayout()) {
            listener.onItemReleased(viewHolder);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int flags = 0;
        if (recyclerView.getLayoutManager().canScrollHorizontally() && recyclerView.getLayoutManager().canScrollVertically()) {
            flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (recyclerView.getLayoutManager().canScrollVertically()) {
            flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            flags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // The swipe flags are always 0 here, so items move only by dragging.
        return makeMovementFlags(flags, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onItemMoved(source, target);
        // Returning true tells ItemTouchHelper that the item now sits at the target's position.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // Action state 0 is the idle state, so only the start of a gesture is reported.
        if (actionState != 0) {
            listener.onItemSelected(viewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemClear(viewHolder);
    }
}
