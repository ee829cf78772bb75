/*
 * Wraps whatever adapter is set in WrapAdapter, which maps positions as follows: first the header
 * views, then the inner items, then the footer views. Header and footer view types come from two
 * ranges starting at Integer.MIN_VALUE, and each type encodes the view's index in its list, so
 * onCreateViewHolder can find the view again. The inner adapter's change notices are forwarded,
 * shifted by the header count. A GridLayoutManager's span lookup is wrapped so each header and
 * footer fills a full row.
 */
package prilaren.com.pack.view.WrapRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header and footer views: the adapter given to setAdapter is wrapped so that
 * the headers come before its items and the footers after them (each a full row in a grid).
 * getAdapter returns the wrapper; changes the inner adapter announces are passed on shifted by the
 * header count.
 */
public class WrapRecyclerView extends RecyclerView {

    /**
     * Views show in the order they were added.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(@NonNull Context context) {
        super(context);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // Adding a view shifts every later position, so the whole list is refreshed.
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public List<View> getHeaderViews() {
        // Returns the live list. Changes made through it are not announced to the adapter.
        return headerViews;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old inner adapter is unregistered first, so its later changes no longer reach a
        // replaced wrapper.
        if (wrapAdapter != null) wrapAdapter.detach();
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            // The lookup in place when the layout manager is set is kept and asked about inner
            // items only. A lookup set on the grid later replaces this wrapper.
            GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapAdapter == null) return inner.getSpanSize(position);
                    int item = position - headerViews.size();
                    // For example, with 2 headers and a span count of 3, positions 0 and 1 get 3,
                    // and position 2 asks the inner lookup about item 0.
                    if (item < 0 || item >= wrapAdapter.inner.getItemCount()) return grid.getSpanCount();
                    return inner.getSpanSize(item);
                }
            });
        }
        super.setLayoutManager(layout);
    }

    /**
     * A header at index i has type MIN_VALUE + i. Footers start 1000 higher, so up to 1000 headers
     * get types distinct from the footers.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;
        // Item ranges are shifted by the current header count before being re-announced.
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is forwarded as a full refresh.
                notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void detach() {
            inner.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerViews.size();
            if (position < headers) return TYPE_HEADER + position;
            int item = position - headers;
            // For example, with 1 header and 4 items, position 6 is item 5, giving TYPE_FOOTER +
            // 1, the second footer.
            if (item >= inner.getItemCount()) return TYPE_FOOTER + item - inner.getItemCount();
            return inner.getItemViewType(item);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Types are checked against the current list sizes. Any other type is created by the
            // inner adapter.
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                return new FixedHolder(headerViews.get(viewType - TYPE_HEADER));
            }
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
                return new FixedHolder(footerViews.get(viewType - TYPE_FOOTER));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Fixed views need no binding, because the holder's content is the view itself.
            if (holder instanceof FixedHolder) return;
            inner.onBindViewHolder(holder, position - headerViews.size());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof FixedHolder) return;
            inner.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }

        @Override
        public int getItemCount() {
            // With no headers or footers this equals the inner count.
            return headerViews.size() + inner.getItemCount() + footerViews.size();
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
            // A view can have only one parent, so it is detached from any earlier parent before
            // RecyclerView adds it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
    }
}
