/*
 * Shows tutorials as rows with an image and a localized name, and reports the tapped row's
 * tutorial to a registered listener. setTutorials supplies the whole list, and each bind reads it
 * by position.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.Tutorial;

public class TutorialListAdapter extends RecyclerView.Adapter {
    private OnTutorialClickListener listener;

    private List<Tutorial> tutorials;


    public void setTutorials(List<Tutorial> tutorials) {
        // Keeps the caller's list by reference; a null list gives zero rows.
        this.tutorials = tutorials;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tutorials == null ? 0 : tutorials.size();
    }

    public void setOnItemClickListener(OnTutorialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tutorial_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Called for each visible position; position must lie within the current list.
         */
        void bind(int position) {
            Tutorial tutorial = tutorials.get(position);
            // A null entry returns early and leaves the row as it was last bound.
            if (tutorial == null) {
                return;
            }

            Glide.with(itemView.getContext())
                    .load(tutorial.getImagePath())
                    .into(ivShow);

            tvName.setText(tutorial.getLcName());
            // The tutorial is captured per bind, and listener is read at tap time, so a listener
            // set after binding still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTutorialClick(tutorial);
                    }
                }
            });
        }

    }

    public interface OnTutorialClickListener {
        void onTutorialClick(Tutorial tutorial);
    }
}
