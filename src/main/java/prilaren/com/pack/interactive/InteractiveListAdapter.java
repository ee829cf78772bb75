/*
 * Lists one group's tutorials as rows showing a banner, a localized name and a status icon.
 * setGroup swaps in the group's item list and redraws. Every row gets an ItemClickListener that
 * either starts a download or opens EditActivity with the tutorial's id.
 */
package prilaren.com.pack.interactive;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.download.DownloadStatus;

public class InteractiveListAdapter extends RecyclerView.Adapter {
    InteractiveGroup group;
    private List<Interactive> items;

    private Interactive selectedInteractive;

    Context context;

    public InteractiveListAdapter(Context context, Interactive interactive) {
        this.context = context;
        this.selectedInteractive = interactive;
    }

    /**
     * A null group is ignored, keeping the rows already shown. items refers to the group's own
     * list object, which each bind reads.
     */
    public void setGroup(InteractiveGroup group) {
        if (group == null) return;
        this.group = group;
        items = group.items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_interactive_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivBanner)
        ImageView ivBanner;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        TextView tvName;

        // enclosing adapter, reached by the click listeners
        final InteractiveListAdapter adapter = InteractiveListAdapter.this;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Starts EditActivity with the tutorial id under the "interactiveId" extra; both
         * ItemClickListener and DownloadCallback call it.
         */
        final void openEditor(Context context, Interactive item) {
            Intent intent = new Intent(context, EditActivity.class);
            intent.putExtra("interactiveId", item.id);
            context.startActivity(intent);
        }

        /**
         * Covers three states: a finished tutorial shows the icon selected, an unfinished but
         * downloaded one hides it, and an unfinished one not yet downloaded shows it unselected.
         * DownloadCallback calls this again once a download succeeds.
         */
        final void updateIcon(Interactive item) {
            if (item.isFinished) {
                ivIcon.setSelected(true);
                ivIcon.setVisibility(View.VISIBLE);
            }
            else {
                ivIcon.setSelected(false);
                ivIcon.setVisibility(item.downloadState == DownloadStatus.SUCCESS ? View.GONE : View.VISIBLE);
            }
        }

        void bind(int position) {
            Interactive item = items.get(position);
            if (item == null) return;

            tvName.setText(item.getLcName());
            item.loadThumbnail(ivBanner);

            updateIcon(item);

            // A new listener on each bind ties the click to the item this row currently shows.
            itemView.setOnClickListener(new ItemClickListener(this, item));
        }
    }
}
