/*
 * Lists projects in cells where each image's height follows its picture's aspect ratio, with the
 * project name under it. The ViewHolder reads the shared projects list and activity; a tap passes
 * the project to the listener. While projects is null the list is empty.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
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

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;

public class GuideProjectListAdapter extends RecyclerView.Adapter {
    private List<Project> projects;
    private OnProjectClickListener clickListener;
    /**
     * Used as the Glide context for every image load.
     */
    private Activity activity;

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder hd = (ViewHolder) holder;
        hd.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_project_list, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            Project project = projects.get(position);
            if (project == null) {
                return;
            }
            // Only the outWidth and outHeight of the returned options are used, to work out the
            // ratio before the image is loaded.
            BitmapFactory.Options options = BitmapUtil.getBitmapOptions(project.getImagePath());
            float ratio;
            // If either size is 0 the ratio falls back to 1, which gives a square cell and avoids
            // dividing by zero; for example 1200×800 gives 1.5.
            if (options.outWidth != 0 && options.outHeight != 0) {
                ratio = options.outWidth * 1f / options.outHeight;
            } else {
                ratio = 1;
            }
            // two columns; the image height follows the picture's aspect ratio
            float width = (ScreenUtil.getCachedScreenWidth() - ScreenUtil.dp2px(5)) / 2;

            // For example a width of 532 px with ratio 1.5 gives 354.67, which the int cast below
            // truncates to 354 px.
            float height = width / ratio;
            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
            layoutParams.height = (int) height;
            ivImage.setLayoutParams(layoutParams);
            Glide.with(activity)
                    .load(project.getImagePath())
                    .into(ivImage);
            tvName.setText(project.name);

            // The click reports the project captured in this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onProjectClick(project);
                    }
                }
            });
        }
    }

    public interface OnProjectClickListener {
        void onProjectClick(Project project);
    }
}
