/*
 * Shows localized tip texts as RecyclerView rows. Each row is inflated from LayoutIds.tipLayoutId,
 * and its text goes into the view with ViewIds.tipTextId. Text is chosen by
 * ReferralTrafficManager's language tag. A "%s" in it is filled with the config's free-period
 * text, and the result is rendered as HTML.
 */
package com.prilaren.referraltraffic.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.referraltraffic.core.LayoutIds;
import com.prilaren.referraltraffic.core.ReferralTrafficManager;
import com.prilaren.referraltraffic.core.ViewIds;
import com.prilaren.referraltraffic.model.RTLocalizedText;

import java.util.List;
import java.util.Locale;

public class RTTipListAdapter extends RecyclerView.Adapter<RTTipListAdapter.TipViewHolder> {

    private List<RTLocalizedText> tips;

    @Override
    public void onBindViewHolder(@NonNull TipViewHolder holder, int position) {
        // With getItemCount equal to the list size, the modulo leaves positions unchanged, e.g.
        // position 3 of 5 stays 3.
        holder.bind(position % tips.size());
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds.tipLayoutId, parent, false);
        return new TipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never takes a modulo by zero.
        return tips == null ? 0 : tips.size();
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TipViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.tipTextId);
        }

        void bind(int pos) {
            RTLocalizedText tip = tips.get(pos);
            if (tip == null) {
                // A null entry leaves whatever text the recycled row last showed.
                return;
            }
            String originText = tip.getShowText(ReferralTrafficManager.getInstance().getLanguageTag());
            // For example, "Get %s free" with forFree text "7 days" becomes "Get 7 days free".
            // Locale.US keeps formatting independent of the device locale.
            if (originText.contains("%s")) {
                String freeDay = ReferralTrafficManager.getInstance().getConfig().forFree.getShowText(ReferralTrafficManager.getInstance().getLanguageTag());
                originText = String.format(Locale.US, originText, freeDay);
            }
            // Html.fromHtml lets tips carry markup such as bold tags.
            textView.setText(Html.fromHtml(originText));
        }
    }
}
