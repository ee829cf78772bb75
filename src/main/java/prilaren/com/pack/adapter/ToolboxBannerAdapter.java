/*
 * Shows the toolbox banners, one per drawable resource id, and routes a tap on each banner to the
 * matching toolbox action on the fragment. The constructor sizes the banner to the screen width
 * minus 20dp at the design's aspect ratio. It also scales a caption box from design coordinates,
 * which every holder then applies to its caption. The resource id also picks the caption text.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import prilaren.com.pack.fragment.ToolboxFragment;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;

public class ToolboxBannerAdapter extends BannerAdapter<Integer, ToolboxBannerAdapter.BannerViewHolder> {
    private ToolboxFragment fragment;
    private LayoutUtils.CropRect layoutRect;

    public ToolboxBannerAdapter(List<Integer> mDatas, ToolboxFragment fragment, Banner banner) {
        super(mDatas);
        this.fragment = fragment;
        int screenWidth = ScreenUtil.getCachedScreenWidth();
        int width = screenWidth - ScreenUtil.dp2px(20.0F);
        // Height keeps the 694 by 350 design proportion, since 694 / 350 = 1.9828571, so scaleX
        // and scaleY come out nearly equal.
        int height = (int) (width * 1f / 1.9828571f);
        float scaleX = width * 1f / 694f;
        float scaleY = height * 1f / 350f;
        // Design-space caption box at x 25, y 195, width 240, height 95, scaled to pixels. For
        // example, a width of 1020 gives height 514 and scales of about 1.47, which places the box
        // at roughly 36.7, 286.4 with a size of 352.7 by 139.5.
        layoutRect = new LayoutUtils.CropRect(scaleX * 25, scaleY * 195, scaleX * 240, scaleY * 95);
        // The banner view itself is resized here, which relies on the banner already having layout
        // params.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        banner.setLayoutParams(layoutParams);
    }

    @Override
    public void onBindView(BannerViewHolder holder, Integer data, int position, int size) {
        holder.bind(data, position, size);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toolbox_banner, parent, false));
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;
        private TextView bannerText;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.ivBanner);
            bannerText = itemView.findViewById(R.id.tvBanner);

            // The cast assumes the caption's parent is a FrameLayout; the float box values are
            // truncated to whole pixels.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerText.getLayoutParams();
            layoutParams.leftMargin = (int) layoutRect.x;
            layoutParams.topMargin = (int) layoutRect.y;
            layoutParams.width = (int) layoutRect.width;
            layoutParams.height = (int) layoutRect.height;
            bannerText.setLayoutParams(layoutParams);
        }

        private void onArtisticFilterClick(View v) {
            fragment.clickToolbox1();
        }


        private void onCutoutClick(View v) {
            fragment.clickToolbox7();
        }

        private void onFiltersClick(View v) {
            fragment.clickToolbox9();
        }

        private void onEraserClick(View v) {
            fragment.clickToolbox2();
        }

        void bind(Integer data, int position, int size) {
            // data is a drawable resource id, used both as the image and as the switch key.
            bannerImage.setImageResource(data);
            switch (data) {
                case R.drawable.top_banner_artfiltrt:
                    bannerText.setText(R.string.Artistic_Filter1);
                    itemView.setOnClickListener(v -> {
                        onArtisticFilterClick(v);
                    });
                    break;
                case R.drawable.top_banner_eraser:
                    bannerText.setText(R.string.Auto_Eraser1);
                    itemView.setOnClickListener(v -> {
                        onEraserClick(v);
                    });
                    break;
                case R.drawable.top_banner_filters:
                    bannerText.setText(R.string.Magic_Filters1);
                    itemView.setOnClickListener(v -> {
                        onFiltersClick(v);
                    });
                    break;
                case R.drawable.top_banner_scissor:
                    bannerText.setText(R.string.Auto_Cutout1);
                    itemView.setOnClickListener(v -> {
                        onCutoutClick(v);
                    });
                    break;
                // Any other id sets only the image, leaving this holder's caption and click
                // listener as they were.
                default:
                    break;
            }
        }
    }
}
