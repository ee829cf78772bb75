/*
 * Shows a row of colour circles spread evenly across the screen width, marks one as selected, and
 * reports taps to an OnColorIconSelectedListener. Selection is an index, with -1 meaning none.
 * selectColorIcon and taps both end in setSelectedPosition, which rebinds only the old and new
 * rows. setColorIcons must run before holders are created, because item margins are computed from
 * the icon count.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.adjust.ColorIconInfo;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.CircleColorView;

public class ColorIconAdapter extends RecyclerView.Adapter {
    private List<ColorIconInfo> colorIcons;
    /**
     * -1 means nothing is selected, so no circle is drawn selected at first.
     */
    private int selectedPosition = -1;
    private OnColorIconSelectedListener listener;

    @Override
    public int getItemCount() {
        return colorIcons == null ? 0 : colorIcons.size();
    }

    /**
     * Returns null while selectedPosition is -1 or past the end of the list, for example after a
     * shorter list was set.
     */
    @Nullable
    public ColorIconInfo getSelectedColorIcon() {
        if (selectedPosition >= 0 && selectedPosition < colorIcons.size()) {
            return colorIcons.get(selectedPosition);
        } else {
            return null;
        }
    }

    public void setColorIcons(List<ColorIconInfo> colorIcons) {
        this.colorIcons = colorIcons;
        notifyDataSetChanged();
    }

    public void setOnColorIconSelectedListener(OnColorIconSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the icon first by equals through indexOf, then by id. A null icon selects row 0,
     * and an unmatched icon leaves the selection as it was.
     */
    public void selectColorIcon(ColorIconInfo colorIconInfo) {
        if (colorIconInfo == null) {
            setSelectedPosition(0);
            return;
        }
        // The null check is needed because getSelectedColorIcon returns null while nothing is
        // selected.
        if (getSelectedColorIcon() != null && colorIconInfo.id == getSelectedColorIcon().id) {
            return;
        }
        int selectedIndex = colorIcons.indexOf(colorIconInfo);
        if (selectedIndex == -1) {
            for (int i = 0; i < colorIcons.size(); i++) {
                if (colorIcons.get(i).id == colorIconInfo.id) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex != -1)
            setSelectedPosition(selectedIndex);
    }

    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition == this.selectedPosition)
            return;

        // The old index is kept so its row can be redrawn unselected; only these two rows are
        // rebound.
        int prePosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(prePosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hsl_list, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Each item gets an equal share of the screen width, and the margins centre a 36 dp wide
        // space within that share. Example: screen 1080 px, 8 icons, density 3: 1080 / 8 = 135,
        // minus 108 gives 27, and integer division halves that to 13 px on each side.
        layoutParams.leftMargin = (ScreenUtil.getCachedScreenWidth() / colorIcons.size() - ScreenUtil.dp2px(36)) / 2;
        layoutParams.rightMargin = (ScreenUtil.getCachedScreenWidth() / colorIcons.size() - ScreenUtil.dp2px(36)) / 2;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    public interface OnColorIconSelectedListener {
        void onColorIconSelected(ColorIconInfo colorIconInfo);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        CircleColorView ivShow;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            ColorIconInfo colorIcon = colorIcons.get(position);
            if (colorIcon == null)
                return;
            // These fields are set directly, so invalidate() is called to request a redraw with
            // the new colour and selected state.
            ivShow.fillColor = colorIcon.getColor();
            ivShow.selected = position == selectedPosition;
            ivShow.invalidate();


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected circle neither changes the selection nor notifies the
                    // listener.
                    if (position == selectedPosition)
                        return;

                    setSelectedPosition(position);
                    if (listener != null) {
                        listener.onColorIconSelected(colorIcon);
                    }
                }
            });
        }
    }
}
