/*
 * Four RecyclerView view-holder callbacks: a move from one holder to another, plus select, release
 * and clear of a single holder.
 */
package prilaren.com.pack.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchListener {

    void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemReleased(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

}
