/*
 * Lists the downloadable materials of one advanced tutorial. Each row shows the local file once it
 * exists and the remote image otherwise. Its import button gets an ImportClickListener that reads
 * this adapter's activity, listener and tutorial. Download state is stored on each material, so it
 * stays the same when rows are recycled and bound again.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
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

import java.io.File;
import java.util.List;

import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.download.DownloadStatus;

public class TutorialAdvanceMaterialAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible so the import click and download tasks can build dialogs and read strings
     * from it.
     */
    Activity activity;
    /**
     * Read when a tap finds the material downloaded, and again by ImportDownloadSuccessTask; while
     * it is null, neither path hands the material on.
     */
    MaterialClickListener listener;

    private List<TutorialAdvance.Material> materials;

    TutorialAdvance tutorial;

    public TutorialAdvanceMaterialAdapter(Activity activity) {
        this.activity = activity;
    }


    /**
     * Keeps the tutorial's own materials list, not a copy, and redraws every row; tutorial must
     * not be null.
     */
    public void setTutorial(TutorialAdvance tutorial) {
        this.tutorial = tutorial;
        materials = tutorial.materials;
        notifyDataSetChanged();
    }

    public void setOnMaterialClickListener(MaterialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Until setTutorial runs, materials is null and the list shows no rows.
        return materials == null ? 0 : materials.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tutorial_advance_material, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvImport)
        TextView tvImport;

        // Owning adapter, reached by the import click and download callback classes
        final TutorialAdvanceMaterialAdapter adapter = TutorialAdvanceMaterialAdapter.this;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * One progress dialog per holder, created by the first download started from it and reused
         * after that.
         */
        ProgressDialog dialog;


        void bind(int position) {
            TutorialAdvance.Material material = materials.get(position);
            if (material == null) {
                return;
            }
            // A file already at the material's path counts as downloaded even when this session
            // never fetched it, so its import goes straight to the listener.
            if (material.downloadState != DownloadStatus.SUCCESS
                    && new File(material.getFilePath()).exists()) {
                material.downloadState = DownloadStatus.SUCCESS;
            }

            if (material.downloadState == DownloadStatus.SUCCESS) {
                Glide.with(activity)
                        .load(material.getFilePath())
                        .centerCrop()
                        .placeholder(R.drawable.template_icon_loading)
                        .into(ivShow);
            } else {
                Glide.with(activity)
                        .load(material.getFileUrl())
                        .centerCrop()
                        .placeholder(R.drawable.template_icon_loading)
                        .into(ivShow);
            }

            // A new listener on each bind ties the button to the material shown now, because
            // holders are recycled across positions.
            tvImport.setOnClickListener(new ImportClickListener(this, material));


        }

    }

    public interface MaterialClickListener {
        void onMaterialClick(TutorialAdvance.Material material);
    }
}
