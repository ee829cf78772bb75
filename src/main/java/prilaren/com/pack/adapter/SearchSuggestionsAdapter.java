/*
 * Feeds a RecyclerView with search suggestions, or with the stored history when no suggestions are
 * given. Both sources land in one list, suggestions, which is all the rows read. showHistory
 * records which source filled that list and decides whether rows show a delete button. Row taps
 * and delete taps are passed to a listener with the row's string. setHistory refreshes rows only
 * while history is already showing, so history first appears after setSuggestions is called with
 * null or an empty list.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionsAdapter extends RecyclerView.Adapter {
    private List<String> history;
    private List<String> suggestions;
    private boolean showHistory;
    private OnSuggestionClickListener listener;

    @Override
    public int getItemCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    /**
     * Null or empty input switches to history mode: the list is cleared and refilled from history,
     * so later changes to history are not seen until this runs again. A non-empty list is copied,
     * so the caller may keep changing its own.
     */
    public void setSuggestions(List<String> list) {
        if (list == null || list.isEmpty()) {
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            } else {
                suggestions.clear();
            }
            if (history != null) {
                suggestions.addAll(history);
            }
            showHistory = true;
        } else {
            suggestions = new ArrayList<>(list);
            showHistory = false;
        }
        notifyDataSetChanged();
    }

    public void setHistory(List<String> history) {
        if (history == null) {
            return;
        }
        // History is kept by reference; a null argument keeps the previous list.
        this.history = history;
        if (showHistory) {
            setSuggestions(null);
        }
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_suggestions, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String item);
        void onSuggestionDelete(String item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.btnDelete)
        View btnDelete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        void bind(int pos) {
            if (pos < 0 || pos >= suggestions.size()) {
                return;
            }
            String item = suggestions.get(pos);
            if (item == null) {
                return;
            }

            tvName.setText(item);
            if (showHistory) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the button but keeps its space in the row.
                btnDelete.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on each bind because holders are reused; each one captures
            // the string bound this time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSuggestionClick(item);
                    }
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSuggestionDelete(item);
                    }
                }
            });
        }
    }
}
