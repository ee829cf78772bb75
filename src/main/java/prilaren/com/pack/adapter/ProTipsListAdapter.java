/*
 * Reads a JSON array of VipFeatureTip from an asset once, in the constructor, and shows each tip
 * as a row with its localized category and count. The subclasses only choose which asset is read.
 * A failure to read or parse is logged and leaves the list empty, so the page shows no rows
 * instead of crashing.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.VipFeatureTip;
import prilaren.com.pack.util.AssetUtil;

/**
 * The "what Pro gives you" rows (a category and its count, e.g. "Stickers  1000+") of the bundled
 * JSON list of VipFeatureTip at assetJson. A tap goes to the tip listener.
 */
public class ProTipsListAdapter extends RecyclerView.Adapter<ProTipsListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts as an empty list and is replaced only by a non-null parse result, so getItemCount and
     * onBindViewHolder never see null.
     */
    private List<VipFeatureTip> tips = new ArrayList<>();
    private TipClickListener tipClickListener;

    public ProTipsListAdapter(Context context, String assetJson) {
        this.context = context;
        try {
            String json = AssetUtil.INSTANCE.readAssetString(assetJson);
            List<VipFeatureTip> list = JsonUtil.readValue(json, new TypeReference<List<VipFeatureTip>>() {});
            // A null result keeps the empty list.
            if (list != null) tips = list;
        } catch (Exception e) {
            LogUtil.e("ProTipsListAdapter", "load " + assetJson + ": " + e);
        }
    }

    public void setOnTipClickListener(TipClickListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context. The parent is still passed so the row gets the
        // right layout params, and false leaves adding the row to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pro_tip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VipFeatureTip tip = tips.get(position);
        holder.tvCategory.setText(tip.getLcCategory());
        holder.tvCount.setText(tip.getLcShowCount());
        // The listener field is read at tap time, so a listener set after binding still receives
        // the tap.
        holder.itemView.setOnClickListener(v -> {
            if (tipClickListener != null) tipClickListener.onTipClick(tip);
        });
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCategory;
        final TextView tvCount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvCount = itemView.findViewById(R.id.tvCount);
        }
    }

    public interface TipClickListener {
        void onTipClick(VipFeatureTip tip);
    }
}
