/*
 * Shows a list of toolbox items, each row with a background, an icon, a name and an on/off switch.
 * setItems replaces the list and redraws every row. Each holder binds its views, sizes its own
 * height from the screen width, and on bind shows the item's canEditState and closeState in the
 * switch. Tapping the switch area changes closeState on the shared item object, logs an event and
 * asks ToolboxReorderHelper.instance to save, so the new state is kept through that helper rather
 * than by the adapter.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.ToolboxItem;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.VibratorUtil;
import prilaren.com.pack.view.AppUIBoldTextView;

public class ToolboxReorderAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ToolboxItem> items;

    public ToolboxReorderAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ToolboxItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, before setItems is first called, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toolbox_reorder, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivBackground)
        ImageView ivBackground;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        AppUIBoldTextView tvName;
        @BindView(R.id.switchEdit)
        ImageView switchEdit;
        @BindView(R.id.switchArea)
        View switchArea;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int screenWidth = MyApplication.screenWidth;
            // Multiplying before dividing keeps integer precision. For example, with screenWidth
            // 1080, dp2px(138) returning 414 and dp2px(30) returning 90: 666 * 29 = 19314, 19314 /
            // 69 = 279 after truncation, and 279 + 90 gives a height of 369 px.
            layoutParams.height = (screenWidth - ScreenUtil.dp2px(138.0F)) * 29 / 69 + ScreenUtil.dp2px(30.0F);
            itemView.setLayoutParams(layoutParams);
        }

        private void toggleSwitch(ToolboxItem item, View v) {
            // canEditState 0 marks a locked item. The tap only vibrates, and neither state nor
            // storage changes.
            if (item.canEditState == 0) {
                //不让切换开关 震屏并return;
                VibratorUtil.vibrate();
                return;
            }
            // closeState 0 means on, shown as a selected switch; any other value is treated as off
            // and becomes 0.
            if (item.closeState == 0) {
                //原状态是打开的，改为关闭
                item.closeState = 1;
                switchEdit.setSelected(false);
                EventTracker.logEvent("手动关闭" + "_" + item.hintName);
            } else {
                //原状态是关闭的，改为打开
                item.closeState = 0;
                switchEdit.setSelected(true);
                EventTracker.logEvent("手动开启" + "_" + item.hintName);
            }

            // Saved only on a real toggle; the locked path returns before this line.
            ToolboxReorderHelper.instance.saveOrder();

        }

        public void bindData(int position) {
            // position comes from RecyclerView within getItemCount, so items is non-null here.
            ToolboxItem item = items.get(position);
            if (item == null) return;

            tvName.setText(item.showNameId);
            // Icon or background load failures are logged and swallowed, so the switch below still
            // gets bound.
            try {
                ToolboxReorderHelper.instance.loadIcon(item, ivIcon);
                ToolboxReorderHelper.instance.loadBackground(item, ivBackground);
            } catch (Throwable e) {
                Log.e("ToolboxReorderAdapter", "bindData: ", e);
            }

            // Locked items always show as on and disabled, whatever closeState holds.
            if (item.canEditState == 0) {
                //如果该item不允许被关闭
                switchEdit.setSelected(true);
                switchEdit.setEnabled(false);
            } else {
                //该item允许被关闭
                switchEdit.setEnabled(true);
                if (item.closeState == 0) {
                    //打开状态
                    switchEdit.setSelected(true);
                } else {
                    //关闭状态
                    switchEdit.setSelected(false);
                }
            }

            // The listener is replaced on every bind, so a recycled row toggles the item it now
            // shows.
            switchArea.setOnClickListener(v -> toggleSwitch(item, v));
        }
    }
}
