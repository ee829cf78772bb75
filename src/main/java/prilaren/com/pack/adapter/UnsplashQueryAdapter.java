/*
 * Shows search suggestions as tiles with a preview image and a caption, and reports the tapped
 * suggestion to a listener. Each preview comes from the app's assets when a file of that name is
 * bundled, and from the network otherwise. The caption follows the language type from FeatureFlags
 * and falls back to the plain query.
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.feature.unsplash.UnsplashQueryItem;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.FeatureFlags;

public class UnsplashQueryAdapter extends RecyclerView.Adapter {
    private OnQueryClickListener listener;

    private List<UnsplashQueryItem> queries;


    public void setQueries(List<UnsplashQueryItem> queries) {
        // Copies the entries into a new list, so later changes to the caller's list do not reach
        // the adapter; a null argument makes addAll throw.
        this.queries = new ArrayList<>();
        this.queries.addAll(queries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return queries == null ? 0 : queries.size();
    }

    public void setOnItemClickListener(OnQueryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unsplash_query_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvSelected)
        TextView tvSelected;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            UnsplashQueryItem item = queries.get(position);
            if (item == null) {
                return;
            }

            // Any exception from opening the asset or starting either load skips the image and
            // leaves the view as it was.
            try {
                // use the bundled preview when the asset exists, else load it from the network
                InputStream inputStream = AssetUtil.ConfigFiles.openAsset("unsplash/" + item.preview);

                if (inputStream != null) {
                    // The stream only shows that the asset exists; it is closed at once, and Glide
                    // opens the file again itself.
                    inputStream.close();
                    Glide.with(itemView.getContext())
                            .load("file:///android_asset/unsplash/" + item.preview)
                            .into(ivShow);
                } else {
                    GlideLoader.loadImageView(itemView, item.getPreviewUrl())
                            .placeholder(R.drawable.template_icon_loading_3)
                            .into(ivShow);
                }
            } catch (Exception e) {
            }

            // Language type 0, or any value outside 1 to 4, keeps the plain query; 1 to 4 pick the
            // "zh", "zh-Hant", "ja" or "ms" entry.
            int languageType = FeatureFlags.getLanguageType();
            String caption = item.query;

            try {
                if (languageType != 0) {
                    if (languageType == 1) {
                        // A missing key yields null, which reaches setText as is; only a thrown
                        // exception, such as from a null localizedQuery map, restores item.query.
                        caption = item.localizedQuery.get("zh");
                    } else if (languageType == 2)  {
                        caption = item.localizedQuery.get("zh-Hant");
                    } else if (languageType == 3) {
                        caption = item.localizedQuery.get("ja");
                    } else if (languageType == 4) {
                        caption = item.localizedQuery.get("ms");
                    }
                }

            } catch (Exception e) {
                caption = item.query;
            }

            tvSelected.setText(caption);

            // A new listener on each bind captures the current item; listener is read at tap time,
            // so it may be set after binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQueryClick(item);
                    }
                }
            });
        }

    }

    public interface OnQueryClickListener {
        void onQueryClick(UnsplashQueryItem queryItem);
    }
}
