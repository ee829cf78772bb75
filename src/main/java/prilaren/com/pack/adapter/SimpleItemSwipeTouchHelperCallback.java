/*
 * Sets up drag and swipe for RecyclerView items and passes each gesture event on to an
 * ItemTouchListener. The allowed directions follow the layout manager's scroll axes. With both
 * axes, items drag all four ways and cannot swipe. In a vertical list they drag up or down and
 * swipe left; in a horizontal list they drag left or right and swipe up. Long-press drag and swipe
 * are always enabled.
 */
package prilaren.com.pack.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemSwipeTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchListener listener;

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
        int dragFlags = 0;
        int swipeFlags = 0;
        if (recyclerView.getLayoutManager().canScrollHorizontally() && recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.LEFT;
        } else if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.UP;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 支持滑动
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onItemMoved(source, target);
        // Returning true tells ItemTouchHelper that the item now sits at the target's position.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // Action state 0 is the idle state, so only the start of a drag or swipe is reported.
        if (actionState != 0) {
            listener.onItemSelected(viewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // A finished swipe is reported to the listener as onItemClear.
        listener.onItemClear(viewHolder);
    }
}
