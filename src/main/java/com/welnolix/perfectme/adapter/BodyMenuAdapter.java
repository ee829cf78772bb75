/*
 * Shows a row of text tabs in a RecyclerView, with one tab at a time marked by selectedIndex. The
 * selected tab shows its background image and draws its title in the highlight colour, while the
 * other tabs hide the background and use the grey colour. A click stores the clicked position,
 * rebinds every item and then reports the position to the OnTabSelectListener. Each Holder widens
 * its title to an equal share of the cached screen width when the tabs at 75dp each fit on the
 * screen.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.util.ScreenUtil;

// 自定义的RecyclerView分支的功能栏
public class BodyMenuAdapter extends RecyclerView.Adapter {

    private Activity activity;
    // 栏目名数组
    private List<String> tabTitles;

    // 被选择的项目
    public int selectedIndex = 0;
    /**
     * Called on every tab click without a null check, so the constructor must be given a non-null
     * listener.
     */
    private OnTabSelectListener tabListener;

    public BodyMenuAdapter(Activity activity, List<String> tabTitles, OnTabSelectListener listener) {
        this.activity = activity;
        this.tabTitles = tabTitles;
        this.tabListener = listener;
    }

    @Override
    public int getItemCount() {
        return tabTitles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The cast always holds because onCreateViewHolder only ever creates Holder instances.
        Holder h = (Holder) holder;

        // The selection is drawn in two places, the background image here and the text colour
        // below, and both read the same selectedIndex.
        if (position == selectedIndex)
            h.backgroundView.setVisibility(View.VISIBLE);
        else
            h.backgroundView.setVisibility(View.GONE);

        String title = tabTitles.get(position);
        h.titleView.setText(title);
        if (selectedIndex == position)
            h.titleView.setTextColor(0xFF7664FE);
        else
            h.titleView.setTextColor(0xFF4E4E5B);

        // selectedIndex changes before notifyDataSetChanged, so the rebind moves the highlight to
        // this tab. The listener then gets the position captured when this item was bound.
        h.mainLayout.setOnClickListener(v -> {
            selectedIndex = position;
            notifyDataSetChanged();
            tabListener.onTabSelected(position);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_bodytab, null);
        return new Holder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Each position gets its own view type, so RecyclerView never reuses one position's holder for
     * another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {

        // 选中的背景
        private ImageView backgroundView;
        private RelativeLayout mainLayout;
        // 标题
        private TextView titleView;

        public Holder(View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.tab_bg);
            mainLayout = itemView.findViewById(R.id.rl_main);
            titleView = itemView.findViewById(R.id.tab_title);

            // 平分中间的空间
            if (ScreenUtil.dp2px(75.0F) * tabTitles.size() < ScreenUtil.getCachedScreenWidth()) {
                // Reached only when all tabs at 75dp each fit in the screen width. For example, if
                // dp2px(75) is 225 px and there are 4 tabs, then 900 < 1080, and each title
                // becomes 1080 / 4 = 270 px wide.
                ViewGroup.LayoutParams lp = titleView.getLayoutParams();
                lp.width = ScreenUtil.getCachedScreenWidth() / tabTitles.size();
                titleView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Receives the index of the tab the user just clicked, after the adapter has already updated
     * its selection.
     */
    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}
