/*
 * Scrolls a RecyclerView to an item, either just into view or, for a LinearLayoutManager, to the
 * middle of the list along its orientation. Other layout managers fall back to the plain scroll.
 */
package prilaren.com.pack.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {

    /** Scrolls so that the item at position is in view; a negative position is ignored. */
    public static void scrollToPosition(RecyclerView rv, int position, boolean smooth) {
        if (rv == null || position < 0) return;
        if (smooth) rv.smoothScrollToPosition(position);
        else rv.scrollToPosition(position);
    }

    /** Scrolls so that the item at position sits in the middle of a linear list. */
    public static void scrollToCenter(RecyclerView rv, int position, boolean smooth) {
        if (rv == null || position < 0) return;
        if (!(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            scrollToPosition(rv, position, smooth);
            return;
        }
        // Posted so that the measurement uses the children and size after any pending layout pass.
        rv.post(() -> {
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            boolean horizontal = lm.getOrientation() == RecyclerView.HORIZONTAL;
            android.view.View child = lm.findViewByPosition(position);
            if (child == null) {
                // When the item is not laid out, it is placed with its leading edge at half the
                // list's size, so it starts at the centre rather than being centred on it.
                lm.scrollToPositionWithOffset(position, (horizontal ? rv.getWidth() : rv.getHeight()) / 2);
                return;
            }
            // This is the distance from the child's centre to the list's centre. For example, a
            // child spanning 300 to 500 in a 600-wide list gives (300 + 500 - 600) / 2 = 100, so
            // the list scrolls 100 pixels forward; a negative result scrolls back.
            int center = horizontal ? (child.getLeft() + child.getRight() - rv.getWidth()) / 2
                    : (child.getTop() + child.getBottom() - rv.getHeight()) / 2;
            if (smooth) rv.smoothScrollBy(horizontal ? center : 0, horizontal ? 0 : center);
            else rv.scrollBy(horizontal ? center : 0, horizontal ? 0 : center);
        });
    }
}
