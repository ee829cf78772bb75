/*
 * Lists the shops of one ShopGroup, each row showing a thumbnail, a localized name and a price or
 * action label chosen by the shop's show state. A tap either opens NewProjectActivity for that
 * shop, for states 0 and 4, or shows a ShopUnlockDialog, whose callback rebinds the row.
 * setShopGroup must be called before any clicks, because openShop and the dialog read the stored
 * group's id.
 */
package prilaren.com.pack.adapter.shop;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.NewProjectActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopGroup;
import prilaren.com.pack.dialog.ShopUnlockDialog;
import prilaren.com.pack.view.AppUITextView;

public class ShopListAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private ShopGroup shopGroup;
    /**
     * This is a filtered copy of shopGroup.shops, so positions index this list, not the group's
     * own list.
     */
    private List<Shop> shops;

    public ShopListAdapter(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return shops == null ? 0 : shops.size();
    }

    public void setShopGroup(ShopGroup shopGroup) {
        // A null group or null shop list is ignored, and the previous contents stay.
        if (shopGroup == null || shopGroup.shops == null) {
            return;
        }
        this.shopGroup = shopGroup;
        shops = new ArrayList<>();
        for (Shop s : shopGroup.shops) {
            // The shop with id 7 is listed only when its show state is neither 0 nor 4. Every
            // other shop is always added.
            if (s.id == 7) {
                int state = s.getShowState();
                if (state != 0 && state != 4) {
                    shops.add(s);
                }
            } else {
                shops.add(s);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).bind(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_shop_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        AppUITextView tvName;
        @BindView(R.id.ivState)
        ImageView ivState;
        @BindView(R.id.tvPrice)
        TextView tvPrice;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            Shop shop = shops.get(position);
            if (shop == null) {
                return;
            }
            shop.loadThumbnail(ivImage);
            tvName.setText(shop.getLocalizedName());
            updatePriceState(shop);
            itemView.setOnClickListener(v -> onItemClick(shop, position, v));
        }

        /**
         * State 4 shows the icon with "Use", state 1 shows "$" plus the price, state 2 shows the
         * state image with "Free", and any other state shows "Use" with both images hidden.
         */
        private void updatePriceState(Shop shop) {
            int state = shop.getShowState();
            switch (state) {
                case 4:
                    ivIcon.setVisibility(View.VISIBLE);
                    ivState.setVisibility(View.GONE);
                    tvPrice.setText(R.string.Use);
                    break;
                case 1:
                    ivIcon.setVisibility(View.GONE);
                    ivState.setVisibility(View.GONE);
                    tvPrice.setText("$" + shop.price);
                    break;
                case 2:
                    ivIcon.setVisibility(View.GONE);
                    ivState.setVisibility(View.VISIBLE);
                    tvPrice.setText(R.string.Free);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    ivState.setVisibility(View.GONE);
                    tvPrice.setText(R.string.Use);
                    break;
            }
        }

        private void onItemClick(Shop shop, int position, View view) {
            // The state is read again at click time, not taken from the last bind.
            int state = shop.getShowState();
            switch (state) {
                case 0:
                case 4:
                    openShop(shop);
                    break;
                default:
                    showUnlockDialog(shop, state, position);
                    break;
            }
        }

        private void openShop(Shop shop) {
            Intent intent = new Intent(activity, NewProjectActivity.class);
            intent.putExtra("shopId", shop.id);
            activity.startActivity(intent);

            // Use events are logged only for group ids 1 and 2, each with its own label prefix.
            // Other groups log nothing.
            switch (shopGroup.id) {
                case 1:
                    EventTracker.logCategoryEvent("商店", "滤镜_" + shop.showName + "_使用");
                    break;
                case 2:
                    EventTracker.logCategoryEvent("商店", "其他_" + shop.showName + "_使用");
                    break;
                default:
                    break;
            }
        }

        private void showUnlockDialog(Shop shop, int state, int position) {
            // The dialog's callback refreshes only the row that was clicked, so its price state is
            // redrawn.
            new ShopUnlockDialog(activity, shopGroup.id, shop, state, () -> refreshItem(position)).show();
        }

        private void refreshItem(int position) {
            notifyItemChanged(position);
        }
    }
}
